/*
 * Launches the app's launcher activity under Robolectric the way a home screen would, prints a
 * text outline of its visible views, and renders the window into a PNG. start resolves the launch
 * intent, builds and sets up the activity, and passes the decor view to print, which walks it
 * depth-first. The same view is then measured, laid out and drawn at a fixed 1080 by 1920 size.
 */
package com.ixviria.android.videoclip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher would (README: mvn test -Dtest=LauncherMain), prints what its first
 * screen shows and saves a screenshot to target/launcher.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherMain {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so this follows whichever
        // activity is declared there. If the package declares none, launch is null and the next
        // line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible in order, so the view tree is
        // complete before it is printed or drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Application: " + context.getClass().getName());
        System.out.println("Screen: " + launcher.getName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        // Measuring and laying out at exactly the bitmap's size makes the window fill the 1080 by
        // 1920 screenshot edge to edge.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/launcher.png");
        // FileOutputStream does not create missing parent folders, so target/ is created first in
        // case it does not exist yet.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Prints one line for each visible view that has text or a resource id, indenting each level
     * by two more spaces. A view that is invisible or gone is skipped together with its whole
     * subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TabLayout is reported by its tab titles only and its children are not visited, so the
        // tab views inside it are not printed a second time.
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println(indent + "tab " + i + ": " + tabs.getTabAt(i).getText());
            }
            return;
        }
        // A TextView with empty text falls through to the id branch, so it is still listed by its
        // id name when it has one.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getId() != View.NO_ID && view.getResources() != null) {
            // getResourceEntryName throws for an id created at runtime, for example by
            // View.generateViewId, so such views are left out of the outline but their children
            // are still visited.
            try {
                System.out.println(indent + view.getClass().getSimpleName() + " #"
                        + view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // a view id that is not a resource
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
