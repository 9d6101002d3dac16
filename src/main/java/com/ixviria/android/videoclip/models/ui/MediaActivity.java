/*
 * Plays one local video file and attaches eight actions to a row of tabs. The path comes from an
 * intent extra and is used for playback, for a thumbnail frame, for sharing and for the handoff to
 * MontageVideoActivity. A tab listener runs an action based on the tab's position. The actions can
 * toggle mirroring, looping or mute, change the scale type or full screen, show a snapshot or
 * share dialog, or open the montage editor. The mode, mirrored and capturedBitmap fields hold the
 * state shared between the listener and the dialogs, and the listener reaches them through the
 * static accessors. The lifecycle callbacks pause, resume and release the player.
 */
package com.ixviria.android.videoclip.models.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.android.material.tabs.TabLayout;
import com.kproduce.roundcorners.RoundLinearLayout;
import com.shehuan.nicedialog.BaseNiceDialog;
import com.shehuan.nicedialog.NiceDialog;
import com.shehuan.nicedialog.ViewConvertListener;
import com.shehuan.nicedialog.ViewHolder;
import com.woodpecker.video.player.QiqiPlayer;
import com.woodpecker.video.ui.view.BasisVideoController;
import com.woodpecker.video.ui.view.CustomCompleteView;
import playback.PlayerStateListener;
import com.ixviria.android.videoclip.R;

import intents.IntentUtils;

import java.io.File;
import java.io.IOException;

import toast.ToastHelper;
import utils.BitmapUtils;
import utils.FileExtensionUtils;

/**
 * Plays the file named by the "video_path" (or "ginger_path") extra and offers eight actions in a tab row. Each
 * action is chosen by tab position, not by title.
 */
public class MediaActivity extends AppCompatActivity {

    /**
     * Assigned in initViews, which onCreate runs before setupPlayer; the lifecycle callbacks still
     * test it for null before using it.
     */
    public QiqiPlayer player;
    /**
     * Built in setupPlayer; its thumb view receives the extracted frame or the placeholder.
     */
    public BasisVideoController controller;
    public TabLayout tabLayout;
    /**
     * Read once in setupPlayer, then reused for playback, the thumbnail frame, shareVideo and the
     * montage intent.
     */
    public String videoPath;
    public Drawable thumbDrawable;
    /**
     * Only tab 2 reads this value, and only to test for 1. Tab 2 writes 1 or 0 and tab 0 writes 3
     * or 4.
     */
    public int mode = 0;
    /**
     * Toggled by tab 0; the two dialog methods also read it to decide whether the captured frame
     * is flipped.
     */
    public boolean mirrored;
    /**
     * Filled by showSnapshotDialog or showShareDialog just before their dialog is built;
     * convertView reads it back through getCapturedBitmap.
     */
    public Bitmap capturedBitmap;
    public File cacheFile = null;
    public int galleryClickedImage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run after setContentView, because it looks up views in that layout, and
        // before the tabs are added, because it assigns tabLayout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        initViews();
        // The order of these titles fixes the positions that setupTabListener switches on, so
        // reordering or inserting a title changes which action each tab runs.
        String[] tabTitles = {
                getString(R.string.mirror),
                getString(R.string.share),
                getString(R.string.self_looping),
                getString(R.string.flip),
                getString(R.string.mute),
                getString(R.string.crop),
                getString(R.string.cutOut),
                getString(R.string.modify)
        };
        // addTab selects the first tab added, but no listener is attached yet, so no action runs
        // here; a first tap on tab 0 then arrives through onTabReselected.
        for (String title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        setupPlayer();
        setupTabListener();
    }

    public final void initViews() {
        player = findViewById(R.id.media_player);
        tabLayout = findViewById(R.id.tabLayout);
        // FLAG_TRANSLUCENT_STATUS is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set so that
        // setStatusBarColor takes effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);
    }

