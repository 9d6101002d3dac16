/*
 * Exercises the filter screen of MontageVideoActivity under Robolectric, with the main looper
 * paused. setUp copies a sample MP4 into external storage and launches the activity with its path.
 * Each test then opens the fragment, drives its strip, menu and buttons through the helpers below,
 * and reads back several results: the fragment's fields, the preview filter, the exported file
 * checked with mp4parser, the MediaStore inserts and the path the activity ends up holding.
 * Exports finish asynchronously, so export() and waitFor() poll while idling the looper so that
 * posted results can land.
 */
package com.ixviria.android.videoclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daasuu.gpuv.composer.Rotation;
import com.daasuu.gpuv.egl.filter.GlFilter;
import com.daasuu.gpuv.egl.filter.GlGrayScaleFilter;
import com.daasuu.gpuv.egl.filter.GlMonochromeFilter;
import com.daasuu.gpuv.egl.filter.GlSphereRefractionFilter;
import com.daasuu.gpuv.egl.filter.GlVignetteFilter;
import com.ixviria.android.videoclip.enums.SpecialEffectsType;
import com.ixviria.android.videoclip.models.filter.BlendWaterMaskFilter;
import com.ixviria.android.videoclip.models.fragment.VideoFilterFragment;
import com.ixviria.android.videoclip.models.fragment.VideoMontageFragment;
import com.ixviria.android.videoclip.models.ui.MontageVideoActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.EditListBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.support.Matrix;
import org.mp4parser.tools.Path;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tools.GpuFilterUtils;
import ui.picker.adapter.FilterAdapter;
import ui.picker.adapter.TextListAdapter;

