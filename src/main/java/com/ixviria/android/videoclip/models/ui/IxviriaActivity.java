/*
 * Runs the home screen: a looping video player above a five-tab bar whose tabs open the gallery
 * picker, camera recording, the montage editor on the current home video, the collection screen,
 * or settings. onCreate opens the preferences and then calls initViews, which binds views, builds
 * the tabs, registers a receiver for "changeMainVideo", chooses the home video from the
 * "main_page_video" preference or a bundled raw clip, plays it, and only then attaches the tab
 * listener. Tabs 0 to 3 go through runActionWithPermissions, whose callback runs the chosen action
 * only once permissions are granted. A camera capture writes to captureUri, which is kept across
 * recreation and read in onActivityResult to open MontageVideoActivity. onPause pauses playback,
 * and onDestroy releases the player and unregisters the receiver.
 */
package com.ixviria.android.videoclip.models.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.animators.AnimationType;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.woodpecker.video.player.QiqiPlayer;
import com.woodpecker.video.ui.view.BasisVideoController;
import com.woodpecker.video.ui.view.CustomGestureView;
import com.ixviria.android.videoclip.R;
import com.ypx.imagepicker.bean.ImageItem;

import picker.ImageEngineFactory;
import intents.IntentUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import permission.PermissionCallback;
import permission.PermissionRequest;
import permission.PermissionRequester;

import common.LanguageUtils;
import common.StorageUtils;
import utils.FileUriUtils;

import compat.ResourceHelper;

import playback.PlayerStateListener;

import statusbar.StatusBarUtils;

import toast.ToastHelper;

public class IxviriaActivity extends AppCompatActivity {

    public int screenWidth;
    public int screenHeight;
    public BasisVideoController videoController;
    /**
     * Set by playVideo from the first video frame, or to the app icon when no frame can be read.
     */
    public Drawable thumbnail;
    public QiqiPlayer player;
    public FrameLayout frameLayout;
    public TabLayout tabLayout;
    public IxviriaActivity activity;
    public SharedPreferences preferences;
    public String mainVideoPath;
    public List<LocalMedia> mediaList = new ArrayList<>();
    /**
     * Set by pickVideoFromGallery from the stored language setting just before the picker opens.
     */
    public int language;
    /**
     * Null until recordVideo creates an output file, and restored from the saved state in onCreate
     * so a capture survives recreation.
     */
    public Uri captureUri = null;
    public int tabIndex = 0;
    public ArrayList<Uri> uriList = new ArrayList<>();
    public ArrayList<ImageItem> imageItems = new ArrayList<>();

