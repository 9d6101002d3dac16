/*
 * Robolectric tests of CollectActivity over real files: each test fills the collect folder, opens
 * the activity and lets the main looper run, then reads cells, clicks cell checkboxes and selects
 * bottom tabs, which act on the selection as delete (0), clip (1), share (2) and details (3).
 * Outcomes are read from the adapter, the files on disk, started intents, toasts and the dialog
 * fragment.
 */
package com.ixviria.android.videoclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviria.android.videoclip.models.ui.CollectActivity;
import com.ixviria.android.videoclip.models.ui.MediaActivity;
import com.ixviria.android.videoclip.models.ui.MontageVideoActivity;
import com.ixviria.android.videoclip.models.views.PickerItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {
    /**
     * Toast text that every tab shows when nothing is selected.
     */
    private static final String TOO_FEW = "视频不能少于1个.";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Puts count copies of the sample MP4 in <external files>/collect, as the montage screen's collect does. */
    private List<File> collect(int count) throws Exception {
        // The folder the activity lists; a test that calls no collect sees it empty.
        File dir = new File(app.getExternalFilesDir(null), "collect");
        dir.mkdirs();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "collect_" + i + ".mp4");
            TestMedia.copySample(file);
            files.add(file);
        }
        return files;
    }

    private CollectActivity open() {
        CollectActivity activity = Robolectric.buildActivity(CollectActivity.class).setup().get();
        // Lets work the activity posted to the main looper, delayed tasks included, run before any
        // assertion reads the list.
        settle();
        return activity;
    }

    private static void settle() {
        // Advances the paused main looper by 100 ms, running any task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static PickerItemView cell(CollectActivity activity, int position) {
        RecyclerView.ViewHolder holder = activity.recyclerView.findViewHolderForAdapterPosition(position);
        // Each cell's item view wraps the PickerItemView as its first child.
        return (PickerItemView) ((ViewGroup) holder.itemView).getChildAt(0);
    }

    private static void check(CollectActivity activity, int position) {
        // Clicks the checkbox rather than the cell, since a click on the cell opens the video
        // instead.
        cell(activity, position).getCheckBoxView().performClick();
        settle();
    }

    private static void tab(CollectActivity activity, int index) {
        activity.tabLayout.getTabAt(index).select();
        settle();
    }

    private static Intent nextStarted(CollectActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next one
        // or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsEveryCollectedVideoTitledWithItsCount() throws Exception {
        collect(3);
        CollectActivity activity = open();
        assertEquals(3, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(3, activity.recyclerView.getChildCount());
        assertTrue(activity.titleView.getText().toString().endsWith("(3)"));
        assertEquals(View.GONE, activity.emptyView.getVisibility());
    }

    @Test
    public void emptyFolderShowsTheEmptyView() {
        CollectActivity activity = open();
        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals("暂无收藏", activity.emptyView.getText().toString());
    }

    @Test
    public void tappingACellPlaysThatVideo() throws Exception {
        collect(2);
        CollectActivity activity = open();
        cell(activity, 1).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(MediaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.items.get(1).getPath(), intent.getStringExtra("video_path"));
        assertTrue(new File(intent.getStringExtra("video_path")).isFile());
    }

    @Test
    public void checkBoxSelectsUpToTheLimitThenShowsTheTip() throws Exception {
        collect(10);
        CollectActivity activity = open();
        // Checks cells 0 to 8, reaching the nine-item limit.
        for (int i = 0; i < 9; i++) {
            check(activity, i);
        }
        assertEquals(9, activity.selectedItems.size());
        // selectedItems keeps check order, so the first item checked is first.
        assertEquals(activity.items.get(0), activity.selectedItems.get(0));
        // The tenth check leaves the selection at nine and only shows the limit toast.
        check(activity, 9);
        assertEquals(9, activity.selectedItems.size());
        assertEquals("最多只能选择9个", ShadowToast.getTextOfLatestToast());
        // A check on a selected cell takes it out again.
        check(activity, 0);
        assertEquals(8, activity.selectedItems.size());
    }

    @Test
    public void deleteRemovesTheSelectedFilesAndCells() throws Exception {
        List<File> files = collect(3);
        CollectActivity activity = open();
        check(activity, 0);
        check(activity, 2);
        // Cell 1 is the only one not checked, so tab 0 must delete every file except this path.
        String kept = activity.items.get(1).getPath();
        tab(activity, 0);
        assertEquals(1, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(1, activity.recyclerView.getChildCount());
        assertTrue(activity.titleView.getText().toString().endsWith("(1)"));
        for (File file : files) {
            // Each file exists exactly when it is the kept one, so checked files are deleted from
            // disk as well as from the list.
            assertEquals(file.getPath().equals(kept), file.exists());
        }
    }

    @Test
    public void clipOpensTheMontageScreenWithTheFirstSelected() throws Exception {
        collect(3);
        CollectActivity activity = open();
        check(activity, 2);
        check(activity, 0);
        // Cell 2 is checked before cell 0, so the clip uses items[2]: first means first checked,
        // not first in the list.
        tab(activity, 1);
        Intent intent = nextStarted(activity);
        assertEquals(MontageVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Uri.parse(activity.items.get(2).getPath()), intent.getParcelableExtra("videoUri"));
    }

    @Test
    public void shareSendsOneOrSeveralVideosAsContentUris() throws Exception {
        collect(3);
        CollectActivity activity = open();
        check(activity, 1);
        tab(activity, 2);
        // The started intent carries the actual send intent in EXTRA_INTENT, as a chooser does.
        Intent send = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus .authority, as FileUriUtils builds it.
        assertEquals("com.ixviria.videoclip.authority", uri.getAuthority());

        // Cell 1 stays selected after sharing, so checking 0 and 2 makes three and switches to
        // ACTION_SEND_MULTIPLE.
        check(activity, 0);
        check(activity, 2);
        tab(activity, 2);
        Intent sendMultiple = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sendMultiple.getAction());
        ArrayList<Uri> uris = sendMultiple.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        for (Uri each : uris) {
            assertEquals("content", each.getScheme());
        }
    }

    @Test
    public void detailsShowsTheDialogForTheFirstSelected() throws Exception {
        collect(2);
        CollectActivity activity = open();
        check(activity, 1);
        tab(activity, 3);
        // The details dialog is looked up by its fragment tag and must show the selected file's
        // name.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("circleDialog");
        assertNotNull(dialog);
        String name = new File(activity.items.get(1).getPath()).getName();
        assertTrue(TestMedia.hasText(dialog.getView(), name));
    }

    @Test
    public void withNothingSelectedEveryTabOnlyToasts() throws Exception {
        List<File> files = collect(2);
        CollectActivity activity = open();
        // Delete, index 0, comes last, so the file checks below also cover it.
        for (int index : new int[]{1, 2, 3, 0}) {
            // Cleared before each tab so the latest toast comes from that tab alone.
            ShadowToast.reset();
            tab(activity, index);
            // The toast text is found by searching the toast's view rather than read as plain
            // toast text.
            assertTrue(TestMedia.hasText(ShadowToast.getLatestToast().getView(), TOO_FEW));
        }
        // No tab started an activity, opened the dialog, deleted a file or finished the activity.
        assertNull(nextStarted(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("circleDialog"));
        for (File file : files) {
            assertTrue(file.exists());
        }
        assertFalse(activity.isFinishing());
    }

}
