/*
 * Hosts the video editing screens in one fragment container. On creation it reads the input video
 * from intent extras and copies it to a temp file under the app's external files directory. It
 * then adds StarFragment over that copy. A bundled sample is copied at once; a user video is
 * copied only after storage permission is granted, in the permission callback. The videoPath field
 * holds the current working video and is shared with fragments through the VideoFilterHost
 * overrides. showFilterFragment and showMontageFragment swap VideoFilterFragment and StarFragment
 * in the same container with back-stack entries, and back presses reach a shown
 * VideoFilterFragment first.
 */
package com.ixviria.android.videoclip.models.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.models.fragment.StarFragment;
import com.ixviria.android.videoclip.models.fragment.VideoFilterFragment;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;

import compat.ResourceHelper;
import config.GlobalConfig;
import files.FileCopier;
import notice.PermissionNotice;
import permission.PermissionCallback;
import permission.PermissionRequest;
import permission.PermissionRequester;
import toast.ToastHelper;
import utils.FileExtensionUtils;
import utils.FileUriUtils;

public class WoodActivity extends VideoFilterHost {

    /**
     * Cached lazily by ensureFragmentManager; read it through that method, since it stays null
     * until the first call.
     */
    public FragmentManager fragmentManager;
    public SharedPreferences preferences;
    /**
     * videoUri, carpVideoPath and videoUriPath are three possible input sources; copyVideoToTemp
     * checks them in order and each later one overrides the earlier, so carpVideoPath wins over
     * videoUriPath, which wins over videoUri.
     */
    public Uri videoUri;
    public String carpVideoPath;
    public String videoUriPath;
    public File videoFile;
    /**
     * Location of the staged copy; copySampleVideo sets it back to null when copying fails.
     */
    public String outputPath;
    /**
     * Current working video that fragments read through getMontagePath; setOutputPath and
     * deliverVideoPath replace it with newer results.
     */
    public String videoPath;
    public boolean visible = true;
    public boolean isSampleVideo;