/** VideoFilterFragment in MontageVideoActivity: lists, filters, effects, export, save, hand-back. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    private Application app;
    /**
     * Where the tests expect the activity's working copy of the video to live. It is asserted as
     * the fragment's default path and as what the player loads and hands back when nothing was
     * exported.
     */
    private String temp;
    private MontageVideoActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The sample is written into the app's external files directory so the activity gets an
        // ordinary file path through the intent extra.
        File sample = new File(app.getExternalFilesDir(null), "sample.mp4");
        TestMedia.copySample(sample);
        temp = app.getExternalFilesDir(null) + "/temp_video/osmanthus.mp4";
        // Called before the activity is built, so GpuFilterUtils starts each test from its reset
        // state.
        GpuFilterUtils.reset();
        // setup() runs the activity through create, start and resume. The idle that follows runs
        // whatever those steps posted.
        activity = Robolectric.buildActivity(MontageVideoActivity.class,
                new Intent(app, MontageVideoActivity.class).putExtra("carpVideoPath", sample.getPath())).setup().get();
        idle();
    }

    private VideoFilterFragment open(String species) {
        // Calling this again replaces the fragment in video_container, which is how one test
        // switches between the two list variants. The idle lets the transaction commit before
        // container() looks it up, and the cast fails if something else is shown.
        activity.showFilterFragment(species);
        idle();
        return (VideoFilterFragment) container();
    }

    private Fragment container() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.video_container);
    }

    private static void idle() {
        // Runs every task already due on the paused main looper without advancing its clock.
        // Delayed tasks need idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 s of wall time. Each round idles the looper so
        // callbacks posted from other threads are run before the condition is checked again.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Re-checked after the loop so a condition that never became true fails the test here
        // rather than later.
        assertTrue(done.getAsBoolean());
    }

    /** Taps the row at a flat position of the filter strip. */
    private static void tapRow(VideoFilterFragment f, int position) {
        f.filterList.scrollToPosition(position);
        // The list is measured and laid out by hand at 4000 x 200 px so the row at this position
        // gets a bound view holder. If the row were not laid out, holder would be null and the
        // click would throw.
        f.filterList.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        f.filterList.layout(0, 0, 4000, 200);
        RecyclerView.ViewHolder holder = f.filterList.findViewHolderForAdapterPosition(position);
        (holder instanceof TextListAdapter.TextViewHolder ? ((TextListAdapter.TextViewHolder) holder).labelView
                : holder.itemView).performClick();
        idle();
    }

    /** Opens group g of the strip (tapping its header) and taps its child. */
    private static void choose(VideoFilterFragment f, int g, int child) {
        // The header's flat adapter position. Children are reached as header + 1 + child, which
        // holds only while the group is expanded. For example, a header at 4 puts child 1 at 6.
        int header = f.expandableAdapter.groupData.getFlattenedGroupIndex(g);
        // The header is tapped only while the group is collapsed, so a group that is already open
        // is left as it is.
        if (!f.expandableAdapter.isGroupExpanded(f.expandableAdapter.getGroups().get(g))) {
            tapRow(f, header);
        }
        tapRow(f, header + 1 + child);
    }

    private static GlFilter preview(VideoFilterFragment f) {
        // The GlFilter the fragment last set on its player view; the tests use it to see which
        // filter, and which instance, is live.
        return f.playerView.glFilter;
    }

    private static void export(VideoFilterFragment f, int viewId) throws InterruptedException {
        // The source path before the click is the baseline. The export counts as done once
        // sourcePath has moved to a different non-null value and a player exists again.
        String before = f.sourcePath;
        f.rootView.findViewById(viewId).performClick();
        waitFor(() -> f.sourcePath != null && !f.sourcePath.equals(before) && f.player != null);
        // After completion the spinner must be gone and play re-enabled, so a run that leaves the
        // UI locked fails here.
        assertEquals(View.GONE, f.rootView.findViewById(R.id.spin_kit).getVisibility());
        assertTrue(f.rootView.findViewById(R.id.video_play).isEnabled());
    }

    /** Opens the popup menu and taps an item. */
    private static void menu(VideoFilterFragment f, int position) {
        f.menuButton.performClick();
        idle();
        // The menu's listener is invoked directly with the item at the given position instead of
        // clicking a row in the popup. The tests use 0 for Next, 1 for rotation and 2 for flip.
        f.powerMenuListener.onItemClick(position, f.powerMenu.getItemList().get(position));
        idle();
    }

    private static Track video(String path) throws Exception {
        // Returns the first track whose handler is "vide", or null when the file has no video
        // track.
        for (Track track : MovieCreator.build(path).getTracks()) {
            if ("vide".equals(track.getHandler())) {
                return track;
            }
        }
        return null;
    }

    /** A player finds the whole sample in the export: 3 s in the movie, the video's header and edit list, 30 frames. */
    private static void assertWholeSample(String path) throws Exception {
        try (IsoFile iso = new IsoFile(path)) {
            MovieHeaderBox movie = iso.getMovieBox().getMovieHeaderBox();
            // Movie, track-header and edit-list durations are all in the movie timescale, so
            // dividing by it gives seconds. For example, a timescale of 1000 and a duration of
            // 3000 give 3.0, and 0.1 s is the allowed drift.
            double scale = movie.getTimescale();
            assertEquals(3.0, movie.getDuration() / scale, 0.1);
            for (TrackBox track : iso.getMovieBox().getBoxes(TrackBox.class)) {
                if ("vide".equals(track.getMediaBox().getHandlerBox().getHandlerType())) {
                    assertEquals(3.0, track.getTrackHeaderBox().getDuration() / scale, 0.1);
                    EditListBox edits = Path.getPath(track, "edts/elst");
                    // An edit list is optional in MP4. When present, its segment durations must
                    // also add up to about 3 s.
                    if (edits != null) {
                        assertEquals(3.0, edits.getEntries().stream().mapToLong(EditListBox.Entry::getSegmentDuration).sum() / scale, 0.1);
                    }
                    // The sample-size box counts video samples, so 30 means every frame of the 3 s
                    // sample survived the export.
                    assertEquals(30, track.getSampleTableBox().getSampleSizeBox().getSampleCount());
                }
            }
        }
    }

    private List<ContentValues> gallery() {
        List<ContentValues> saved = new ArrayList<>();
        // Collects, in insert order, the values of every insert the shadow resolver recorded
        // against the external video collection. Each save adds one entry.
        for (ShadowContentResolver.InsertStatement s : shadowOf(app.getContentResolver()).getInsertStatements()) {
            if (s.getUri().equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                saved.add(s.getContentValues());
            }
        }
        return saved;
    }

    @Test
    public void opensTheGroupedListOrTheEffectListAndPreviewsTheVideo() {
        VideoFilterFragment f = open("normal_filter");
        FilterAdapter filters = (FilterAdapter) f.filterList.getAdapter();
        assertSame(f.expandableAdapter, filters);
        // Six rows on first display, before any group has been opened.
        assertEquals(6, filters.getItemCount());
        assertEquals(app.getResources().getStringArray(R.array.SpecialEffectGroupNames)[2], filters.getGroups().get(2).getTitle());
        assertEquals(temp, f.defaultMediaPath);
        // The player loads the working copy, not the sample path passed in the intent.
        assertEquals(temp, f.player.getCurrentMediaItem().localConfiguration.uri.getPath());
        assertSame(f.player, f.playerView.player);

        VideoFilterFragment effects = open("special_effects");
        TextListAdapter list = (TextListAdapter) effects.filterList.getAdapter();
        // One row per SpecialEffectsType value in the effects variant.
        assertEquals(SpecialEffectsType.values().length, list.getItemCount());
    }

    @Test
    public void choosingAFilterBuildsItAndShowsItsControls() {
        VideoFilterFragment f = open("normal_filter");
        // Group 0: the original.
        choose(f, 0, 0);
        // An exact class match: the original is the plain GlFilter, not one of its subclasses.
        assertEquals(GlFilter.class, preview(f).getClass());
        // Group 2 (starts at 8): grey scale has no intensity bar.
        choose(f, 2, 0);
        assertTrue(preview(f) instanceof GlGrayScaleFilter);
        assertEquals(View.INVISIBLE, f.intensityBar.getVisibility());
        // Vignette (10): bar shown; moving it rebuilds the filter with the new intensity.
        choose(f, 2, 2);
        assertEquals(View.VISIBLE, f.intensityBar.getVisibility());
        GlFilter first = preview(f);
        f.intensityBar.setProgress(80);
        // Moving the bar replaces the filter instance instead of mutating it. Progress 80 then
        // shows up as vignetteStart 0.8, i.e. progress / 100.
        assertNotSame(first, preview(f));
        assertEquals(0.8f, ((GlVignetteFilter) preview(f)).vignetteStart, 1e-4);
        // Monochrome (13) asks for a colour; OK rebuilds it with that colour.
        choose(f, 2, 5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The colour is read as ARGB hex, so FF red and 00 green become channel values 255 / 255 =
        // 1 and 0 / 255 = 0.
        findEdit(dialog.getWindow().getDecorView()).setText("#FFFF0000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        GlMonochromeFilter mono = (GlMonochromeFilter) preview(f);
        assertEquals(1f, mono.red, 1e-4);
        assertEquals(0f, mono.green, 1e-4);
        // Sphere refraction (18): the strength panel with its labels; the strength bar rebuilds it.
        choose(f, 3, 1);
        assertEquals(View.VISIBLE, f.intensityLayout.getVisibility());
        // The label text the strength panel shows for this filter.
        assertEquals("折射率:", f.ratioLabel.getText().toString());
        f.strengthBar.setProgress(70);
        // The same progress / 100 scaling: 70 gives a refractive index of 0.7.
        assertEquals(0.7f, ((GlSphereRefractionFilter) preview(f)).refractiveIndex, 1e-4);
    }

    private static EditText findEdit(View view) {
        // Depth-first search of the view tree that returns the first EditText found, or null if
        // there is none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void overlayChoiceOpensThePickerAndOverlaysThePickedImage() throws Exception {
        VideoFilterFragment f = open("normal_filter");
        choose(f, 5, 0); // flat index 25
        // Choosing the overlay starts the picker's activity instead of setting a filter straight
        // away.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertNotNull(picker);
        File image = new File(app.getCacheDir(), "mark.png");
        // A 40 x 30 red PNG written to the cache directory stands as the picked image; its width
        // is checked on the resulting filter.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(image.getPath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // The picker delivers its choice through the result listener stored in its shared config,
        // so the test calls that listener directly.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
        idle();
        BlendWaterMaskFilter overlay = (BlendWaterMaskFilter) preview(f);
        // The overlay filter holds the decoded picture: its 40 px width matches the image written
        // above.
        assertEquals(40, overlay.watermark.getWidth());
    }

    @Test
    public void choosingAnEffectSetsItWithItsIntensityBar() {
        VideoFilterFragment f = open("special_effects");
        // In this variant a row's position is the SpecialEffectsType ordinal, so row 21 yields
        // values()[21].
        tapRow(f, 21);
        GpuFilterUtils.SpecialEffectFilter effect = (GpuFilterUtils.SpecialEffectFilter) preview(f);
        assertEquals(SpecialEffectsType.values()[21], effect.type);
        assertEquals(View.VISIBLE, f.intensityBar.getVisibility());
        f.intensityBar.setProgress(90);
        // Progress 90 becomes intensity 0.9.
        assertEquals(0.9f, ((GpuFilterUtils.SpecialEffectFilter) preview(f)).intensity, 1e-4);
        // Row 0, the first effect, shows no intensity bar.
        tapRow(f, 0);
        assertEquals(SpecialEffectsType.values()[0], ((GpuFilterUtils.SpecialEffectFilter) preview(f)).type);
        assertEquals(View.INVISIBLE, f.intensityBar.getVisibility());
        // Effect 34 pauses 4 s later; Next has released the player by then.
        tapRow(f, 34);
        menu(f, 0);
        // idleFor advances the looper clock 4 s, so tasks posted with that delay run after Next
        // has already swapped the fragment out. The montage fragment must still be shown
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(container() instanceof VideoMontageFragment);
    }

    @Test
    public void refreshExportsWithRotationAndFlipAndReloadsThePreview() throws Exception {
        VideoFilterFragment f = open("normal_filter");
        menu(f, 1); // rotation: 90
        AlertDialog rotation = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = rotation.getListView();
        // The positional click on row 1 of the rotation list selects 90°, as the following
        // assertion on f.rotation confirms.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        menu(f, 2); // no / normal / flip: flip
        choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        assertEquals(Rotation.ROTATION_90, f.rotation);

        export(f, R.id.filter_title);
        String out = f.outputPath;
        // The output must sit in cache/movie/ and be named with 36 hex digits or underscores, an
        // underscore, one to three digits and .mp4.
        assertTrue(out, out.matches(app.getCacheDir() + "/movie/[0-9a-f_]{36}_\\d{1,3}\\.mp4"));
        // The exported video track must carry this exact transform matrix, which encodes the
        // chosen rotation together with the flip.
        assertEquals(new Matrix(0, -1, -1, 0, 0, 0, 1, 0, 0), video(out).getTrackMetaData().getMatrix());
        assertWholeSample(out);
        assertEquals(out, f.player.getCurrentMediaItem().localConfiguration.uri.getPath());
        // Once the export is reloaded, the preview drops back to the plain filter and playback
        // resumes.
        assertEquals(GlFilter.class, preview(f).getClass());
        assertTrue(f.player.getPlayWhenReady());

        // A second refresh exports from the first export.
        export(f, R.id.filter_title);
        assertNotEquals(out, f.outputPath);
        // The second export's source is the first export's output, so refreshes chain on each
        // other.
        assertEquals(out, f.videoExporter.srcPath);
    }

    @Test
    public void aRunningExportLocksRefreshAndSaveAndAFailedOneKeepsThePreviousVideo() throws Exception {
        VideoFilterFragment f = open("normal_filter");
        View title = f.rootView.findViewById(R.id.filter_title);
        View save = f.rootView.findViewById(R.id.save_video);
        // With the working copy deleted, the export started below has nothing valid to read and
        // must fail.
        assertTrue(new File(temp).delete());
        title.performClick();
        // Checked right after the click, while the run is still going: refresh and save are both
        // disabled.
        assertFalse(title.isEnabled());
        assertFalse(save.isEnabled());
        waitFor(() -> f.player != null);
        // A failed run leaves outputPath null and reloads the previous video, re-enables the
        // controls and shows the compresData toast.
        assertNull(f.outputPath);
        assertEquals(temp, f.player.getCurrentMediaItem().localConfiguration.uri.getPath());
        assertTrue(title.isEnabled() && save.isEnabled() && f.rootView.findViewById(R.id.video_play).isEnabled());
        assertEquals(app.getString(R.string.compresData), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveExportsFirstThenSavesTheExistingExport() throws Exception {
        VideoFilterFragment f = open("normal_filter");
        // The first save has no export yet, so it runs one and then inserts one gallery row named
        // after the output file.
        export(f, R.id.save_video);
        String out = f.outputPath;
        assertNotNull(video(out));
        assertEquals(1, gallery().size());
        assertEquals(new File(out).getName(), gallery().get(0).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));

        // The second save has an export, so it finishes without waiting: outputPath stays the same
        // and only a second insert is added.
        f.rootView.findViewById(R.id.save_video).performClick();
        idle();
        assertEquals(out, f.outputPath);
        assertEquals(2, gallery().size());
        assertEquals(new File(out).getName(), gallery().get(1).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // Saving the existing export keeps the preview: play plays it.
        f.rootView.findViewById(R.id.video_play).performClick();
        assertTrue(f.player.getPlayWhenReady());
    }

    @Test
    public void nextAndCloseHandTheResultOrTheOriginalBack() throws Exception {
        VideoFilterFragment f = open("normal_filter");
        // Closing without an export hands the working copy back to the activity.
        f.closeButton.performClick();
        idle();
        assertTrue(container() instanceof VideoMontageFragment);
        assertEquals(temp, activity.getMontagePath());

        f = open("normal_filter");
        // Next without an export also hands back the working copy.
        menu(f, 0);
        assertTrue(container() instanceof VideoMontageFragment);
        assertEquals(temp, activity.getMontagePath());

        f = open("normal_filter");
        export(f, R.id.filter_title);
        String out = f.outputPath;
        // After an export, Next hands back the export's output instead.
        menu(f, 0);
        assertEquals(out, activity.getMontagePath());

        f = open("special_effects");
        export(f, R.id.filter_title);
        out = f.outputPath;
        // In the effects variant, close hands back the export as well, so close is not limited to
        // returning the original.
        f.closeButton.performClick();
        idle();
        assertTrue(container() instanceof VideoMontageFragment);
        assertEquals(out, activity.getMontagePath());
    }
}
