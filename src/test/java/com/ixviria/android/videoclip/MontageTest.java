/*
 * Robolectric tests for MontageVideoActivity and its VideoMontageFragment, with GifImageView
 * replaced by a TestMedia shadow. Each test launches the screen with a source extra; the activity
 * copies the source to temp_video/osmanthus.mp4 and the fragment plays that copy. prepare fakes
 * the video view's prepared callback with a ShadowMediaPlayer duration, which sets up the range
 * bar. Edits finish asynchronously, so waitFor sleeps in real time and idles the main looper until
 * the output plays. Outputs are checked by reading real MP4 tracks with mp4parser and GIF frames
 * with ImageIO.
 */
package com.ixviria.android.videoclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixviria.android.videoclip.models.fragment.VideoFilterFragment;
import com.ixviria.android.videoclip.models.fragment.VideoMontageFragment;
import com.ixviria.android.videoclip.models.ui.MontageVideoActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.warkiz.widget.IndicatorSeekBar;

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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import pl.droidsonroids.gif.GifImageView;

/** MontageVideoActivity + VideoMontageFragment: source copy, range bar, edits, GIF, menu, filter tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.ShadowGifImageView.class)
public class MontageTest {
    private Application app;
    /**
     * The app's external files dir. The sample, temp_video, video, gif and collect folders all
     * live under it.
     */
    private File files;
    private File sample;
    /**
     * Path where the activity is expected to put its copy of whatever source it was given.
     */
    private String temp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        files = app.getExternalFilesDir(null);
        sample = new File(files, "sample.mp4");
        TestMedia.copySample(sample);
        temp = files + "/temp_video/osmanthus.mp4";
    }

    /**
     * setClass keeps the caller's extras and only sets the target. idle then runs the work posted
     * during setup before a test looks at the fragment.
     */
    private MontageVideoActivity launch(Intent extras) {
        MontageVideoActivity activity = Robolectric.buildActivity(MontageVideoActivity.class,
                extras.setClass(app, MontageVideoActivity.class)).setup().get();
        idle();
        return activity;
    }

    /**
     * While a filter screen occupies the container this cast would throw, so the filter test reads
     * the container without it.
     */
    private static VideoMontageFragment montage(MontageVideoActivity activity) {
        return (VideoMontageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.video_container);
    }

    /** Opens the sample with the range bar prepared for a clip of the given length. */
    private VideoMontageFragment open(int durationMs) throws Exception {
        VideoMontageFragment f = montage(launch(new Intent().putExtra("carpVideoPath", sample.getPath())));
        prepare(f, durationMs);
        return f;
    }

    /** What the player reports once the video view has loaded its file. */
    private static void prepare(VideoMontageFragment f, int durationMs) throws Exception {
        // ShadowMediaPlayer prepares only data sources it has media info for. Registering
        // durationMs under the fragment's uri lets a real MediaPlayer prepare and report that
        // duration.
        String path = f.uri.toString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // The prepared listener the fragment set on the VideoView is called directly, as the view
        // would do once loading finishes.
        shadowOf(f.videoView).getOnPreparedListener().onPrepared(player);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls at most 1200 times with 50 ms sleeps, about 60 s of wall time. The main looper is
     * idled after each sleep so results posted back from worker threads are delivered. The final
     * assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs an edit from its tab and waits until the result plays. */
    private static String edit(VideoMontageFragment f, int tab) throws InterruptedException {
        // Tabs 0 and 3 start at once. Every other edit tab first shows an AlertDialog whose
        // positive button has to be pressed.
        f.tabLayout.getTabAt(tab).select();
        idle();
        if (tab != 0 && tab != 3) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // The wait ends once outFilePath is set and the video view has been pointed at that same
        // path.
        waitFor(() -> f.outFilePath != null && f.outFilePath.equals(shadowOf(f.videoView).getVideoURIString()));
        return f.outFilePath;
    }

    /**
     * Returns the length of the first video track in seconds: its duration in timescale units
     * divided by the timescale. For example, 90000 units at 90000 per second gives 1.0. Returns -1
     * when the file has no video track.
     */
    private static double seconds(String path) throws Exception {
        for (Track track : MovieCreator.build(path).getTracks()) {
            if ("vide".equals(track.getHandler())) {
                return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
            }
        }
        return -1;
    }


    /**
     * True when the latest toast is a plain toast with exactly this text, or a custom toast whose
     * view contains it according to TestMedia.hasText.
     */
    private static boolean toasted(String text) {
        return ShadowToast.getLatestToast() != null && (text.equals(ShadowToast.getTextOfLatestToast())
                || TestMedia.hasText(ShadowToast.getLatestToast().getView(), text));
    }

    @Test
    public void eachSourceIsCopiedToTempVideoAndShown() throws Exception {
        // The three source extras are a plain file path, a file Uri string and a Uri parsed from a
        // bare path. Each must end up as a same-length copy at temp that the video view plays.
        // With no background set, the window background is 48 pixels wide.
        Intent[] sources = {
                new Intent().putExtra("carpVideoPath", sample.getPath()),
                new Intent().putExtra("videoUriPath", Uri.fromFile(sample).toString()),
                new Intent().putExtra("videoUri", Uri.parse(sample.getPath())),
        };
        for (Intent source : sources) {
            // temp is deleted before each launch, so the length check proves that this launch made
            // the copy.
            new File(temp).delete();
            MontageVideoActivity activity = launch(source);
            assertEquals(sample.length(), new File(temp).length());
            assertEquals(temp, shadowOf(montage(activity).videoView).getVideoURIString());
            assertEquals(48, ((BitmapDrawable) activity.getWindow().getDecorView().getBackground()).getBitmap().getWidth());
        }
        // The bundled sample, and a background picked in the settings.
        File background = new File(files, "bg.png");
        try (FileOutputStream out = new FileOutputStream(background)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The background path is stored under the preference file and key the activity reads.
        // commit writes synchronously, so the value is in place before the launch. The 10 by 10
        // PNG then shows up as a background 10 pixels wide.
        app.getSharedPreferences("com.ixviria.videoclip_preferences", Context.MODE_PRIVATE).edit()
                .putString("modify_montage_background", background.getPath()).commit();
        new File(temp).delete();
        MontageVideoActivity activity = launch(new Intent().putExtra("isSampleVideo", true));
        try (InputStream raw = app.getResources().openRawResource(R.raw.maliao)) {
            assertEquals(raw.readAllBytes().length, new File(temp).length());
        }
        assertEquals(temp, shadowOf(montage(activity).videoView).getVideoURIString());
        assertEquals(10, ((BitmapDrawable) activity.getWindow().getDecorView().getBackground()).getBitmap().getWidth());

        // A copy that fails (temp_video is a plain file here) toasts, and the fragment plays the given Uri.
        File folder = new File(temp).getParentFile();
        assertTrue(new File(temp).delete() && folder.delete() && folder.createNewFile());
        Uri given = Uri.parse("android.resource://com.ixviria.videoclip/" + R.raw.maliao);
        // Both the bundled-sample source and the file-path source are tried. Each also carries
        // videoUri, the Uri the fragment falls back to.
        for (Intent source : new Intent[]{new Intent().putExtra("isSampleVideo", true), new Intent().putExtra("carpVideoPath", sample.getPath())}) {
            // Resetting the toasts makes the assertion read this launch's toast, not the one left
            // from the previous pass.
            ShadowToast.reset();
            MontageVideoActivity failed = launch(source.putExtra("videoUri", given));
            assertEquals("视频复制失败", ShadowToast.getTextOfLatestToast());
            assertNull(failed.getMontagePath());
            assertEquals(given, montage(failed).uri);
        }
    }

    @Test
    public void rangeBarPicksWholeSecondsShowsTimesAndPlaysOrPauses() throws Exception {
        // With a 3000 ms clip the bar starts at the full range of 0 to 3 s. setProgress(1, 2) sets
        // whole seconds and seeks the video to the left end, so 1 s gives position 1000 ms.
        VideoMontageFragment f = open(3000);
        assertEquals("00:00", f.tvLeft.getText().toString());
        assertEquals("00:03", f.tvRight.getText().toString());
        f.rangeSeekBar.setProgress(1, 2);
        assertEquals("00:01", f.tvLeft.getText().toString());
        assertEquals("00:02", f.tvRight.getText().toString());
        assertEquals(1000, f.videoView.getCurrentPosition());

        // The play button toggles: the first click starts playback and the second pauses it.
        f.mVideoPlay.performClick();
        assertTrue(f.videoView.isPlaying());
        f.mVideoPlay.performClick();
        assertFalse(f.videoView.isPlaying());
    }

    @Test
    public void cutWritesTheRangeAndPlaysIt() throws Exception {
        VideoMontageFragment f = open(3000);
        f.rangeSeekBar.setProgress(1, 2);
        // Cutting the range of 1 to 2 s writes into files/video. The name is 36 hex digits or
        // underscores, an underscore, one to three digits and .mp4. The length must be within 0.05
        // s of 1.0.
        String out = edit(f, 0);
        assertEquals(new File(files, "video").getPath(), new File(out).getParent());
        assertTrue(new File(out).getName().matches("[0-9a-f_]{36}_\\d{1,3}\\.mp4"));
        assertEquals(1.0, seconds(out), 0.05);
    }

    @Test
    public void musicReverseAndSpeedWriteTheirFiles() throws Exception {
        // RECORD_AUDIO is granted before the music tab is used.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VideoMontageFragment f = open(3000);
        f.rangeSeekBar.setProgress(0, 2);
        // The picker ignores a second open within 600 ms of the clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        f.tabLayout.getTabAt(3).select();
        idle();
        // The picker's screen is not driven. The test builds a LocalMedia for a copied MP3 and
        // calls the selector's result listener directly, as the picker would on confirm.
        LocalMedia music = new LocalMedia();
        music.setPath(Uri.fromFile(TestMedia.copyMusic(new File(files, "music.mp3"))).toString());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(music);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        waitFor(() -> f.outFilePath.equals(shadowOf(f.videoView).getVideoURIString()));
        // Music output goes to the fixed name scale_video.mp4. Its 2.0 s matches the range of 0 to
        // 2 s, and TestMedia checks that it carries MP3 sound.
        assertEquals(new File(files, "video/scale_video.mp4").getPath(), f.outFilePath);
        assertEquals(2.0, seconds(f.outFilePath), 0.05);
        TestMedia.assertMp3Sound(f.outFilePath);

        // Each edit plays its output, so prepare reports the new clip's 2000 ms length before the
        // next edit reads the range bar.
        prepare(f, 2000);
        assertEquals(new File(files, "video/revert_video.mp4").getPath(), edit(f, 4));
        assertEquals(2.0, seconds(f.outFilePath), 0.05);

        // Speed: the preselected 2x over [0, 2] s of the reversed clip.
        prepare(f, 2000);
        assertEquals(new File(files, "video/speed_video.mp4").getPath(), edit(f, 5));
        // 2 s of source at 2x gives 2 / 2 = 1.0 s.
        assertEquals(1.0, seconds(f.outFilePath), 0.05);
    }

    @Test
    public void gifOfAShortRangeIsMadeAndSavedALongOneRefused() throws Exception {
        // Three 40 by 30 frames in red, green and blue are registered for temp at 0, 100000 and
        // 200000 microseconds, that is 0, 0.1 and 0.2 s. Registering them on temp, the copy the
        // fragment plays, gives the GIF task distinct frames to sample.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colors[i]);
            ShadowMediaMetadataRetriever.addFrame(temp, i * 100_000L, frame);
        }
        VideoMontageFragment f = open(3000);
        f.tabLayout.getTabAt(6).select();
        idle();
        ((IndicatorSeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.indicatorSeekBar)).setProgress(5);
        ShadowDialog.getLatestDialog().findViewById(R.id.seek_ensure).performClick();
        assertEquals(5, f.gifTask.sampleRate);
        // The GIF is finished once a dialog fragment whose view holds blockView appears. The
        // shadow records the file that dialog displays.
        waitFor(() -> f.getParentFragmentManager().getFragments().stream()
                .anyMatch(d -> d instanceof DialogFragment && d.getView() != null && d.getView().findViewById(R.id.blockView) != null));
        File gif = new File(files, "gif/swallow.gif");
        assertEquals(Uri.fromFile(gif), TestMedia.ShadowGifImageView.shown);
        // ImageIO reads the written GIF back. More than one image proves it is animated, not a
        // single frame.
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            assertTrue(reader.getNumImages(true) > 1);
        }
        Fragment dialog = f.getParentFragmentManager().getFragments().stream()
                .filter(d -> d.getView() != null && d.getView().findViewById(R.id.blockView) != null).findFirst().get();
        // Confirming the result dialog saves the GIF. The copy under Pictures/montage/gif must
        // match its length, and the last broadcast asks the media scanner to index that file.
        dialog.getView().findViewById(R.id.seek_ensure).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/montage/gif");
        assertEquals(gif.length(), saved.listFiles()[0].length());
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.listFiles()[0].getPath(), scan.getData().getPath());
        // Reopened, the bar is back at 10 and so is the rate.
        f.tabLayout.getTabAt(6).select();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.seek_ensure).performClick();
        assertEquals(10, f.gifTask.sampleRate);
        // The test waits for the reopened task to finish so it cannot overlap the long-range case
        // that follows.
        waitFor(() -> f.gifTask.getStatus() == AsyncTask.Status.FINISHED);

        // With a 25 s clip and a range of 0 to 20 s, confirming the GIF dialog must be refused
        // with a toast.
        prepare(f, 25000);
        f.rangeSeekBar.setProgress(0, 20);
        f.tabLayout.getTabAt(6).select();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.seek_ensure).performClick();
        idle();
        assertTrue(toasted("当前仅支持对20s以下的视频片段进行操作"));
    }

    @Test
    public void theRangeLoopStopsWhenTheScreenIsDestroyed() throws Exception {
        ActivityController<MontageVideoActivity> screen = Robolectric.buildActivity(MontageVideoActivity.class,
                new Intent(app, MontageVideoActivity.class).putExtra("carpVideoPath", sample.getPath())).setup();
        idle();
        VideoMontageFragment f = montage(screen.get());
        // prepare runs twice, so the fragment handles the prepared callback twice before the range
        // is set.
        prepare(f, 3000);
        prepare(f, 3000);
        f.rangeSeekBar.setProgress(0, 2);
        screen.pause().stop().destroy();
        // After destroy, the test seeks to 2.5 s, past the 2 s range end, and runs 3 s of looper
        // time. A range loop still running would have moved the position away from 2500.
        f.videoView.seekTo(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2500, f.videoView.getCurrentPosition());
    }

    @Test
    public void menuCollectsSavesSharesAndSetsTheMusicVolume() throws Exception {
        VideoMontageFragment f = open(3000);
        f.ivYes.performClick();
        idle();
        // Menu items are clicked through the fragment's own listener with the menu's own items:
        // index 2 collects, 0 shares and 1 opens the music volume dialog.
        f.onMenuItemClickListener.onItemClick(2, f.powerMenu.getItemList().get(2));
        File[] collected = new File(files, "collect").listFiles();
        assertEquals(1, collected.length);
        assertEquals(sample.length(), collected[0].length());
        assertTrue(toasted("视频已收藏"));
        // Adding 19 more files fills collect to 20. The next collect is refused with a toast, and
        // the count stays at 20.
        for (int i = 0; i < 19; i++) {
            Files.copy(sample.toPath(), new File(files, "collect/c" + i + ".mp4").toPath());
        }
        f.onMenuItemClickListener.onItemClick(2, f.powerMenu.getItemList().get(2));
        assertEquals(20, new File(files, "collect").listFiles().length);
        assertTrue(toasted("最多支持收藏视频20个"));

        // The save is accepted if any recorded insert targets the external video collection.
        f.ivMenu.performClick();
        boolean inGallery = false;
        for (ShadowContentResolver.InsertStatement s : shadowOf(app.getContentResolver()).getInsertStatements()) {
            inGallery |= s.getUri().equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        assertTrue(inGallery);

        f.onMenuItemClickListener.onItemClick(0, f.powerMenu.getItemList().get(0));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

        f.onMenuItemClickListener.onItemClick(1, f.powerMenu.getItemList().get(1));
        idle();
        SeekBar volume = f.musicVolumeDialog.getView().findViewById(R.id.record_seekBar_progress);
        // Moving the dialog's seek bar to 40 updates musicVolume straight away.
        volume.setProgress(40);
        assertEquals(40, f.musicVolume);
    }

    @Test
    public void filterTabsOpenTheFilterScreenOnTheLatestResultAndBackReturns() throws Exception {
        VideoMontageFragment f = open(3000);
        MontageVideoActivity activity = f.activity;
        String[] species = {"normal_filter", "special_effects"};
        // Tabs 1 and 2 replace the montage fragment with a VideoFilterFragment carrying the
        // matching filter_species. The montage path stays at temp, and back brings a montage
        // fragment back into the container.
        for (int tab = 1; tab <= 2; tab++) {
            // The montage fragment is looked up again on each pass, since after back the
            // container's fragment need not be the same instance.
            VideoMontageFragment current = montage(activity);
            current.tabLayout.getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Fragment filter = activity.getSupportFragmentManager().findFragmentById(R.id.video_container);
            assertTrue(filter instanceof VideoFilterFragment);
            assertEquals(species[tab - 1], filter.getArguments().getString("filter_species"));
            assertEquals(temp, activity.getMontagePath());
            activity.onBackPressed();
            idle();
            assertNotNull(montage(activity));
        }
    }

    @Test
    public void aFailedEditShowsTheFailureToast() throws Exception {
        VideoMontageFragment f = open(3000);
        // Pointing uri at a file that does not exist makes the cut fail. outFilePath is still
        // assigned, but no file is left there.
        f.uri = Uri.parse(new File(files, "missing.mp4").getPath());
        f.tabLayout.getTabAt(0).select();
        waitFor(() -> toasted("Video processing failed"));
        assertFalse(new File(f.outFilePath).exists());
    }
}
