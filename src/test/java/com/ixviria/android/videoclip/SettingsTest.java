/*
 * Opens the settings screen under Robolectric and checks its preference list and what each
 * preference does. open builds the activity step by step so a status bar background view can sit
 * in the window before start. pick clicks a preference, checks that the picture selector was
 * launched, and calls the selector's stored result listener with the given media. Tests then look
 * at files copied into external storage, keys written to the app's preferences file, toasts,
 * broadcasts and the activities started. The @Before hook resets the picker's static click time so
 * each pick is accepted.
 */
package com.ixviria.android.videoclip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.ixviria.android.videoclip.models.ui.ImagesToVideoActivity;
import com.ixviria.android.videoclip.models.ui.SettingsActivity;
import com.ixviria.android.videoclip.models.ui.SettingsFragment;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences file the app writes, so tests read what it stored.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.ixviria.videoclip_preferences", Context.MODE_PRIVATE);

    @Before
    public void allowPickerStart() {
        // The picker ignores a start within 600 ms of the last one; each test starts afresh.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -1000000L);
    }

    private static SettingsActivity open(Intent intent) {
        // Only create() runs at first, so the status bar view can be added to the decor before the
        // remaining lifecycle steps.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).create();
        // A device's window holds the status bar background view that the screen colours.
        View statusBar = new View(controller.get());
        statusBar.setId(android.R.id.statusBarBackground);
        ((ViewGroup) controller.get().getWindow().getDecorView()).addView(statusBar);
        // After resume and visible, settle lets posted UI work run for 100 ms of looper time.
        controller.start().postCreate(null).resume().visible();
        settle(100);
        return controller.get();
    }

    private static SettingsFragment fragment(SettingsActivity activity) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private static void settle(long millis) {
        // idleFor moves the main looper's clock forward and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks the preference and returns the picker's result callback, as the started selector holds it. */
    private static void pick(SettingsActivity activity, String key, LocalMedia... media) {
        fragment(activity).findPreference(key).performClick();
        Intent selector = shadowOf(activity).getNextStartedActivity();
        assertTrue(selector.getComponent().getClassName().startsWith("com.luck.picture.lib"));
        // The preference click stores the listener in the selector config singleton, and calling
        // it with a list copy replays a user's choice.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(Arrays.asList(media)));
    }

    /** A picked gallery item: on Android 10+ the path is a content Uri and the real path the file. */
    private static LocalMedia media(String path, File real, String mimeType) {
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        // The content Uri in path can't be opened here, so the real path gives the code a file to
        // copy.
        media.setRealPath(real.getAbsolutePath());
        media.setMimeType(mimeType);
        return media;
    }

    private File image(String name, Bitmap.CompressFormat format) throws Exception {
        File file = new File(app.getExternalFilesDir("Pictures"), name);
        // A 32 × 24 red bitmap is compressed at quality 90 into the requested format, giving a
        // small, valid image file.
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    @Test
    public void opensWithToolbarTitleAndPreferenceList() {
        SettingsActivity activity = open(new Intent(app, SettingsActivity.class));
        assertEquals("设置", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        SettingsFragment fragment = fragment(activity);
        for (String key : new String[]{"settings_language", "clear_cache", "modify_edit_background", "modify_main_video", "operate_guide", "title_gravity_left"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        // The divider must be shown on the default list.
        assertTrue(fragment.findPreference("cherry_divider").isVisible());
        assertEquals("清除缓存", fragment.findPreference("clear_cache").getTitle().toString());
    }

    @Test
    public void xmlNamePicksAnotherXmlAndTitle() {
        // The xmlName extra loads another preference XML and toolbar title. The missing
        // clear_cache shows the default list was not loaded as well.
        SettingsActivity activity = open(new Intent(app, SettingsActivity.class).putExtra("xmlName", "settings_storage"));
        assertEquals("存储", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertNotNull(fragment(activity).findPreference("settings_storage_location"));
        assertNull(fragment(activity).findPreference("clear_cache"));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolderAndToasts() throws Exception {
        // A 1 KB file inside a subfolder means clearing must remove nested folders too, since the
        // cache folder must end up empty.
        File cached = new File(app.getCacheDir(), "thumbs/frame.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[1024]);
        SettingsActivity activity = open(new Intent(app, SettingsActivity.class));
        fragment(activity).findPreference("clear_cache").performClick();
        // The toast is awaited by polling: up to 100 rounds of a 20 ms sleep plus 10 ms of looper
        // time, about 2 s at most.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            settle(10);
        }
        assertEquals(0, app.getCacheDir().list().length);
        // The toast text sits in a custom view, so it is searched for with TestMedia.hasText.
        assertTrue(TestMedia.hasText(ShadowToast.getLatestToast().getView(), "缓存已清理！"));
    }

    @Test
    public void choosingALanguageStoresIt() {
        SettingsActivity activity = open(new Intent(app, SettingsActivity.class));
        ListPreference language = fragment(activity).findPreference("settings_language");
        // Every language value needs a matching display entry, so the two arrays must be the same
        // length.
        assertEquals(language.getEntryValues().length, activity.getResources().getStringArray(R.array.settings_languageShowList).length);
        SecurityManager previous = System.getSecurityManager();
        // The manager turns System.exit into a SecurityException, and its empty checkPermission
        // allows everything else, including restoring the previous manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // callChangeListener only runs the listener, so the stored "en" below proves the
            // listener itself wrote the choice.
            language.callChangeListener("en");
        } catch (SecurityException expected) {
            // The app restarts itself with System.exit(0) after storing the choice.
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals("en", prefs.getString("settings_language", null));
    }

    @Test
    public void pickedBackgroundIsCopiedAndStored() throws Exception {
        File picked = image("beach.png", Bitmap.CompressFormat.PNG);
        SettingsActivity activity = open(new Intent(app, SettingsActivity.class));
        pick(activity, "modify_edit_background", media("content://media/external/images/media/7", picked, "image/png"));
        // The picked image is copied to a fixed file name, and the preference holds that copy's
        // path.
        File copy = new File(app.getExternalFilesDir(null), "video_clip/montage_background.png");
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getPath(), prefs.getString("modify_montage_background", null));
    }

    @Test
    public void pickedHomeVideoIsCopiedStoredBroadcastAndSettingsClose() throws Exception {
        File picked = new File(app.getExternalFilesDir("Movies"), "trip.mp4");
        TestMedia.copySample(picked);
        SettingsActivity activity = open(new Intent(app, SettingsActivity.class));
        String uri = "content://media/external/video/media/9";
        pick(activity, "modify_main_video", media(uri, picked, "video/mp4"));
        File copy = new File(app.getExternalFilesDir(null), "video_montage/kangaroo.mp4");
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getPath(), prefs.getString("main_page_video", null));
        // After 600 ms the delayed broadcast has been sent and the activity is finishing. The
        // broadcast carries the picked content Uri, not the copy's path.
        settle(600);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent broadcast = broadcasts.get(broadcasts.size() - 1);
        assertEquals("changeMainVideo", broadcast.getAction());
        assertEquals(uri, broadcast.getStringExtra("select_video_path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedCopyToastsAndStoresNothing() throws Exception {
        File picked = image("beach.png", Bitmap.CompressFormat.PNG);
        // Plain files created where the copy folders should go make both copies fail.
        assertTrue(new File(app.getExternalFilesDir(null), "video_clip").createNewFile());
        assertTrue(new File(app.getExternalFilesDir(null), "video_montage").createNewFile());
        SettingsActivity activity = open(new Intent(app, SettingsActivity.class));
        pick(activity, "modify_edit_background", media("content://media/external/images/media/7", picked, "image/png"));
        assertEquals("文件复制失败！", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("modify_montage_background", null));
        ShadowToast.reset();
        // Moving the clock 1 s passes the picker's 600 ms guard, so the second pick is accepted.
        settle(1000);
        pick(activity, "modify_main_video", media("content://media/external/video/media/9", picked, "video/mp4"));
        assertEquals("文件复制失败！", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("main_page_video", null));
        settle(600);
        // A failed video copy must not close the settings screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void operateGuideOpensImagesToVideoWithUsablePaths() throws Exception {
        File compressed = image("small.jpg", Bitmap.CompressFormat.JPEG);
        LocalMedia first = media("content://media/external/images/media/1", image("big.jpg", Bitmap.CompressFormat.JPEG), "image/jpeg");
        // A compressed item must be passed by its compress path, a content Uri by its real path,
        // and a plain path as given, in pick order.
        first.setCompressed(true);
        first.setCompressPath(compressed.getAbsolutePath());
        File fromUri = image("b.png", Bitmap.CompressFormat.PNG);
        File plain = image("c.webp", Bitmap.CompressFormat.WEBP);
        SettingsActivity activity = open(new Intent(app, SettingsActivity.class));
        pick(activity, "operate_guide", first, media("content://media/external/images/media/2", fromUri, "image/png"),
                media(plain.getAbsolutePath(), plain, "image/webp"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagesToVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList(compressed.getAbsolutePath(), fromUri.getAbsolutePath(), plain.getAbsolutePath()),
                intent.getStringArrayListExtra("picture_to_video"));
    }

}