    public final void setupPlayer() {
        videoPath = getIntent().getStringExtra("video_path");
        // The second extra is read only when the first one is absent.
        if (videoPath == null) videoPath = getIntent().getStringExtra("ginger_path");
        galleryClickedImage = getIntent().getIntExtra("gallery_clicked_image",0);
        controller = new BasisVideoController(this);
        controller.setEnableOrientation(false);
        // The completion view's "sharer" child calls shareVideo, so the video can be shared from
        // the end-of-playback screen.
        CustomCompleteView customComplete = new CustomCompleteView(this);
        View videoShareLayout = customComplete.getView().findViewById(R.id.sharer);
        videoShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideoShare(MediaActivity.this);
            }
        });
        controller.addControlComponent(customComplete);
        player.setController(controller);
        player.setUrl(videoPath);
        // Use a frame of the video as the thumbnail
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // The time argument is in microseconds, so 1 asks for the sync frame closest to the
            // very start of the video.
            Bitmap bitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // On success the retriever is released here, and on failure it is released in the
            // catch block, so each path releases it once.
            retriever.release();
            if (bitmap != null) {
                thumbDrawable = new BitmapDrawable(getResources(), bitmap);
            } else {
                // A null frame falls back to the same placeholder that an exception gives.
                thumbDrawable = ContextCompat.getDrawable(MediaActivity.this, R.drawable.placeholder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            thumbDrawable = ContextCompat.getDrawable(MediaActivity.this, R.drawable.placeholder);
            try { retriever.release(); } catch (IOException ignored) { }
        }
        // Playback is started 300 ms later on the player's message queue, after the URL and
        // controller have been set above.
        player.postDelayed(new Runnable() {
            @Override
            public void run() {
                player.start();
            }
        }, 300);
        Glide.with(this)
                .load(thumbDrawable)
                .into(controller.getThumb());
        // Only the error player state is handled; play-state changes are ignored.
        player.setOnStateChangeListener(new PlayerStateListener() {
            @Override
            public void onPlayStateChanged(int playState) {

            }

            @Override
            public void onPlayerStateChanged(int playerState) {
                if (playerState == QiqiPlayer.STATE_ERROR) {
                    ToastUtils.showShort("视频播放失败.");
                }
            }
        });
    }

    public final void setupTabListener() {
        // onTabSelected and onTabReselected carry identical bodies, so a change to one tab action has to be made in both.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab is dispatched by index, not by title. A position with no case, such as
                // 8 or above, does nothing.
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        // Reverting the mirror also resets the scale type to 0, which undoes the
                        // crop that tab 5 sets. Mirroring leaves the scale unchanged.
                        if (isMirrored(MediaActivity.this)) {
                            setMirrored(MediaActivity.this,false);
                            tab.setText(getString(R.string.mirror));
                            getPlayer(MediaActivity.this).setScreenScaleType(0);
                            getPlayer(MediaActivity.this).setMirrorRotation(false);
                            setMode(MediaActivity.this,4);
                        } else {
                            setMirrored(MediaActivity.this,true);
                            tab.setText(getString(R.string.mirror_revert));
                            getPlayer(MediaActivity.this).setMirrorRotation(true);
                            setMode(MediaActivity.this,3);
                        }
                        break;
                    case 1:
                        // The share dialog takes its own snapshot of the current frame before it
                        // opens.
                        openShareDialog(MediaActivity.this);
                        break;
                    case 2:
                        // Looping is turned on unless mode 1 says it is on; a mirror toggle sets
                        // mode 3 or 4, which counts as off.
                        if (getMode(MediaActivity.this) != 1) {
                            setMode(MediaActivity.this,1);
                            tab.setText(getString(R.string.loop));
                            getPlayer(MediaActivity.this).setLooping(true);
                        } else {
                            setMode(MediaActivity.this,0);
                            tab.setText(getString(R.string.self_looping));
                            getPlayer(MediaActivity.this).setLooping(false);
                        }
                        break;
                    case 3:
                        // Each tap toggles, so two taps return to the starting layout.
                        getPlayer(MediaActivity.this).toggleFullScreen();
                        break;
                    case 4:
                        // The label is picked from isMute() before setMute flips the player to the
                        // negation of that same value.
                        tab.setText(getPlayer(MediaActivity.this).isMute() ? getString(R.string.mute) : getString(R.string.volume));
                        getPlayer(MediaActivity.this).setMute(!getPlayer(MediaActivity.this).isMute());
                        break;
                    case 5:
                        // The scale type is set to 5 unconditionally, so repeated taps change
                        // nothing; only reverting the mirror in tab 0 sets it back to 0.
                        getPlayer(MediaActivity.this).setScreenScaleType(5);
                        break;
                    case 6:
                        openSnapshotDialog(MediaActivity.this);
                        break;
                    case 7:
                        // The plain path is parsed as a Uri with no scheme. For "/sdcard/a.mp4",
                        // getPath() returns "/sdcard/a.mp4", and
                        // MontageVideoActivity.copyVideoToTemp reads exactly that.
                        Intent intentMontage = new Intent(MediaActivity.this, MontageVideoActivity.class);
                        intentMontage.putExtra("videoUri", Uri.parse(getVideoPath(MediaActivity.this)));
                        startActivity(intentMontage);
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        if (isMirrored(MediaActivity.this)) {
                            setMirrored(MediaActivity.this,false);
                            tab.setText(getString(R.string.mirror));
                            getPlayer(MediaActivity.this).setScreenScaleType(0);
                            getPlayer(MediaActivity.this).setMirrorRotation(false);
                            setMode(MediaActivity.this,4);
                        } else {
                            setMirrored(MediaActivity.this,true);
                            tab.setText(getString(R.string.mirror_revert));
                            getPlayer(MediaActivity.this).setMirrorRotation(true);
                            setMode(MediaActivity.this,3);
                        }
                        break;
                    case 1:
                        openShareDialog(MediaActivity.this);
                        break;
                    case 2:
                        if (getMode(MediaActivity.this) != 1) {
                            setMode(MediaActivity.this,1);
                            tab.setText(getString(R.string.loop));
                            getPlayer(MediaActivity.this).setLooping(true);
                        } else {
                            setMode(MediaActivity.this,0);
                            tab.setText(getString(R.string.self_looping));
                            getPlayer(MediaActivity.this).setLooping(false);
                        }
                        break;
                    case 3:
                        getPlayer(MediaActivity.this).toggleFullScreen();
                        break;
                    case 4:
                        tab.setText(getPlayer(MediaActivity.this).isMute() ? getString(R.string.mute) : getString(R.string.volume));
                        getPlayer(MediaActivity.this).setMute(!getPlayer(MediaActivity.this).isMute());
                        break;
                    case 5:
                        getPlayer(MediaActivity.this).setScreenScaleType(5);
                        break;
                    case 6:
                        openSnapshotDialog(MediaActivity.this);
                        break;
                    case 7:
                        Intent intentMontage = new Intent(MediaActivity.this, MontageVideoActivity.class);
                        intentMontage.putExtra("videoUri", Uri.parse(getVideoPath(MediaActivity.this)));
                        startActivity(intentMontage);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Nothing happens when a tab loses selection; the call's result is discarded.
                tab.getPosition();
            }
        });
    }

    /**
     * Captures the frame on screen and shows it. convertView saves it as JPEG as soon as the
     * dialog view is built and dismisses the dialog 500 ms later, so there is no confirmation
     * step.
     */
    public final void showSnapshotDialog() {
        Bitmap bitmap = getPlayer(MediaActivity.this).doScreenShot();
        // The frame is mirrored while the mirrored flag is set, as the player shows it.
        if (isMirrored(MediaActivity.this)) {
            capturedBitmap = BitmapUtils.mirror(bitmap);
        } else {
            capturedBitmap = bitmap;
        }
        // When the screen width is above 1400, the padding is a twentieth of it, otherwise a fiftieth. For
        // example, 1440 gives 72 and 1080 gives 21 (integer division).
        int padding = ScreenUtils.getScreenWidth() > 1400 ? ScreenUtils.getScreenWidth() / 20 : ScreenUtils.getScreenWidth() / 50;
        NiceDialog.init()
                .setLayoutId(R.layout.dialog_screenshots)
                .setTheme(R.style.dialog)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(final ViewHolder holder, final BaseNiceDialog dialog) {
                        ImageView screenshots = holder.getView(R.id.dialog_screenshots);
                        Bitmap bitmap = getCapturedBitmap(MediaActivity.this);
                        screenshots.setImageBitmap(bitmap);
                        // Caps the preview at 80% of the screen height. For example, 2000 gives 1600.
                        screenshots.setMaxHeight((int) (ScreenUtils.getScreenHeight() * 0.8));
                        // The save reads the capturedBitmap field, which was set before show was
                        // called.
                        FileExtensionUtils.saveBitmap(getApplicationContext(), getCapturedBitmap(MediaActivity.this), ".jpeg", "JPEG");
                        // The Handler is created in convertView, which runs on the UI thread, so
                        // dismiss runs on that thread after the delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 500);
                    }
                })
                .setAnimStyle(R.style.dialog_anim)
                .setDimAmount(0.3f)
                .setGravity(Gravity.CENTER)
                .setMargin(padding)
                .setOutCancel(true)
                .show(getSupportFragmentManager());
    }

    /**
     * Uses the same capture, mirroring and padding as showSnapshotDialog. Here nothing is saved
     * until the save button is tapped, and cancel only dismisses the dialog.
     */
    public final void showShareDialog() {
        Bitmap bitmap = getPlayer(MediaActivity.this).doScreenShot();
        if (isMirrored(MediaActivity.this)) {
            capturedBitmap = BitmapUtils.mirror(bitmap);
        } else {
            capturedBitmap = bitmap;
        }
        int padding = ScreenUtils.getScreenWidth() > 1400 ? ScreenUtils.getScreenWidth() / 20 : ScreenUtils.getScreenWidth() / 50;
        NiceDialog.init()
                .setLayoutId(R.layout.dialog_shares)
                .setTheme(R.style.dialog)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(final ViewHolder holder, final BaseNiceDialog dialog) {
                        final ImageView screenshots = holder.getView(R.id.dialog_screenshots);
                        TextView save = holder.getView(R.id.dialog_share_save);
                        TextView cancel = holder.getView(R.id.dialog_share_cancel);
                        final RoundLinearLayout topLayout = holder.getView(R.id.dialog_share_top);
                        final RoundLinearLayout bottomLayout = holder.getView(R.id.dialog_share_down);
                        Bitmap bitmap = getCapturedBitmap(MediaActivity.this);
                        screenshots.setImageBitmap(bitmap);
                        screenshots.setMaxHeight((int) (ScreenUtils.getScreenHeight() * 0.8));
                        topLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The alpha is compared exactly with 0.9f. From any other starting
                                // alpha, such as 1.0, the first tap sets both panels to 0.9, and
                                // later taps alternate between 0.6 and 0.9.
                                if (topLayout.getAlpha() == 0.9f) {
                                    topLayout.setAlpha(0.6f);
                                    bottomLayout.setAlpha(0.6f);
                                } else {
                                    topLayout.setAlpha(0.9f);
                                    bottomLayout.setAlpha(0.9f);
                                }
                            }
                        });
                        save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismissing first does not affect the save, because the bitmap is
                                // read from the field rather than from the dialog.
                                dialog.dismiss();
                                FileExtensionUtils.saveBitmap(getApplicationContext(), getCapturedBitmap(MediaActivity.this), ".jpeg", "JPEG");
                                // The folder in the message is fixed text added to the external
                                // storage root; it is not taken from saveBitmap.
                                ToastUtils.showShort(getApplicationContext().getResources().getString(R.string.file_has_been_saved_to) + Environment.getExternalStorageDirectory() + "/Pictures/shoreal");
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setDimAmount(0.3f)
                .setGravity(Gravity.CENTER)
                .setMargin(padding)
                .setOutCancel(true)
                .show(getSupportFragmentManager());
    }

    /**
     * Shares the video file through a content URI from FileProvider with the authority package
     * name plus ".authority". getUriForFile throws IllegalArgumentException when that provider's
     * configured paths do not cover the file.
     */
    public final void shareVideo() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".authority",
                new File(videoPath)));
        // The chooser opens only when IntentUtils.canHandle reports true; otherwise a long toast
        // is shown.
        if (IntentUtils.canHandle(IxviriaVideoClip.getAppContext(), shareIntent, null)) {
            startActivity(Intent.createChooser(shareIntent, "分享至"));
        } else {
            ToastHelper.show(getApplicationContext(), getString(R.string.no_available_app_found_prompt),
                    Toast.LENGTH_LONG, 2);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released after super.onDestroy; the null check covers a player that was
        // never assigned.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onBackPressed() {
        // While player.onBackPressed() returns true, the back press is consumed and the activity stays open.
        if (player != null && player.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Each static accessor below only reads or writes a field of the given activity, or calls one
     * of its instance methods. The anonymous listeners call them with MediaActivity.this.
     */
    public static Bitmap getCapturedBitmap(MediaActivity activity) {
        return activity.capturedBitmap;
    }

    /**
     * Returns the last value set by tab 0 or tab 2; it is 0 before either has run.
     */
    public static int getMode(MediaActivity activity) {
        return activity.mode;
    }

    public static boolean isMirrored(MediaActivity activity) {
        return activity.mirrored;
    }

    public static QiqiPlayer getPlayer(MediaActivity activity) {
        return activity.player;
    }

    public static String getVideoPath(MediaActivity activity) {
        return activity.videoPath;
    }

    public static void setMode(MediaActivity activity, int mode) {
        activity.mode = mode;
    }

    public static void setMirrored(MediaActivity activity, boolean mirror) {
        activity.mirrored = mirror;
    }

    /**
     * Delegates to showSnapshotDialog, which tab 6 uses.
     */
    public static void openSnapshotDialog(MediaActivity activity) {
        activity.showSnapshotDialog();
    }

    /**
     * Delegates to showShareDialog, which tab 1 uses.
     */
    public static void openShareDialog(MediaActivity activity) {
        activity.showShareDialog();
    }

    /**
     * Delegates to shareVideo, which the completion view's share button uses.
     */
    public static void startVideoShare(MediaActivity activity) {
        activity.shareVideo();
    }
}
