/*
 * Hosts a video montage editor that swaps one container between a montage fragment and a filter
 * fragment. On creation it sets the window background from a stored image path or a default
 * gradient, then reads up to four source extras. For the sample flag it copies a bundled raw video
 * to a temporary file. Otherwise it asks for storage permissions and, once granted, copies the
 * chosen source file into the app's temp_video folder. montagePath holds the current working path:
 * the copy steps update it, and setOutputPath and deliverVideoPath also write it.
 * showMontageFragment and showFilterFragment replace the container's content with animations and
 * back-stack entries.
 */
package com.ixviria.android.videoclip.models.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.models.fragment.VideoFilterFragment;
import com.ixviria.android.videoclip.models.fragment.VideoMontageFragment;
import com.yalantis.ucrop.util.FileUtils;

import files.FileCopier;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;

import permission.PermissionCallback;
import permission.PermissionRequest;
import permission.PermissionRequester;
import toast.ToastHelper;
import utils.FileExtensionUtils;
import utils.FileUriUtils;

public class MontageVideoActivity extends VideoFilterHost {


    /**
     * Cached by getLazyFragmentManager on first use.
     */
    public FragmentManager fragmentManager;
    /**
     * Set by copySampleVideo or copyVideoToTemp, and null again after a failed copy.
     */
    public String tempVideoPath;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_montage_video);

        // Binding has to follow setContentView, because the views come from that layout.
        ButterKnife.bind(this);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        prefs = getSharedPreferences("com.ixviria.videoclip_preferences", Context.MODE_PRIVATE);
        window.setStatusBarColor(Color.TRANSPARENT);
        // 设置窗口背景
        window.setFormat(PixelFormat.TRANSLUCENT);
        // applyWindowBackground reads prefs, so it must run after prefs is assigned above.
        applyWindowBackground();
        config.GlobalConfig.setEnabled(true);

        // Any of these four extras may be absent. MediaActivity sends only videoUri.
        videoUri = getIntent().getParcelableExtra("videoUri");
        carpVideoPath = getIntent().getStringExtra("carpVideoPath");
        videoUriPath = getIntent().getStringExtra("videoUriPath");
        isSampleVideo = getIntent().getBooleanExtra("isSampleVideo", false);
        // copySampleVideo catches its own Exceptions, so this rethrow only sees throwables that
        // escape it, such as Errors.
        if (isSampleVideo) {
            try {
                copySampleVideo();
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        } else {
            // On this path the copy runs later, inside the permission callback's onGranted.
            requestStoragePermission();
        }

        // montagePath takes tempVideoPath as it is right now. On the permission path it is null
        // unless the grant was already delivered; a later copy sets it and reloads the fragment.
        setMontagePath(tempVideoPath);
        // Add VideoMontageFragment
        if (savedInstanceState == null) {
            // Only on a fresh start; after recreation the fragment manager restores the fragment
            // that was already added, so it is not added a second time.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.video_container, new VideoMontageFragment())
                    .commit();
        }
    }

    public final void requestStoragePermission() {
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        PermissionRequester.with(this)
                .request(new PermissionRequest.PermissionRequestBuilder().permissions(permissions).build(), new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startVideoCopy(MontageVideoActivity.this);
                    }

                    @Override
                    public void onDenied(List<String> neverAskAgainPermissions) {
                        // After a denial tempVideoPath and montagePath stay null.
                        ToastHelper.show(MontageVideoActivity.this, getResources().getString(R.string.camera_permission_denied), 0, 3);
                    }
                });
    }

    public static void startVideoCopy(MontageVideoActivity activity) {
        activity.copyVideoToTemp();
    }

    /**
     * Picks the source file by precedence: each later non-null extra overwrites videoFile.
     * carpVideoPath beats videoUriPath, which beats videoUri. With both videoUri and carpVideoPath
     * set, the carpVideoPath file is copied.
     */
    public final void copyVideoToTemp() {
        if (videoUri != null && videoUri.getPath() != null) {
            videoFile = new File(videoUri.getPath());
        }
        if (videoUriPath != null) {
            // The string extra is parsed as a Uri and resolved to a file path by ucrop's
            // FileUtils.getPath.
            videoFile = new File(FileUtils.getPath(this, Uri.parse(videoUriPath)));
        }
        if (carpVideoPath != null) {
            videoFile = new File(carpVideoPath);
        }
        if (!videoFile.exists()) {
            Toast.makeText(getApplicationContext(), "视频路径不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // Apart from the extension taken from the source path, the destination name is fixed, so
        // each copy with the same extension targets the same file.
        String appPath = IxviriaVideoClip.getAppContext().getExternalFilesDir(null) + "/temp_video";
        tempVideoPath = appPath + "/osmanthus" + FileExtensionUtils.getExtension(videoFile.getPath());
        File destFile = new File(tempVideoPath);
        try {
            // A failed copy is told, and tempVideoPath is cleared so that nothing uses the file.
            FileCopier.copyFile(videoFile, destFile);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "视频复制失败", Toast.LENGTH_SHORT).show();
            tempVideoPath = null;
            return;
        }
        // When the montage fragment is the one showing, it is reloaded with the new copy;
        // otherwise only montagePath changes.
        setMontagePath(tempVideoPath);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.video_container);
        if (shown instanceof VideoMontageFragment && shown.isAdded()) {
            ((VideoMontageFragment) shown).initVideoView(Uri.parse(tempVideoPath));
        }
    }

    public Uri videoUri;
    public File videoFile;
    public String carpVideoPath;
    public String videoUriPath;
    public boolean isSampleVideo;

    public String montagePath;

    /**
     * Returns the support fragment manager, fetched once and then reused.
     */
    public FragmentManager getLazyFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        return fragmentManager;
    }

    public String getMontagePath() {
        return montagePath;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setMontagePath(String path) {
        this.montagePath = path;
    }

    /**
     * Only stores the path; it does not switch fragments.
     */
    public void setOutputPath(String path) {
        setMontagePath(path);
    }

    /**
     * Only switches back to the montage fragment; montagePath is left as it is.
     */
    public void finishWithResult() {
        showMontageFragment();
    }

    /**
     * Stores the path and then switches to the montage fragment.
     */
    public void deliverVideoPath(String path) {
        setMontagePath(path);
        showMontageFragment();
    }


    /**
     * Uses a fixed .mp4 name. On failure it shows a toast and clears tempVideoPath instead of
     * rethrowing.
     */
    public void copySampleVideo() {
        try {
            String appPath = IxviriaVideoClip.getAppContext().getExternalFilesDir(null) + "/temp_video";
            tempVideoPath = appPath + "/osmanthus.mp4";
            // Copy the bundled sample video from the raw resources to tempVideoPath
            FileCopier.copyStreamToFile(getResources().openRawResource(R.raw.maliao), new File(tempVideoPath));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "视频复制失败", Toast.LENGTH_SHORT).show();
            tempVideoPath = null;
        }
    }

    public final void applyWindowBackground() {
        // Custom background chosen by the user, if any
        String backgroundPath = prefs.getString("modify_montage_background", null);

        if (backgroundPath != null) {
            // createFromPath returns null when the file cannot be decoded, and that null is passed
            // to the window as it is.
            Drawable customBackground = Drawable.createFromPath(backgroundPath);
            getWindow().setBackgroundDrawable(customBackground);
        } else {
            // Default background
            getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_bg));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Helper method to share file
     */
    public void shareFile(String filepath) {
        // The file must already exist; otherwise a toast names the path and nothing is shared.
        File shareFile = new File(filepath);
        if (!shareFile.exists()) {
            Toast.makeText(this, getString(R.string.File_does_not_exist) + filepath, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        Uri contentUri = FileUriUtils.getUri(shareFile);
        // The MIME type is guessed from the file name's extension and is null for an extension the
        // platform table does not know.
        share.setDataAndType(contentUri, URLConnection.guessContentTypeFromName(shareFile.getName()));
        // The read grant lets the receiving app open the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        startActivity(Intent.createChooser(share, getString(R.string.share_message)));
    }

    /**
     * Show the video filter fragment
     */
    public void showFilterFragment(String filterSpecies) {
        // 暂停VideoMontageFragment
        Fragment videoMontageFragment = findFragment(R.id.video_container, VideoMontageFragment.class);
        if (videoMontageFragment != null) {
            ((VideoMontageFragment) videoMontageFragment).pauseVideo();
        }

        FragmentTransaction ft = getLazyFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        Bundle args = new Bundle();
        args.putString("filter_species", filterSpecies);
        Fragment videoFilterFragment = new VideoFilterFragment();
        videoFilterFragment.setArguments(args);
        // The back-stack name depends on whether a filter fragment tagged "fragment_video_filter"
        // is already registered. The first time, the entry is named "fragment_montage_video".
        if (getLazyFragmentManager().findFragmentByTag("fragment_video_filter") == null) {
            ft.replace(R.id.video_container, videoFilterFragment, "fragment_video_filter").addToBackStack("fragment_montage_video").commitAllowingStateLoss();
        } else {
            ft.replace(R.id.video_container, videoFilterFragment, "fragment_video_filter").addToBackStack("fragment_video_filter").commitAllowingStateLoss();
        }
    }

    /**
     * Show montage fragment
     */
    public void showMontageFragment() {
        // 释放VideoFilterFragment的播放器
        Fragment videoFilterFragment = findFragment(R.id.video_container, VideoFilterFragment.class);
        // Releases the filter fragment's player before its view is replaced.
        if (videoFilterFragment != null) {
            ((VideoFilterFragment) videoFilterFragment).releasePlayer();
        }

        FragmentTransaction ft = getLazyFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
        VideoMontageFragment videoMontageFragment = new VideoMontageFragment();
        // Mirrors showFilterFragment: the back-stack name depends on whether a montage fragment
        // with its tag is already registered. A new VideoMontageFragment is created each time.
        if (getLazyFragmentManager().findFragmentByTag("fragment_montage_video") != null) {
            ft.replace(R.id.video_container, videoMontageFragment, "fragment_montage_video").addToBackStack("fragment_video_filter").commitAllowingStateLoss();
        } else {
            ft.replace(R.id.video_container, videoMontageFragment, "fragment_montage_video").addToBackStack("fragment_montage_video").commitAllowingStateLoss();
        }
    }

    /**
     * Returns the fragment in the container only if its class equals clazz exactly, so a subclass
     * does not match. An empty container or any other class gives null.
     */
    public final Fragment findFragment(int container, Object clazz) {
        Fragment frag = getLazyFragmentManager().findFragmentById(container);
        if (frag == null || !clazz.equals(frag.getClass())) {
            return null;
        }
        return frag;
    }
}
