/*
 * Tests IxviriaActivity under Robolectric. They read its ExoPlayer out of a private field after
 * advancing the looper clock, check which activity or intent each tab starts, and follow the
 * camera tab through permission, camera lookup and recreation. The home video is chosen from the
 * raw resource, a saved preference or the "changeMainVideo" broadcast, and tab 2 hands the same
 * choice to the montage screen.
 */
package com.ixviria.android.videoclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.material.tabs.TabLayout;
import com.ixviria.android.videoclip.models.ui.CollectActivity;
import com.ixviria.android.videoclip.models.ui.IxviriaActivity;
import com.ixviria.android.videoclip.models.ui.MontageVideoActivity;
import com.ixviria.android.videoclip.models.ui.SettingsActivity;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.woodpecker.video.ui.view.CustomGestureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** The home screen: the looping home video, its five tabs, the permission gate and the video-change broadcast. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Common app preparation from MediaPlayerTest, run before every test.
        MediaPlayerTest.freshApp(app);
    }

    private static void select(TabLayout tabs, int position) {
        tabs.getTabAt(position).select();
        // Idling after the selection runs what the tab listener posted, so started activities can
        // be read straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ExoPlayer exo(IxviriaActivity activity) throws Exception {
        // Advances the clock 500 ms so delayed player setup has run. The ExoPlayer is then fetched
        // by name from the activity's player wrapper with MediaPlayerTest.field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (ExoPlayer) MediaPlayerTest.field(activity.player, "exoPlayer");
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Pops the next started activity and checks its target class. If nothing was started,
        // intent is null and this throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void saveHomeVideo(String path) {
        // commit() writes synchronously, so an activity built afterwards reads main_page_video
        // from this preferences file.
        app.getSharedPreferences("com.ixviria.videoclip_preferences", 0).edit().putString("main_page_video", path).commit();
    }

    @Test
    public void startLoopsTheHomeVideoUnderFiveTabs() throws Exception {
        IxviriaActivity activity = Robolectric.buildActivity(IxviriaActivity.class).setup().get();
        int[] titles = {R.string.select_a_video, R.string.camera, R.string.collect, R.string.player, R.string.setting};
        assertEquals(5, activity.tabLayout.getTabCount());
        for (int i = 0; i < 5; i++) {
            // Tab order is fixed: pick, camera, collect, player, settings, each with a title and
            // an icon.
            assertEquals(app.getString(titles[i]), activity.tabLayout.getTabAt(i).getText());
            assertNotNull(activity.tabLayout.getTabAt(i).getIcon());
        }
        ExoPlayer exo = exo(activity);
        // With no saved video, the player loads the bundled raw resource through an
        // android.resource URI.
        assertEquals(Uri.parse("android.resource://com.ixviria.videoclip/" + R.raw.test),
                exo.getCurrentMediaItem().localConfiguration.uri);
        // Repeat-one mode makes the home video loop.
        assertEquals(Player.REPEAT_MODE_ONE, exo.getRepeatMode());
        assertTrue(exo.getPlayWhenReady());
    }

    @Test
    public void leavingPausesAndTappingTheVideoToggles() throws Exception {
        ActivityController<IxviriaActivity> controller = Robolectric.buildActivity(IxviriaActivity.class).setup();
        IxviriaActivity activity = controller.get();
        exo(activity);
        assertTrue(activity.player.isPlaying());
        // Pausing the activity stops playback.
        controller.pause();
        assertFalse(activity.player.isPlaying());
        controller.resume();
        View gesture = null;
        // The tap target is the CustomGestureView among the controller's children; if there are
        // several, the last one wins.
        for (int i = 0; i < activity.videoController.getChildCount(); i++) {
            if (activity.videoController.getChildAt(i) instanceof CustomGestureView) gesture = activity.videoController.getChildAt(i);
        }
        // The first tap after resume starts playback, so resuming alone leaves the video paused.
        // Each later tap toggles.
        gesture.performClick();
        assertTrue(activity.player.isPlaying());
        gesture.performClick();
        assertFalse(activity.player.isPlaying());
    }

    @Test
    public void tab0PicksAnMp4AndEachPickOpensTheMontageScreen() {
        IxviriaActivity activity = Robolectric.buildActivity(IxviriaActivity.class).setup().get();
        // The selector drops a call within 800 ms of the clock's start as a double click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        select(activity.tabLayout, 0);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        // The picker is configured for videos and offers only MP4 in its query list.
        assertEquals(SelectMimeType.ofVideo(), config.chooseMode);
        assertTrue(config.queryOnlyList.contains("video/mp4"));

        LocalMedia picked = new LocalMedia();
        picked.setPath("content://media/external/video/media/12");
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(picked);
        // The pick arrives through the config's result listener, as the picker delivers it.
        config.onResultCallListener.onResult(result);
        Intent montage = next(activity, MontageVideoActivity.class);
        // The picked content URI is passed on as a string under videoUriPath.
        assertEquals("content://media/external/video/media/12", montage.getStringExtra("videoUriPath"));
        // The default of true means a missing extra would fail: the flag must be present and
        // false.
        assertFalse(montage.getBooleanExtra("isSampleVideo", true));
    }

    @Test
    public void tab1RecordsIntoANewMp4AndOpensTheMontageScreenWithIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Declares a camera feature and registers an activity answering ACTION_VIDEO_CAPTURE in
        // the default category, so a lookup for a camera app finds one.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Record");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);

        ActivityController<IxviriaActivity> controller = Robolectric.buildActivity(IxviriaActivity.class).setup();
        select(controller.get().tabLayout, 1);
        Intent capture = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's own provider authority, so the camera app can write
        // into app storage.
        assertEquals("com.ixviria.videoclip.authority", output.getAuthority());
        // The home screen may be recreated while the camera app is open.
        IxviriaActivity activity = controller.recreate().get();

        // The result goes to the recreated instance, so the output file chosen before recreation
        // must survive it.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // Nothing starts synchronously on the result; the montage screen appears only after the
        // clock advances 500 ms.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent montage = next(activity, MontageVideoActivity.class);
        File recorded = new File(montage.getStringExtra("carpVideoPath"));
        // The recording is a real .mp4 file in the app's external Movies directory.
        assertTrue(recorded.getName().endsWith(".mp4") && recorded.isFile());
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), recorded.getParentFile());
        assertFalse(montage.getBooleanExtra("isSampleVideo", true));
    }

    @Test
    public void tab1RefusedOrWithoutACameraAppToastsAndOpensNothing() {
        IxviriaActivity activity = Robolectric.buildActivity(IxviriaActivity.class).setup().get();
        select(activity.tabLayout, 1);
        Intent ask = shadowOf(app).getNextStartedActivity();
        // Two host activities may carry the permission request, so the one to build is picked by
        // its component name.
        Class<? extends Activity> asker = ask.getComponent().getClassName().endsWith("4MainProcess")
                ? com.blankj.utilcode.util.UtilsTransActivity4MainProcess.class
                : com.blankj.utilcode.util.UtilsTransActivity.class;
        Activity asking = Robolectric.buildActivity(asker, ask).setup().get();
        // -1 is PackageManager.PERMISSION_DENIED for the single camera permission.
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        // Drains everything started; none may belong to the app, so a refusal opens no app screen.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains("com.ixviria.android"));
        }

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With permission granted but no activity registered for video capture, the tab reports no
        // camera and starts nothing.
        select(activity.tabLayout, 1);
        assertEquals(app.getString(R.string.undetected_camera), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tab2EditsTheHomeVideoTab3OpensTheCollectionTab4TheSettings() {
        IxviriaActivity activity = Robolectric.buildActivity(IxviriaActivity.class).setup().get();
        select(activity.tabLayout, 2);
        Intent montage = next(activity, MontageVideoActivity.class);
        // Tab 2 passes the raw-resource URI as a Parcelable videoUri and marks it as the sample
        // video.
        assertEquals(Uri.parse("android.resource://com.ixviria.videoclip/" + R.raw.test), montage.getParcelableExtra("videoUri"));
        assertTrue(montage.getBooleanExtra("isSampleVideo", false));
        select(activity.tabLayout, 3);
        next(activity, CollectActivity.class);
        select(activity.tabLayout, 4);
        next(activity, SettingsActivity.class);
    }

    @Test
    public void changeMainVideoBroadcastPlaysTheSelectedVideoAndTab2UsesTheSavedOne() throws Exception {
        String saved = new File(app.getExternalFilesDir(null), "video_montage/kangaroo.mp4").getAbsolutePath();
        saveHomeVideo(saved);
        IxviriaActivity activity = Robolectric.buildActivity(IxviriaActivity.class).setup().get();
        assertEquals(Uri.fromFile(new File(saved)), exo(activity).getCurrentMediaItem().localConfiguration.uri);

        // The broadcast names a new file. The player switches to it and keeps looping.
        app.sendBroadcast(new Intent("changeMainVideo").putExtra("select_video_path", "/sdcard/picked.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        ExoPlayer exo = exo(activity);
        assertEquals(Uri.fromFile(new File("/sdcard/picked.mp4")), exo.getCurrentMediaItem().localConfiguration.uri);
        assertEquals(Player.REPEAT_MODE_ONE, exo.getRepeatMode());

        select(activity.tabLayout, 2);
        Intent montage = next(activity, MontageVideoActivity.class);
        // Tab 2 still edits the saved preference path, parsed as a URI, not the broadcast one, and
        // marks it as not the sample.
        assertEquals(Uri.parse(saved), montage.getParcelableExtra("videoUri"));
        assertFalse(montage.getBooleanExtra("isSampleVideo", true));
    }
}
