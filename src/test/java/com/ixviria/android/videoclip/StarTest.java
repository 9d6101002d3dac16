/*
 * Drives WoodActivity end to end: each kind of intent source stages a copy of the video at
 * temp_video/osmanthus.mp4, and StarFragment then shows that copy. The fragment's tabs open
 * dialogs, a media picker or a filter fragment, and their choices change what export writes to
 * video/hourglass.mp4. Media framework behaviour is faked through shadows: retriever durations and
 * frames, extractor tracks, an MP3 decoder that passes bytes through, and a GIF view that records
 * what it was shown. Exports are checked by parsing the output with mp4parser and measuring each
 * track's duration, and waitFor pumps the main looper between short waits until staging, export or
 * GIF writing reports done.
 */
package com.ixviria.android.videoclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.Utils;
import com.google.android.material.tabs.TabLayout;
import com.ixviria.android.videoclip.models.fragment.StarFragment;
import com.ixviria.android.videoclip.models.fragment.VideoFilterFragment;
import com.ixviria.android.videoclip.models.ui.MediaActivity;
import com.ixviria.android.videoclip.models.ui.WoodActivity;
import com.ixviria.android.videoclip.models.views.GrapeRangeSeekBar;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.shehuan.nicedialog.BaseNiceDialog;
import com.warkiz.widget.IndicatorSeekBar;

import pl.droidsonroids.gif.GifImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** WoodActivity with StarFragment: staging the video, the tabs, dialogs and exports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.ShadowGifImageView.class)
public class StarTest {
    private Application app;
    private File sample;
    private String temp;
    /**
     * Kept so a test can drive the activity's later lifecycle, such as pause, stop and destroy.
     */
    private ActivityController<WoodActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so staging goes ahead without a permission prompt; the refusal test
        // denies the permission again itself.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_VIDEO", "android.permission.RECORD_AUDIO");
        sample = new File(app.getExternalFilesDir(null), "sample.mp4");
        TestMedia.copySample(sample);
        // Where every source's staged copy lands; tests compare paths and file lengths against it.
        temp = app.getExternalFilesDir(null) + "/temp_video/osmanthus.mp4";
        // What a device's retriever reports for the staged copy.
        ShadowMediaMetadataRetriever.addMetadata(temp, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
    }

    /**
     * setup() followed by an idle lets the work posted during start run before the test inspects
     * the fragment.
     */
    private WoodActivity open(Intent intent) {
        controller = Robolectric.buildActivity(WoodActivity.class, intent).setup();
        WoodActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private WoodActivity openSample() {
        return open(new Intent(app, WoodActivity.class).putExtra("carpVideoPath", sample.getPath()));
    }

    /**
     * Returns null when the container holds no fragment, which is how tests check that nothing was
     * shown.
     */
    private static StarFragment star(WoodActivity activity) {
        return (StarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
    }

    /**
     * Selecting a tab can post work, and the idle runs it so that dialogs or navigation are in
     * place on return.
     */
    private static void select(TabLayout tabs, int position) {
        tabs.getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 600 rounds of 50 ms, about thirty seconds. The latch is never counted down, so await
     * serves only as a timed pause, and a condition that is already true returns without any wait.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 600 && !(ok = done.getAsBoolean()); i++) {
            new CountDownLatch(1).await(50, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok);
    }

    /** Export, then MediaActivity opens on the written hourglass.mp4; returns its path. */
    private static String export(WoodActivity activity) throws InterruptedException {
        // The output intent is read from the lambda through a one-element array, since a lambda
        // can only capture effectively final locals.
        star(activity).binding.exportButton.performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MediaActivity.class.getName(), next[0].getComponent().getClassName());
        String out = next[0].getStringExtra("ginger_path");
        // The output name is fixed, so each export replaces the previous file.
        assertEquals(app().getExternalFilesDir(null) + "/video/hourglass.mp4", out);
        return out;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Track duration divided by timescale gives seconds; for example 90000 units at timescale
     * 30000 is 3.0. The handler is the MP4 track type, vide or soun, and -1 means no such track,
     * which tests use to show the sound was dropped.
     */
    private static double seconds(String path, String handler) throws Exception {
        for (Track track : MovieCreator.build(path).getTracks()) {
            if (handler.equals(track.getHandler())) {
                return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
            }
        }
        return -1;
    }

    /**
     * If several nice dialogs are attached, the last one in the fragment list is used, and the
     * test fails when there is none.
     */
    private static View niceDialogView(WoodActivity activity) {
        BaseNiceDialog dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseNiceDialog) dialog = (BaseNiceDialog) f;
        }
        assertNotNull(dialog);
        return dialog.getView();
    }

