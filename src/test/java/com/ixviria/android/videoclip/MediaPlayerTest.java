/*
 * Robolectric tests for MediaActivity. Each test copies a sample clip into the app's collect
 * folder, opens the activity with that path under an extra, and then drives its tab bar, back
 * press, dialogs and share view. The checks read the player's private fields, the shadow content
 * resolver's inserts, toasts and started intents. setUp resets process-wide statics through
 * freshApp before every test. select advances the main looper after each tab change, and
 * dialogView finds the dialog fragment that is showing.
 */
package com.ixviria.android.videoclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.ixviria.android.videoclip.models.ui.MediaActivity;
import com.ixviria.android.videoclip.models.ui.MontageVideoActivity;
import com.shehuan.nicedialog.BaseNiceDialog;
import com.woodpecker.video.player.QiqiPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** MediaActivity: the video under either starter's extra, its tabs, back and the complete view's share. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    /**
     * Application that Robolectric creates for the current test; setUp replaces it before every
     * test.
     */
    private Application app;
    /**
     * Sample clip that every test opens, copied to collect/clip.mp4 under the external files dir.
     */
    private File video;

    /**
     * Points the statics that outlive one test's Application (utilcodex's app, FileProvider's
     * roots) at this test's, as a fresh start of the app would.
     */
    static void freshApp(Application app) throws Exception {
        // Robolectric builds a new Application for each test, but utilcodex keeps the one it was
        // given earlier, so it is pointed at this test's Application.
        com.blankj.utilcode.util.Utils.init(app);
        // FileProvider keeps its path strategy per authority in the static sCache map. Clearing it
        // makes the next content Uri be built from this test's directories rather than a previous
        // test's.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Text of the latest toast, plain or with utilcodex's custom view. */
    static String toastText() {
        // Only a toast made from text has text in the shadow. A toast built with setView has none,
        // so its text is read from the view itself or from the view's android.R.id.message child.
        // The result is null when no toast was shown or no text is found.
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        TextView text = view == null ? null : view.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        freshApp(app);
        // The collect folder is created here before the sample is copied into it.
        video = new File(app.getExternalFilesDir(null), "collect/clip.mp4");
        video.getParentFile().mkdirs();
        TestMedia.copySample(video);
    }

    /**
     * Builds MediaActivity with the video's absolute path under the given extra key and runs it
     * through setup. The activity is resumed and visible when it is returned.
     */
    private ActivityController<MediaActivity> open(String extra) {
        Intent intent = new Intent(app, MediaActivity.class).putExtra(extra, video.getAbsolutePath());
        return Robolectric.buildActivity(MediaActivity.class, intent).setup();
    }

    /**
     * Reads a private field declared directly on the owner's runtime class. A field inherited from
     * a superclass is not found, and getDeclaredField throws NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Selecting a tab runs the activity's tab listener. Idling the main looper afterwards runs any
     * work that listener posted, so the next assertions see its result.
     */
    private static void select(TabLayout tabs, int position) {
        tabs.getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the view of the first BaseNiceDialog attached to the activity, or null when none is
     * attached. The tests use null to confirm that a dialog has closed.
     */
    private static View dialogView(MediaActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseNiceDialog) return f.getView();
        }
        return null;
    }

    @Test
    public void playsTheVideoGivenUnderVideoPathOrGingerPath() throws Exception {
        // Each extra key gets its own fresh activity, and both must lead to the same playback of
        // the same file.
        for (String extra : new String[]{"video_path", "ginger_path"}) {
            ActivityController<MediaActivity> controller = open(extra);
            // Moves the main looper clock forward 300 ms, so posted or delayed player work in that
            // window has run before exoPlayer is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            ExoPlayer exo = (ExoPlayer) field(controller.get().player, "exoPlayer");
            assertNotNull(extra, exo);
            assertEquals(Uri.fromFile(video), exo.getCurrentMediaItem().localConfiguration.uri);
            assertTrue(exo.getPlayWhenReady());
            // The full teardown must release the player: after destroy, its exoPlayer field is
            // null.
            controller.pause().stop().destroy();
            assertEquals(null, field(controller.get().player, "exoPlayer"));
        }
    }

    @Test
    public void backLeavesFullScreenBeforeClosing() {
        MediaActivity activity = open("video_path").get();
        // Tab 3 is full screen. The first back press only leaves full screen, and the activity
        // finishes only on the second press.
        select(activity.tabLayout, 3);
        assertTrue(activity.player.isFullScreen());
        activity.onBackPressed();
        assertFalse(activity.player.isFullScreen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mirrorLoopMuteAndCropTabs() throws Exception {
        MediaActivity activity = open("video_path").get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TextureView texture = (TextureView) field(activity.player, "textureView");
        // Tab 0 toggles the mirror. When on, the texture view is flipped horizontally with scaleX
        // -1 and the tab title changes to mirror_revert. Selecting the tab again restores scaleX 1
        // and the mirror title.
        select(activity.tabLayout, 0);
        assertEquals(app.getString(R.string.mirror_revert), activity.tabLayout.getTabAt(0).getText());
        assertEquals(-1f, texture.getScaleX(), 0);
        select(activity.tabLayout, 0);
        assertEquals(app.getString(R.string.mirror), activity.tabLayout.getTabAt(0).getText());
        assertEquals(1f, texture.getScaleX(), 0);

        // After a mirror toggle the first loop tap turns looping on; with the mirror on and looping
        // toggled, snapshots are still mirrored.
        select(activity.tabLayout, 2);
        assertEquals(app.getString(R.string.loop), activity.tabLayout.getTabAt(2).getText());
        ExoPlayer exo = (ExoPlayer) field(activity.player, "exoPlayer");
        assertEquals(Player.REPEAT_MODE_ONE, exo.getRepeatMode());
        // A 2 by 1 frame is registered for the clip at time 0, and the player is paused at 0, so
        // the snapshot has a frame to capture.
        Bitmap frame = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 0, frame);
        exo.pause();
        exo.seekTo(0);
        select(activity.tabLayout, 0);
        select(activity.tabLayout, 2);
        select(activity.tabLayout, 2);
        activity.showSnapshotDialog();
        // The capture is a different object from the registered frame, which shows the frame was
        // transformed rather than handed back unchanged.
        assertNotSame(frame, activity.capturedBitmap);

        // Tab 4 toggles mute, and muting sets the ExoPlayer volume to 0. Tab 5 switches the
        // player's aspect layout to zoom.
        select(activity.tabLayout, 4);
        assertTrue(activity.player.isMute());
        assertEquals(0f, exo.getVolume(), 0);
        select(activity.tabLayout, 4);
        assertFalse(activity.player.isMute());

        select(activity.tabLayout, 5);
        AspectRatioFrameLayout aspect = (AspectRatioFrameLayout) field(activity.player, "aspectLayout");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, aspect.getResizeMode());
    }

    @Test
    public void shareShowsTheFrameAndSaveWritesAJpegUnderPictures() throws Exception {
        Bitmap frame = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // A 16 by 12 red frame at time 0 is what the metadata retriever returns when the share
        // dialog captures the picture.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 0, frame);
        MediaActivity activity = open("video_path").get();
        // Tab 1 opens the share dialog, and its image view must already hold the captured frame.
        select(activity.tabLayout, 1);
        View view = dialogView(activity);
        assertNotNull(view);
        assertNotNull(((ImageView) view.findViewById(R.id.dialog_screenshots)).getDrawable());

        view.findViewById(R.id.dialog_share_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The shadow resolver records inserts in order, so index 0 is the first thing saved in
        // this test: the shared picture.
        ContentValues saved = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/shoreal", saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/jpeg", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The toast is the string resource followed directly by the absolute folder path, with no
        // separator added between them.
        assertEquals(app.getString(R.string.file_has_been_saved_to) + Environment.getExternalStorageDirectory()
                + "/Pictures/shoreal", toastText());
        assertEquals(null, dialogView(activity));
    }

    @Test
    public void cutOutSavesTheFrameAndCloses() throws Exception {
        Bitmap frame = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 0, frame);
        MediaActivity activity = open("video_path").get();
        // Tab 6 saves the frame as soon as it is selected. Its dialog stays up until 500 ms of
        // looper time pass, after which it has closed itself.
        select(activity.tabLayout, 6);
        assertNotNull(dialogView(activity));
        assertEquals("image/jpeg", shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.MIME_TYPE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(null, dialogView(activity));
    }

    @Test
    public void modifyOpensTheMontageScreenWithTheVideo() {
        MediaActivity activity = open("video_path").get();
        // Tab 7 starts MontageVideoActivity with the current file as a Uri in the videoUri extra.
        // getNextStartedActivity takes that intent from the shadow's queue.
        select(activity.tabLayout, 7);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MontageVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), ((Uri) next.getParcelableExtra("videoUri")).getPath());
    }

    @Test
    public void completeViewShareSendsTheVideoOrToastsWhenNoAppTakesIt() throws Exception {
        MediaActivity activity = open("video_path").get();
        View sharer = activity.findViewById(R.id.sharer);
        // No installed activity accepts a video send yet, so the click must only toast and start
        // nothing.
        sharer.performClick();
        assertEquals(app.getString(R.string.no_available_app_found_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ComponentName share = new ComponentName("com.example.share", "com.example.share.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("video/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        sharer.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.ixviria.videoclip.authority", stream.getAuthority());
    }
}
