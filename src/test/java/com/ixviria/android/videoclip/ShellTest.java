/*
 * Robolectric tests of the app shell around the editors: what application start sets up, the crash
 * screen's restart, close and details-copy paths, the About screen, the markdown editor when
 * offline, and NotesDeleteService removing backups. The crash library's process kill is shadowed
 * into a flag so Close and Restart can be checked without ending the test JVM. Before each test,
 * the file provider is forced into being so that libraries that initialise during provider
 * creation are ready. Shared helpers pump the main looper until a condition holds, flatten view
 * trees, and read toast text whether it sits in a custom view or in the toast itself.
 */
package com.ixviria.android.videoclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ixviria.android.videoclip.async.NotesDeleteService;
import com.ixviria.android.videoclip.models.ui.AboutActivity;
import com.ixviria.android.videoclip.models.ui.ErrorOccurActivity;
import com.ixviria.android.videoclip.models.ui.IxviriaActivity;
import com.ixviria.android.videoclip.models.ui.IxviriaVideoClip;
import com.ixviria.android.videoclip.models.ui.MarkdownEditorActivity;
import com.ixviria.android.videoclip.utils.notifications.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

/**
 * instrumentedPackages lets Robolectric apply ShadowCrashLibrary to the crash library's classes,
 * which it would not rewrite otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellTest.ShadowCrashLibrary.class, instrumentedPackages = "cat.ereza.customactivityoncrash")
public class ShellTest {

    /** The crash library ends the process after Close/Restart; here that is only recorded. */
    @Implements(CustomActivityOnCrash.class)
    public static class ShadowCrashLibrary {
        /**
         * Static, so it survives from one test to the next; crashScreen clears it before each
         * launch so that an earlier kill is not counted.
         */
        static boolean processKilled;

        @Implementation
        protected static void killCurrentProcess() {
            // Replaces the real kill, so the test keeps running and can assert that the close or
            // restart path reached this step.
            processKilled = true;
        }
    }

    /**
     * The application under test; the start-up test casts it to IxviriaVideoClip to run onCreate
     * again.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Android creates the manifest's providers at start (utilcodex and the crash library set up
     * there); Robolectric creates them on first use. */
    @Before
    public void startProviders() {
        // Acquiring a client by authority is enough to make Robolectric create the provider, and
        // the client itself is not needed, so it is closed at once.
        app.getContentResolver().acquireContentProviderClient("com.ixviria.videoclip.utilcode.fileprovider").close();
    }

    /**
     * Polls up to 500 rounds with 10 ms sleeps, roughly five seconds. Each round runs the
     * main-looper work that has been posted, so background steps that post back to the UI can
     * complete.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs whatever the final step posted before the assertion, and the assertion
        // fails the test if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first pre-order walk, with a parent before its children, into the caller's list. It
     * returns that same list so callers can loop over it inline.
     */
    private static List<View> allViews(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                allViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Text of the latest toast; utilcodex's ToastUtils puts it in the toast's own view. */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast made without a custom view keeps its text in the shadow, so the shadow's text is
        // used when there is no toast view.
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // The first TextView in pre-order wins; if the custom view holds no TextView, the result
        // is null.
        for (View view : allViews(toast.getView(), new ArrayList<>())) {
            if (view instanceof TextView) {
                return ((TextView) view).getText().toString();
            }
        }
        return null;
    }

    /** Starts the crash screen the way the crash library does after an uncaught exception. */
    private ErrorOccurActivity crashScreen(CaocConfig config) {
        // These extras carry the config and stack trace to the crash screen; the trace text is
        // what the details dialog and the clipboard copy are later checked for.
        Intent intent = new Intent(app, ErrorOccurActivity.class)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", config)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", "java.lang.IllegalStateException: boom");
        ShadowCrashLibrary.processKilled = false;
        // setup() runs create, start and resume, so the buttons exist and their click handlers are
        // attached.
        return Robolectric.buildActivity(ErrorOccurActivity.class, intent).setup().get();
    }

    @Test
    public void applicationStartSetsStaticsColoursCrashScreenAndChannel() {
        // Robolectric has already run the application's onCreate before the test, so the statics
        // are filled by that start.
        assertSame(app, IxviriaVideoClip.getInstance());
        assertSame(app, IxviriaVideoClip.getContext());
        assertTrue(IxviriaVideoClip.screenWidth > 0);
        assertNotNull(IxviriaVideoClip.preferences);

        // Theme colours: the literal ids are the pinned colours, stored once.
        android.content.SharedPreferences colours = app.getSharedPreferences("theme_colors", Context.MODE_PRIVATE);
        assertEquals(ContextCompat.getColor(app, R.color.theme_background), colours.getInt("background", 0));
        assertEquals(ContextCompat.getColor(app, R.color.theme_accent), colours.getInt("accent", 0));
        // The background is overwritten with 7 and onCreate is run again; the value stays 7, which
        // shows the colours are written only when absent and not on every start.
        colours.edit().putInt("background", 7).commit();
        ((IxviriaVideoClip) app).onCreate();
        assertEquals(7, colours.getInt("background", 0));

        // The crash config checked here is the one installed during application start.
        CaocConfig config = CustomActivityOnCrash.getConfig();
        assertEquals(IxviriaActivity.class, config.getRestartActivityClass());
        assertEquals(ErrorOccurActivity.class, config.getErrorActivityClass());
        assertEquals(CaocConfig.BACKGROUND_MODE_SILENT, config.getBackgroundMode());
        assertFalse(config.isShowErrorDetails());
        // The library installs its handler from its init provider, declared for this app.
        assertNotNull(app.getPackageManager().resolveContentProvider("com.ixviria.videoclip.customactivityoncrashinitprovider", 0));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification channel must exist after start, before any notification is posted.
        assertNotNull(manager.getNotificationChannel(NotificationHelper.CHANNEL_ID));
    }

    @Test
    public void crashScreenRestartStartsConfiguredActivity() {
        // Uses the app's own config, so the restart button is shown and the details button is
        // hidden.
        ErrorOccurActivity activity = crashScreen(CustomActivityOnCrash.getConfig());
        Button restart = activity.findViewById(R.id.errorActivityRestartApp);
        assertEquals(activity.getString(R.string.error_activity_restart_app), restart.getText().toString());
        // Details are off in the app's configuration.
        assertEquals(View.GONE, activity.findViewById(R.id.errorActivityMoreInfoBtn).getVisibility());

        // Restart has to start the configured activity, finish the crash screen and reach the
        // process kill.
        restart.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IxviriaActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowCrashLibrary.processKilled);
    }

    @Test
    public void crashScreenCloseEndsTaskAndDetailsCopy() {
        // A fresh config with restart off and details on, so the same button acts as Close and the
        // details button is visible.
        CaocConfig config = new CaocConfig();
        config.setShowRestartButton(false);
        config.setShowErrorDetails(true);
        ErrorOccurActivity activity = crashScreen(config);

        activity.findViewById(R.id.errorActivityMoreInfoBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("IllegalStateException: boom"));
        // The neutral button copies the trace; idling lets the clipboard write and the toast that
        // were posted take effect.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("IllegalStateException: boom"));
        assertEquals(activity.getString(R.string.error_activity_error_details_copied), ShadowToast.getTextOfLatestToast());

        // With restart off, the click finishes the screen and kills the process without starting
        // any activity.
        activity.findViewById(R.id.errorActivityRestartApp).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowCrashLibrary.processKilled);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aboutScreenShowsVersionAndArrowGoesBack() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        for (View view : allViews(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        // The list of texts is the failure message, so a mismatch shows every text that was found
        // on screen.
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.version) + " 1.0.0"));

        // The toolbar's navigation arrow is an ImageButton inside it, so clicking each ImageButton
        // found there triggers Up.
        for (View view : allViews(activity.toolbar, new ArrayList<>())) {
            if (view instanceof ImageButton) {
                view.performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editorOfflineShowsOfflineBackgroundAndBridgeCopies() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Having no active network makes the editor take its offline path.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MarkdownEditorActivity activity = Robolectric.buildActivity(MarkdownEditorActivity.class).setup().get();
        // The background is set later than setup, so it is polled, and its resource id ties it to
        // the offline drawable.
        waitFor(() -> activity.getWindow().getDecorView().getBackground() != null
                && shadowOf(activity.getWindow().getDecorView().getBackground()).getCreatedFromResId() == R.drawable.offline_link);
        // This toast comes through utilcodex and so lives in a custom view; only its opening text
        // is matched.
        waitFor(() -> toastText() != null && toastText().startsWith("当前功能需要联网"));

        // JsBridge is an inner class of the activity, so it needs an activity instance to
        // construct; displayMessage is called directly and must copy its argument and toast.
        activity.new JsBridge().displayMessage("# title");
        waitFor(() -> activity.getString(R.string.copy_success).equals(toastText()));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("# title", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Starts the service with the delete action and backup name, waits for it to call stopSelf,
     * then destroys it. It reports success only when a removeBackups broadcast was sent and the
     * latest toast is the backup_delete text.
     */
    private boolean runNotesDelete(String name) throws Exception {
        Intent intent = new Intent(app, NotesDeleteService.class).setAction("delete_backup_notes").putExtra("backup_name", name);
        ServiceController<NotesDeleteService> controller = Robolectric.buildService(NotesDeleteService.class, intent).create();
        // Flags 0 and start id 1 stand for a single plain start.
        controller.startCommand(0, 1);
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // Idling after destroy delivers any toast the service posted before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean broadcast = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Any one matching broadcast among all those sent so far is enough.
            broadcast |= "removeBackups".equals(sent.getAction());
        }
        return broadcast && app.getString(R.string.backup_delete).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notesDeleteServiceDeletesNamedBackupFromChosenLocation() throws Exception {
        // Default location (recommend_location) on Android 11+: the app's scoped folder.
        File scoped = app.getExternalFilesDir("backup");
        // A folder holding a file, so deleting it by name must remove a non-empty directory.
        File folder = new File(scoped, "notes_2024");
        new File(folder, "a.txt").getParentFile().mkdirs();
        new File(folder, "a.txt").createNewFile();
        File kept = new File(scoped, "kept.txt");
        kept.createNewFile();

        // An unknown name still ends in the broadcast and toast, and nothing is removed.
        assertTrue(runNotesDelete("missing"));
        assertTrue(folder.exists());
        assertTrue(kept.exists());

        // Only the named entry goes; the sibling file in the same folder stays.
        assertTrue(runNotesDelete("notes_2024"));
        assertFalse(folder.exists());
        assertTrue(kept.exists());

        // Any other location: the shared storage folder.
        app.getSharedPreferences("com.ixviria.videoclip_preferences", Context.MODE_PRIVATE).edit()
                .putString("settings_storage_location", "custom_location").commit();
        // With a location other than the default, backups are looked up in VideoClip/backup under
        // shared external storage.
        File legacy = new File(Environment.getExternalStorageDirectory(), "VideoClip/backup/old.txt");
        legacy.getParentFile().mkdirs();
        legacy.createNewFile();
        // A file with the same name in the scoped folder must survive, showing that only the
        // chosen location is searched.
        File sameNameScoped = new File(scoped, "old.txt");
        sameNameScoped.createNewFile();
        assertTrue(runNotesDelete("old.txt"));
        assertFalse(legacy.exists());
        assertTrue(sameNameScoped.exists());
    }
}
