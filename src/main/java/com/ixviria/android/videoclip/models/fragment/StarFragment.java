/*
 * Drives a video editing screen: it reads the clip's duration in the background, builds a
 * scrollable thumbnail timeline with a range bar for choosing a cut, and previews the clip in
 * ExoPlayer, looping inside that cut. The range and scroll listeners write the shared window
 * fields cutStart, cutEnd and scrollPosition, which the playback loop, the cursor animation and
 * every export read. Tabs open a dubbing flow (permission, audio picker, waveform, value dialogs),
 * an audio-mode choice, a speed dialog and a GIF export. The export button runs an audio merge
 * when a picked audio file is being previewed, otherwise a trim using the current speed and track
 * flags. Exports run on their own threads or an AsyncTask behind a timed progress dialog, and open
 * MediaActivity on the result. onActivityCreated must run first, since it sets activity, which
 * onResume and every later step use.
 */
package com.ixviria.android.videoclip.models.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.tabs.TabLayout;
import com.kproduce.roundcorners.RoundLinearLayout;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnRecordAudioInterceptListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.params.DialogParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.shehuan.nicedialog.BaseNiceDialog;
import com.shehuan.nicedialog.NiceDialog;
import com.shehuan.nicedialog.ViewConvertListener;
import com.shehuan.nicedialog.ViewHolder;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.models.ui.MediaActivity;
import com.ixviria.android.videoclip.models.ui.WoodActivity;
import com.ixviria.android.videoclip.models.ui.IxviriaVideoClip;
import com.ixviria.android.videoclip.models.views.GrapeRangeSeekBar;

import common.IdGenerator;
import i9.StarFragmentBinding;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import k9.ThumbnailAdapter;
import m9.ProgressInfo;
import notice.PermissionNotice;
import permission.PermissionCallback;
import permission.PermissionRequest;
import permission.PermissionRequester;
import picker.ImageEngineFactory;
import s9.TimelineItemDecoration;
import toast.ToastHelper;
import u9.SourceInfo;
import u9.TempFiles;
import u9.WaveformLoader;
import utils.GifEncoder;
import utils.GifFrameExtractor;
import video.VideoProcessor;
import y2.SoundFile;
import y2.SoundPlayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

/**
 * 视频编辑页面，包含视频剪辑、配音、特效、滤镜及 GIF 导出等功能
 */
