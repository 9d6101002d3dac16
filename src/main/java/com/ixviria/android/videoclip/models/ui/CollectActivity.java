/*
 * Shows the videos stored in the app's external files collect folder as a selectable grid, with a
 * tab bar of actions on the selection: delete, clip, share and details. onCreate builds one
 * ImageItem per file into items, then passes items and selectedItems to ImagePickerAdapter.
 * Checkbox clicks add items to or remove them from selectedItems, and every tab action reads that
 * list. Item clicks open MediaActivity for the clicked video. Delete removes the selected files
 * from disk and from the grid. Clip opens MontageVideoActivity, share sends content URIs through a
 * chooser, and details shows an info dialog.
 */
package com.ixviria.android.videoclip.models.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import callback.PickCallback;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.mylhyl.circledialog.params.TextParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.ixviria.videoclip.R;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;

import common.DefaultImageLoader;
import common.ImageLoader;
import infodialog.InfoDialog;
import ui.picker.adapter.ImagePickerAdapter;
import pickerror.PickErrorMessages;
import config.ImagePickerConfig;
import provider.PickerUiConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends AppCompatActivity implements ImagePickerAdapter.ItemActionListener, PickCallback {
    public ImagePickerAdapter adapter;
    public RecyclerView recyclerView;
    public ImageLoader selectionManager;
    public ImagePickerConfig pickerConfig;
    public GridLayoutManager layoutManager;
    /**
     * The grid's backing list: one entry per file found in the collect folder, with only path set.
     */
    public ArrayList<ImageItem> items = new ArrayList<>();
    //已选择
    public ArrayList<ImageItem> selectedItems = new ArrayList<>();
    public ArrayList<Uri> selectedUris = new ArrayList<>();
    public ArrayList<Uri> shareUris = new ArrayList<>();
    public ImageView backButton;
    public TextView titleView;
    public TextView emptyView;
    public PickerUiConfig uiConfig;
    public TabLayout tabLayout;
    /**
     * Static, and reset to an empty list on each onCreate.
     */
    public static List<String> collectedPaths;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        recyclerView = findViewById(R.id.recycler_view);
        backButton = findViewById(R.id.return_per);
        titleView = findViewById(R.id.title);
        emptyView = findViewById(R.id.empty_view);
        tabLayout = findViewById(R.id.tab_layout);
        // The tab order fixes the indices 0 to 3 that setupTabListener dispatches on, so adding or
        // moving a tab means changing both places.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.delete)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.clip)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.share)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.details)));
        collectedPaths = new ArrayList<>();
        // The folder is the collect subdirectory of the app-specific external files directory.
        List<File> files = FileUtils.listFilesInDir(IxviriaVideoClip.getAppContext().getExternalFilesDir(null) + "/collect");
        for (File file : files) {
            ImageItem item = new ImageItem();
            item.path = file.getAbsolutePath();
            items.add(item);
        }
        selectionManager = new DefaultImageLoader();
        uiConfig = selectionManager.getUiStyle(this);
        pickerConfig = new ImagePickerConfig();
        pickerConfig.setSelectMode(1);
        pickerConfig.setShowCamera(false);
        // These config values reach the adapter. The column count also sets the grid width, and
        // isPreview decides whether item clicks open the player.
        pickerConfig.setMaxCount(9);
        pickerConfig.setColumnCount(4);
        pickerConfig.setMimeTypes(MimeType.ofImage());
        pickerConfig.setPreview(true);
        adapter = new ImagePickerAdapter(selectedItems,items,pickerConfig,selectionManager,uiConfig);
        adapter.setHasStableIds(true);
        adapter.setListener(this);
        // Four columns, taken from the config set just above.
        layoutManager = new GridLayoutManager(this, pickerConfig.getColumnCount());
        // Turns off the change animation, so the notifyDataSetChanged call after each checkbox
        // toggle redraws cells without a cross-fade.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerView.getItemAnimator().setChangeDuration(0);
        }
        recyclerView.setLayoutManager(layoutManager);
        // Decides the empty view from the adapter's count, before the adapter is attached.
        if (adapter.getItemCount() > 0) {
            hideEmptyView();
        } else {
            showEmptyState();
        }
        recyclerView.setAdapter(adapter);
        // Registered after the tabs are added. TabLayout auto-selects the first added tab, so that
        // selection fires no listener and does not run deleteSelected on launch.
        setupTabListener();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the collect label, two spaces and the file count, for example (3) for three files.
        // deleteSelected later rewrites it with a single space.
        titleView.setText(getString(R.string.collect) + "  (" + items.size() + ")");
    }

    @Override
    public void onItemClick(ImageItem item, int position, int which) {
        // With isLongClick false, a which of 0 or 2 lets the click go on. Any other value shows
        // that code's tip and stops here.
        if (handleItemClick(which, false)) return;
        // Keeps the last clicked item as the RecyclerView's tag.
        recyclerView.setTag(item);
        // The selection manager may consume the click, but only while the adapter is not
        // click-locked. Here it gets a null config and false.
        if (!adapter.isClickLocked() && selectionManager.interceptItemClick(this, item, selectedItems, items, null, adapter, false, this)) {
            return;
        }
        if (pickerConfig.isPreview()) {
            // Passing true skips openMediaPlayer's selection check, so any clicked video opens.
            openMediaPlayer(true, position);
        }
    }

    @Override
    public void onCheckBoxClick(ImageItem item, int position) {
        if (handleItemClick(position, true)) return;
        if (!adapter.isClickLocked() && selectionManager.interceptItemClick(this, item, selectedItems, items, pickerConfig, adapter, true, this)) {
            return;
        }
        // The toggle depends on ImageItem equality: a second click on the same item removes it.
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        // Redraws every cell so the check marks match selectedItems.
        adapter.notifyDataSetChanged();
    }

    public ImageLoader getSelectionManager() {
        return selectionManager;
    }

    /**
     * 查看视频播放
     */
    public void openMediaPlayer(boolean isSelected, int position) {
        // With isSelected false, nothing opens unless at least one item is selected.
        if (!isSelected && (selectedItems == null || selectedItems.size() == 0)) {
            return;
        }
        Intent intent = new Intent(this, MediaActivity.class);
        // Plays the item at position in items, the full grid list, not in selectedItems.
        intent.putExtra("video_path",items.get(position).getPath());
        startActivity(intent);
    }

    /**
     * Returns true when a click must stop. Code 0 always passes, and code 2 passes on a plain
     * click. Any other code looks up a message and shows it only if non-empty. Example: id 2 with
     * isLongClick true gets a message and returns true.
     */
    public boolean handleItemClick(int id, boolean isLongClick) {
        if (id != 0) {
            if (!isLongClick && id == 2) {
                return false;
            }
            String msg = PickErrorMessages.getMessage(this, id, getSelectionManager(), pickerConfig);
            if (msg.length() > 0) {
                getSelectionManager().showTip(this, msg);
            }
            return true;
        }
        return false;
    }

    public final void setupTabListener() {
        // onTabSelected and onTabReselected both dispatch by tab index in the same way. The indices match the order the tabs
        // were added in onCreate.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    deleteSelected();
                } else if (position == 1) {
                    openEditor();
                } else if (position == 2) {
                    shareSelected();
                } else if (position == 3) {
                    showDetails();
                }
            }

            // Reselection repeats the action; without it, a second tap on the already selected tab
            // would do nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    deleteSelected();
                } else if (position == 1) {
                    openEditor();
                } else if (position == 2) {
                    shareSelected();
                } else if (position == 3) {
                    showDetails();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Icons are tinted white only when set. The tabs added in onCreate have text only,
                // so this does nothing for them.
                if (tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public final void deleteSelected() {
        // Needs at least one selected video; otherwise it shows a short toast and deletes nothing.
        if (selectedItems == null || selectedItems.size() < 1) {
            ToastUtils.showShort("视频不能少于1个.");
            return;
        }
        // Works on a copy, so selectedItems can be cleared below without affecting the loop or
        // removeAll.
        List<ImageItem> removedItems = new ArrayList<>(selectedItems);
        for (ImageItem item : removedItems) {
            FileUtils.delete(item.path);
        }
        // removeAll matches by ImageItem equality, the same rule the checkbox toggle uses.
        items.removeAll(removedItems);
        adapter.updateItems(items);
        selectedItems.clear();
        titleView.setText(getString(R.string.collect) + " (" + adapter.getItemCount() + ")");
        // Only shows the empty view when the list drops to zero; it never hides it.
        if (adapter.getItemCount() == 0) {
            showEmptyState();
        }
    }

    public final void openEditor() {
        if (selectedItems == null || selectedItems.size() < 1) {
            ToastUtils.showShort("视频不能少于1个.");
            return;
        }
        Intent intent = new Intent(this, MontageVideoActivity.class);
        // Only the first selected item is edited. Uri.parse on an absolute path gives a URI with
        // no scheme, whose path is the file path.
        intent.putExtra("videoUri", Uri.parse(selectedItems.get(0).path));
        startActivity(intent);
    }

    public final void showEmptyState() {
        if (emptyView.getVisibility() == View.GONE) {
            emptyView.setVisibility(View.VISIBLE);
        }

        // 设置图标
        emptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_absence, 0, 0);
        emptyView.setText("暂无收藏");
    }

    public final void hideEmptyView() {
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public static void shareVideos(Activity activity, ArrayList<ImageItem> videoFiles) {
        try {
            // An empty list returns without starting anything.
            if (videoFiles.isEmpty()) {
                return;
            }
            Intent shareIntent = new Intent();

            // One file uses ACTION_SEND with a single stream. Two or more use ACTION_SEND_MULTIPLE
            // with a list of URIs.
            if (videoFiles.size() == 1) {
                // 分享单个文件
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                File file = new File(videoFiles.get(0).path);
                // The authority is the package name plus .authority, and it must match a
                // FileProvider declared for the app. getUriForFile throws otherwise, and the catch
                // below swallows it, so no chooser appears.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".authority", file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                // 分享多个文件
                shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> uris = new ArrayList<>();
                for (ImageItem videoFile : videoFiles) {
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".authority", new File(videoFile.path));
                    uris.add(uri);
                }
                shareIntent.setType("video/*"); // 替换为适当的视频 MIME 类型
                // 添加文件到分享意图
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            // Lets the receiving app read the content URIs it is given.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 弹出分享窗口
            activity.startActivity(Intent.createChooser(shareIntent, "分享至"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showVideoInfoDialog(String videoPath) {
        String videoName = FileUtils.getFileName(videoPath);
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // The package info is used only as the fallback creation time below.
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reads the file type from the file's own contents, not from its name.
        String imageType = ImageUtils.getImageType(videoPath).getValue();
        String creationTime;
        // Picks the time: the file's last-modified time if the file exists, otherwise the app's
        // first install time, otherwise a fixed string. All use the yyyy-MM-dd HH:mm format.
        if (FileUtils.isFileExists(videoPath)) {
            creationTime = TimeUtils.millis2String(FileUtils.getFileLastModified(videoPath), "yyyy-MM-dd HH:mm");
        } else if (packageInfo != null) {
            creationTime = TimeUtils.millis2String(packageInfo.firstInstallTime, "yyyy-MM-dd HH:mm");
        } else {
            creationTime = "2022-01-01 12:00";
        }
        int width, height;
        // If the file can't be decoded as a bitmap, the dimensions line is left out of the text.
        Bitmap bitmap = ImageUtils.getBitmap(new File(videoPath));
        String dimensions = "";
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            dimensions = "\n• " + getString(R.string.dimensions_label) + "：" + width + "×" + height;
        }
        new InfoDialog.Builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setTitle(getString(R.string.details))
                .configTitle(CollectActivity::styleTitleParams)
                .setText("• " + getString(R.string.title) + "：" + imageType + "\n• " + getString(R.string.duration_label) + "：" + videoName + dimensions + "\n• " + getString(R.string.creation_time) + "：" + creationTime)
                .setTextColor(Color.BLACK)
                .configText(CollectActivity::styleTextParams)
                .setPositive(getString(R.string.close), null)
                .show(getSupportFragmentManager());
    }

    /**
     * Passed to configTitle as a method reference; it centres and bolds the dialog title at size
     * 18.
     */
    public static void styleTitleParams(TitleParams params) {
        params.gravity = Gravity.CENTER;
        params.textSize = 18;
        params.styleText = Typeface.BOLD;
    }

    /**
     * Passed to configText as a method reference; it left-aligns the body and sets its padding.
     */
    public static void styleTextParams(TextParams params) {
        params.gravity = Gravity.LEFT;
        params.padding = new int[]{20, 10, 20, 2};
    }

    public final void showDetails() {
        if (selectedItems == null || selectedItems.size() < 1) {
            ToastUtils.showShort("视频不能少于1个.");
            return;
        }
        // Details are shown for the first selected item only.
        showVideoInfoDialog(selectedItems.get(0).path);
    }

    public final void shareSelected() {
        // Requires at least one selection. Unlike clip and details, share sends every selected
        // video.
        if (pickerConfig == null || selectedItems.size() < 1) {
            ToastUtils.showShort("视频不能少于1个.");
            return;
        }
        shareVideos(this, selectedItems);
    }
}
