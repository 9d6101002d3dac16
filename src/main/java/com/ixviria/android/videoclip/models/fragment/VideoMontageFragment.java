/*
 * Runs a video editing screen that loops one video between the two thumbs of a range bar and
 * applies cut, reverse, speed change, audio overlay and GIF export to that selection. Each of
 * these edits opens a Timer-driven progress dialog, works on a background thread or AsyncTask, and
 * writes a new file whose path is kept in outFilePath. When an edit succeeds, initVideoView
 * reloads the player from that file, which also replaces uri and resets the range bar, so the next
 * edit works on the last result. Share, save, collect and the filter tabs use outFilePath when it
 * is set and otherwise fall back to uri. Range-bar values are whole seconds and are multiplied by
 * 1000 to give milliseconds, and the host must be a MontageVideoActivity because almost every
 * method goes through that cast activity.
 */
package com.ixviria.android.videoclip.models.fragment;

import androidx.core.content.res.ResourcesCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.android.material.tabs.TabLayout;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.kproduce.roundcorners.RoundLinearLayout;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnRecordAudioInterceptListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.mylhyl.circledialog.BaseCircleDialog;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.CircleViewHolder;
import com.mylhyl.circledialog.params.DialogParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.shehuan.nicedialog.BaseNiceDialog;
import com.shehuan.nicedialog.NiceDialog;
import com.shehuan.nicedialog.ViewConvertListener;
import com.shehuan.nicedialog.ViewHolder;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.models.ui.MontageVideoActivity;
import com.ixviria.android.videoclip.models.ui.IxviriaVideoClip;
import com.ixviria.android.videoclip.models.views.ClipContainer;
import com.ixviria.android.videoclip.models.views.CroppingVideoView;

import picker.ImageEngineFactory;
import utils.GifEncoder;
import utils.GifFrameExtractor;
import utils.TimeFormatter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

import permission.PermissionCallback;
import permission.PermissionRequest;
import permission.PermissionRequester;

import video.VideoProcessor;

import config.GlobalConfig;
import files.FileCopier;

import common.IdGenerator;
import toast.ToastHelper;
import utils.FileExtensionUtils;

/**
 *  指定视频指定片断进行视频的各种常用编辑功能相关的fragment
 */
public class VideoMontageFragment extends Fragment implements ClipContainer.Callback {

    public TabLayout tabLayout;
    /**
     * The GIF task started by makeGif; the progress dialog's cancel button cancels it and sets
     * this field back to null.
     */
    public GifFrameTask gifTask;
    /**
     * Source of the video being shown and edited. initVideoView overwrites it, so after a
     * successful edit it points at the output file and the next edit reads that file.
     */
    public Uri uri;
    /**
     * Player view; its size is set from the video's aspect ratio once the player reports a video
     * size.
     */
    public CroppingVideoView videoView;
    /**
     * Selection bar whose range is 0..duration in seconds. Its left and right progress values are
     * truncated to int and multiplied by 1000 before being passed to the edit methods as
     * milliseconds.
     */
    public RangeSeekBar rangeSeekBar;
    public TextView tvLeft;
    public TextView tvRight;
    /**
     * Assigned when an edit starts, before its background work runs, and also after a successful
     * collect; while it is null, callers use uri.getPath() instead.
     */
    public String outFilePath; //输出文件路径
    /**
     * Video length in whole seconds, from MediaPlayer.getDuration() with integer division by 1000,
     * so 12,800 ms gives 12.
     */
    public int duration;
    /**
     * Repeating check that sends playback back to the left thumb once it passes the right one;
     * rebuilt on every prepare and removed in onDestroy.
     */
    public Runnable runnable;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the fragment; it schedules the range loop check.
     */
    public Handler handler = new Handler();
    /**
     * Play or stop icon; it is swapped whenever playback is toggled by tapping.
     */
    public ImageView mVideoPlay;
    public ImageView ivMenu;
    public View clipVideoResult;
    /**
     * Host activity, set by the cast in onActivityCreated. Dialogs, context lookups and
     * runOnUiThread calls below all go through it, so none of them can run before that cast.
     */
    public MontageVideoActivity activity;
    /**
     * Rebuilt on every showPowerMenu call; the click listener selects and dismisses whichever
     * instance is current.
     */
    public PowerMenu powerMenu;
    public ImageView mVideoBack;
    public ImageView ivYes;
    /**
     * Volume dialog shown from the more menu; its seek bar writes musicVolume directly.
     */
    public BaseCircleDialog musicVolumeDialog;
    // circle视频编辑，压缩弹窗
    public CircleDialog.Builder progressDialogBuilder;
    /**
     * Drives the progress count of the current progress dialog. showProgressDialog creates a new
     * one on each call, and it is cancelled by the edit threads, the GIF task's completion or the
     * cancel button.
     */
    public Timer timer;
    /**
     * Still frame used as the player background until rendering starts, or the frame drawable if
     * no frame could be read.
     */
    public Drawable previewGroundDrawable;
    /**
     * Language value passed as is to the audio picker.
     */
    public int languageSelect;
    /**
     * Checked row of the reverse dialog, 0 or 1. It is kept between openings, and reverseVideo
     * receives true when it is 1.
     */
    public int reverseOption = 0;
    /**
     * Checked row of the speed dialog; it starts at 1, so 2x is preselected the first time.
     */
    public int speedOption = 1;
    // 录音的回调识别码
    public int RECORD_SOUND_REQUEST_CODE = 1;
    /**
     * Volume from 0 to 100 set in the volume dialog; starts at 0 and is passed to mergeAudio as
     * the first of the two volume arguments, next to a fixed 100.
     */
    public int musicVolume = 0;
    public ArrayList<Uri> deleteUris = new ArrayList<>();
    public int currentIndex = 0;
    /**
     * Set true by an edit thread as it starts, and false when the processor throws or the progress
     * dialog is cancelled; the thread reloads the player only if it is still true after the
     * processor call returns.
     */
    public boolean isEditing = false;
    /**
     * Frame rate for the GIF export, reset to 10 each time the frame-rate dialog opens.
     */
    public int gifFrameRate = 10;