public class StarFragment extends androidx.fragment.app.Fragment
           {

    /**
     * View binding created in onCreateView; every view access goes through it, so methods here
     * need the view to exist.
     */
    public StarFragmentBinding binding;
    /**
     * Main-thread handler for progressRunnable; preparePlayer and togglePlayback start the chain,
     * and pausePlayback, onPause and onDestroy remove it.
     */
    public Handler tickHandler = new Handler();
    /**
     * Self-reposting tick: checks the loop boundary once a second, then schedules itself again, so
     * one post keeps it alive until its callbacks are removed.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            onProgressUpdate();
            tickHandler.postDelayed(progressRunnable, 1000);
        }
    };

    /**
     * Source used only to read the clip duration; released in both onPause and onDestroy.
     */
    public SourceInfo mediaSource;

    /**
     * Main cut selector. Its values are offsets inside the visible timeline window, not absolute
     * times, so scrollPosition is added to them.
     */
    public GrapeRangeSeekBar rangeBar;
    public final GrapeRangeSeekBar.RangeChangeListener rangeListener =
            new GrapeRangeSeekBar.RangeChangeListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onRangeSeekBarValuesChanged(GrapeRangeSeekBar bar,
                              long leftProgress,
                              long rightProgress,
                              int action,
                              boolean isFromUser,
                              GrapeRangeSeekBar.Thumb thumb) {
                    // Maps window-relative thumb values to absolute video times; for example a
                    // left value of 5000 with scrollPosition 12000 gives cutStart 17000.
                    cutStart = leftProgress + scrollPosition;
                    cutEnd = rightProgress + scrollPosition;

                    // Action 0 pauses the preview, 1 seeks to the new start, and 2 is treated as a
                    // drag in progress that previews whichever thumb moved.
                    switch (action) {
                        case 0:
                            dragging = false;
                            pausePlayback();

                            break;
                        case 1:
                            dragging = false;
                            player.seekTo((int) cutStart);
                            break;
                        case 2:
                            dragging = true;
                            //该变Thumb的时候实时刷新视频
                            player.seekTo(
                                    (int) (thumb == GrapeRangeSeekBar.Thumb.MIN ? cutStart : cutEnd));


                            // Whole minutes of the selection; for a 125000 ms span this is 2, and
                            // the seconds part (125 % 60) gives 5.
                            int cutMinutes = (int) ((cutEnd - cutStart) / 1000 / 60);

                            // Tenths of a second kept modulo 600 tenths, so under a minute the
                            // value is exact: a 45300 ms span gives 453 % 600 = 453, shown as
                            // 45.3.
                            float cutSeconds =
                                    (cutEnd - cutStart) / 100 % 600
                                            / 10f;

                            // A span of a minute or more shows minutes plus whole seconds; shorter
                            // spans show one-decimal seconds.
                            if (cutMinutes > 0){
                              binding.cutDurationText.setText(
                                        "已截取"
                                                + cutMinutes
                                                + "分"
                                                + (int) ((cutEnd - cutStart) / 1000) % 60
                                                + "秒");
                            }else {
                                binding.cutDurationText.setText(
                                        "已截取"
                                                + cutSeconds
                                                + "秒");
                            }

                            break;
                    }
                }
            };

    /**
     * Second range bar placed in shadowSeekBarLayout and hidden by initTimeline; its listener only
     * tracks dragging and pauses, never changing the cut.
     */
    public GrapeRangeSeekBar shadowRangeBar;
    public final GrapeRangeSeekBar.RangeChangeListener shadowRangeListener =
            new GrapeRangeSeekBar.RangeChangeListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onRangeSeekBarValuesChanged(GrapeRangeSeekBar bar,
                              long leftProgress,
                              long rightProgress,
                              int action,
                              boolean isFromUser,
                              GrapeRangeSeekBar.Thumb thumb) {
                    switch (action) {
                        case 0:
                            dragging = false;
                            pausePlayback();
                            break;
                        case 1:
                            dragging = false;
                            break;
                        case 2:
                            dragging = true;
                            break;
                    }
                }
            };
    /**
     * Receives thumbnail frames appended by frameHandler as WaveformLoader produces them; item
     * width is a tenth of the timeline.
     */
    public ThumbnailAdapter thumbnailAdapter;
    /**
     * Decoration built with the side margin and thumbnail count; initTimeline adds it once per
     * call.
     */
    public TimelineItemDecoration timelineDecoration;
    /**
     * Turns horizontal scrolling of the thumbnail strip into a new scrollPosition and a shifted
     * cut window.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any non-idle state counts as dragging, but playback is paused only once onScrolled
            // has seen a move past touchSlop.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                dragging = false;
            } else {
                dragging = true;
                if (scrolled) {
                    pausePlayback();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            dragging = false;
            // Current pixel offset of the strip from computeScrollOffset; movements smaller than
            // touchSlop from the last accepted offset are ignored.
            int offset = computeScrollOffset();
            if (Math.abs(scrollX - offset) < touchSlop) {
                scrolled = false;
            } else {
                scrolled = true;
                // An offset of exactly -margin is taken as the list's start, so the window resets
                // to begin at 0 ms.
                if (offset == -margin) {
                    scrollPosition = 0L;
                } else {
                    pausePlayback();
                    dragging = true;
                    // Converts pixels to milliseconds; for example offset 200, margin 40 and
                    // msPerPixel 100 give scrollPosition 24000, and the cut bounds are then
                    // rebuilt from the bar values plus that shift.
                    scrollPosition = (long) ((float) (offset + margin) * msPerPixel);
                    cutStart = rangeBar.getSelectedMinValue() + scrollPosition;
                    cutEnd = rangeBar.getSelectedMaxValue() + scrollPosition;
                    player.seekTo((int) cutStart);
                }

                // Updated only after a move larger than touchSlop, so small moves add up against
                // the last accepted offset until they cross the threshold.
                scrollX = offset;
            }
        }
    };

    /**
     * Last accepted strip offset in pixels, compared with the new offset in onScrolled.
     */
    public int scrollX;
    /**
     * True while a thumb or the strip is being moved; pausePlayback and idle scrolling reset it.
     */
    public boolean dragging;
    /**
     * Clip length in milliseconds, rounded to whole seconds in setupVideoSource before
     * initTimeline runs.
     */
    public long durationMs;
    /**
     * Screen width minus the margin on both sides; the range bar, waveform and ten thumbnails
     * share this width.
     */
    public int timelineWidth;
    /**
     * Milliseconds per pixel of the whole sampled strip, used to turn scroll offsets into time.
     */
    public float msPerPixel;
    /**
     * Start time in milliseconds of the visible window; 0 until the strip is scrolled.
     */
    public long scrollPosition = 0L;
    /**
     * Pixels per millisecond of the first cut window, used only to place and move the playback
     * cursor.
     */
    public float pixelsPerMs;


    /**
     * Latest value from the value dialog's seek bar, reset per dialog mode and read when the
     * dialog is confirmed.
     */
    public float dialogValue = 0;
    /**
     * Fade value passed to mergeAudio; 1.0 until the duration dialog is confirmed.
     */
    public float fadeInSeconds = 1.0f;
    /**
     * Whole-number value from the pitch dialog (0–100), passed to mergeAudio next to the fixed
     * 100.
     */
    public int videoVolume = 0;
    /**
     * Index chosen in the audio-mode dialog, also used to preselect that choice when the dialog
     * reopens.
     */
    public int audioMode = 0;
    /**
     * Resolved path of the picked audio file; together with previewing it routes the export to the
     * audio merge.
     */
    public String selectedPath;
    /**
     * Track flags passed to trimVideo, set together by onAudioModeSelected.
     */
    public boolean keepAudio = false;
    public boolean keepVideo = true;
    /**
     * Absolute cut bounds in milliseconds, shared by playback looping, the cursor and every
     * export.
     */
    public long cutStart;
    public long cutEnd;
    /**
     * Playback speed for trimVideo; stays -1 until the speed dialog is confirmed, then ranges 0.3
     * to 5.
     */
    public float speed = -1.0f;


    /**
     * File of the picked audio, decoded by workerThread into soundFile.
     */
    public File cachedFile;
    public SoundFile soundFile;
    public Thread workerThread;
    /**
     * Set just before workerThread starts; the thread posts the waveform update only while it is
     * true.
     */
    public boolean soundLoaded;
    /**
     * Plays the picked audio for the waveform preview; replaced on each new pick and released in
     * onDestroy.
     */
    public SoundPlayer soundPlayer;

    /**
     * Created in preparePlayer on every onResume and released and nulled in onPause, so code
     * touching it expects the fragment to be resumed.
     */
    public ExoPlayer player;


    /**
     * Waveform frame bounds read when audio playback starts; endFrame also stops the preview in
     * updatePlaybackUi.
     */
    public int startFrame, endFrame;

    /**
     * Progress dialog of the current export; each startProgressTimer call replaces it.
     */
    public CircleDialog.Builder progressBuilder;
    /**
     * True while an export thread runs; cleared on failure or by the dialog's cancel button, which
     * stops the result screen from opening.
     */
    public boolean exporting = false;
    /**
     * Scaled touch slop from ViewConfiguration; scroll moves below it do not change the window.
     */
    public int touchSlop;

    /**
     * Temporary folder for WaveformLoader output, deleted in onDestroy.
     */
    public String tempDir;


    /**
     * Side inset in pixels from the background_linear_view_height dimension, used for the
     * timeline, waveform and cursor.
     */
    public int margin;
    public boolean scrolled;


    /**
     * Sweeps the cursor across the cut; cancelled by pausePlayback, on loop restart and in
     * onDestroy.
     */
    public ValueAnimator cursorAnimator;
    /**
     * Message code that frameHandler handles as a decoded thumbnail.
     */
    private static final int MSG_DECODE_ITEM = 0;
    /**
     * Handed to WaveformLoader so decoded thumbnails arrive on the main thread.
     */
    public final FragmentHandler frameHandler = new FragmentHandler(this);


    /**
     * Drives the simulated progress dialog; recreated by each startProgressTimer call.
     */
    public Timer progressTimer;
    /**
     * GIF frame rate picked in the frame-rate dialog, reset to 10 each time it opens.
     */
    public int gifFrameRate = 10;
    /**
     * Running GIF export, kept so the progress dialog's cancel button can cancel it.
     */
    public GifExportTask gifTask;

    /**
     * Private preferences, used here only to remember that the record-audio permission was
     * granted.
     */
    public SharedPreferences preferences;
    /**
     * Host activity, set in onActivityCreated and used for paths, dialogs and threads.
     */
    public WoodActivity activity;
    /**
     * Current video, re-read from the activity in every onResume; a null value blocks dubbing,
     * audio mode and trimming.
     */
    public Uri videoUri;
    /**
     * Path the timeline is built from, taken from the activity's path or else its URI path.
     */
    public String initialPath;

    /**
     * Export target, set when an export starts; openResultFile prefers it over the activity's
     * path.
     */
    public String outputPath;

    /**
     * Produces thumbnails into tempDir and posts them through frameHandler; released in onDestroy.
     */
    public WaveformLoader waveformLoader;
  /**   播放器重复模式
   * ExoPlayer.REPEAT_MODE_OFF = 0 // 重复模式：无
   * ExoPlayer.REPEAT_MODE_ONE = 1 // 重复模式：重复一个项目
   * ExoPlayer.REPEAT_MODE_ALL = 2 // 重复模式：重复所有
   */
  public int repeatMode = ExoPlayer.REPEAT_MODE_ONE;
  /**
   * Language code passed to the audio picker.
   */
  public int language;

  /**
   * Public no-argument constructor, which the fragment framework needs to recreate the fragment.
   */
  public StarFragment() {
  }


  /**
   * Tab index field with a default of 1.
   */
  public int currentTab = 1;
  /**
   * Holds the duration subscription made in setupVideoSource.
   */
  public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * 使用系统自带的录音控件进行录音
     */
    public static void onRecordAudio(Fragment fragment, int requestCode) {
        // Starts the system sound recorder for a result with the given request code;
        // resolveActivity first checks that an app handles the action, otherwise a short toast is
        // shown.
        Intent recordAudioIntent = new Intent(
                MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        if (recordAudioIntent.resolveActivity(
                fragment.requireActivity().getPackageManager())
                != null) {
            fragment.startActivityForResult(recordAudioIntent, requestCode);
        } else {
            ToastUtils.showShort("The system is missing a recording component");
        }
    }

    /**
     * Builds the timeline. Clips up to 200 s fit ten thumbnails across the width; longer clips get
     * proportionally more thumbnails on a wider strip that scrolls, and the bars cover a 200 s
     * window. For 500 s, numThumbs is 25 and sampledWidth is 2.5 times the width, so with a 1000
     * px width msPerPixel is 500000 / 2500 = 200. The thumbW argument is used as the local side
     * margin.
     */
    public final void initTimeline(String path,int thumbW) {
        boolean longClip = false;
        int margin = thumbW;
        int numThumbs = 10;
        int sampledWidth;
        // 检查视频是否需要采样
        if (durationMs <= 200000L) { // 如果时长未大于200秒，则不采样
            sampledWidth = this.timelineWidth;
        } else { // 如果时长大于200秒，则采样
            longClip = true;
            // Truncated to int, so 250 s gives 12.5 and then 12 thumbnails.
            numThumbs = (int) ((durationMs / 200000.0f) * 10);
            sampledWidth = (timelineWidth / 10) * numThumbs;
        }
        // 创建视频帧影像
        timelineDecoration = new TimelineItemDecoration(margin, numThumbs);
        binding.thumbnailList.addItemDecoration(timelineDecoration);
        // 刻度条
        if (longClip) {
            // For long clips both bars span 0–200000 ms, because bar values are window-relative
            // and the strip scroll supplies the rest.
            rangeBar = new GrapeRangeSeekBar(activity, 0, 200000L);
            rangeBar.setSelectedMinValue(0);
            rangeBar.setSelectedMaxValue(200000L);
            shadowRangeBar = new GrapeRangeSeekBar(activity, 0, 200000L);
            shadowRangeBar.setSelectedMinValue(0);
            shadowRangeBar.setSelectedMaxValue(200000L);
        } else {
            rangeBar = new GrapeRangeSeekBar(activity, 0, durationMs);
            rangeBar.setSelectedMinValue(0);
            rangeBar.setSelectedMaxValue(durationMs);
            shadowRangeBar = new GrapeRangeSeekBar(activity, 0, durationMs);
            shadowRangeBar.setSelectedMinValue(0);
            shadowRangeBar.setSelectedMaxValue(durationMs);
        }
        // The two thumbs cannot get closer than 3000 ms.
        rangeBar.setMin_cut_time(3000);// 拖动的最小间隔
        rangeBar.setNotifyWhileDragging(true);
        rangeBar.setOnRangeSeekBarChangeListener(rangeListener);
        binding.seekBarLayout.addView(rangeBar);
        shadowRangeBar.setMin_cut_time(3000);
        shadowRangeBar.setNotifyWhileDragging(true);
        shadowRangeBar.setOnRangeSeekBarChangeListener(shadowRangeListener);
        binding.shadowSeekBarLayout.addView(shadowRangeBar);
        // The waveform view gets the timeline width and the same side margins, so its frames line
        // up with the range bar.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.waveformView.getLayoutParams();
        params.width = this.timelineWidth;
        params.height =
                getResources().getDimensionPixelSize(R.dimen.cut_layout_height);
        params.setMarginEnd(margin);
        params.setMarginStart(margin);
        binding.waveformView.setLayoutParams(params);
        shadowRangeBar.setVisibility(View.GONE);
        // Float division over the sampled width; for a 120 s clip on a 1000 px timeline this gives
        // 120 ms per pixel.
        msPerPixel = 1f * this.durationMs / sampledWidth;
        tempDir = TempFiles.getTempDir(activity);

        // Thumbnails are a tenth of the timeline wide and as tall as the cut layout, covering the
        // whole clip in numThumbs pieces; start() begins posting them to frameHandler.
        waveformLoader = new WaveformLoader(timelineWidth / 10,
                getResources().getDimensionPixelSize(R.dimen.cut_layout_height),
                frameHandler, path, tempDir, 0L, durationMs, numThumbs);
        waveformLoader.start();
        cutStart = 0;
        // Initial cut is the whole clip, or the first 200 s for long clips.
        cutEnd = longClip ? 200000L : durationMs;
       // Same minute/second text rule as the range listener, here applied to the initial cut
       // length.
       int cutMinutes = (int) (cutEnd / 1000 / 60);
         float cutSeconds = cutEnd/100 % 600 / 10.0f;
        if (cutMinutes > 0){
         binding.cutDurationText.setText(
                "已截取"
                        + cutMinutes
                        + "分"
                        + (int) (cutEnd / 1000) % 60
                        + "秒");
      }else {
        binding.cutDurationText.setText(
                "已截取"
                        + cutSeconds
                        + "秒");
      }
        // Float arithmetic on the initial window; a 1000 px width over 200000 ms gives 0.005 px
        // per ms, and a zero-length clip gives Infinity instead of throwing.
        pixelsPerMs = 1f * timelineWidth / (cutEnd - cutStart);
    }

    /**
     * Shows the GIF frame-rate picker. The slider starts at 10 and writes gifFrameRate as it
     * moves; confirming starts the export with that rate and closes the dialog, and cancelling
     * just closes it. The window is styled and sized only after show(), once it exists.
     */
    public final void showFrameRateDialog() {
      //获取自定义布局的视图
      View view = LayoutInflater.from(activity).inflate(R.layout.vi_dialog_layout,null);

      IndicatorSeekBar gifIndicatorSb = view.findViewById(R.id.gif_frame_rate_sb);
      TextView positiveBtn = view.findViewById(R.id.positiveText);//确定按钮
      TextView negativeBtn = view.findViewById(R.id.negativeText);//取消按钮
      //设置弹窗中进度条的值
      gifIndicatorSb.setProgress(10);
      gifFrameRate = 10;
      //设置滑动条显示的值/如果不设置则不显示值
      gifIndicatorSb.setIndicatorTextFormat("${PROGRESS}");
      //滑动SeekBar监听器
      gifIndicatorSb.setOnSeekChangeListener(new OnSeekChangeListener() {
        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

        }

        @Override
        public void onSeeking(SeekParams seekParams) {
          //实时更新gif帧率值
          gifFrameRate =  seekParams.progress;
        }
      });

      //取消确定按钮跟内容视图
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setView(view);

      // The dialog object is created before the button listeners so they can dismiss it.
      final AlertDialog dialog = builder.create();
      //确定设置监听
      positiveBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          //执行gif导出任务
          startGifTask(gifFrameRate);
          dialog .dismiss();
        }
      });
      //取消设置监听
      negativeBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });

      //自定义标题
      TextView customTitle = new TextView(activity);
      customTitle.setGravity(Gravity.CENTER);//设置居中
      customTitle.setBackgroundResource(R.drawable.basic_button_shape);
      customTitle.setText("帧率");
      customTitle.setPadding(10, 40, 10, 40);
      customTitle.setTextColor(Color.WHITE);//设置字体颜色
      customTitle.setTextSize(20);
      dialog.setCustomTitle(customTitle);//加入自定义标题,注意：一定要在dialog.show之前设置
      dialog.show();
      //设置弹窗背景
      dialog.getWindow().setBackgroundDrawable( ContextCompat.getDrawable(activity , R.drawable.dialog_radius_background));
      //解决弹窗不能占满屏幕适配
      WindowManager.LayoutParams paramsGif = dialog.getWindow().getAttributes();
      // Width is 90% of ScreenUtils.getScreenWidth(), capped at 900 px. For example 1080 gives 972, capped to 900,
      // while 720 gives 648.
      if ((int) (ScreenUtils.getScreenWidth() * 0.9) > 900) {
        paramsGif.width = 900;
      } else {
        //根据手机宽度适配
        paramsGif.width = (int) (ScreenUtils.getScreenWidth() * 0.9);
      }
      dialog.getWindow().setAttributes(paramsGif);


      //设置按钮字体显示大小跟属性
      Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
      positiveButton.setTextSize(17);
      Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
      neutralButton.setTextSize(17);

    }

    /**
     * Checks the cut length in whole seconds, with each bound truncated on its own: 1500–21400 ms
     * gives 21 − 1 = 20 and is refused, while 1000–20999 ms gives 19 and starts the task after
     * pausing the player.
     */
    public final void startGifTask(int frameRate) {
    // 片段时长（秒）
    int duration = (int) (cutEnd/1000) - (int) (cutStart/1000);
    if (duration < 20) {
      pausePlayer();
      gifTask = new GifExportTask(frameRate);
      gifTask.execute(new Void[0]);
    } else {
      ToastUtils.showLong("当前仅支持对20s以下的视频片段进行操作");
    }
  }

    /**
     * Builds a GIF from the cut range in the background, then shows it for saving. The progress
     * dialog is opened from doInBackground through runOnUiThread and closed in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public class GifExportTask extends AsyncTask<Void, Void, Void> {
        public String gifPath;

        public final int frameRate;
        public GifExportTask(int frameRate) {
            this.frameRate = frameRate;
        }

        /**
         * Frames are taken between whole-second bounds of the cut at the chosen rate; the first
         * bitmap is set as the first frame before start(), the rest are added in order, and
         * finish() closes the file. At least one frame is expected, since get(0) is read directly.
         */
        @Override
        public Void doInBackground(Void... params) {
            activity.runOnUiThread(StarFragment.this::startProgressTimer);
            GifFrameExtractor extractor = new GifFrameExtractor();
            extractor.setFrameRate(frameRate);
            extractor.setTimeRange((int)(cutStart/1000), (int)(cutEnd/1000));
            List<Bitmap> bitmaps = extractor.extractFrames(videoUri.getPath());
            // Fixed file name in the gif cache folder, so each export replaces the previous one.
            gifPath = getGifCacheDir() + "swallow.gif";
            GifEncoder encoder = new GifEncoder();
            encoder.setFirstFrame(bitmaps.get(0));
            encoder.start(gifPath);
            for (int i = 1; i < bitmaps.size(); i++) {
                encoder.addFrame(bitmaps.get(i));
            }
            encoder.finish();

            return null;
        }

        /**
         * Folder "gif" under the application's external files directory; mkdirs is called on every
         * use so the folder exists before writing.
         */
        public final String getGifCacheDir() {
            String filePath = IxviriaVideoClip.getInstance()
                    .getExternalFilesDir(null) + "/gif/";
            new File(filePath).mkdirs();
            return filePath;
        }

        /**
         * Runs on the main thread after a normal finish; a task cancelled by onCancelProgress goes
         * to onCancelled instead, so no preview appears.
         */
        @Override
        public void onPostExecute(Void result) {

           progressTimer.cancel();
           progressBuilder.dismiss();
           showGifPreviewDialog(gifPath);

        }
    }


    /**
     * Shows the finished GIF with save and cancel actions. Side margin is a twentieth of the
     * screen width above 1400 px, otherwise a thirtieth: 1440 gives 72, 1080 gives 36.
     */
    public final void showGifPreviewDialog(String path) {
        int margin;
        if (ScreenUtils.getScreenWidth() > 1400) {
            margin = ScreenUtils.getScreenWidth() / 20;
        } else {
            margin = ScreenUtils.getScreenWidth() / 30;
        }
        NiceDialog.init()
                .setLayoutId(R.layout.version_update_dialog_layout)
                .setTheme(R.style.ShareDialogStyle)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        GifImageView previewGiv = holder.getView(R.id.gif_giv);
                        TextView saveTv = holder.getView(R.id.positiveText);
                        TextView cancelTv = holder.getView(R.id.negativeText);
                        RoundLinearLayout layoutOk = holder.getView(R.id.ok);
                        RoundLinearLayout layoutCancel = holder.getView(R.id.cancel);
                        previewGiv.setImageURI(Uri.fromFile(new File(path)));
                        previewGiv.setFreezesAnimation(true);
                        previewGiv.setMaxHeight((int) (ScreenUtils.getScreenHeight() * 0.75));
                        layoutOk.setAlpha(1f);
                        layoutCancel.setAlpha(1f);
                        saveTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Saving copies the cached GIF under a generated name with a
                                // random 0–999 suffix into the public pictures folder, then
                                // broadcasts a media-scan request so galleries see the new file.
                                String suffixName = IdGenerator.generate().replaceAll("-", "_");
                                suffixName = suffixName + "_" + new Random().nextInt(1000);
                                String gifDir = Environment.getExternalStorageDirectory() + "/Pictures/clipstudio/gif/";
                                String shareGifCache = gifDir + suffixName + ".gif";
                                FileUtils.copy(path, shareGifCache);
                                ToastUtils.showShort(activity.getResources().getString(R.string.s_community_save_gif)
                                        + gifDir);
                                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(shareGifCache))));
                                dialog.dismiss();
                            }
                        });
                        cancelTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                    }
                }).setDimAmount(0.3f)
                .setGravity(Gravity.CENTER)
                .setMargin(margin)
                .setOutCancel(true)
                .show(activity.getSupportFragmentManager());
    }

    /**
     * 释放播放器
     */
    public void releasePlayer() {
        // Pauses the player view first, then stops and releases the player and clears the field so
        // the next onResume builds a new one.
        binding.playerView.onPause();
        if(null != player) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Set when a speed value is confirmed in the value dialog.
     */
    public boolean effectApplied = false;

    /**
     * Explains and requests the record-audio permission. The explanation notice appears until one
     * grant has been stored in preferences; a grant is stored and opens the audio picker, and a
     * denial shows a failure toast.
     */
    public final void requestAudioPermission() {

        if (!preferences.getBoolean(
                "allow_audio_permission",
                false)) {
            PermissionNotice.show("录音权限说明：用于通过录音方式获取音频以作为视频配音", binding.mainTabLayout);
        }
        PermissionRequester.with(activity)
                .request(new PermissionRequest.PermissionRequestBuilder()
                                .permissions(Manifest.permission.RECORD_AUDIO)
                                .build(),
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                preferences.edit()
                                        .putBoolean(
                                                "allow_audio_permission",
                                                true)
                                        .apply();

                                openGalleryPicker();
                            }
                            @Override
                            public void onDenied(
                                    List<String> deniedPermissions) {
                                ToastHelper.show(
                                        activity.getApplicationContext(),
                                        getResources().getString(
                                                R.string.s_permission_fail),
                                        Toast.LENGTH_SHORT,
                                        3);
                            }
                        });
    }

    /**
     * 打开本地音频并加载转化音频
     */
    public final void openGalleryPicker() {

        // Opens the picker for exactly one audio file, newest first, with size filters, routing
        // its record action to the system recorder. A result switches the screen to the audio
        // panel and secondary tabs, resolves the file path, decodes it on a worker thread, and
        // posts the waveform to the main thread.
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofAudio())
                .setImageEngine(ImageEngineFactory.create())
                .setRecordAudioInterceptListener(new RecordAudioInterceptor())
                .setLanguage(language)
                .setQuerySortOrder("date_modified DESC")
                .setFilterMaxFileSize(6000)
                .setFilterMinFileSize(100)
                .setMinSelectNum(1)
                .setMaxSelectNum(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {

                        binding.cutPanel.setVisibility(View.GONE);
                        binding.cutDurationText.setVisibility(View.INVISIBLE);
                        binding.audioPanel.setVisibility(View.VISIBLE);
                        binding.mainTabLayout.setVisibility(View.GONE);
                        binding.secondaryTabLayout.setVisibility(View.VISIBLE);
                        LocalMedia media = result.get(0);
                        String path = media.getPath();
                        Uri uri = Uri.parse(path);
                        selectedPath = PictureFileUtils.getPath(activity, uri);
                        try {
                            // Waits 300 ms on the calling thread before the file is opened.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        cachedFile = new File(selectedPath);
                        soundLoaded = true;
                        workerThread = new Thread() {
                            public void run() {
                                try {
                                    // SoundFile.create decodes the whole file on this worker
                                    // thread; a null result or an exception ends the thread
                                    // without touching the UI.
                                    soundFile = SoundFile.create(
                                            cachedFile.getAbsolutePath(),
                                            null);
                                    if (soundFile == null) {
                                        return;
                                    }
                                    // Any previous player is released before the new file's player
                                    // replaces it.
                                    if (soundPlayer != null) {
                                        soundPlayer.release();
                                    }
                                    soundPlayer = new SoundPlayer(soundFile);
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                if (soundLoaded) {
                                    // UI work posted back to the main thread: pauses the video and
                                    // sets previewing, which makes the export button merge this
                                    // audio, then shows the waveform.
                                    Runnable runnable = new Runnable() {
                                        public void run() {
                                            pausePlayback();
                                            previewing = true;
                                            binding.waveformView.setSoundFile(
                                                    soundFile);
                                            binding.waveformView.setVisibility(View.VISIBLE);
                                            binding.waveformView.invalidate();
                                        }
                                    };
                                    activity.runOnUiThread(runnable);
                                }
                            }
                        };
                        workerThread.start();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
    /**
     * True while a picked audio file is being previewed; the speed and audio-mode confirmations
     * clear it so exports fall back to trimming.
     */
    public boolean previewing = false;
    /**
     * Attaches the player to the view at once but shows and resumes the view 400 ms later, then
     * makes taps toggle playback.
     */
    public final void  startPreview() {

        binding.playerView.setPlayer(player);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.playerView.setVisibility(View.VISIBLE);
                binding.playerView.onResume();
            }
        }, 400);
        setupPreviewClick();
    }
    /**
     * Builds a player on the current or main looper with one media item, the repeat mode, and
     * autoplay. Two loops start as well: playbackTicker checks the cut end every MS_LOOP ms and
     * progressRunnable every second, both seeking back to cutStart past cutEnd.
     */
    public final void preparePlayer(String path) {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(activity);
        player = new ExoPlayer.Builder(activity, new DefaultRenderersFactory(activity))
                .setTrackSelector(trackSelector)
                .setLoadControl(new DefaultLoadControl())
                .setBandwidthMeter(DefaultBandwidthMeter.getSingletonInstance(activity))
                .setLooper(Util.getCurrentOrMainLooper())
                .build();
        player.addMediaItem(MediaItem.fromUri(Uri.parse(path)));
        player.setRepeatMode(repeatMode);
        player.prepare();
        player.setPlayWhenReady(true);

        // A new handler per call; onPause clears its callbacks so the loop from the released
        // player stops.
        playbackHandler = new Handler();
        playbackTicker = () ->
                loopPlayback();
        playbackHandler.postDelayed(playbackTicker, MS_LOOP);
        tickHandler.post(progressRunnable);
    }

    public Handler playbackHandler;
    public Runnable playbackTicker;
    /**
     * 切换视频播放状态
     */
    private  void togglePlayback(View view) {
        // Playing pauses. Resuming restarts the tick chain (removed first so only one chain runs)
        // and pauses the picked audio so it does not play along with the video.
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.play();
            tickHandler.removeCallbacks(progressRunnable);
            tickHandler.post(progressRunnable);
            if (null != soundPlayer && soundPlayer.isPlaying()) {
                soundPlayer.pause();
                progressHandler.removeMessages(MSG_PROGRESS);
            }
        }
    }
    /**
     * Interval of the playback loop in milliseconds.
     */
    private static final long MS_LOOP = 1000;
    /**
     * Seeks back to cutStart once playback has passed cutEnd; with a one-second interval, playback
     * can run up to about a second past the end before wrapping.
     */
    private void loopPlayback() {

        if(player.getCurrentPosition() >= cutEnd) {
            player.seekTo((int) cutStart);
        }
        playbackHandler.postDelayed(playbackTicker, MS_LOOP);
    }

    /**
     * 数值弹窗滑动条监听
     */
    public final class SeekBarListener implements OnSeekChangeListener {


        /**
         * Stores the float progress so the confirm handler can read it; the bar's decimal scale
         * decides its precision.
         */
        @Override
        public void onSeeking(SeekParams seekParams) {

            dialogValue = seekParams.progressFloat;
        }


        @Override
        public void onStartTrackingTouch(com.warkiz.widget.IndicatorSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(com.warkiz.widget.IndicatorSeekBar seekBar) {

        }
    }

    /**
     * Static, so the picker holds no fragment reference; it sends the record request to
     * onRecordAudio.
     */
    public static class RecordAudioInterceptor implements OnRecordAudioInterceptListener {

        @Override
        public void onRecordAudio(Fragment fragment, int requestCode) {
            StarFragment.onRecordAudio(fragment, requestCode);
        }
    }

    /**
     * One dialog for three values chosen by title. The pitch title gives 0–100 whole numbers
     * (default 0) into videoVolume; the duration title gives 0–10 with one decimal (default 3)
     * into fadeInSeconds; any other title, including sound_value from the main tab, is speed 0.3–5
     * (default 1). Titles are compared with resource strings, so callers must pass exactly those
     * strings.
     */
    public final void showValueInputDialog(String title) {
        NiceDialog.init()
                .setLayoutId(R.layout.vi_value_layout)
                .setTheme(R.style.ShareDialogStyle)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder viewHolder, final BaseNiceDialog dialog) {

                        dialog.setGravity(Gravity.BOTTOM);

                        IndicatorSeekBar seekbar =
                                viewHolder.getView(R.id.isb_value_seek);
                        TextView valueTitle =
                                viewHolder.getView(R.id.title_vi_tv);
                        valueTitle.setText(title);
                        TextView sureTv =
                                viewHolder.getView(R.id.positiveText);
                        TextView cancelTv =
                                viewHolder.getView(R.id.negativeText);
                        //设置监听
                        seekbar.setOnSeekChangeListener(new SeekBarListener());

                        if (title.equals(getString(R.string.sound_pitch))) {
                            seekbar.setMax(100);
                            seekbar.setDecimalScale(0);
                            // dialogValue is reset before the bar is shown, so a value left by an
                            // earlier, cancelled dialog does not carry over.
                            dialogValue = 0;
                        } else if (title.equals(getString(R.string.sound_duration))) {
                            seekbar.setMax(10);
                            seekbar.setDecimalScale(1);
                            seekbar.setIndicatorTextFormat("${PROGRESS} s");
                            dialogValue = 3;
                        } else {
                            seekbar.setMax(5);
                            seekbar.setMin(0.3f);
                            seekbar.setDecimalScale(1);
                            dialogValue = 1;
                        }
                        seekbar.setProgress(dialogValue);

                        //确定事件
                        sureTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cut length in seconds truncated to tenths: 8450 ms gives 84
                                // tenths, so 8.4.
                                float cutSeconds =
                                        (cutEnd - cutStart) / 100
                                                / 10f;

                                if (title.equals(getString(R.string.sound_pitch))) {
                                    videoVolume = (int) dialogValue;
                                } else if (title.equals(getString(R.string.sound_duration))) {
                                    // Selections longer than 10 s set the value to 10 whatever the
                                    // slider shows; shorter ones scale it by the selection length.
                                    if(cutSeconds >10){
                                        fadeInSeconds = 10;
                                    }else {
                                        // Example: an 8.0 s selection with a dialog value of 3
                                        // gives 0.8 × 3 = 2.4.
                                        fadeInSeconds = cutSeconds / 10 * dialogValue;
                                    }
                                } else {
                                    speed = dialogValue;
                                    effectApplied = true;
                                    // Clearing previewing means the next export takes the trim
                                    // path with this speed.
                                    previewing = false;

                                }
                                dialog.dismiss();
                            }
                        });
                        //取消事件
                        cancelTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                    }
                })
                .setDimAmount(0.0f)
                .setGravity(Gravity.CENTER)
                .setMargin(0)
                .setOutCancel(true)
                .show(activity.getSupportFragmentManager());
    }

    /**
     * 导出配音视频
     */
    public final void exportScaledVideo(int leftProgress,
                                   int rightProgress,
                                   final String audioPath) {
        // Merges the picked audio into the cut on a new thread. The video source, the audio path,
        // bounds in ms, videoVolume, the fixed 100, fadeInSeconds and a 1.0 factor go to
        // mergeAudio. On success MediaActivity opens with the result under "ginger_path"; either
        // way the progress timer and dialog are closed when the thread ends.
        File appDir = getExportDirectory();
        startProgressTimer();

        final VideoProcessor.VideoSource source =
                new VideoProcessor.VideoSource(activity, videoUri);

        //找到未被占用的文件名
        File tempFile = new File(appDir, "scale_video" + ".mp4");

        // Probes scale_video.mp4, scale_video1.mp4 and so on until a name does not exist.
        int index = 0;
        while (tempFile.exists()) {
            index++;
            tempFile = new File(appDir, "scale_video" + index + ".mp4");
        }
        String suffixName =  IdGenerator.generate()
                .replaceAll("-", "_");
        suffixName = suffixName + "_" + new Random().nextInt(1000);
         // The output path is fixed, so each export overwrites the previous hourglass.mp4.
         outputPath = appDir + File.separator + "hourglass" + ".mp4";
        Thread exportThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Set on the worker thread; an exception or the dialog's cancel clears it, and the
                // result screen then does not open, even though the merge itself has run.
                exporting = true;
                try {
                    VideoProcessor.mergeAudio(activity.getApplicationContext(),
                            source, new VideoProcessor.VideoSource(audioPath),
                            outputPath,
                            leftProgress,
                            rightProgress,
                            videoVolume,
                            100,
                            fadeInSeconds,
                            1.0F);

                } catch (Exception e) {
                    exporting = false;
                    e.printStackTrace();
                    showToastOnUiThread();

                }
                if (exporting) {
                    Intent intent = new Intent(activity, MediaActivity.class);
                    intent.putExtra("ginger_path", outputPath);
                    startActivity(intent);
                }

                progressTimer.cancel();
                progressBuilder.dismiss();
            }
        });

        exportThread.start();
    }

    /**
     * Trims the cut on a new thread using keepAudio, keepVideo, the int-cast bounds and speed (-1
     * unless set), with the same result, failure and cleanup handling as the merge. Without a
     * video only a toast is shown.
     */
    public final void cutAndExportVideo() {
        if (videoUri != null) {
            startProgressTimer();
            File appDir = getExportDirectory();
            File tempFile = new File(appDir, "cut_video" + ".mp4");
            String internalPath =
                    Environment.getExternalStorageDirectory().toString();
            String suffixName =  IdGenerator.generate()
                    .replaceAll("-", "_");
            suffixName = suffixName + "_" + new Random().nextInt(1000);
            outputPath = appDir + File.separator + "hourglass" + ".mp4";
            Thread exportThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    exporting = true;
                    try {
                        VideoProcessor.trimVideo(activity,
                                videoUri,
                                new VideoProcessor.VideoSource(activity, videoUri),
                                outputPath,
                                keepAudio,
                                keepVideo,
                                (int) cutStart,
                                (int) cutEnd,
                                speed,
                                null);
                    } catch (Exception e) {
                        exporting = false;
                        e.printStackTrace();
                        showToastOnUiThread();
                    }
                    if (exporting) {
                        Intent intent = new Intent(activity, MediaActivity.class);
                        intent.putExtra("ginger_path", outputPath);
                        startActivity(intent);
                    }

                    progressTimer.cancel();
                    progressBuilder.dismiss();
                }
            });

            exportThread.start();
        } else {
            Toast.makeText(activity.getApplicationContext(),
                    "Please upload a video",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Opens a fixed-width progress dialog and a timer whose progress is timed, not measured: 200
     * ticks at 50 ms fill the bar in about 10 s, for example showing 100 of 200 at 5 s. At the
     * last tick the text changes to done on the main thread and the timer stops. The dialog's
     * cancel button calls onCancelProgress.
     */
    public final void startProgressTimer() {
        progressTimer = new Timer();
        progressBuilder = new CircleDialog.Builder();
        progressBuilder.setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .configDialog((DialogParams dialogParams) -> {
                    dialogParams.backgroundColor = Color.WHITE;
                    // Below 1200 the dialog takes 80% of ScreenUtils.getScreenWidth(), so 1080 gives 864. Otherwise it
                    // is fixed at 1100.
                    if(ScreenUtils.getScreenWidth()<1200){
                        dialogParams.width = (float) (ScreenUtils.getScreenWidth()*0.8);
                    }else{
                        dialogParams.width = 1100;
                    }

                })
                .setText(activity.getString(R.string.yue_export))
                .configTitle((TitleParams titleParams) -> {
                    titleParams.textColor = Color.BLACK;
                    titleParams.gravity = Gravity.CENTER;
                    titleParams.textSize = 18;
                    titleParams.padding = new int[]{10, 20, 10, 10};
                })
                //cancel 参数2 为按钮的点击，可以回调会来处理其他事
                .setNegative(getString(R.string.yue_export_Cancel), view -> onCancelProgress(view))
                .setProgressText("已完成%s")
                .show(activity.getSupportFragmentManager());
        TimerTask task = new TimerTask() {
            // Tick count of the simulated progress: 200 × 50 ms is 10 seconds.
            public final int total = 200;
            public int progress = 0;

            @Override
            public void run() {
                progress++;
                if (progress >= total) {
                    activity.runOnUiThread(this::finish);
                } else {
                    progressBuilder.setProgress(total, progress)
                            .refresh();
                }
            }

            void finish() {
                progressBuilder.setProgressText("已完成")
                        .refresh();
                progressTimer.cancel();
            }
        };
        progressTimer.schedule(task, 0, 50);
    }

    /**
     * Clears exporting so a running export does not open its result, stops the timer, and cancels
     * the GIF task with interruption before dropping the reference.
     */
    private boolean onCancelProgress(View view) {
        exporting = false;
        progressTimer.cancel();
        if (gifTask != null) {
            gifTask.cancel(true);
            gifTask = null;
        }
        return true;
    }

    /**
     * Export threads call this so the failure toast is shown from the main thread.
     */
    public final void showToastOnUiThread() {
        activity.runOnUiThread(this::showToast);
    }

    private void showToast() {
        Toast.makeText(activity.getApplicationContext(),
                getString(R.string.failed_to_export_media_file),
                Toast.LENGTH_SHORT).show();
    }


    /**
     * Pixel offset of the strip, assuming equal-width items: position 3, width 100 and left -20
     * give 320. At the very start the first item's left is the margin, giving -margin. A visible
     * item is needed, since firstView is used directly.
     */
    public final int computeScrollOffset() {
        LinearLayoutManager manager =
                (LinearLayoutManager) binding.thumbnailList.getLayoutManager();
        int firstPos = manager.findFirstVisibleItemPosition();
        View firstView = manager.findViewByPosition(firstPos);
        return firstPos * firstView.getWidth() - firstView.getLeft();
    }

    /**
     * "video" folder under the application's external files directory, created if missing; all
     * exports go there.
     */
    public final File getExportDirectory() {
        File dir = new File(IxviriaVideoClip.getInstance()
                .getExternalFilesDir(null), "video");
        dir.mkdirs();
        return dir;
    }

    /**
     * Null-safe pause used before the GIF export, unlike pausePlayback, which expects a player.
     */
    public void pausePlayer() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }
    /**
     * Collects subscriptions so they are held in one container.
     */
    public void addDisposable(Disposable disposable) {
        this.disposables.add(disposable);
    }

    /**
     * Maps the stored choice to track flags: 0 keeps neither, 1 keeps audio only, anything else
     * keeps both. Clearing previewing sends the next export to trimming. The click index is
     * ignored in favour of audioMode, which the list updates. Without a video only a toast is
     * shown, and the dialog is dismissed in both cases.
     */
    private void onAudioModeSelected(DialogInterface dialog, int which) {
        if (videoUri != null) {
            if (audioMode == 0) {
                keepAudio = false;
                keepVideo = false;
            } else if (audioMode == 1) {
                keepAudio = true;
                keepVideo = false;
            } else {
                keepAudio = true;
                keepVideo = true;
            }
            previewing = false;
        } else {
            Toast.makeText(activity.getApplicationContext(),
                    "Please upload a video",
                    Toast.LENGTH_SHORT)
                    .show();
        }

        dialog.dismiss();
    }

    /**
     * Taps on the preview surface toggle playback.
     */
    public final void setupPreviewClick(){

        binding.playerView.setOnClickListener(view -> togglePlayback(view));
    }

    /**
     * Adds the six editing tabs in the order onMainTabSelected expects, 0 to 5. Both selection and
     * reselection call it, so tapping the current tab again reopens its action; unselecting
     * restores a tinted icon.
     */
    public final void setupMainTabs() {
        String[] tabNames = new String[]{
                getString(R.string.cut_visual),
                getString(R.string.sound_effects),
                getString(R.string.music_dubbing),
                getString(R.string.tab_effect),
                getString(R.string.sound_value),
                "GIF"
        };
        for (String tabName : tabNames) {
            TabLayout.Tab tab = binding.mainTabLayout.newTab();
            tab.setText(tabName);
            binding.mainTabLayout.addTab(tab);
        }


        int tabIconColor =
               ContextCompat.getColor(activity, R.color.tab_icons_color);
        binding.mainTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onMainTabSelected(tab);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onMainTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (null != tab.getIcon()) {
                    tab.getIcon()
                            .setColorFilter(tabIconColor, android.graphics.PorterDuff.Mode.SRC_IN);
                }
                int position = tab.getPosition();
            }
        });
    }


    /**
     * 音频模式选择对话框
     */
    public final void showAudioModeDialog() {
        // Listed in the order of onAudioModeSelected: 0 drops the sound, 2 keeps both tracks.
        String[] items = new String[]{getString(R.string.use_silence),
                getString(R.string.use_recorded_sound),
                getString(R.string.use_origin_sound)};
        // The current audioMode is preselected, a tap stores the new index at once, and only the
        // confirm button applies it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setSingleChoiceItems(items, audioMode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                audioMode = which;
            }
        });
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> onAudioModeSelected(dialog, which));
        Dialog dialog = builder.create();

        dialog.show();
        //解决弹窗不能占满屏幕适配
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Width is 80% of the screen, capped at 900 px: 1080 gives 864, while 1200 gives 960,
        // capped to 900.
        if ((int) (ScreenUtils.getScreenWidth() * 0.8) > 900) {
            layoutParams.width = 900;
        } else {
            //根据手机宽度适配
            layoutParams.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        }
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Adds the audio-panel tabs: 0 returns to the cut panel, 1 plays or stops the picked audio, 2
     * picks another file, 3 and 4 open the pitch and duration dialogs. Reselection repeats the
     * same steps so repeated taps keep working, and any tab other than 1 first stops a playing
     * preview.
     */
    public final void setupSecondaryTabs() {
        String[] tabNames = new String[]{
                getString(R.string.tab_no_tab),
                getString(R.string.yue_tab_play_start),
                getString(R.string.tab_bg),
                getString(R.string.tab_canvas),
                getString(R.string.tab_duration)

        };
        for (String tabName : tabNames) {
            TabLayout.Tab tab = binding.secondaryTabLayout.newTab();
            tab.setText(tabName);
            binding.secondaryTabLayout.addTab(tab);
        }

        int tabIconColor =
                ContextCompat.getColor(activity, R.color.tab_icons_color);
        binding.secondaryTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int position = tab.getPosition();

                if (null != tab.getIcon()) {
                    tab.getIcon()
                            .setColorFilter(ContextCompat.getColor(activity, R.color.chief_theme_tint_color),
                                    android.graphics.PorterDuff.Mode.SRC_IN);
                }
                //停止播放
                if(null != soundPlayer && soundPlayer.isPlaying()){
                    // Position 1 is the play/stop toggle itself, so it is left to
                    // toggleSoundPlayback.
                    if(position !=1){
                        soundPlayer.pause();
                        progressHandler.removeMessages(MSG_PROGRESS);
                    }
                }
               if (position == 0) {
                    binding.secondaryTabLayout.setVisibility(View.GONE);
                    binding.mainTabLayout.setVisibility(View.VISIBLE);
                    binding.cutPanel.setVisibility(View.VISIBLE);
                    binding.audioPanel.setVisibility(View.GONE);
                    binding.cutDurationText.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    toggleSoundPlayback(0, tab);
                } else if (position == 2) {
                    openGalleryPicker();
                } else if (position == 3) {
                    showValueInputDialog(getString(R.string.sound_pitch));
                } else if (position == 4) {
                    showValueInputDialog(getString(R.string.sound_duration));
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                int position = tab.getPosition();

                if (null != tab.getIcon()) {
                    tab.getIcon()
                            .setColorFilter(ContextCompat.getColor(activity, R.color.chief_theme_tint_color),
                                    android.graphics.PorterDuff.Mode.SRC_IN);
                }

                //停止播放
                if(null != soundPlayer && soundPlayer.isPlaying()){
                    if(position !=1){
                        soundPlayer.pause();
                        progressHandler.removeMessages(MSG_PROGRESS);
                    }
                }
                if (position == 0) {
                    binding.secondaryTabLayout.setVisibility(View.GONE);
                    binding.mainTabLayout.setVisibility(View.VISIBLE);
                    binding.cutPanel.setVisibility(View.VISIBLE);
                    binding.audioPanel.setVisibility(View.GONE);
                    binding.cutDurationText.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    toggleSoundPlayback(0, tab);
                } else if (position == 2) {
                    openGalleryPicker();
                } else if (position == 3) {
                    showValueInputDialog(getString(R.string.sound_pitch));
                } else if (position == 4) {
                    showValueInputDialog(getString(R.string.sound_duration));
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (null != tab.getIcon()) {
                    tab.getIcon()
                            .setColorFilter(tabIconColor, android.graphics.PorterDuff.Mode.SRC_IN);
                }

            }
        });
    }

    /**
     * Every tab except 3 shows the cut panel. Tabs 0 and 1 open a feature screen on the current
     * result, 2 asks for the audio permission only when a video is set, 3 opens the audio mode, 4
     * the value dialog with the sound_value title (the speed mode), and 5 the GIF frame-rate
     * dialog.
     */
    public final void onMainTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();

        if(position != 3  ){
            binding.cutPanel.setVisibility(View.VISIBLE);
            binding.audioPanel.setVisibility(View.GONE);
            binding.cutDurationText.setVisibility(View.VISIBLE);
        }
        if (null != tab.getIcon()) {
            tab.getIcon()
                    .setColorFilter(ContextCompat.getColor(activity, R.color.chief_theme_tint_color),
                            PorterDuff.Mode.SRC_IN);
        }

        if (position == 0) {
            openResultAndNotify("normal_filter");
        } else if (position == 1) {
            openResultAndNotify("special_effects");
        } else if (position == 2) {
            if (videoUri != null) {
                requestAudioPermission();
            } else {
                Toast.makeText(activity.getApplicationContext(),
                        "Please upload a video",
                        Toast.LENGTH_SHORT).show();
            }

        } else if (position == 3) {
            showAudioModeDialog();

        } else if (position == 4) {

            showValueInputDialog(getString(R.string.sound_value));
        } else if (position == 5) {
            showFrameRateDialog();
        }
    }

    /**
     * Gives the activity the fragment's export path when one was set, else the activity's own
     * output path; when both are null nothing is set.
     */
    private void openResultFile() {
        if (outputPath != null) {
            activity.setVideoPath(outputPath);
        } else if (activity.outputPath != null) {
            activity.setVideoPath(activity.outputPath);
        }
    }

    /**
     * The result path is handed to the activity first, using this fragment's outputPath if set,
     * else the activity's, so the filter screen opens on it.
     */
    public final void openResultAndNotify(String tag) {
        openResultFile();
        activity.openFeature(tag);
    }
    /**
     * Holds the fragment weakly and appends each MSG_DECODE_ITEM payload, a ProgressInfo, to the
     * thumbnail adapter; other codes and a missing adapter are ignored.
     */
    public class FragmentHandler extends Handler {

        public final WeakReference<StarFragment> fragmentRef;

        public FragmentHandler(StarFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            StarFragment fragment = fragmentRef.get();
            if (fragment != null && msg.what == MSG_DECODE_ITEM) {
                if (fragment.thumbnailAdapter != null) {
                    ProgressInfo progressInfo = (ProgressInfo) msg.obj;
                    fragment.thumbnailAdapter
                            .addItem(progressInfo);
                }
            }
        }
    }

    /**
     * Inflates the binding without attaching it; the container adds the returned root.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        binding = StarFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Runs once the activity exists: keeps the cast activity and preferences, disables the edit
     * button, chooses the start path, then builds the timeline source before the tabs and export
     * button. The back button finishes the activity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (WoodActivity) getActivity();
        preferences = activity.getSharedPreferences(
                "com.ixviria.videoclip_preferences",
                Context.MODE_PRIVATE);

        binding.editButton.setEnabled(false);
        // Start setups
        initialPath = activity.getVideoPath() != null ?
                activity.getVideoPath() :
                activity.getVideoUri()
                        .getPath();
        margin = getResources().getDimensionPixelSize(R.dimen.background_linear_view_height);
        setupVideoSource(initialPath);
        setupMainTabs();
        setupSecondaryTabs();
        setupExportClick();

        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }

        });

    }

    /**
     * Sizes the timeline, then reads the duration on an I/O thread and builds the timeline on the
     * main thread. The duration is rounded half-up to whole seconds: 12499 ms becomes 12000 and
     * 12500 becomes 13000. A failure shows a toast and closes the screen. The strip is a
     * horizontal list whose items are a tenth of the timeline, so ten fill the width.
     */
    public final void setupVideoSource(String mediaPath) {

        margin = getResources().getDimensionPixelSize(R.dimen.background_linear_view_height);

        // timelineWidth is ScreenUtils.getScreenWidth() minus margin on each side. The same margins are later set as
        // start and end margins on waveformView.
        timelineWidth = ScreenUtils.getScreenWidth() -(margin * 2);
        //touch slop based on density
        ViewConfiguration viewConfiguration = ViewConfiguration.get(activity);
        // Scaled to screen density, so the scroll threshold matches the system's drag threshold.
        touchSlop = viewConfiguration.getScaledTouchSlop();
        // get media duration info in background
        mediaSource = new SourceInfo(mediaPath);
      Observable.<String>create(emitter -> loadMediaSource(emitter)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(String durationStr) {
                      // Parses the string from mediaSource again rather than the emitted value;
                      // both come from the same getDuration call path.
                      durationMs = Long.parseLong(mediaSource.getDuration());

                        float sec = durationMs / 1000f;
                        durationMs =
                                new BigDecimal(sec).setScale(0, BigDecimal.ROUND_HALF_UP)
                                        .intValue() * 1000L;
                        initTimeline(mediaPath, margin);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(activity.getApplicationContext(), getString(R.string.compresData), Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }
                });

       binding.thumbnailList.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL,
                false));
        // thumbnail view
        thumbnailAdapter = new ThumbnailAdapter(activity, timelineWidth / 10);
      binding.thumbnailList.setAdapter(thumbnailAdapter);
      binding.thumbnailList.addOnScrollListener(scrollListener);
    }
    /**
     * Runs on the I/O scheduler and emits one value, then completes; a null duration is turned
     * into an error by the RxJava emitter, which reaches onError and closes the screen.
     */
    private void loadMediaSource(ObservableEmitter<String> emitter) {
        String durationStr = mediaSource.getDuration();
        emitter.onNext(durationStr);
        emitter.onComplete();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Cancels the cursor, releases the source and loader, removes the scroll listener and all
     * pending handler work, deletes the temporary folder, then releases both players.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursorAnimator != null) {
            cursorAnimator.cancel();
        }

        if (mediaSource != null) {
            mediaSource.release();
        }

        if (waveformLoader != null) {
            waveformLoader.release();
        }
        binding.thumbnailList.removeOnScrollListener(scrollListener);
        frameHandler.removeCallbacksAndMessages(null);
        tickHandler.removeCallbacksAndMessages(null);
        if(playbackHandler != null) {
            playbackHandler.removeCallbacksAndMessages(null);
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        if (!TextUtils.isEmpty(tempDir)) {
            TempFiles.deleteDir(new File(tempDir));
        }
        releasePlayer();

        // soundPlayer is stopped and released whether it is playing, paused or finished.
        if(null != soundPlayer){
            soundPlayer.stop();
            soundPlayer.release();
            soundPlayer = null;
        }
    }

    /**
     * Releases the video player (onResume builds a new one), pauses a playing audio preview with
     * its redraw loop, and stops the loop and tick handlers so nothing touches the released
     * player.
     */
    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
        if (mediaSource != null) {
            mediaSource.release();
        }
        if(null!= soundPlayer && soundPlayer.isPlaying()){
            soundPlayer.pause();
          progressHandler.removeMessages(MSG_PROGRESS);
        }

        if(playbackHandler != null) {
            playbackHandler.removeCallbacksAndMessages(null);
        }
        tickHandler.removeCallbacks(progressRunnable);
    }



    /**
     * Re-reads the video from the activity (its path when set, otherwise its URI) and builds a
     * fresh player each time the fragment resumes, then shows the preview.
     */
    @Override
    public void onResume() {
        super.onResume();
        videoUri = activity.getVideoPath() != null ?
                Uri.parse(activity.getVideoPath()) :
                ((WoodActivity) getActivity()).getVideoUri();
        preparePlayer(videoUri.getPath());

        startPreview();
    }

    @Override
    public void onStart() {
        super.onStart();


    }


    /**
     * Message code of the audio redraw loop, removed whenever the audio preview stops.
     */
    private static final int MSG_PROGRESS = 100;

    /**
     * Redraws the waveform playback position and reposts itself every 10 ms as MSG_PROGRESS, which
     * the stops remove.
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            updatePlaybackUi();
            progressHandler.sendEmptyMessageDelayed(MSG_PROGRESS,
                    10);
        }

    };

    /**
     * Constant of 100.
     */
    public final int maxProgress = 100;

    /**
     * The export button merges the picked audio only while it is being previewed; after a speed or
     * audio-mode confirmation, or with no audio picked, it trims instead.
     */
    public final void setupExportClick(){
        binding.exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(previewing == true && selectedPath !=null){
                   exportScaledVideo(
                            (int) cutStart,
                            (int) cutEnd,
                            selectedPath);

                }else{
                    cutAndExportVideo();
                }

            }
        });
    }

    /**
     * 播放/暂停所选音频
     */
    public final synchronized void toggleSoundPlayback(int position,
                                               TabLayout.Tab tab) {


        // Always pauses the video first; with no decoded audio nothing else happens. Otherwise it
        // toggles: pausing stops the redraw loop and relabels the tab as play, while starting
        // reads the waveform's frame range, seeks to its start, plays, relabels the tab as stop
        // and posts the first MSG_PROGRESS. Synchronized on the fragment, so overlapping calls run
        // one at a time.
        pausePlayback();
        if (soundPlayer == null) return;
        if (soundPlayer.isPlaying()) {
            soundPlayer.pause();
            tab.setText(getString(R.string.yue_tab_play_start));
            progressHandler.removeMessages(MSG_PROGRESS);
        } else {
            startFrame = binding.waveformView.getStartFrame(position);
            endFrame = binding.waveformView.getEndFrame();
            soundPlayer.setOnCompletionListener(new SoundPlayer.SoundPlayerListener() {
                @Override
                public void onCompletion() {
                    //设置播放结束标记
                   binding.waveformView.setPlayback(-1);
                    updatePlaybackUi();
                    progressHandler.removeMessages(MSG_PROGRESS);
                    Toast.makeText(activity,
                            "播放完成",
                            Toast.LENGTH_LONG)
                            .show();
                }

            });
            soundPlayer.seekTo(startFrame);
            soundPlayer.start();
            tab.setText(getString(R.string.yue_tab_play_stop));
            Message msg = new Message();
            msg.what = MSG_PROGRESS;
            progressHandler.sendMessage(msg);
        }
    }
    /**
     * Moves the waveform playhead to the audio player's current position; once the position
     * reaches endFrame it marks the end, pauses and stops the redraw loop. The completion listener
     * also calls it for a final redraw.
     */
    public final void updatePlaybackUi() {
        int pos = soundPlayer.getCurrentPosition();
        int frame = binding.waveformView.positionToFrame(pos);
        binding.waveformView.setPlayback(frame);

        if (pos >= endFrame) {
            //设置播放结束
            binding.waveformView.setPlayFinish(1);

            if (null != soundPlayer && soundPlayer.isPlaying()) {
                soundPlayer.pause();
                progressHandler.removeMessages(MSG_PROGRESS);
            }
        } else {
            binding.waveformView.setPlayFinish(0);
        }
        binding.waveformView.invalidate();
    }
    /**
     * Needs a live player. Besides pausing it, stops the tick chain, hides and cancels the cursor,
     * and resets dragging.
     */
    public final void pausePlayback() {
        dragging = false;

        if (player.isPlaying()) {
            player.pause();
            tickHandler.removeCallbacks(progressRunnable);
        }
        if (binding.positionCursor.getVisibility() == View.VISIBLE) {
            binding.positionCursor.setVisibility(View.GONE);
        }
        binding.positionCursor.clearAnimation();
        if (cursorAnimator != null && cursorAnimator.isRunning()) {
            cursorAnimator.cancel();
        }
    }

    /**
     * Called every second by the tick; when the position passes cutEnd it seeks back to cutStart
     * and restarts the cursor sweep, so the cursor first appears after the first wrap.
     */
    public final void onProgressUpdate() {
        long currentPosition = player.getCurrentPosition();

        if (currentPosition >= cutEnd) {
            player.seekTo((int) cutStart);
            binding.positionCursor.clearAnimation();

            if(cursorAnimator != null && cursorAnimator.isRunning()) {
                cursorAnimator.cancel();
            }
            showCursorAnimation();

        }

    }

    /**
     * Sweeps the cursor's left margin from the cut start to the cut end in screen pixels over
     * exactly the cut length in ms, so it moves in real time. For example margin 40, cutStart
     * 17000, scrollPosition 12000 and 0.005 px per ms give a start of 65 px; the duration reduces
     * to cutEnd − cutStart.
     */
    public final void showCursorAnimation() {
        if(binding.positionCursor.getVisibility() == View.GONE) {
            binding.positionCursor.setVisibility(View.VISIBLE);
        }
        final FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) binding.positionCursor.getLayoutParams();
        cursorAnimator = ValueAnimator.ofInt((int) (margin + (cutStart - scrollPosition) * pixelsPerMs), (int) (margin + (cutEnd - scrollPosition) * pixelsPerMs));
        cursorAnimator.setDuration(cutEnd - scrollPosition - (cutStart - scrollPosition));
        cursorAnimator.setInterpolator(new LinearInterpolator());
        cursorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.leftMargin = (Integer) animation.getAnimatedValue();
                binding.positionCursor.setLayoutParams(layoutParams);


            }
        });
        cursorAnimator.start();

    }

}