    @Test
    public void eachSourceIsCopiedToTempVideoAndShownInStarFragment() throws Exception {
        // One intent per source kind: a file Uri, a plain path, a Uri string and the bundled
        // sample.
        Intent[] intents = {
                new Intent().putExtra("videoUri", Uri.fromFile(sample)),
                new Intent().putExtra("carpVideoPath", sample.getPath()),
                new Intent().putExtra("videoUriPath", Uri.fromFile(sample).toString()),
                new Intent().putExtra("isSampleVideo", true)};
        for (Intent intent : intents) {
            // Deleting first makes each length check reflect only this run's copy.
            new File(temp).delete();
            WoodActivity activity = open(intent.setClass(app, WoodActivity.class));
            long expected = sample.length();
            if (intent.hasExtra("isSampleVideo")) {
                try (InputStream raw = app.getResources().openRawResource(R.raw.example)) {
                    // For the bundled sample, the expected size is the raw resource's byte count
                    // rather than the sample file's.
                    expected = raw.transferTo(OutputStream.nullOutputStream());
                }
            }
            assertEquals(expected, new File(temp).length());
            assertEquals(temp, activity.getVideoPath());
            StarFragment fragment = star(activity);
            assertEquals(temp, fragment.videoUri.getPath());
            // cutEnd starts at the 3000 ms duration the retriever was given in setUp.
            assertEquals(3000, fragment.cutEnd);
            assertEquals(6, fragment.binding.mainTabLayout.getTabCount());
        }
    }