    public FragmentManager ensureFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        return fragmentManager;
    }
    public String getVideoPath() {
        return videoPath;
    }
    public Uri getVideoUri() {
        return videoUri;
    }
    @Override
    public String getMontagePath() {
        return getVideoPath();
    }
    @Override
    public void setOutputPath(String path) {
        setVideoPath(path);
    }
    @Override
    public void finishWithResult() {
        showMontageFragment();
    }
    @Override
    public void deliverVideoPath(String path) {
        setVideoPath(path);
        showMontageFragment();
    }
    public void openFeature(String filterSpecies) {
        showFilterFragment(filterSpecies);
    }
    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
    // 查找指定容器中类型匹配的 Fragment
    public final Fragment findFragment(int containerId, Object fragmentClass) {
        Fragment fragment = ensureFragmentManager().findFragmentById(containerId);
        return fragment != null && fragmentClass.equals(fragment.getClass()) ? fragment : null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wood_activity_layout);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Must be loaded before applyWindowBackground and requestStoragePermission, which both
        // read it.
        preferences = getSharedPreferences("com.ixviria.videoclip_preferences", Context.MODE_PRIVATE);
        // 状态栏透明
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setFormat(PixelFormat.TRANSLUCENT);
        applyWindowBackground();
        GlobalConfig.setEnabled(true);
        videoUri = getIntent().getParcelableExtra("videoUri");
        carpVideoPath = getIntent().getStringExtra("carpVideoPath");
        videoUriPath = getIntent().getStringExtra("videoUriPath");
        isSampleVideo = getIntent().getBooleanExtra("isSampleVideo", false);
        // The sample needs no storage permission because it comes from app resources; a user video
        // goes through the asynchronous permission request.
        if (isSampleVideo) {
            try {
                copySampleVideo();
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        } else {
            requestStoragePermission();
        }
        // For a sample video, outputPath is already set here. On the permission path
        // copyVideoToTemp sets it and the video name.
        setVideoPath(outputPath);
        // StarFragment reads the staged video: the sample is copied by now; otherwise
        // copyVideoToTemp adds it once the permission is granted and the copy is made.
        if (isSampleVideo && outputPath != null) {
            addStarFragment();
        }
    }

    /**
     * Uses add, with no tag and no back-stack entry, so this StarFragment is the bottom screen
     * that back presses cannot pop.
     */
    public final void addStarFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragmentContainerView, new StarFragment())
                .commit();
    }

    // 根据用户设置的背景更新 Activity 的背景，如果未设置背景则使用默认背景
    public final void applyWindowBackground() {
        // The preference holds a file path to a user-chosen image; when the key is absent, the
        // bundled default image is used.
        String backgroundPath = preferences.getString("modify_montage_background", null);
        if (backgroundPath != null) {
            // 创建 Drawable 对象，并将其设置为窗口的背景
            Drawable drawable = Drawable.createFromPath(backgroundPath);
            getWindow().setBackgroundDrawable(drawable);
        } else {
            // 设置默认的背景图片
            getWindow().setBackgroundDrawable(ResourceHelper.getDrawable(this, R.drawable.default_images));
        }
    }

    /**
     * 发起存储权限请求。调用时用户可能还没有授予该权限，因此不能直接调用 copyVideoToTemp()。
     *
     * 流程：requestStoragePermission() 发起权限请求。如果用户授予了权限，回调会在 PermissionListener 中调用 copyVideoToTemp()。
     */
    public final void requestStoragePermission() {
        // The explanation is shown until the first grant, because onGranted stores this flag as
        // true.
        if (!preferences.getBoolean("allow_storage_permission", false)) {
            PermissionNotice.show("存储权限说明：用于获取和存储视频",findViewById(android.R.id.content));
        }
        // SDK above 32 means Android 13 and later, where video reading uses the media-specific
        // permission instead of the broad storage pair.
        String[] permission = Build.VERSION.SDK_INT > 32
                ? new String[]{"android.permission.READ_MEDIA_VIDEO"}
                : new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        PermissionRequester.with(this).request(new PermissionRequest.PermissionRequestBuilder().permissions(permission).build(), new PermissionCallback() {
            @Override
            public void onGranted() {
                // Persisting the grant stops the permission notice from appearing on later
                // launches.
                WoodActivity.getPrefs(WoodActivity.this).edit().putBoolean("allow_storage_permission", true).apply();
                copyVideoToTemp();
            }

            @Override
            public void onDenied(List<String> list) {
                ToastHelper.show(WoodActivity.this,getResources().getString(R.string.permission_storage_denied), 0, 3);
            }
        });
    }
    public final void copyVideoToTemp() {
        // Sources are checked in increasing priority: each non-null later source replaces
        // videoFile, so only the last present source is copied.
        if (videoUri != null && videoUri.getPath() != null) {
            videoFile = new File(videoUri.getPath());
        }
        if (videoUriPath != null) {
            videoFile = new File(FileUtils.getPath(this, Uri.parse(videoUriPath)));
        }
        if (carpVideoPath != null) {
            videoFile = new File(carpVideoPath);
        }

        if (!videoFile.exists()) {
            Toast.makeText(getApplicationContext(), "视频路径不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same temp_video directory as copySampleVideo, so both paths stage the video in one
        // place.
        String tempVideoDir = IxviriaVideoClip.getInstance().getExternalFilesDir(null) + "/temp_video";
        // The base name is always osmanthus plus the source file's extension, so every staging
        // reuses one name.
        outputPath = tempVideoDir + "/osmanthus" + FileExtensionUtils.getExtension(videoFile.getPath());
        // Needed here because onCreate called setVideoPath before this asynchronous grant, when
        // outputPath was still null.
        setVideoPath(outputPath);
        File file = new File(outputPath);
        try {
            // A failed copy is told, and StarFragment is not shown on the missing file.
            FileCopier.copyFile(videoFile,file);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "视频复制失败", Toast.LENGTH_SHORT).show();
            return;
        }
        addStarFragment();
    }

    public static SharedPreferences getPrefs(WoodActivity woodActivity) {
        return woodActivity.preferences;
    }
    public static void copyVideo(WoodActivity woodActivity) {
        woodActivity.copyVideoToTemp();
    }
    /**
     * Copies the raw resource to temp_video/osmanthus.mp4. On failure outputPath becomes null, so
     * onCreate skips addStarFragment and videoPath stays null.
     */
    public void copySampleVideo() {
        try {
            String tempVideoDir = IxviriaVideoClip.getInstance().getExternalFilesDir(null) + "/temp_video";
            outputPath = tempVideoDir + "/osmanthus.mp4";
            InputStream inputStream = getResources().openRawResource(R.raw.example);
            File file = new File(outputPath);
            FileCopier.copyStreamToFile(inputStream, file);
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "视频复制失败", Toast.LENGTH_SHORT).show();
            outputPath = null;
        }
    }

    /**
     * Replaces the container with a new StarFragment tagged fragment_montage_video. The back-stack
     * entry name depends on whether a montage fragment is already registered.
     * commitAllowingStateLoss lets this run even after state has been saved, at the cost of that
     * transaction possibly not being restored.
     */
    public void showMontageFragment() {
        FragmentTransaction transaction = ensureFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        StarFragment starFragment = new StarFragment();
        if (ensureFragmentManager().findFragmentByTag("fragment_montage_video") != null) {
            transaction.replace(R.id.fragmentContainerView, starFragment, "fragment_montage_video").addToBackStack("fragment_video_filter").commitAllowingStateLoss();
        } else {
            transaction.replace(R.id.fragmentContainerView, starFragment, "fragment_montage_video").addToBackStack("fragment_montage_video").commitAllowingStateLoss();
        }
    }

    /**
     * Shares a file through the system chooser. The content type is guessed from the file name and
     * is null for unknown extensions. The read-permission flag lets the receiving app open the
     * URI.
     */
    public void shareFile(final String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            Toast.makeText(this, getString(R.string.at_label_video_not_found) + filePath, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = FileUriUtils.getUri(file);
        shareIntent.setDataAndType(uri, URLConnection.guessContentTypeFromName(file.getName()));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_share_video)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * When true, a back press is first forwarded to a shown VideoFilterFragment; since
     * onBackPressed resets it to true, setting it to false skips that forwarding for only one
     * press.
     */
    public boolean filterBackPending = true; // 控制是否处理返回事件滤镜
    /**
     * The filter kind is passed in the fragment arguments under filter_species; the back-stack
     * name again depends on whether a filter fragment already exists.
     */
    public void showFilterFragment(String filterSpecies) {
        FragmentTransaction transaction = ensureFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
        Bundle bundle = new Bundle();
        bundle.putString("filter_species", filterSpecies);
        Fragment fragment = new VideoFilterFragment();
        fragment.setArguments(bundle);
        if (ensureFragmentManager().findFragmentByTag("fragment_video_filter") == null) {
            transaction.replace(R.id.fragmentContainerView, fragment, "fragment_video_filter").addToBackStack("fragment_montage_video").commitAllowingStateLoss();
        } else {
            transaction.replace(R.id.fragmentContainerView, fragment, "fragment_video_filter").addToBackStack("fragment_video_filter").commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // handleBackPressed does not consume the event: super.onBackPressed always runs
        // afterwards, so the back stack still pops or the activity finishes.
        if (filterBackPending) {
            Fragment currentFragment = findFragment(R.id.fragmentContainerView, VideoFilterFragment.class);
            if (currentFragment != null) {
                ((VideoFilterFragment) currentFragment).handleBackPressed();
            }
        }
        filterBackPending = true;
        super.onBackPressed();
    }
}
