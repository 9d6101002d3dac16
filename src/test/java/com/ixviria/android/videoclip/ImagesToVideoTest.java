/*
 * Tests ImagesToVideoActivity, which receives picture paths in its intent. The activity's private
 * presenter and transition view are read by reflection to check what each control changed. Tests
 * tap buttons through click(), which first advances the clock past the picker's guard, and feed
 * picker results through the shared result listener. One test waits for the activity to write an
 * MP4 and open MediaActivity, then checks the tracks with mp4parser.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.hw.photomovie.PhotoMovieFactory;
import com.ixviria.android.videoclip.enums.ScarfFilterType;
import com.ixviria.android.videoclip.models.ui.ImagesToVideoActivity;
import com.ixviria.android.videoclip.models.ui.MediaActivity;
import com.ixviria.android.videoclip.utils.ImagesToVideoPresenter;
import com.blankj.utilcode.util.Utils;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.utils.DoubleUtils;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImagesToVideoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // On a device utilcodex's provider hands it the running app, and the picker's double-click
        // guard starts from a fresh uptime.
        Utils.init(app);
        // lastClickTime is a private static field, so setLong takes null as the instance.
        Field lastClick = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    private ArrayList<String> pictures(String prefix, int... colors) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            // Widths vary per picture, 160 + 40 * i by 120 px: the third one is 240 x 120.
            Bitmap bitmap = Bitmap.createBitmap(160 + 40 * i, 120, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            // The prefix keeps file names apart when one test writes two sets, as the re-pick test
            // does with a and b.
            File file = new File(app.getFilesDir(), prefix + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private ImagesToVideoActivity launch(ArrayList<String> paths) {
        // The paths travel under picture_to_video.
        Intent intent = new Intent(app, ImagesToVideoActivity.class).putStringArrayListExtra("picture_to_video", paths);
        return Robolectric.buildActivity(ImagesToVideoActivity.class, intent).setup().get();
    }

    private static ImagesToVideoPresenter presenter(ImagesToVideoActivity activity) throws Exception {
        // The presenter is private, so it is read by reflection to inspect its state directly.
        Field field = ImagesToVideoActivity.class.getDeclaredField("presenter");
        field.setAccessible(true);
        return (ImagesToVideoPresenter) field.get(activity);
    }

    private static void click(ImagesToVideoActivity activity, int id) {
        // The picker ignores a second open within 600 ms of device uptime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        // Runs the click's posted work before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LocalMedia media(String path) {
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        // Path and real path are set to the same value, so whichever one the activity reads, it
        // sees the file.
        media.setRealPath(path);
        return media;
    }

    // What the user picks in the gallery arrives through the picker's result callback.
    private static void pick(String... paths) {
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (String path : paths) {
            result.add(media(path));
        }
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
    }

    @Test
    public void previewPlaysThePicturesAndToggleSwapsTheLabel() throws Exception {
        ArrayList<String> paths = pictures("p", Color.RED, Color.GREEN, Color.BLUE);
        ImagesToVideoActivity activity = launch(paths);
        ImagesToVideoPresenter presenter = presenter(activity);
        // The presenter holds exactly the launched list and starts playing without any tap.
        assertEquals(paths, presenter.pictures);
        assertTrue(presenter.isPlaying());
        TextView toggle = activity.findViewById(R.id.toggleButton);
        assertEquals("Pause", toggle.getText().toString());

        click(activity, R.id.toggleButton);
        assertFalse(presenter.isPlaying());
        assertEquals("Play", toggle.getText().toString());
        click(activity, R.id.toggleButton);
        assertTrue(presenter.isPlaying());
        assertEquals("Pause", toggle.getText().toString());
        // Tapping the preview surface also pauses it and updates the toggle's label.
        click(activity, R.id.glTextureView);
        assertFalse(presenter.isPlaying());
        assertEquals("Play", toggle.getText().toString());
    }

    @Test
    public void stripsAndColourDialogReachThePresenter() throws Exception {
        ArrayList<String> paths = pictures("s", Color.RED, Color.BLUE);
        ImagesToVideoActivity activity = launch(paths);
        ImagesToVideoPresenter presenter = presenter(activity);

        click(activity, R.id.filterButton);
        View filterView = activity.findViewById(R.id.filter_RecyclerView);
        // Opening the filter strip hides the bottom bar.
        assertEquals(View.GONE, activity.findViewById(R.id.bottomBar).getVisibility());
        ((RecyclerView) filterView).findViewHolderForAdapterPosition(ScarfFilterType.GRAY.ordinal()).itemView.performClick();
        assertEquals(ScarfFilterType.GRAY, presenter.movieFilter);

        click(activity, R.id.transferButton);
        ViewGroup transferView = (ViewGroup) transferView(activity);
        ((RecyclerView) transferView.findViewById(R.id.filter_RecyclerView))
                .findViewHolderForAdapterPosition(PhotoMovieFactory.PhotoMovieType.THAW.ordinal()).itemView.performClick();
        assertEquals(PhotoMovieFactory.PhotoMovieType.THAW, presenter.movieType);

        click(activity, R.id.colorButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = findEditText(dialog.getWindow().getDecorView());
        // ARGB hex: FF alpha, 00 red, 00 green, FF blue, which equals Color.BLUE.
        edit.setText("#FF0000FF");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLUE, presenter.backgroundColor);
    }

    private static View transferView(ImagesToVideoActivity activity) throws Exception {
        Field field = ImagesToVideoActivity.class.getDeclaredField("transferView");
        field.setAccessible(true);
        return (View) field.get(activity);
    }

    private static EditText findEditText(View view) {
        // Depth-first search of the view tree that returns the first EditText, or null if there is
        // none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rePickedImagesReplaceTheList() throws Exception {
        ImagesToVideoActivity activity = launch(pictures("a", Color.RED, Color.GREEN, Color.BLUE));
        ArrayList<String> again = pictures("b", Color.YELLOW, Color.CYAN);
        click(activity, R.id.imageButton);
        pick(again.toArray(new String[0]));
        // The new pick replaces the presenter's list instead of extending it.
        assertEquals(again, presenter(activity).pictures);
    }

    @Test
    public void startWritesAnMp4OfThePicturesWithThePickedMusicAndOpensIt() throws Exception {
        ArrayList<String> paths = pictures("m", Color.RED, Color.GREEN, Color.BLUE);
        ImagesToVideoActivity activity = launch(paths);
        ImagesToVideoPresenter presenter = presenter(activity);
        File music = new File(app.getFilesDir(), "music.mp4");
        // The sample MP4 from the test resources stands in as the music file.
        try (InputStream in = getClass().getResourceAsStream("/sample.mp4")) {
            Files.copy(in, music.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // With the permission granted, the record button goes straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(activity, R.id.recordButton);
        pick(music.getAbsolutePath());
        // The picked path is stored as Uri.parse of the plain path.
        assertEquals(Uri.parse(music.getAbsolutePath()), presenter.audioUri);

        click(activity, R.id.startButton);
        Intent next = null;
        // Polls up to 600 times at 100 ms, about 60 s. Each round idles the looper and pops one
        // started activity, and anything other than MediaActivity is skipped.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && MediaActivity.class.getName().equals(started.getComponent().getClassName())) {
                next = started;
            }
        }
        assertNotNull(next);
        String path = next.getStringExtra("ginger_path");
        Movie movie = MovieCreator.build(path);
        Track video = null;
        Track audio = null;
        for (Track track : movie.getTracks()) {
            if ("vide".equals(track.getHandler())) video = track;
            if ("soun".equals(track.getHandler())) audio = track;
        }
        // One video sample per picture, three in all, plus an audio track from the picked music.
        assertEquals(3, video.getSamples().size());
        assertNotNull(audio);
    }

    @Test
    public void backFinishes() throws Exception {
        ImagesToVideoActivity activity = launch(pictures("f", Color.RED));
        click(activity, R.id.backButton);
        // The back button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedMicrophoneShowsTheToastAndChangesNothing() throws Exception {
        ImagesToVideoActivity activity = launch(pictures("d", Color.RED));
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        click(activity, R.id.recordButton);
        // Android asks through utilcodex's transparent activity; the user refuses there.
        Intent ask = shadowOf(app).getNextStartedActivity();
        // The permission request is answered by building whatever activity the request intent
        // names and refusing there.
        Activity asker = Robolectric.buildActivity(Class.forName(ask.getComponent().getClassName()).asSubclass(Activity.class), ask).setup().get();
        asker.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        // No picker activity may start after the refusal, and the audio URI stays null.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains("com.luck.picture"));
        }
        assertNull(presenter(activity).audioUri);
    }
}