    /** Answers the video permission in utilcodex's transparent activity, as the user would. */
    private void answer(boolean grant) throws Exception {
        // Takes the permission activity that utilcodex started and builds it from that same
        // intent.
        Intent ask = shadowOf(app).getNextStartedActivity();
        Activity asker = Robolectric.buildActivity(Class.forName(ask.getComponent().getClassName()).asSubclass(Activity.class), ask).setup().get();
        if (grant) {
            shadowOf(app).grantPermissions("android.permission.READ_MEDIA_VIDEO");
        }
        // Request code 1; result 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED. When
        // granting, the permission is also marked granted first, so later checks agree with the
        // result.
        asker.onRequestPermissionsResult(1, new String[]{"android.permission.READ_MEDIA_VIDEO"}, new int[]{grant ? 0 : -1});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void starFragmentWaitsForTheStagedCopyAndARefusalOrAMissingFileToasts() throws Exception {
        // The path does not exist, so the activity toasts and no fragment is added.
        WoodActivity missing = open(new Intent(app, WoodActivity.class).putExtra("carpVideoPath", sample.getPath() + ".gone"));
        assertEquals("视频路径不存在", ShadowToast.getTextOfLatestToast());
        assertNull(star(missing));

        // utilcodex keeps the Application it first saw, an earlier test's here; a device has only one.
        Utils.init(app);
        shadowOf(app).denyPermissions("android.permission.READ_MEDIA_VIDEO");
        WoodActivity refused = openSample();
        assertNull(star(refused));
        answer(false);
        assertEquals(app.getString(R.string.permission_storage_denied), ShadowToast.getTextOfLatestToast());
        assertNull(star(refused));

        // Denied again so this second activity also has to ask before staging.
        shadowOf(app).denyPermissions("android.permission.READ_MEDIA_VIDEO");
        WoodActivity granted = openSample();
        assertNull(star(granted));
        answer(true);
        assertEquals(temp, star(granted).videoUri.getPath());
        assertEquals(sample.length(), new File(temp).length());

        // A copy that fails (temp_video is a plain file here) toasts and shows nothing.
        File folder = new File(temp).getParentFile();
        // Each step is asserted so the test stops if the directory cannot be swapped for a plain
        // file.
        assertTrue(new File(temp).delete() && folder.delete() && folder.createNewFile());
        for (Intent source : new Intent[]{new Intent().putExtra("isSampleVideo", true), new Intent().putExtra("carpVideoPath", sample.getPath())}) {
            // Reset so each source's toast is checked on its own.
            ShadowToast.reset();
            assertNull(star(open(source.setClass(app, WoodActivity.class))));
            assertEquals("视频复制失败", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void exportTrimsTheRangeAndAudioModeSilenceDropsTheSound() throws Exception {
        WoodActivity activity = openSample();
        StarFragment fragment = star(activity);
        // The listener is called directly with a 1000 to 3000 ms range, 2 s, in place of dragging
        // the thumbs.
        fragment.rangeListener.onRangeSeekBarValuesChanged(fragment.rangeBar, 1000, 3000, 2, true, GrapeRangeSeekBar.Thumb.MIN);
        assertEquals("已截取2.0秒", fragment.binding.cutDurationText.getText().toString());
        String out = export(activity);
        assertEquals(2.0, seconds(out, "vide"), 0.15);
        // A plain trim keeps the sound track.
        assertTrue(seconds(out, "soun") > 0);

        select(star(activity).binding.mainTabLayout, 3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tab 3 opens the audio mode list, whose first item is silence; choosing it and confirming
        // removes sound from the next export.
        assertEquals(app().getString(R.string.use_silence), dialog.getListView().getAdapter().getItem(0));
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        out = export(activity);
        assertEquals(-1, seconds(out, "soun"), 0);
    }

    @Test
    public void speedValueDialogShortensTheExport() throws Exception {
        WoodActivity activity = openSample();
        select(star(activity).binding.mainTabLayout, 4);
        View view = niceDialogView(activity);
        ((IndicatorSeekBar) view.findViewById(R.id.isb_value_seek)).setProgress(2f);
        view.findViewById(R.id.positiveText).performClick();
        assertEquals(1.5, seconds(export(activity), "vide"), 0.2);
    }

    @Test
    public void pickedAudioIsMergedOverTheRange() throws Exception {
        WoodActivity activity = openSample();
        StarFragment fragment = star(activity);
        // What a device's extractor and MP3 decoder give for the picked file: 16-bit PCM.
        File audio = TestMedia.copyMusic(new File(app.getExternalFilesDir(null), "voice.mp3"));
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 8000, 1);
        // The picked file gets one track of 16000 zero bytes in this format.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio.getPath()), format, new byte[16000]);
        // The decoder copies each input buffer unchanged to output, with 4096-byte buffers.
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));

        // Advancing the clock one second runs delayed main-looper work before the tab is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        select(fragment.binding.mainTabLayout, 2);
        assertEquals(PictureSelectorSupporterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        LocalMedia media = new LocalMedia();
        media.setPath(Uri.fromFile(audio).toString());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // The result is fed through the selector's result listener, as the picker would deliver
        // it.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
        // Polled until the fragment reports that preview of the picked audio has started.
        waitFor(() -> fragment.previewing);
        assertEquals(View.VISIBLE, fragment.binding.secondaryTabLayout.getVisibility());
        assertEquals(View.VISIBLE, fragment.binding.waveformView.getVisibility());

        select(fragment.binding.secondaryTabLayout, 1);
        // While playing, tab 1's label changes to the stop text.
        assertEquals(app.getString(R.string.yue_tab_play_stop), fragment.binding.secondaryTabLayout.getTabAt(1).getText());
        select(fragment.binding.secondaryTabLayout, 3);
        View view = niceDialogView(activity);
        assertEquals(app.getString(R.string.sound_pitch), ((TextView) view.findViewById(R.id.title_vi_tv)).getText());
        ((IndicatorSeekBar) view.findViewById(R.id.isb_value_seek)).setProgress(40f);
        view.findViewById(R.id.positiveText).performClick();
        // Confirming 40 in the dialog titled sound_pitch stores 40 in videoVolume.
        assertEquals(40, fragment.videoVolume);

        String out = export(activity);
        // The video keeps its full 3 s, while the merged sound track comes out at about 1.5 s.
        assertEquals(3.0, seconds(out, "vide"), 0.15);
        assertEquals(1.5, seconds(out, "soun"), 0.15);
        TestMedia.assertMp3Sound(out);
        select(fragment.binding.secondaryTabLayout, 0);
        // Secondary tab 0 brings back the main tabs.
        assertEquals(View.VISIBLE, fragment.binding.mainTabLayout.getVisibility());

        // The sound is no longer playing when the screen closes, and its player is released.
        controller.pause().stop().destroy();
        assertNull(fragment.soundPlayer);
    }

    @Test
    public void durationDialogReadsASelectionOverAMinuteWhole() throws Exception {
        // Registered for the same path after setUp, so the staged copy reports 65 s.
        ShadowMediaMetadataRetriever.addMetadata(temp, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        WoodActivity activity = openSample();
        StarFragment fragment = star(activity);
        select(fragment.binding.secondaryTabLayout, 4);
        // Confirms the duration dialog with its preset value, taken from the selection.
        niceDialogView(activity).findViewById(R.id.positiveText).performClick();
        // 65 s is over the 10 s cap; read as 5 s it would give 0.5 × 3.
        assertEquals(10f, fragment.fadeInSeconds, 0);
    }

    @Test
    public void gifTabWritesSwallowGifAndSavesIt() throws Exception {
        // Frames every 100 ms over 3 s, red for the first half and blue after; addFrame takes
        // microseconds, hence ms × 1000.
        for (long ms = 0; ms < 3000; ms += 100) {
            Bitmap frame = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
            frame.eraseColor(ms < 1500 ? Color.RED : Color.BLUE);
            ShadowMediaMetadataRetriever.addFrame(temp, ms * 1000, frame);
        }
        WoodActivity activity = openSample();
        select(star(activity).binding.mainTabLayout, 5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveText).performClick();
        File gif = new File(app.getExternalFilesDir(null), "gif/swallow.gif");
        // Waits for the GIF task to finish, then idles so that its main-thread completion runs
        // before the file and view are checked.
        waitFor(() -> star(activity).gifTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        byte[] head = new byte[6];
        try (InputStream in = Files.newInputStream(gif.toPath())) {
            in.read(head);
        }
        // GIF89a is the standard six-byte GIF signature, so the written file begins as a GIF.
        assertEquals("GIF89a", new String(head));
        assertEquals(Uri.fromFile(gif), TestMedia.ShadowGifImageView.shown);

        // Confirming the follow-up dialog saves the GIF into Pictures/clipstudio/gif, and exactly
        // one file of the same size is expected there.
        niceDialogView(activity).findViewById(R.id.positiveText).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/clipstudio/gif").listFiles();
        assertEquals(1, saved.length);
        assertEquals(gif.length(), saved[0].length());
    }

    @Test
    public void filterTabOpensVideoFilterFragmentOnTheVideoAndBackReturns() throws Exception {
        WoodActivity activity = openSample();
        select(star(activity).binding.mainTabLayout, 1);
        Fragment filter = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        assertTrue(filter instanceof VideoFilterFragment);
        // The filter fragment replaces StarFragment in the container, receives special_effects and
        // works on the staged copy.
        assertEquals("special_effects", filter.getArguments().getString("filter_species"));
        assertTrue(filter.isResumed());
        assertEquals(temp, activity.getMontagePath());

        // Running the delayed work first lets the filter fragment settle before back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Back pops the filter and StarFragment must be resumed again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(star(activity).isResumed());
    }
}