    /**
     * The view argument is ignored, and the player's current state alone decides whether to pause
     * or to start.
     */
    private void togglePlayback(View view) {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    /**
     * Opens the system capture screen only when IntentUtils.canHandle accepts the intent for the
     * camera feature, and shows a toast otherwise.
     */
    public final void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (IntentUtils.canHandle(this, intent, new String[]{PackageManager.FEATURE_CAMERA})) {
            // A null file means there is nowhere to write the recording, so the camera is not
            // opened and a failure toast is shown instead.
            File tempFile = StorageUtils.createFile(this, ".mp4");
            if (tempFile != null) {
                // Kept in a field because the capture result arrives later in onActivityResult,
                // which must locate the recorded file.
                captureUri = FileUriUtils.getUri(tempFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                // Request code 4 is the value onActivityResult matches to recognise this capture.
                startActivityForResult(intent, 4);

            } else {
                ToastHelper.show(getApplicationContext(), getString(R.string.open_camera_fail), 1, 3);
            }

        } else {
            ToastHelper.show(getApplicationContext(), getString(R.string.undetected_camera), 1, 5);
        }
    }

    /**
     * setupTabListener dispatches on tab position, so the order of these addTab calls decides
     * which action each tab runs.
     */
    public final void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.select_a_video)).setIcon(R.drawable.album));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.camera)).setIcon(R.drawable.share));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.collect)).setIcon(R.drawable.collection));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.player)).setIcon(R.drawable.player));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.setting)).setIcon(R.drawable.settings));

        // Only tabs 0, 1 and 4 get a white SRC_IN tint, and tabs 2 and 3 keep their drawables' own
        // colours.
        tabLayout.getTabAt(0).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(4).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void playVideo(String videoPath) {

        videoController = new BasisVideoController(this);
        videoController.setEnableOrientation(false);
        videoController.getTitleView();
        videoController.initControlComponents();
        CustomGestureView customGestureView = new CustomGestureView(this);
        videoController.addControlComponent(customGestureView);
        player.setController(videoController);
        player.setUrl(videoPath);
        player.setLooping(true);
        // The thumbnail is the sync frame closest to 1 microsecond, that is, near the start; a
        // null frame or any exception falls back to the app icon.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(1L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            mediaMetadataRetriever.release();
            if (bitmap != null) {
                thumbnail = new BitmapDrawable(getResources(), bitmap);
            } else {
                thumbnail = ResourceHelper.getDrawable(this, R.drawable.video_playback_app_icon);
            }

        } catch (Exception e) {
            e.printStackTrace();
            thumbnail = ResourceHelper.getDrawable(this, R.drawable.video_playback_app_icon);
            // release declares IOException, and it is ignored here because the fallback thumbnail
            // has already been set.
            try { mediaMetadataRetriever.release(); } catch (IOException ignored) { }
        }

        // Glide accepts the Drawable directly and draws it into the controller's thumbnail view.
        Glide.with(this)
                .load(thumbnail)
                .into(videoController.getThumb());
        // Playback starts 500 ms after the post instead of immediately, with looping already
        // enabled above.
        player.postDelayed(new Runnable() {
            @Override
            public void run() {
                player.start();
            }
        }, 500);


        // Tapping the gesture overlay toggles between pause and play through togglePlayback.
        customGestureView.setOnClickListener(v -> togglePlayback(v));

        // Only STATE_ERROR gets a reaction, a short toast; play-state changes are ignored.
        player.setOnStateChangeListener(new PlayerStateListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
                if (playerState == QiqiPlayer.STATE_ERROR) {
                    ToastUtils.showShort("视频播放失败.");
                }
            }

            @Override
            public void onPlayStateChanged(int playState) {
            }
        });

    }

    /**
     * Must run after setContentView and after preferences is assigned, because it looks up views
     * and reads the stored home video.
     */
    public final void initViews() {
        activity = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        StatusBarUtils.setColor(this, Color.BLACK, false);
        player = findViewById(R.id.player);
        frameLayout = findViewById(R.id.frameLayout);
        tabLayout = findViewById(R.id.tab_layout);


        setupTabs();

        // Register the broadcast receiver to listen for changes in the main page video
        IntentFilter filter = new IntentFilter();
        // changeReceiver acts only on this action string, so senders must use exactly
        // "changeMainVideo".
        filter.addAction("changeMainVideo");
        // Not exported, so only broadcasts sent from inside this app reach changeReceiver; it is
        // unregistered in onDestroy.
        // ContextCompat of androidx core 1.6 has no registerReceiver with flags; the flag exists from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(changeReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(changeReceiver, filter, getPackageName() + ".permission.IN_APP_BROADCAST", null);
        }


        // A stored path wins, and without one the bundled raw clip is addressed by an
        // android.resource URI built from the package name and the resource id.
        if (preferences.getString("main_page_video", null) != null) {
            mainVideoPath = preferences.getString("main_page_video", null);
        } else {
            mainVideoPath = "android.resource://" + getPackageName() + "/" + R.raw.test;
        }

        playVideo(mainVideoPath);
        // Attached after setupTabs, so the automatic selection of the first added tab fires no
        // action at startup; tab 0 then acts only through reselection.
        setupTabListener();
    }

    /**
     * Action codes are 1 for the gallery pick, 2 for camera recording, 3 for the montage editor on
     * the home video and 4 for the collection screen; any other value asks for permissions and
     * then does nothing.
     */
    public final void runActionWithPermissions(int action) {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        // Only the camera action adds CAMERA to the requested permissions.
        if (action == 2) {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
        }

        PermissionRequester.with(getApplicationContext())
                .request(new PermissionRequest.PermissionRequestBuilder()
                        .permissions(permissions)
                        .build(), new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The action runs inside onGranted, so nothing happens until every
                        // requested permission has been granted.
                        if (action == 1) {
                            pickVideoFromGallery();
                        } else if (action == 2) {
                            recordVideo();
                        } else if (action == 3) {
                            Intent intent = new Intent(IxviriaActivity.this, MontageVideoActivity.class);
                            // The editor receives the current home video as a Uri under
                            // "videoUri", which may be the bundled android.resource clip.
                            intent.putExtra("videoUri", Uri.parse(mainVideoPath));
                            // True exactly when no home video is stored, which means the bundled
                            // sample is what is playing.
                            intent.putExtra("isSampleVideo", preferences.getString("main_page_video", null) == null);
                            startActivity(intent);

                        } else if (action == 4) {
                            startActivity(new Intent(IxviriaActivity.this, CollectActivity.class));
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        // On denial only a toast is shown, and the requested action is skipped.
                        ToastHelper.show(getApplicationContext(), getResources().getString(R.string.permission_denied), 0,
                                1);
                    }
                });
    }

    /**
     * Only a RESULT_OK capture with request code 4 is handled, and cancelled or failed captures
     * are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 4) {
                // Start the montage activity with the captured video path
                Intent intent = new Intent(this, MontageVideoActivity.class);
                // UriUtils turns the captureUri set by recordVideo, or restored in onCreate, back
                // into a file path, which is passed under "carpVideoPath".
                intent.putExtra("carpVideoPath", UriUtils.uri2File(captureUri).getAbsolutePath());
                intent.putExtra("isSampleVideo", false);

                // The editor is opened 500 ms later through a Handler on the current thread's
                // looper.
                new Handler().postDelayed(() -> startIntentActivity(intent), 500);

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A camera capture in progress survives the activity being recreated.
        if (savedInstanceState != null) captureUri = savedInstanceState.getParcelable("captureUri");
        setContentView(R.layout.activity_ixviria);
        // The same preference file name is used by IxviriaVideoClip.getDefaultPreferences, so both
        // see the same stored values.
        preferences = getSharedPreferences("com.ixviria.videoclip_preferences", MODE_PRIVATE);
        // Comes after the preferences assignment because initViews reads "main_page_video" from
        // it.
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, and a null value is stored when no capture is
        // pending.
        outState.putParcelable("captureUri", captureUri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and unregisters the receiver that initViews registered.
        if (player != null) {
            player.release();
        }

        if (changeReceiver != null) {
            unregisterReceiver(changeReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume does not restart the player, so after returning, playback stays paused until
        // the video is tapped.
        if (player != null) {
            player.pause();
        }
    }

    /**
     * The picker language is read from "settings_language" on every call and mapped to an id by
     * LanguageUtils.
     */
    public final void pickVideoFromGallery() {
        language = LanguageUtils.getLanguageId(preferences.getString("settings_language", null));
        PictureSelector.create(this)

                .openGallery(SelectMimeType.ofVideo())
                .setQueryOnlyMimeType(PictureMimeType.ofMP4())
                .setSelectorUIStyle(new PictureSelectorStyle())
                .setImageEngine(ImageEngineFactory.create())
                .setCameraInterceptListener(null)
                .setRecordAudioInterceptListener(null)
                .setSelectLimitTipsListener(null)
                .setEditMediaInterceptListener(null)
                .setPermissionDescriptionListener(null)
                .setPreviewInterceptListener(null)
                .setPermissionDeniedListener(null)
                .setInjectLayoutResourceListener(null)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setLanguage(language)
                .setQuerySortOrder("date_modified DESC")
                .isDisplayTimeAxis(true)
                .isOnlyObtainSandboxDir(false)
                .isPageStrategy(true)
                .isOriginalControl(true)
                .isDisplayCamera(false)
                .isOpenClickSound(true)
                .isFastSlidingSelect(true)
                .isWithSelectVideoImage(false)
                .setFilterMaxFileSize(300000)
                .isPreviewFullScreenMode(true)
                .isPreviewZoomEffect(true)
                .isPreviewAudio(false)
                .setImageSpanCount(4)
                .isMaxSelectEnabledMask(true)
                .isDirectReturnSingle(true)
                .setMaxSelectNum(1)
                .setRecyclerAnimationMode(AnimationType.SLIDE_IN_BOTTOM_ANIMATION)
                .isGif(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {

                    // Each selected item opens MontageVideoActivity with its path under
                    // "videoUriPath", which is one start since the maximum selection is one.
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        for (LocalMedia item : result) {
                            Intent intent = new Intent(IxviriaActivity.this, MontageVideoActivity.class);
                            intent.putExtra("videoUriPath", item.getPath());
                            intent.putExtra("isSampleVideo", false);
                            startActivity(intent);

                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Callbacks onTabSelected and onTabReselected dispatch identically on tab.getPosition(); onTabUnselected does nothing. Position 4 opens settings
     * directly without a permission request.
     */
    public final void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                if (position == 0) {
                    runActionWithPermissions(1);
                } else if (position == 1) {
                    runActionWithPermissions(2);
                } else if (position == 2) {
                    runActionWithPermissions(3);
                } else if (position == 3) {
                    runActionWithPermissions(4);
                } else if (position == 4) {
                    startActivity(new Intent(IxviriaActivity.this, SettingsActivity.class));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselection repeats the same dispatch, so tapping the tab that is already
                // selected, such as tab 0 at startup, still runs its action.
                int position = tab.getPosition();

                if (position == 0) {
                   runActionWithPermissions(1);
                } else if (position == 1) {
                   runActionWithPermissions(2);
                } else if (position == 2) {
                   runActionWithPermissions(3);
                } else if (position == 3) {
                   runActionWithPermissions(4);
                } else if (position == 4) {
                    startActivity(new Intent(IxviriaActivity.this, SettingsActivity.class));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }
    /**
     * Used by the delayed lambda in onActivityResult to open the editor.
     */
    private void startIntentActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * Registered in initViews and unregistered in onDestroy, and it reacts only to
     * "changeMainVideo".
     */
    public final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("changeMainVideo")) {
                // The player is released before playVideo sets a new controller and URL on the
                // same player view.
                player.release(); // release the existing player

                // mainVideoPath, which tab 2 passes to the editor, is refreshed from the
                // preference with the bundled clip as fallback.
                if (preferences.getString("main_page_video", null) != null) {
                    mainVideoPath = preferences.getString("main_page_video", null);
                } else {
                    mainVideoPath = "android.resource://" + getPackageName() + "/" + R.raw.test;
                }

                // The video played comes from the "select_video_path" extra and not from
                // mainVideoPath, so the two can differ if the sender's extra and the stored
                // preference disagree.
                String videoPath = intent.getStringExtra("select_video_path");
                playVideo(videoPath); // play the newly selected video
            }
        }
    };
}