    // 更多菜单的点击回调
    public OnMenuItemClickListener<PowerMenuItem> onMenuItemClickListener = new OnMenuItemClickListener<PowerMenuItem>() {
        // Index 0 shares, 1 opens the volume dialog, and any other index collects the video; with
        // the three items built in showPowerMenu, that last case is index 2. Sharing pauses first
        // and sends the latest edit output when there is one.
        @Override
        public void onItemClick(int position, PowerMenuItem item) {
            powerMenu.setSelectedPosition(position);
            powerMenu.dismiss();
            if (position == 0) {
                pauseVideo();
                activity.shareFile(outFilePath != null ? outFilePath : uri.getPath());
            } else if (position == 1) {
                showVolumeDialog();
            } else {
                onDownloadVideo();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up by id here, and ButterKnife.bind then runs on the same root.
        View rootView = inflater.inflate(R.layout.montage_video, container, false);

        videoView = rootView.findViewById(R.id.videoView);
        rangeSeekBar = rootView.findViewById(R.id.rangeSeekBar);
        tvLeft = rootView.findViewById(R.id.tvLeft);
        tvRight = rootView.findViewById(R.id.tvRight);
        mVideoPlay = rootView.findViewById(R.id.iv_video_play);
        mVideoBack = rootView.findViewById(R.id.iv_video_back);
        ivYes = rootView.findViewById(R.id.iv_yes);
        ivMenu = rootView.findViewById(R.id.video_menu);

        tabLayout = rootView.findViewById(R.id.tabLayout);
        clipVideoResult = rootView.findViewById(R.id.iv_clip_result);
        ButterKnife.bind(this,rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every later step relies on this cast; a host of any other type throws ClassCastException
        // here.
        activity = (MontageVideoActivity) getActivity();

        // The bar stays disabled until the player is prepared and initVideoView has set its range
        // from the video's duration.
        rangeSeekBar.setEnabled(false);

        // A montage path stored on the activity, such as the one the filter tabs set from
        // outFilePath, takes precedence over the activity's original video URI.
        uri = activity.getMontagePath() != null ? Uri.parse(activity.getMontagePath()) : ((MontageVideoActivity) getActivity()).getVideoUri();

        // 加载视频封面图片 初始化视频
        initVideoView(uri);


        // 开始播放 或 停止播放
        videoView.setOnClickListener(v -> {
            // Tapping the video and tapping the play icon toggle playback in the same way: the
            // icon shows play while paused and stop while playing.
            if (videoView.isPlaying() ) {
                videoView.pause();

                mVideoPlay.setImageDrawable( ContextCompat.getDrawable( IxviriaVideoClip.getContext(),R.drawable.play_icon ) );
            }else {
                videoView.start();

                mVideoPlay.setImageDrawable( ContextCompat.getDrawable( IxviriaVideoClip.getContext(),R.drawable.stop_icon ) );
            }
        });
        mVideoPlay.setOnClickListener(v -> {
            if (videoView.isPlaying() ) {
                videoView.pause();

                mVideoPlay.setImageDrawable( ContextCompat.getDrawable( IxviriaVideoClip.getContext(),R.drawable.play_icon ) );
            }else {
                videoView.start();

                mVideoPlay.setImageDrawable( ContextCompat.getDrawable( IxviriaVideoClip.getContext(),R.drawable.stop_icon ) );
            }
        });

        // 返回
        mVideoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // 输出视频文件
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ivMenu saves the current result to the gallery, while ivYes below opens the more
                // menu.
                saveVideo();
            }
        });

        // 更多菜单
        ivYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPowerMenu();
            }
        });

        initTabs();
    }

    /**
     * 根据不同Tab选项进行视频的各种编辑操作
     */
    public final void initTabs() {
        // The order of this array fixes tab positions 0 to 6, which the listener below switches
        // on: 0 cuts, 1 and 2 open filter fragments, 3 overlays audio, 4 reverses, 5 changes speed
        // and 6 makes a GIF. If a title moves here, its branch below must move with it.
        final String[] tabTitle = {
                getString(R.string.video_editor_effects),
                getString(R.string.video_editor_filter),
                getString(R.string.video_editor_special_effect),
                getString(R.string.video_collect),
                getString(R.string.video_cut),
                getString(R.string.video_addVoice),
                "GIF"
        };

        for ( String title : tabTitle ){
            tabLayout.addTab( tabLayout.newTab().setText(title) );
        }

        // Selecting a tab and reselecting the current one run the same branches, so tapping the
        // current tab again repeats its action, and the two handlers have to be changed together.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                // Tabs created above carry only text, so getIcon() returns null for them and the
                // tint is skipped.
                if ( tab.getIcon() != null )
                    tab.getIcon().setColorFilter( ContextCompat.getColor(activity,R.color.actual_blue_gray), PorterDuff.Mode.SRC_IN );

                if ( position == 0 ){
                    if( uri != null ){
                        // Thumb values are float seconds cast to int before the multiply, so a
                        // thumb at 3.7 becomes 3000 ms.
                        onCutVideo( (int) rangeSeekBar.getLeftSeekBar().getProgress() * 1000,
                                (int) rangeSeekBar.getRightSeekBar().getProgress() * 1000 );
                    }else {
                        Toast.makeText(activity.getApplicationContext(),"Please upload a video",Toast.LENGTH_SHORT).show();
                    }
                }else if ( position == 1 ){
                    // Posted 300 ms later. Before the switch, the montage path is set to the
                    // latest edit output, or failing that to the activity's temp path, so the
                    // filter screen opens on the current result; when neither is set, the path
                    // already stored on the activity is kept.
                    new Handler().postDelayed( () -> { // 延时切换为普通滤镜
                        if ( outFilePath != null )
                            activity.setMontagePath( outFilePath );
                        else if ( activity.tempVideoPath != null ){
                            activity.setMontagePath( activity.tempVideoPath );
                        }

                        activity.showFilterFragment("normal_filter");
                    },300);

                }else if ( position == 2 ){
                    new Handler().postDelayed( () -> { // 延时切换为特效滤镜
                        if ( outFilePath != null )
                            activity.setMontagePath( outFilePath );
                        else if ( activity.tempVideoPath != null ){
                            activity.setMontagePath( activity.tempVideoPath );
                        }

                        activity.showFilterFragment("special_effects");
                    },300);

                }else if ( position == 3 ){
                    // Audio overlay needs a loaded video. Otherwise only a toast is shown and no
                    // permission is requested.
                    if ( uri != null ){
                        // 申请录音权限后选择音频
                        requestRecordPermission();
                    }else {
                        Toast.makeText(activity.getApplicationContext(),"Please upload a video",Toast.LENGTH_SHORT).show();
                    }
                }else if ( position == 4 ){
                    showReverseDialog();
                }else if ( position == 5 ){
                    showSpeedDialog();
                }else if ( position == 6 ){
                    showFrameRateDialog();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                if ( tab.getIcon() != null )
                    tab.getIcon().setColorFilter( ContextCompat.getColor(activity,R.color.actual_blue_gray), PorterDuff.Mode.SRC_IN );

                if ( position == 0 ){
                    if( uri != null ){
                        onCutVideo( (int) rangeSeekBar.getLeftSeekBar().getProgress() * 1000,
                                (int) rangeSeekBar.getRightSeekBar().getProgress() * 1000 );
                    }else {
                        Toast.makeText(activity.getApplicationContext(),"Please upload a video",Toast.LENGTH_SHORT).show();
                    }
                }else if ( position == 1 ){
                    new Handler().postDelayed( () -> { // 延时切换为普通滤镜
                        if ( outFilePath != null )
                            activity.setMontagePath( outFilePath );
                        else if ( activity.tempVideoPath != null ){
                            activity.setMontagePath( activity.tempVideoPath );
                        }

                        activity.showFilterFragment("normal_filter");
                    },300);
                }else if ( position == 2 ){
                    new Handler().postDelayed( () -> { // 延时切换为特效滤镜
                        if ( outFilePath != null )
                            activity.setMontagePath( outFilePath );
                        else if ( activity.tempVideoPath != null ){
                            activity.setMontagePath( activity.tempVideoPath );
                        }

                        activity.showFilterFragment("special_effects");
                    },300);
                }else if ( position == 3 ){
                    if ( uri != null ){
                        // 申请录音权限后选择音频
                        requestRecordPermission();
                    }else {
                        Toast.makeText(activity.getApplicationContext(),"Please upload a video",Toast.LENGTH_SHORT).show();
                    }
                }else if ( position == 4 ) {
                    showReverseDialog();
                }else if ( position == 5 ){
                    showSpeedDialog();
                }else if ( position == 6 ){
                    showFrameRateDialog();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Unselected tabs are tinted back to the default blue, again only when they have
                // an icon.
                if( tab.getIcon() != null )
                    tab.getIcon().setColorFilter( ContextCompat.getColor(activity,R.color.wx_blue),PorterDuff.Mode.SRC_IN);

                tab.getPosition();
            }
        });
    }

    /**
     * Static nested class, so it holds no reference to this fragment. The picker calls it when the
     * user chooses to record, and it forwards the fragment and request code unchanged.
     */
    public static class RecordAudioListener implements OnRecordAudioInterceptListener{
        @Override
        public void onRecordAudio(Fragment fragment, int requestCode) {
            startRecordSound( fragment,requestCode );
        }
    }

    // 调用系统录音组件进行录音
    public static void startRecordSound(Fragment fragment, int requestCode) {
        // RECORD_SOUND_ACTION is the platform intent for a sound recorder. resolveActivity checks
        // that some app can handle it, because starting an intent that no app handles would throw
        // ActivityNotFoundException.
        Intent voice = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

        if (voice.resolveActivity( fragment.requireActivity().getPackageManager() ) != null){
            fragment.startActivityForResult( voice,requestCode );
        }else {
            ToastUtils.showShort("The system is missing a recording component");
        }
    }

    /**
     * Inner AsyncTask, so it reads the fragment's range bar and uri directly; the matching lint
     * warning is suppressed. Extraction and encoding happen in doInBackground, and onPostExecute
     * closes the progress UI and opens the preview.
     */
    @SuppressLint("StaticFieldLeak")
    public class GifFrameTask extends AsyncTask<Void, Void, Void> {

        /**
         * Output path written by doInBackground and read by onPostExecute. Because the name is
         * fixed, each run overwrites the previous GIF in the gif folder.
         */
        public String gifPath;
        /**
         * Frames per second handed to the extractor, taken from the frame-rate dialog.
         */
        public final int sampleRate;

        public GifFrameTask(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        @Override
        public Void doInBackground(Void... v) {
            // The progress dialog has to be built on the UI thread, so it is posted there, and
            // extraction below starts without waiting for it.
            activity.runOnUiThread(() -> showProgressDialog());
            GifFrameExtractor gifFrameExtractor = new GifFrameExtractor();
            gifFrameExtractor.setFrameRate(sampleRate);
            // Passes the thumb values truncated to int, without the ×1000 that the edit methods
            // apply.
            gifFrameExtractor.setTimeRange((int) rangeSeekBar.getLeftSeekBar().getProgress(),
                    (int) rangeSeekBar.getRightSeekBar().getProgress());
            // The extractor is given uri.getPath(), the path part of the current URI.
            List<Bitmap> bitmapList = gifFrameExtractor.extractFrames(uri.getPath());
            gifPath = getGifDirectory() + "swallow.gif";
            GifEncoder gifEncoder = new GifEncoder();
            // The first bitmap is set before start and the loop adds the rest from index 1, so
            // each frame is written once; the list needs at least one frame, since index 0 is read
            // unconditionally.
            gifEncoder.setFirstFrame(bitmapList.get(0));
            gifEncoder.start(gifPath);
            for (int i = 1; i < bitmapList.size(); i++) {
                gifEncoder.addFrame(bitmapList.get(i));
            }
            gifEncoder.finish();
            return null;
        }

        /**
         * Returns the app's external files dir plus /gif/; mkdirs creates the folder on first use
         * and does nothing when it already exists, and the trailing slash lets callers append a
         * file name directly.
         */
        public final String getGifDirectory() {
            String path = IxviriaVideoClip.getContext().getExternalFilesDir(null) + "/gif/";
            File file = new File(path);
            file.mkdirs();
            return path;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Runs on the UI thread after encoding finishes; the timer and the dialog are closed
            // before the preview opens.
            timer.cancel();
            progressDialogBuilder.dismiss();
            showGifDialog(gifPath);
        }
    }

    /**
     * Shows the finished GIF in a centered dialog with a save button and a cancel button. The side
     * margin is a twentieth of the screen width above 1400 px and a thirtieth otherwise, so 1440
     * gives 72 and 1080 gives 36.
     */
    public final void showGifDialog(String gifPath) {
        int margin = 1;
        if (ScreenUtils.getScreenWidth() > 1400) {
            margin = ScreenUtils.getScreenWidth() / 20;
        } else {
            margin = ScreenUtils.getScreenWidth() / 30;
        }
        NiceDialog.init().setLayoutId(R.layout.dialog_collect_nice).setTheme(R.style.mystyle).setConvertListener(new ViewConvertListener() {
            @Override
            public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                GifImageView gifImageView = holder.getView(R.id.blockView);
                TextView ensure = holder.getView(R.id.seek_ensure);
                TextView cancel = holder.getView(R.id.seek_cancel);
                RoundLinearLayout downloadGif = holder.getView(R.id.gif);
                RoundLinearLayout downloadVideo = holder.getView(R.id.download_video);

                // The GIF is loaded from its file, and its height is capped at three quarters of
                // the screen, so 2400 px gives at most 1800.
                File destSource = new File(gifPath);
                gifImageView.setImageURI(Uri.fromFile(destSource));
                gifImageView.setFreezesAnimation(true);
                gifImageView.setMaxHeight( (int) (ScreenUtils.getScreenHeight() * 0.75) );

                downloadGif.setAlpha(1f);
                downloadVideo.setAlpha(1f);
                ensure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The saved name is a generated id with dashes replaced by underscores
                        // plus a random number below 1000, so saving the same GIF repeatedly
                        // produces differently named copies.
                        String fileName = IdGenerator.generate().replaceAll("-", "_") + "_" + new Random().nextInt(1000);
                        String destinationPath = Environment.getExternalStorageDirectory() + "/Pictures/montage/gif/" + fileName + ".gif";
                        // Copies the GIF to Pictures/montage/gif under the external storage root,
                        // then broadcasts a media scan of the new file so gallery apps can list
                        // it.
                        FileUtils.copy(gifPath, destinationPath);
                        ToastUtils.showShort(activity.getResources().getString(R.string.save_gif_tip) + Environment.getExternalStorageDirectory() + "/Pictures/montage/gif/");
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destinationPath))));
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }).setDimAmount(0.3f).setGravity(Gravity.CENTER).setMargin( margin ).setOutCancel(true).show( activity.getSupportFragmentManager() );
    }

    /**
     * Each call replaces timer and progressDialogBuilder with new instances, and the edit that
     * called it later cancels and dismisses them through those fields. It shows a dialog, so it
     * must run on the UI thread.
     */
    public final void showProgressDialog() {
        timer = new Timer();
        progressDialogBuilder = new CircleDialog.Builder();
        progressDialogBuilder.setCanceledOnTouchOutside(false).setCancelable(false).configDialog( (DialogParams params) -> {
            // 设置宽高
            configProgressDialog( params );
        }).setTitle( activity.getString(R.string.VideoCompressing) )
                .configTitle( (final TitleParams titleParams) -> { // 标题
                    configProgressTitle(titleParams);
                }).setNegative(getString(R.string.cancel),
                // 取消打开的弹框
                (@NonNull View v) -> {
                    // Cancelling clears isEditing so a running edit thread skips the reload, stops
                    // the progress timer, and cancels the GIF task if one is stored.
                    isEditing = false;

                    timer.cancel();

                    // 取消当前的GIF操作任务
                    AsyncTask task = gifTask;
                    if ( task != null ){
                        // cancel(true) interrupts the worker thread, and AsyncTask then calls
                        // onCancelled instead of onPostExecute when doInBackground returns.
                        task.cancel(true);
                        gifTask = null;
                    }
                    return true;
                }).setProgressText("已完成%s").show( activity.getSupportFragmentManager() );

        // The count is purely time based: 200 ticks of 50 ms take about 10 s. At tick 200 the text
        // changes on the UI thread and the timer stops.
        TimerTask timerTask = new TimerTask() {
            private int count = 0;
            private final int maxCount = 200;

            @Override
            public void run() {
                count++;
                if (count >= maxCount) {
                    activity.runOnUiThread(() -> {
                        progressDialogBuilder.setProgressText("已完成").refresh();
                        timer.cancel();
                    });
                } else {
                    // 200 is the maximum, so a count of 100 shows the bar half full.
                    progressDialogBuilder.setProgress(200,count).refresh();
                }
            }
        };
        // Delay 0 makes the first tick fire at once, followed by one tick every 50 ms.
        timer.schedule(timerTask, 0, 50);
    }

    /**
     * Static; it uses only ScreenUtils and the params object it fills, so the lambda in
     * showProgressDialog can call it without fragment state.
     */
    public static void configProgressDialog( DialogParams params ) {
        params.backgroundColor = Color.WHITE;
        // Below 1200 the value is 80% of ScreenUtils.getScreenWidth(), e.g. 1000 gives 800. From 1200 up it is fixed at
        // 1100, so 1199 gives 959 and 1200 jumps to 1100.
        if (ScreenUtils.getScreenWidth() < 1200) {
            params.width = (float) (ScreenUtils.getScreenWidth() * 0.8);
        } else {
            params.width = 1100.0F;
        }
    }


    /**
     * Title style for the progress dialog: black text, centered, size 18, with the given padding.
     */
    public static void configProgressTitle( TitleParams titleParams ) {
        titleParams.textColor = Color.BLACK;
        titleParams.gravity = Gravity.CENTER;
        titleParams.textSize = 18;
        titleParams.padding = new int[]{10, 20, 10, 10};
    }

    /**
     * Title style for the volume dialog; height 50 fixes the height of its title bar.
     */
    public static void configVolumeTitle( TitleParams params ) {
        params.textSize = 18;
        params.gravity = Gravity.CENTER;
        params.height = 50;
    }

    /**
     * Uses the same blue that unselected tabs are tinted with as the volume dialog background.
     */
    private void configVolumeDialog( DialogParams params ) {
        params.backgroundColor = ContextCompat.getColor(activity, R.color.wx_blue);
    }

    // 裁剪选取的片段
    public final void onCutVideo(int startMs, int endMs) {
        // Shows a dialog, so it must run on the UI thread; every caller in this class calls it
        // from a click or tab handler.
        showProgressDialog();

        File videoDir = getVideoDir();
        File outputFile = new File(videoDir, "cut_video" + ".mp4");
        String filePath = Environment.getExternalStorageDirectory().toString() + File.separator;
        // The output name is a generated id with underscores and a random suffix, so each cut
        // writes a new file in the video folder.
        String fileName = IdGenerator.generate().replaceAll("-", "_") + "_" + new Random().nextInt(1000);

        // Set before the thread starts, so the reload inside the thread reads this same path.
        outFilePath = videoDir + File.separator + fileName + ".mp4";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set on the worker thread and checked after the processor call; a cancel that
                // lands in between clears it and suppresses the reload.
                isEditing = true;
                try {
                    // startMs and endMs come from whole-second thumb positions, so thumbs at 2 and
                    // 7 cut the span from 2000 to 7000 ms.
                    VideoProcessor.cutVideo(activity.getApplicationContext(),
                            uri,
                            outFilePath,
                            startMs,
                            endMs);
                } catch (Exception e) {
                    isEditing = false;
                    e.printStackTrace();
                    // The worker thread cannot show a toast itself, so onEditFailed posts it to
                    // the UI thread.
                    onEditFailed();
                }
                // Only an edit that did not fail and was not cancelled swaps the player to the new
                // file, which also makes that file the uri for the next edit.
                if (isEditing) {
                    playEditedVideo(VideoMontageFragment.this.outFilePath);
                }
                // Timer and dialog are closed on both paths, after success and after failure.
                timer.cancel();
                progressDialogBuilder.dismiss();
            }
        }).start();
    }

    // 倒放
    public final void reverseVideo(int startMs, int endMs, boolean reverse) {
        File videoDir = getVideoDir();

        showProgressDialog();

        File outputFile = new File(videoDir, "revert_video" + ".mp4");
        // Picks the first free name among revert_video.mp4, revert_video1.mp4, revert_video2.mp4
        // and so on, so earlier results are never overwritten.
        int i = 0;
        while (outputFile.exists()) {
            i++;
            outputFile = new File(videoDir, "revert_video" + i + ".mp4");
        }
        outFilePath = outputFile.getAbsolutePath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                isEditing = true;
                try {
                    // The whole current source is wrapped as a VideoSource; the reverse flag comes
                    // from the dialog and is true when its second row was chosen.
                    VideoProcessor.reverseVideo(activity.getApplicationContext(),
                            new VideoProcessor.VideoSource(activity,
                                    VideoMontageFragment.this.uri),
                            outFilePath,
                            reverse,
                            null);
                } catch (Exception e) {
                    isEditing = false;
                    e.printStackTrace();
                    onEditFailed();
                }
                if (isEditing) {
                    playEditedVideo(VideoMontageFragment.this.outFilePath);
                }
                timer.cancel();
                progressDialogBuilder.dismiss();
            }
        }).start();
    }

    // 加减速
    public final void changeVideoSpeed(int startMs, int endMs, float speed) {
        File videoDir = getVideoDir();

        showProgressDialog();

        File outputFile = new File(videoDir, "speed_video" + ".mp4");
        // Same naming scheme as for reversing: speed_video.mp4, then speed_video1.mp4, and so on.
        int i = 0;
        while (outputFile.exists()) {
            i++;
            outputFile = new File(videoDir, "speed_video" + i + ".mp4");
        }
        outFilePath = outputFile.getAbsolutePath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                isEditing = true;
                try {
                    long start = System.currentTimeMillis();
                    // The builder trims the input to startMs..endMs, applies the speed factor, and
                    // passes changeAudioSpeed(true) to the processor along with it.
                    VideoProcessor.processor(activity.getApplicationContext())
                            .input(uri)
                            .output(outFilePath)
                            .startTimeMs(startMs)
                            .endTimeMs(endMs)
                            .speed(speed)
                            .changeAudioSpeed(true)
                            .process();
                    long end = System.currentTimeMillis();
                    // Dividing by 1000f keeps the fraction, so a run of 4500 ms logs 4.5s.
                    GlobalConfig.log("减速已完成，耗时:" + (end - start) / 1000f + "s");

                } catch (Exception e) {
                    isEditing = false;
                    e.printStackTrace();
                    onEditFailed();
                }
                if (isEditing) {
                    playEditedVideo(VideoMontageFragment.this.outFilePath);
                }
                timer.cancel();
                progressDialogBuilder.dismiss();
            }
        }).start();
    }

    // 为选取片段叠加音频
    public final void addAudioTrack(int startMs, int endMs, String audioPath) {
        File videoDir = getVideoDir();

        showProgressDialog();

        // The video source is built on the calling thread before the worker starts, and the worker
        // uses that same object.
        VideoProcessor.VideoSource videoSource = new VideoProcessor.VideoSource(activity, uri);
        File outputFile = new File( videoDir, "scale_video" + ".mp4" );

        // Same naming scheme: scale_video.mp4, then scale_video1.mp4, and so on.
        int i = 0;
        while (outputFile.exists()) {
            i++;
            outputFile = new File(videoDir, "scale_video" + i + ".mp4");
        }
        outFilePath = outputFile.getAbsolutePath();

        new Thread(new Runnable() {
            @Override
            public void run() {
                isEditing = true;
                try {
                    // Merges the audio file over startMs..endMs, passing musicVolume from the
                    // volume dialog, then a fixed 100, then 1f twice.
                    VideoProcessor.mergeAudio(activity.getApplicationContext(),
                            videoSource,
                                new VideoProcessor.VideoSource(audioPath),
                                outFilePath,
                                startMs,
                                endMs,
                                musicVolume,
                                100,
                                1f,
                                1f);
                } catch (Exception e) {
                    isEditing = false;
                    e.printStackTrace();
                    onEditFailed();
                }
                if (isEditing) {
                    playEditedVideo(VideoMontageFragment.this.outFilePath);
                }
                timer.cancel();
                progressDialogBuilder.dismiss();
            }
        }).start();
    }

    public final File getVideoDir() { // .../files/video文件夹
        // mkdirs creates the folder on first use and does nothing when it already exists; every
        // edit builds its output file inside it.
        File videoDir = new File(IxviriaVideoClip.getContext().getExternalFilesDir(null), "video");
        videoDir.mkdirs();
        return videoDir;
    }

    /**
     * Can be called from a worker thread, because the toast is posted to the UI thread.
     */
    public final void onEditFailed() {
        activity.runOnUiThread(() -> showFailedToast());
    }

    private void showFailedToast() {
        Toast.makeText(activity.getApplicationContext(), getString(R.string.compresData), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called from edit worker threads; all player work is posted to the UI thread.
     */
    public final void playEditedVideo(final String outFilePath) {
        String fileName = new File(outFilePath).getName();
        int end = fileName.lastIndexOf('.');
        if (end > 0) {
            fileName = fileName.substring(0, end);
        }
        // 本地视频播放路径切换至剪切后路径
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // initVideoView also replaces uri, the preview frame and the range bar for the new
                // file.
                initVideoView(Uri.parse(outFilePath));

                // The icon is set right after the new source is assigned, before the 600 ms
                // delayed start in onPrepared.
                if ( videoView.isPlaying() )
                    mVideoPlay.setImageDrawable( ContextCompat.getDrawable( IxviriaVideoClip.getContext(),R.drawable.play_icon ) );
                else
                    mVideoPlay.setImageDrawable( ContextCompat.getDrawable( IxviriaVideoClip.getContext(),R.drawable.stop_icon ) );
                }
        });
    }

    /**
     * Loads a URI into the player: stores it as uri, grabs a still frame for the background, and
     * once the player is prepared sets up scaling, looping, the range bar and the loop check. It
     * runs at startup and after each successful edit.
     */
    public final void initVideoView(Uri uri) {
        this.uri = uri;
        // MediaMetadataRetriever是android中定义好的一个类，提供了统一的接口，
        // 用于从输入的媒体文件中取得帧和元数据；
        try {
            // getFrameAtTime(1, OPTION_CLOSEST_SYNC) asks for the sync frame nearest 1
            // microsecond, which is a frame at the start of the video; release in finally frees
            // the retriever even when setDataSource throws.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Bitmap bitmap;
            try {
                retriever.setDataSource( activity,uri);
                bitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } finally {
                retriever.release();
            }
            // A null frame, or any exception below, falls back to the frame drawable.
            previewGroundDrawable = bitmap != null ? new BitmapDrawable( getResources(),bitmap ) : ContextCompat.getDrawable(activity,R.drawable.frame);

        } catch (Exception e) {
            e.printStackTrace();
            previewGroundDrawable = ContextCompat.getDrawable(activity,R.drawable.frame);
        }

        // 给播放器设置视频背景
        videoView.setBackground( previewGroundDrawable );
        videoView.setVideoURI(uri);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {//prepare好后才会有duration
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) { //开始播放了才隐藏
                            videoView.setBackgroundColor( Color.TRANSPARENT );
                        }
                        return true;
                    }
                });
                // Scale-to-fit-with-cropping fills the surface while keeping the aspect ratio and
                // crops whatever overflows.
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                mp.setOnVideoSizeChangedListener((MediaPlayer mediaPlayer, int width, int height) -> {
                    int videoWidth = mediaPlayer.getVideoWidth();
                    int videoHeight = mediaPlayer.getVideoHeight();
                    //获取屏幕尺寸
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Landscape videos use the full screen width and any other shape, square
                    // included, 80% of it; the height follows the aspect ratio. On a 1080 px wide
                    // screen, 1920x1080 gives 1080x607 and 1080x1920 gives 864x1536.
                    if (videoHeight > 0 && videoWidth > 0) {
                        float ratio = (float) videoWidth / videoHeight;
                        int viewWidth;
                        if (videoHeight < videoWidth) {
                            viewWidth = metrics.widthPixels;
                        } else { /*视频是竖屏*/
                            viewWidth = (int) (metrics.widthPixels * 0.8);
                        }
                        int viewHeight = (int) (viewWidth / ratio);
                        // Sets both the surface holder size and the view's own measure, then asks
                        // for a layout pass to apply them.
                        videoView.getHolder().setFixedSize(viewWidth, viewHeight);
                        videoView.setMeasure(viewWidth, viewHeight);
                        videoView.requestLayout();
                    }
                });
                // Playback starts 600 ms after preparation, on a Handler created in this callback.
                new Handler().postDelayed(() -> {
                    // 默认视频播放
                    videoView.start();
                },600);
                // Integer division, so 65,400 ms gives 65 s for the bar, and the right label shows
                // the same value formatted.
                duration = mp.getDuration() / 1000;
                tvLeft.setText("00:00");
                tvRight.setText( TimeFormatter.formatSeconds( mp.getDuration() / 1000 ) );

                //设置循环播放
                mp.setLooping(true);

                // Range and both thumbs are reset to the full 0..duration span for every newly
                // loaded video, so a selection from the previous file never carries over to an
                // edit result.
                rangeSeekBar.setRange(0, duration);
                rangeSeekBar.setProgress(0, duration); // 每次上传新视频初始化范围Progress

                // 默认应该是disable状态，初始化进度条的定义设定范围情况下，准许其使用
                rangeSeekBar.setEnabled( true );
                rangeSeekBar.requestLayout();

                rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
                    @Override
                    public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                        // Moving either thumb seeks to the left thumb. min is cast before the
                        // multiply, so 2.9 s seeks to 2000 ms.
                        videoView.seekTo( (int) min*1000 );

                        // 更改左边视图文字
                        tvLeft.setText( TimeFormatter.formatSeconds( (int) view.getLeftSeekBar().getProgress() ) );
                        // 更改右边视图文字
                        tvRight.setText( TimeFormatter.formatSeconds( (int) view.getRightSeekBar().getProgress() ) );
                    }

                    @Override
                    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                    }

                    @Override
                    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                    }
                });

                // One loop runs at a time: the previous video's loop is removed before this one.
                handler.removeCallbacks(runnable);
                // Once a second, if playback has reached the right thumb (its seconds times 1000),
                // it jumps back to the left thumb, which keeps playback looping inside the
                // selection; the runnable then reposts itself.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // 播放超过右端点时回到左端点循环播放
                        if( videoView != null
                                && videoView.getCurrentPosition() >= rangeSeekBar.getRightSeekBar().getProgress() * 1000f ){
                            videoView.seekTo( (int) rangeSeekBar.getLeftSeekBar().getProgress() * 1000 );
                        }
                        handler.postDelayed(runnable, 1000);

                    }

                };
                // First check one second after preparation.
                handler.postDelayed(runnable, 1000);
            }
        });

    }

    /**
     * Required by ClipContainer.Callback; the range bar drives the selection here, so both
     * callbacks are empty.
     */
    @Override
    public void onSelectionChange(int playbackState, long eachTime, long onceTime, boolean seekComplete) {

    }

    @Override
    public void onPreviewChange(long eachTime, boolean seekComplete) {

    }

    /**
     * 音频叠加的回调处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data is read only for this request code with RESULT_OK, and the audio path comes from
        // its result_file_path extra.
        if (requestCode == RECORD_SOUND_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String audioPath = data.getStringExtra("result_file_path");

            // 对画面与声音进行合并操作
            addAudioTrack( (int) rangeSeekBar.getLeftSeekBar().getProgress() * 1000,
                    (int) rangeSeekBar.getRightSeekBar().getProgress() * 1000,
                    audioPath );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loop check so it no longer seeks the view after the fragment is destroyed.
        handler.removeCallbacks(runnable);
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onPause() {
        // Pausing here stops playback when the fragment leaves the foreground; nothing resumes it
        // when the fragment returns.
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     *  音频叠加处理
     */
    public final void pickAudio() {
        // Opens the picker limited to audio, one item, newest modified first, with a max file size
        // filter of 6000; record requests go through RecordAudioListener.
        PictureSelector
                .create( activity )
                .openGallery(SelectMimeType.ofAudio())
                .setImageEngine(ImageEngineFactory.create())
                .setRecordAudioInterceptListener( new RecordAudioListener() )
                .setLanguage( languageSelect )
                .setQuerySortOrder("date_modified DESC")
                .setFilterMaxFileSize(6000L)
                .setMinSelectNum(1)
                .setMaxSelectNum(1)
                .forResult( new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // 视频合成背景音乐
                        int startMs = (int) rangeSeekBar.getLeftSeekBar().getProgress() * 1000;
                        int endMs = (int) rangeSeekBar.getRightSeekBar().getProgress() * 1000;
                        // The picker allows exactly one item, so only index 0 is read.
                        String pickedPath = result.get(0).getPath();

                        // Turns the picked item's path into a file-system path for the merge.
                        String audioPath = PictureFileUtils.getPath( activity,Uri.parse(pickedPath) );

                        addAudioTrack( startMs,endMs,audioPath );
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    // 申请录音权限，通过后选择音频
    public final void requestRecordPermission() {
        // Only RECORD_AUDIO is requested: the picker opens when it is granted, and a recorderDeny
        // toast is shown when it is denied.
        PermissionRequester requester = PermissionRequester.with( activity );

        PermissionRequest.PermissionRequestBuilder permissionRequestBuilder = new PermissionRequest.
                PermissionRequestBuilder()
                .permissions( Manifest.permission.RECORD_AUDIO );

        requester.request(permissionRequestBuilder.build(), new PermissionCallback() {
            @Override
            public void onGranted() {
                pickAudio();
            }

            @Override
            public void onDenied(List<String> failedPermissions) {
                ToastHelper.show( activity.getApplicationContext(), getResources().getString(R.string.recorderDeny), 0, 3);
            }
        });
    }

    /**
     *  弹窗选择帧率并制作GIF
     */
    public final void showFrameRateDialog() {
        // Builds a custom dialog from seekbar_layout that has its own ensure and cancel views;
        // ensure passes the chosen rate to makeGif and closes the dialog.
        View rootView = LayoutInflater.from( activity ).inflate(R.layout.seekbar_layout,null);

        IndicatorSeekBar indicatorSeekBar = rootView.findViewById(R.id.indicatorSeekBar);

        TextView ensure = rootView.findViewById(R.id.seek_ensure);

        TextView cancel = rootView.findViewById(R.id.seek_cancel);

        // The bar starts at 10 and gifFrameRate is set to match. Each change on the bar updates gifFrameRate.
        indicatorSeekBar.setProgress( 10 );
        gifFrameRate = 10;

        // ${PROGRESS} is the IndicatorSeekBar placeholder for the current value, so the bubble
        // shows the plain number.
        indicatorSeekBar.setIndicatorTextFormat("${PROGRESS}");
        indicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                gifFrameRate = seekParams.progress;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder( activity );
        builder.setView( rootView );
        AlertDialog alertDialog = builder.create();

        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeGif( gifFrameRate );
                alertDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Custom title reading 帧率 (frame rate), in white size 20 text on the text_background
        // drawable.
        TextView title = new TextView( activity );
        title.setGravity( Gravity.CENTER );
        title.setBackgroundResource( R.drawable.text_background);
        title.setText("帧率");
        title.setPadding(10,40,10,40);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);

        alertDialog.setCustomTitle(title);   // 设置标题

        // show() has to come before the window changes and getButton calls below, because the
        // dialog's window and buttons are set up when it is first shown.
        alertDialog.show();

        // The window background is replaced after show with fragment_corner_bg_1.
        alertDialog.getWindow().setBackgroundDrawable( ContextCompat.getDrawable( activity,R.drawable.fragment_corner_bg_1 ) );
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();

        // This is 90% of ScreenUtils.getScreenWidth(), capped at 900: 1080 gives 972, so 900 is used, and 800 gives
        // 720.
        int dialogWidth = (int) (ScreenUtils.getScreenWidth() * 0.9);
        if ( dialogWidth > 900 ){
            layoutParams.width = 900;
        }else {
            layoutParams.width = ( (int) (ScreenUtils.getScreenWidth() * 0.9) );
        }

        alertDialog.getWindow().setAttributes(layoutParams);

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(17);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextSize(17);
    }

    // 显示更多菜单
    public final void showPowerMenu() {
        // Item order must match onMenuItemClickListener: share, volume, collect.
        powerMenu = new PowerMenu.Builder(activity)
                .addItem(new PowerMenuItem(getString(R.string.share_video), false))
                .addItem(new PowerMenuItem(getString(R.string.volume_music), false))
                .addItem(new PowerMenuItem(getString(R.string.add_to_collect), false))
                .setAnimation(MenuAnimation.FADE)
                .setMenuRadius(12.0F)
                .setMenuShadow(10.0F)
                .setTextSize(18)
                .setTextColor(ContextCompat.getColor(activity, R.color.montage_menu_text))
                .setTextGravity(Gravity.CENTER)
                .setTextTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                .setSelectedTextColor(Color.WHITE)
                .setMenuColor(Color.WHITE)
                .setDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.montage_menu_divider, null))
                .setSelectedMenuColor(ContextCompat.getColor(activity, R.color.montage_menu_selected))
                .setOnMenuItemClickListener(onMenuItemClickListener)
                .build();
        // Anchored below ivYes, shifted left by 10% of the app width and down by 3% of the app
        // height, so a 1080x2160 app area gives offsets of -108 and 64.
        powerMenu.showAsDropDown(ivYes, -(int) (ScreenUtils.getAppScreenWidth() * 0.1), (int) (ScreenUtils.getAppScreenHeight() * 0.03));
    }

    // 背景音乐音量弹窗
    public final void showVolumeDialog() {
        if (ScreenUtils.getScreenWidth() > 1400) {
            int margin = ScreenUtils.getScreenWidth() / 20;
        } else {
            int margin = ScreenUtils.getScreenWidth() / 50;
        }
        // Volume dialog with a seek bar as its body. The confirm button has no listener because
        // the bar writes musicVolume live as it moves.
        musicVolumeDialog = new CircleDialog.Builder()
                .setTitle( getString(R.string.app_background_music_Volume) )
                .configTitle( (final TitleParams params) -> {
                    configVolumeTitle( params );
                })
                .configDialog( (DialogParams params) -> {
                    configVolumeDialog( params );
                })
                .setBodyView(R.layout.circle_choose_item, (holder) -> {
                    initVolumeSeekBar(holder);
                })
                .setNegative(getString(R.string.confirm_x), null)
                .show( activity.getSupportFragmentManager() );
    }

    /**
     *  创建音量调节的SeekBar
     */
    private void initVolumeSeekBar(CircleViewHolder holder) {

        SeekBar seekBar = holder.findViewById( R.id.record_seekBar_progress );

        // Starts from the stored musicVolume, so reopening the dialog shows the last value; max
        // 100 matches the 0..100 volume range.
        seekBar.setProgress(musicVolume);
        seekBar.setMax(100);
        seekBar.setEnabled(true);
        Drawable thumbDrawable = ContextCompat.getDrawable( activity, R.drawable.seekbar_icon );
        // The thumb is tinted green with SRC_IN before it is set on the bar.
        thumbDrawable.setColorFilter( Color.GREEN, PorterDuff.Mode.SRC_IN );
        seekBar.setThumb(thumbDrawable);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updated on every change, whether it comes from touch or from code.
                musicVolume = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 视频加减速处理
     */
    public final void showSpeedDialog() {
        String[] choiceItems = new String[]{
                getString(R.string.slowlyVideo),
                getString(R.string.fastVideo),
                getString(R.string.fastVideoSpeed)
        };

        // Row clicks only store the choice in speedOption; nothing runs until the positive button
        // is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder( activity )
                .setSingleChoiceItems(choiceItems, speedOption, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        speedOption = which;
                    }
                });

        builder.setPositiveButton(R.string.cancel_authorization_yes_x, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if ( uri != null ) {
                    // speedOption holds the chosen row: 0 gives 0.5x, 1 gives 2x and any other index
                    // gives 3x. It starts at 1 and keeps the last choice, so the dialog reopens
                    // with that row checked.
                    if ( speedOption == 0 )
                        changeVideoSpeed( (int) rangeSeekBar.getLeftSeekBar().getProgress()*1000,
                                (int) rangeSeekBar.getRightSeekBar().getProgress()*1000,
                                0.5f );
                    else if( speedOption == 1 )
                        changeVideoSpeed( (int) rangeSeekBar.getLeftSeekBar().getProgress()*1000,
                                (int) rangeSeekBar.getRightSeekBar().getProgress()*1000,
                                2.0f );
                    else
                        changeVideoSpeed( (int) rangeSeekBar.getLeftSeekBar().getProgress()*1000,
                                (int) rangeSeekBar.getRightSeekBar().getProgress()*1000,
                                3.0f );
                }else {
                    Toast.makeText(activity.getApplicationContext(),"Please upload a video",Toast.LENGTH_SHORT).show();
                }
            }
        });
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        // 70% of screen width capped at 900: 1080 gives 756, while 1440 gives 1008, so 900 is
        // used.
        int dialogWidth = (int) (ScreenUtils.getScreenWidth() * 0.7);
        if ( dialogWidth > 900 ){
            layoutParams.width = 900;
        }else {
            layoutParams.width = ( (int) (ScreenUtils.getScreenWidth() * 0.7) );
        }
        alertDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * 视频收藏
     * 视频收藏到收藏夹/files/collect/收藏视频名称...
     */
    public final void onDownloadVideo() {
        // 最多收藏20个视频
        List<File> videoFiles = FileUtils.listFilesInDir(IxviriaVideoClip.getContext().getExternalFilesDir(null) + "/collect");
        // The collect folder holds at most 20 files; at 20 or more, only a toast is shown.
        if (!videoFiles.isEmpty() && videoFiles.size() >= 20) {
            // 收藏已达20个
            ToastUtils.showShort("最多支持收藏视频20个");
        } else {
            // Copies the latest edit output, or the current uri's path when nothing has been
            // edited yet.
            File videoFile = new File((outFilePath == null ? uri.getPath() : outFilePath));
            File collectDir = new File(IxviriaVideoClip.getContext().getExternalFilesDir(null), "/collect");
            String fileName =  IdGenerator.generate().replaceAll("-","_") + "_" + new Random().nextInt(1000);
            File collectFile = new File(collectDir, fileName + ".mp4");
            // A counter is appended only when the random name already exists: name1, then name2,
            // and so on.
            int i = 0;
            while (collectFile.exists()) {
                i++;
                collectFile = new File(collectDir, fileName + i + ".mp4");
            }
            try {
                FileCopier.copyFile(videoFile, collectFile);
                // After collecting, outFilePath points at the copy, so later share, save or
                // collect actions use it.
                outFilePath = collectFile.getAbsolutePath();
                ToastUtils.showShort("视频已收藏");
            } catch (IOException e) {
                // A failed copy keeps the previous path and shows the failure.
                e.printStackTrace();
                ToastUtils.showShort(getString(R.string.compresData));
            }
        }
    }

    // 保存视频到相册
    public final void saveVideo() {
        // Pauses the player before the file is written to the gallery.
        pauseVideo();

        // 每次的后期输出文件名称动态获取
        String fileName =  IdGenerator.generate().replaceAll("-","_") + "_" + new Random().nextInt(1000);

        // From API 30 (R) the video goes through MediaStore; older versions save it to the album
        // under the generated fileName.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            FileExtensionUtils.saveVideoToMediaStore( activity, outFilePath == null ? uri.getPath() : outFilePath );
        }else {
            FileExtensionUtils.saveVideoToAlbum( activity, new File((outFilePath == null ? uri.getPath() : outFilePath)), fileName );
        }
    }

    // 暂停播放
    public void pauseVideo() {
        if (videoView != null){
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    // 按选定帧率把选取片段制作成GIF
    public final void makeGif(int frameRate) {
        // Both thumbs are truncated to whole seconds and their gap must be under 20. For example,
        // 3.5 to 22.9 gives 22 - 3 = 19 and is accepted, while 0 to 20 is refused with a toast.
        if ((int) rangeSeekBar.getRightSeekBar().getProgress() - (int) rangeSeekBar.getLeftSeekBar().getProgress() < 20) {
            pauseVideo();
            // The new task is stored in gifTask so the progress dialog's cancel button can stop
            // it.
            gifTask = new GifFrameTask(frameRate);
            gifTask.execute();
        } else {
            ToastUtils.showLong("当前仅支持对20s以下的视频片段进行操作");
        }
    }

    /**
     *  弹窗选择逆序时是否保留音频
     */
    public final void showReverseDialog() {
        String[] choiceItems = new String[]{
                getString(R.string.reverseVolume),
                getString(R.string.unReverseVolume)
        };

        // Row clicks only store reverseOption. reverseVideo runs on the positive button, with true
        // for the second row and false for the first.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(choiceItems, reverseOption, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        reverseOption = which;
                    }
                });

        builder.setPositiveButton(R.string.cancel_authorization_yes_x, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ( uri != null ) {
                    reverseVideo( (int) rangeSeekBar.getLeftSeekBar().getProgress()*1000,
                            (int) rangeSeekBar.getRightSeekBar().getProgress()*1000,
                            reverseOption == 1 );
                }else {
                    Toast.makeText(activity.getApplicationContext(),"Please upload a video",Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        // 80% of screen width capped at 900: 1080 gives 864, while 1200 gives 960, so 900 is used.
        int dialogWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        if ( dialogWidth > 900 ){
            layoutParams.width = 900;
        }else {
            layoutParams.width = ( (int) (ScreenUtils.getScreenWidth() * 0.8) );
        }
        alertDialog.getWindow().setAttributes(layoutParams);
    }

}
