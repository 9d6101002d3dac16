/*
 * Hosts the editing toolbar of a video-clip screen. A main tab row covers filters, dubbing, audio
 * mode, duration and GIF export, and a sub tab row appears once an audio file is picked. A picked
 * file is decoded into a SoundFile on a worker thread, wrapped in a SoundPlayer and drawn in the
 * waveform view, and a handler loop moves the playback line while it plays. Dialog choices write
 * shared fields such as withAudio, keepOriginalAudio, audioChosen, videoVolume, speedValue and
 * abstractTime, which exportVideo later reads to choose between merging the picked audio and a
 * plain clip export. Exports and GIF creation run off the main thread behind a progress dialog
 * whose timer and builder are fields that the finishing code cancels and dismisses.
 */
package com.ixviria.android.videoclip.models.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.android.material.tabs.TabLayout;
import com.kproduce.roundcorners.RoundLinearLayout;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnRecordAudioInterceptListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.mylhyl.circledialog.params.DialogParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.shehuan.nicedialog.ViewConvertListener;
import com.warkiz.widget.IndicatorSeekBar;
import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.models.ui.MediaActivity;
import com.ixviria.android.videoclip.models.ui.MontageVideoActivity;
import com.ixviria.android.videoclip.models.ui.IxviriaVideoClip;

import databinding.FragmentVideoClipBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import utils.GifEncoder;
import utils.GifFrameExtractor;
import utils.ImageLoaderFactory;
import utils.PermissionNotice;

import com.mylhyl.circledialog.CircleDialog;

import video.VideoProcessor;

import audio.SoundFile;
import audio.SoundPlayer;

import ids.UuidGenerator;

import permission.PermissionListener;
import permission.PermissionManager;
import permission.PermissionRequest;

import toast.ToastHelper;

import compat.ContextResources;

/**
 * 视频音频编辑界面
 */
public class VideoClipFragment extends BaseFragment {

    /**
     * Set in onCreateView, so every method that touches the tab rows must run after the view
     * exists, as onActivityCreated does.
     */
    public FragmentVideoClipBinding binding;
    /**
     * Set together with keepOriginalAudio by onModeConfirmed, and passed unchanged to
     * VideoProcessor.clip in exportMontage.
     */
    public boolean withAudio = false;
    /**
     * True only after a picked audio file has been decoded and handed to the waveform. Confirming
     * an audio mode or applying a duration clears it, which sends exportVideo down the plain clip
     * path.
     */
    public boolean audioChosen = false;
    public boolean keepOriginalAudio = true;

    //配音
    public CircleDialog.Builder progressDialogBuilder;
    /**
     * playPosition comes from the waveform's pixel-to-millisecond conversion. playEndIndex is
     * compared with the player's current position in updatePlayback to decide when the selection
     * has been played through.
     */
    public int playPosition, playEndIndex;                              // 播放起始位置, 播放结束位置
    /**
     * A new Timer is made by every showProgressDialog call; the export threads, onPostExecute and
     * the cancel button each cancel whichever one is current.
     */
    public Timer timer;
    /**
     * Both are written on the loader thread in pickAudio and read on the UI thread by playback and
     * the waveform.
     */
    public SoundFile soundFile;
    public SoundPlayer player;                                          // 播放器

    /**
     * Holds the last slider value of whichever value dialog is open; showValueDialog resets it and
     * applyValue reads it.
     */
    public float dialogValue = 0.0f;
    /**
     * Starts at 1 and is passed as the speed argument to VideoProcessor.mergeAudio; only the speed
     * dialog changes it.
     */
    public float speedValue = 1.f;
    /**
     * Whole number from the 0–100 volume slider, passed to mergeAudio just before the fixed 100.
     */
    public int videoVolume = 0;

    public boolean effectApplied = false;
    /**
     * Stays at -1 until a duration is applied, and is passed as is to VideoProcessor.clip.
     */
    public float abstractTime = -1;

    // 音频相关
    public boolean mLoadingKeepGoing;
    public Thread loadSoundFileThread;
    public File mFile;
    /**
     * Resolved file path of the picked audio; exportVideo takes the merge path only when it is
     * non-null.
     */
    public String selectMp3Path;

    // 预览
    public final int SHOW_MEDIA_PROGRESS = 100;
    /**
     * Kept so the progress dialog's cancel button can cancel the running GIF task.
     */
    public GifExportTask gifExportTask;
    /**
     * Frames per second for the GIF; the frame rate dialog resets it to 10 each time it opens.
     */
    public int frameRate = 10;
    /**
     * Shared between an export thread and the cancel button: the thread opens the result screen
     * only if this is still true when the export returns.
     */
    public boolean exporting = false;


    public static VideoClipFragment newInstance() {
        return new VideoClipFragment();
    }

    /**
     * Both tab rows are filled here, after the binding exists; each call appends its tabs again,
     * so it must run only once per view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setMainTabContent();
        setSubTabContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = FragmentVideoClipBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler is cleared first so the 10 ms loop cannot reach updatePlayback on a player
        // that is about to be released. The player is stopped and released whether it is playing,
        // paused or finished.
        progressHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    // 标记页变动
    public final void setMainTabContent() {
        // Tab order fixes the positions 0 to 5 that onMainTabSelected switches on, so reordering
        // this array changes what each tab does.
        String[] tabs = {getString(R.string.clip), getString(R.string.cut), getString(R.string.dubbing), getString(R.string.reset_mv), getString(R.string.duration), "GIF"};

        for (String str : tabs) {
            TabLayout.Tab tab = binding.mainTabLayout.newTab().setText(str);
            binding.mainTabLayout.addTab(tab);
        }

        binding.mainTabLayout.H(null);
        binding.mainTabLayout.setTabTextColors(ContextResources.getColorStateList(activity, R.color.light_zise));

        // Reselecting calls the same handler, so tapping the current tab again reopens its dialog
        // or picker.
        binding.mainTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onMainTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onMainTabSelected(tab);
            }
        });
    }

    /**
     * Each message refreshes the playback line and reposts itself 10 ms later, so the loop runs
     * until SHOW_MEDIA_PROGRESS messages are removed by a pause, stopPlayback, playback
     * completion, a sub tab change or onDestroy. The handler uses the looper of the thread that
     * creates the fragment.
     */
    @SuppressLint("HandlerLeak")
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updatePlayback();
            // 循环发消息，实时更新播放状态
            progressHandler.sendEmptyMessageDelayed(SHOW_MEDIA_PROGRESS, 10);
        }
    };

    /**
     * Every tab except dubbing, position 2, shows the video and timeline panels and hides the
     * audio panel. Dubbing leaves the panels alone until pickAudio switches them.
     */
    public final void onMainTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        if (position != 2) {
            mainBinding.videoPanel.setVisibility(View.VISIBLE);
            mainBinding.audioPanel.setVisibility(View.GONE);
            mainBinding.timelinePanel.setVisibility(View.VISIBLE);
        }
        // A fresh Bundle is built per selection, so the filter fragment only ever sees the
        // "filter_species" value for the tab just chosen.
        Bundle bundle = new Bundle();
        if (position == 0) {
            // 普通滤镜
            mainBinding.viewPager.setCurrentItem(1);
            bundle.putString("filter_species", "normal_filter");
            activity.filterFragment.setArguments(bundle);
            activity.filterFragment.reloadFilters();
        } else if (position == 1) {
            // 特效滤镜
            mainBinding.viewPager.setCurrentItem(1);
            bundle.putString("filter_species", "special_effects");
            activity.filterFragment.setArguments(bundle);
            activity.filterFragment.reloadFilters();
        } else if (position == 2) {
            // 配音
            if (activity.videoUri != null) {
                requestAudioPermission();
            } else {
                ToastUtils.showShort("Please upload a video");
            }
        } else if (position == 3) {
            // 裁剪方式
            showModeDialog();
        } else if (position == 4) {
            // 调节时长
            showValueDialog(getString(R.string.duration));
        } else if (position == 5) {
            // 生成GIF
            showFrameRateDialog();
        }
    }

    /**
     * Index of the selected audio mode; it survives between dialog openings, so the dialog
     * preselects the last choice.
     */
    public int audioMode = 0;
    /**
     * The dialog width is 80% of the screen, capped at 900 px. For example, a 1080 px screen gives
     * 864, which is used, and a 1440 px screen gives 1152, which is capped to 900. The width is
     * set after show() because the dialog's window attributes are read from the shown dialog.
     */
    public final void showModeDialog() {
        String[] audioModes = new String[]{getString(R.string.clear_audio), getString(R.string.add_audio), getString(R.string.la_la)};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(audioModes, audioMode, this::onModeSelected)
                .setPositiveButton(R.string.sure, this::onModeConfirmed);

        AlertDialog dialog = builder.create();
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);

        if (width > 900) {
            params.width = 900;
        } else {
            params.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        }

        dialog.getWindow().setAttributes(params);
    }

    /**
     * Only records the choice; flags change when the positive button is pressed.
     */
    private void onModeSelected(DialogInterface dialog, int which) {
        audioMode = which;
    }

    /**
     * Without a loaded video no flag changes and a toast is shown, but the dialog is still
     * dismissed.
     */
    private void onModeConfirmed(DialogInterface dialog, int which) {
        if (activity.videoUri != null) {
            // Mode 0 drops all audio, mode 1 adds audio without the original track, and mode 2
            // keeps both. Resetting audioChosen sends the next export through exportOriginal, which
            // uses these two flags.
            if (audioMode == 0) {
                withAudio = false;
                keepOriginalAudio = false;
            } else {
                if (audioMode == 1) {
                    withAudio = true;
                    keepOriginalAudio = false;
                } else {
                    withAudio = true;
                    keepOriginalAudio = true;
                }
            }
            audioChosen = false;
        } else {
            ToastUtils.showShort("Please upload a video");
        }
        dialog.dismiss();
    }

    public final void setSubTabContent() {
        // Positions: 0 returns to the main row, 1 plays or pauses the audio, 2 picks another file,
        // 3 opens the volume dialog and 4 opens the speed dialog.
        String[] tabs = {getString(R.string.special_effects), getString(R.string.cut_music), getString(R.string.replace_audio), getString(R.string.volume), getString(R.string.speed)};

        for (String str : tabs) {
            TabLayout.Tab tab = binding.subTabLayout.newTab().setText(str);
            binding.subTabLayout.addTab(tab);
        }

        binding.subTabLayout.H(null);
        binding.subTabLayout.setTabTextColors(ContextResources.getColorStateList(activity, R.color.light_zise));

        binding.subTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onSubTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onSubTabSelected(tab);
            }
        });
    }

    public final void onSubTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();

        // Tab 1 handles play and pause itself, so only the other tabs pause playback and stop the
        // refresh loop here.
        if (player != null && player.isPlaying() && position != 1) {
            player.pause();
            progressHandler.removeMessages(SHOW_MEDIA_PROGRESS);
        }

        // Reverses the layout switch made in pickAudio: the main row and the video and timeline
        // panels come back and the audio panel is hidden.
        if (position == 0) {
            binding.subTabLayout.setVisibility(View.GONE);
            binding.mainTabLayout.setVisibility(View.VISIBLE);
            mainBinding.videoPanel.setVisibility(View.VISIBLE);
            mainBinding.audioPanel.setVisibility(View.GONE);
            mainBinding.timelinePanel.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            // 播放或暂停音频
            togglePlayback(0, tab);
        } else if (position == 2) {
            // 替换音频
            pickAudio();
        } else if (position == 3) {
            showValueDialog(getString(R.string.adjust_volume));
        } else if (position == 4) {
            showValueDialog(getString(R.string.adjust_speed));
        }
    }

    /**
     * The seek bar and frameRate are both reset to 10, so a value left from an earlier dialog is
     * not reused; onSeeking then writes the integer progress and OK hands it to startGifTask.
     */
    public final void showFrameRateDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_frame_rate, null);
        IndicatorSeekBar seek = (IndicatorSeekBar) view.findViewById(R.id.frameRateSeek);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        seek.setProgress(10.0f); // 默认10帧
        frameRate = 10;

        seek.setIndicatorTextFormat("${PROGRESS}"); // 自定义SeekBar的Indicator上显示的内容,格式化输出
        seek.setOnSeekChangeListener(new OnSeekChangeListener() {// SeekBar的滑动变化监听
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                frameRate = seekParams.progress;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // The lambdas capture the dialog created just above, so OK and Cancel dismiss this
        // instance only.
        tvOk.setOnClickListener(v -> onFrameRateConfirmed(dialog, v));
        tvCancel.setOnClickListener(v -> dismissDialog(dialog, v));
        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.bg_magic_clicked);
        textView.setText("帧率");
        textView.setPadding(10, 40, 10, 40);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20.0f);
        dialog.setCustomTitle(textView);
        dialog.show();
        // The background and width are set after show(), on the window of the shown dialog.
        dialog.getWindow().setBackgroundDrawable(ContextResources.getDrawable(activity, R.drawable.bg_edit_text_radius));

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 90% of the screen width capped at 900 px: a 720 px screen gives 648, while a 1080 px
        // screen gives 972 and is capped to 900.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.9);

        if (width > 900) {
            params.width = 900;
        } else {
            params.width = (int) (ScreenUtils.getScreenWidth() * 0.9);
        }

        dialog.getWindow().setAttributes(params);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(17.0f);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(17.0f);
    }

    /**
     * The GIF task starts before the dialog closes; the task then opens its own progress dialog.
     */
    private void onFrameRateConfirmed(AlertDialog dialog, View v) {
        startGifTask(frameRate);
        dialog.dismiss();
    }

    public static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Opens the picker for a single audio file with size limits of 100 and 6000 (in the picker's
     * units), newest first, and routes its record button to the system recorder. On a result it
     * switches the screen to the audio layout and starts decoding the file on a worker thread.
     */
    public final void pickAudio() {
        PictureSelector.create(VideoClipFragment.this)
                .openGallery(SelectMimeType.ofAudio())
                .setImageEngine(ImageLoaderFactory.create())
                .setRecordAudioInterceptListener(new RecordAudioInterceptor())
                .setLanguage(activity.language)
                .setQuerySortOrder("date_modified DESC")  //选择最近的
                .setFilterMaxFileSize(6000L)
                .setFilterMinFileSize(100L)
                .setMinSelectNum(1)
                .setMaxSelectNum(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        mainBinding.videoPanel.setVisibility(View.GONE);
                        mainBinding.timelinePanel.setVisibility(View.INVISIBLE);
                        mainBinding.audioPanel.setVisibility(View.VISIBLE);
                        binding.mainTabLayout.setVisibility(View.GONE);
                        binding.subTabLayout.setVisibility(View.VISIBLE);

                        // Only the first result is read, which matches the single-item limit set
                        // above.
                        selectMp3Path = PictureFileUtils.getPath(activity, Uri.parse(result.get(0).getPath()));

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        mFile = new File(selectMp3Path);
                        mLoadingKeepGoing = true;

                        // A null SoundFile or any exception ends the thread without a UI update,
                        // so audioChosen stays false and the loading indicator is not hidden here.
                        // On success the old player is released before the new one replaces it.
                        loadSoundFileThread = new Thread() {
                            public void run() {
                                try {
                                    //声明加载过程跑在子线程
                                    soundFile = SoundFile.create(mFile.getAbsolutePath(), null);
                                    if (soundFile == null) {
                                        return;
                                    }
                                    if (player != null) {
                                        player.release();
                                    }
                                    player = new SoundPlayer(soundFile); //声明波形播放器
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                //声明加载过程完毕，回到主线程刷新UI
                                if (mLoadingKeepGoing) {
                                    // The UI part sets audioChosen and gives the decoded data to
                                    // the waveform view on the main thread, as view updates
                                    // require.
                                    Runnable runnable = new Runnable() { //处理收尾工作
                                        public void run() {
                                            //主线程隐藏进度条
                                            activity.hideLoading();
                                            audioChosen = true;
                                            //音频数据拿到了，设置给波形视图
                                            mainBinding.waveformView.setSoundFile(soundFile);
                                            mainBinding.waveformView.setVisibility(View.VISIBLE);
                                            mainBinding.waveformView.invalidate();
                                        }
                                    };
                                    activity.runOnUiThread(runnable);
                                }
                            }
                        };
                        loadSoundFileThread.start();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Connects the picker's record action to startRecordSound, passing on the picker's fragment
     * and request code.
     */
    public static class RecordAudioInterceptor implements OnRecordAudioInterceptListener {
        @Override
        public void onRecordAudio(Fragment fragment, int requestCode) {
            startRecordSound(fragment, requestCode);
        }
    }

    // 调用系统录音组件
    public static void startRecordSound(Fragment fragment, int requestCode) {
        // resolveActivity is checked first because startActivityForResult with no app that handles
        // RECORD_SOUND_ACTION would throw; the request code is passed through so the result comes
        // back to the picker's fragment with the code it expects.
        Intent recordAudioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        if (recordAudioIntent.resolveActivity(fragment.requireActivity().getPackageManager()) != null) {
            fragment.startActivityForResult(recordAudioIntent, requestCode);
        } else {
            ToastUtils.showShort("The system is missing a recording component");
        }
    }

    // 开始和暂停之间切换播放状态
    public final synchronized void togglePlayback(int viewId, TabLayout.Tab tab) {
        activity.hideLoading();
        if (player == null) {
            return;
        }

        if (player.isPlaying()) {
            player.pause();
            tab.setText(getString(R.string.cut_music));
            progressHandler.removeMessages(SHOW_MEDIA_PROGRESS);
        } else {
            //声明框选的起始位置
            playPosition = mainBinding.waveformView.pixelsToMillisecs(viewId);
            playEndIndex = mainBinding.waveformView.getEndPosition();
            // The listener is set again on each start; on completion it clears the playback line
            // with -1, refreshes once, stops the loop and shows a toast.
            player.setListener(new SoundPlayer.SoundPlayerListener() {
                @Override
                public void onCompletion() {
                    mainBinding.waveformView.setPlayback(-1);
                    updatePlayback();
                    progressHandler.removeMessages(SHOW_MEDIA_PROGRESS);
                    Toast.makeText(activity, "播放完成", Toast.LENGTH_LONG).show();
                }
            });
            //设置播放起始位置
            player.seekTo(playPosition);
            player.start();
            tab.setText(getString(R.string.pause_audio));
            Message message = new Message();
            message.what = SHOW_MEDIA_PROGRESS;
            // This first message starts the refresh loop in progressHandler.
            progressHandler.sendMessage(message);
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                progressHandler.removeMessages(SHOW_MEDIA_PROGRESS);
            }
        }
    }

    /**
     * Lets the export worker threads show the failure toast, since a Toast must be created on the
     * UI thread.
     */
    public final void showToastOnUi() {
        activity.runOnUiThread(this::showUploadToast);
    }

    /**
     * The side margin is a twentieth of the screen width above 1400 px and a thirtieth otherwise;
     * for example 1440 px gives 72 and 1080 px gives 36. The GIF is shown from its file, capped at
     * 75% of the screen height, and Save copies it to shared storage.
     */
    public final void showGifPreview(String filePath) {
        int margin = ScreenUtils.getScreenWidth() > 1400 ? ScreenUtils.getScreenWidth() / 20 : ScreenUtils.getScreenWidth() / 30;
        com.shehuan.nicedialog.NiceDialog.init()
                .setLayoutId(R.layout.layout_gif_item)
                .setTheme(R.style.dialog)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(com.shehuan.nicedialog.ViewHolder holder, com.shehuan.nicedialog.BaseNiceDialog dialog) {
                        GifImageView iv_movie = holder.getView(R.id.iv_movie);
                        TextView tvSave = holder.getView(R.id.tv_ok);
                        TextView tvCancel = holder.getView(R.id.tv_cancel);
                        RoundLinearLayout rightLayout  = holder.getView(R.id.rightLayout);
                        RoundLinearLayout leftLayout  = holder.getView(R.id.leftLayout);

                        Uri gifFile = Uri.fromFile(new File(filePath));
                        iv_movie.setImageURI(gifFile);
                        iv_movie.setFreezesAnimation(true);
                        iv_movie.setMaxHeight((int) (ScreenUtils.getScreenHeight() * 0.75));

                        leftLayout.setAlpha((float) 1.0);
                        rightLayout.setAlpha((float) 1.0);

                        tvSave.setOnClickListener(v -> saveGif(filePath, dialog, v));
                        tvCancel.setOnClickListener(v -> dismiss(dialog, v));
                    }

                    private void saveGif(String filePath, com.shehuan.nicedialog.BaseNiceDialog dialog, View v) {
                        // A UUID with dashes replaced by underscores, plus a random suffix from 0
                        // to 999, so repeated saves of the same preview get different names.
                        String gifName = UuidGenerator.generate().replaceAll("-", "_") + "_" + new Random().nextInt(1000);
                        String externalStorePath = Environment.getExternalStorageDirectory() + "/Pictures/clipdemo/gif/" + gifName + ".gif";
                        // Copies the file under the same Pictures/clipdemo/gif folder that the
                        // toast shows.
                        com.blankj.utilcode.util.FileUtils.copy(filePath, externalStorePath);
                        ToastUtils.showShort(activity.getResources().getString(R.string.saved_in) + Environment.getExternalStorageDirectory() + "/Pictures/clipdemo/gif/");
                        // The media scanner broadcast makes the new file visible to gallery apps.
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(externalStorePath))));
                        dialog.dismiss();
                    }

                    public static void dismiss(com.shehuan.nicedialog.BaseNiceDialog dialog, View v) {
                        dialog.dismiss();
                    }
                })
                .setDimAmount(0.3f)
                .setGravity(Gravity.CENTER)
                .setMargin(margin)
                .setOutCancel(true)
                .show(VideoClipFragment.this.activity.getSupportFragmentManager());
    }

    /**
     * Start and end are each divided by 1000 and truncated, and their difference must be under 20.
     * For example, 2,500 and 21,900 give 21 − 2 = 19, so the task runs; 2,500 and 22,100 give 20,
     * so it is refused with a toast.
     */
    public final void startGifTask(int movieFps) {
        if ((int) (activity.endTime / 1000) - (int) (activity.startTime / 1000) < 20) {
            activity.showLoading();
            gifExportTask = new GifExportTask(movieFps);
            gifExportTask.execute();
        } else {
            ToastUtils.showLong("当前仅支持对20s以下的视频片段进行操作");
        }
    }

    /**
     * Extracts frames from the selected range at the chosen rate, encodes them into a GIF in the
     * app's external files folder, then closes the progress dialog and opens the preview.
     */
    @SuppressLint("StaticFieldLeak")
    public class GifExportTask extends AsyncTask<Void, Void, Void> {
        public final int fps;
        public String gifPath;

        public GifExportTask(int movieFps) {
            this.fps = movieFps;
        }

        @Override
        public Void doInBackground(Void... params) {
            // doInBackground runs on a worker, so the dialog is posted to the UI thread; it also
            // creates the timer and builder that onPostExecute later cancels and dismisses.
            activity.runOnUiThread(VideoClipFragment.this::showProgressDialog);

            GifFrameExtractor gifFrameExtractor = new GifFrameExtractor();
            gifFrameExtractor.setFrameRate(fps);  // 每秒gif帧数
            // The range is in truncated whole seconds; for example, 2,500 to 8,900 becomes 2 to 8.
            gifFrameExtractor.setRange((int) (activity.startTime / 1000), (int) (activity.endTime / 1000));
            List<Bitmap> bitmapList = gifFrameExtractor.extractFrames(activity.videoUri.getPath());

            String gifDir = getPath();
            // The file name is fixed, so each export overwrites the previous GIF in this folder.
            gifPath = gifDir + "swallow" + ".gif";

            GifEncoder gifEncoder = new GifEncoder();
            // The first bitmap goes to setFirstFrame and the loop adds from index 1, so each frame
            // is encoded once; an empty frame list throws IndexOutOfBoundsException here.
            gifEncoder.setFirstFrame(bitmapList.get(0));

            gifEncoder.setOutputPath(gifPath);
            for (int j = 1; j < bitmapList.size(); j++) {
                gifEncoder.addFrame(bitmapList.get(j));
            }
            gifEncoder.finish();

            return null;
        }

        /**
         * After cancel(true), AsyncTask calls onCancelled instead of this method, so a cancelled
         * task shows no preview.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            timer.cancel();
            progressDialogBuilder.dismiss();
            showGifPreview(gifPath);
        }

        /**
         * mkdirs makes sure the folder exists before encoding; the returned path ends with a slash
         * so a file name can be appended directly.
         */
        public final String getPath() {
            String extPath = IxviriaVideoClip.getInstance().getExternalFilesDir(null) + "/gif/";
            File outputDir = new File(extPath);
            outputDir.mkdirs();
            return extPath;
        }
    }

    public void finishActivity() {
        activity.finish();
    }

    /**
     * On API levels above 32, READ_MEDIA_AUDIO is requested along with RECORD_AUDIO, and the
     * notice shows unless both stored flags are set. Below that, only RECORD_AUDIO is requested. A
     * grant stores the flags, which hides the notice next time, and opens the picker; a denial
     * shows a toast.
     */
    public final void requestAudioPermission() {
        List<String> permissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT > 32) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
            permissionList.add(Manifest.permission.READ_MEDIA_AUDIO);
            if (!activity.preferences.getBoolean("allow_record_permission", false)
                    || !activity.preferences.getBoolean("allow_audio_permission", false)) {
                PermissionNotice.show("存储权限说明：用于从本地选取获取音频以作为视频配音；录音权限说明：用于通过录音方式获取音频以作为视频配音", binding.mainTabLayout);
            }
        } else {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
            if (!activity.preferences.getBoolean("allow_record_permission", false)){
                PermissionNotice.show("录音权限说明：用于通过录音方式获取音频以作为视频配音", binding.mainTabLayout);
            }
        }
        PermissionRequest request = new PermissionRequest.PermissionRequestBuilder()
                .permissions(permissionList.toArray(new String[0]))
                .build();
        PermissionManager.with(activity).request(request, new PermissionListener() {
            @Override
            public void onGranted() {
                activity.preferences.edit().putBoolean("allow_record_permission", true).apply();
                if (Build.VERSION.SDK_INT > 32) {
                    activity.preferences.edit().putBoolean("allow_audio_permission", true).apply();
                }
                pickAudio();
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                ToastHelper.show(activity.getApplicationContext(), getResources().getString(R.string.premission_recording),
                        Toast.LENGTH_SHORT, 3);
            }
        });
    }


    /**
     * The content string doubles as the mode key: it is matched against the volume and speed
     * titles, and anything else, in practice the duration title, gets the duration range and
     * applies to abstractTime.
     */
    public final void showValueDialog(String content) {
        com.shehuan.nicedialog.NiceDialog.init()
                .setLayoutId(R.layout.layout_progress_slide)
                .setTheme(R.style.dialog)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(com.shehuan.nicedialog.ViewHolder holder, com.shehuan.nicedialog.BaseNiceDialog dialog) {
                        dialog.setGravity(Gravity.BOTTOM);
                        IndicatorSeekBar seek = holder.getView(R.id.progressSlide);
                        TextView tvContent = holder.getView(R.id.tv_value);
                        tvContent.setText(content);
                        TextView tvOk = holder.getView(R.id.tv_ok);
                        TextView tvCancel = holder.getView(R.id.tv_cancel);
                        seek.setOnSeekChangeListener(new ProgressSeekListener()); // SeekBar的滑动变化监听
                        // Each value kind sets its own slider range and starting value. dialogValue
                        // is reset here so OK uses either this default or the last position
                        // written by ProgressSeekListener.
                        if (content.equals(getString(R.string.adjust_volume))) {
                            seek.setMax(100.0f);
                            seek.setDecimalScale(0);
                            dialogValue = 0.0f;
                        } else if (content.equals(getString(R.string.adjust_speed))) {
                            seek.setMax(10.0f);
                            seek.setDecimalScale(1);
                            seek.setIndicatorTextFormat("${PROGRESS} s");
                            dialogValue = 3.0f;
                        } else {
                            // Duration uses 0.3 to 5 with one decimal and a default of 1.0.
                            seek.setMax(5.0f);
                            seek.setMin(0.3f);
                            seek.setDecimalScale(1);
                            dialogValue = 1.0f;
                        }

                        // The progress is set after the range so the default lies inside the
                        // slider's limits.
                        seek.setProgress(dialogValue);
                        tvOk.setOnClickListener(v -> applyValue(content, dialog, v));
                        tvCancel.setOnClickListener(v -> dismiss(dialog, v));
                    }

                    public static void dismiss(com.shehuan.nicedialog.BaseNiceDialog dialog, View v) {
                        dialog.dismiss();
                    }

                    private void applyValue(String content, com.shehuan.nicedialog.BaseNiceDialog dialog, View v) {
                        // The span is cut to tenths of a second and scaled to seconds. For example,
                        // 12,345 gives 123, so 12.3; 65,000 gives 650, so 65.0.
                        float cutSeconds = (activity.endTime - activity.startTime) / 100L / 10.0f;
                        if (content.equals(getString(R.string.adjust_volume))) {
                            // The volume slider has no decimals, so truncating to int loses
                            // nothing.
                            videoVolume = (int) dialogValue;
                        } else if (content.equals(getString(R.string.adjust_speed))) {
                            // A span above 10 ignores the slider and fixes the speed at 10.
                            if (cutSeconds > 10) {
                                speedValue = 10.0f;
                            } else {
                                // Below the cap, speed is the span over ten times the slider
                                // value. For example, a cutSeconds of 5.0 with a slider at 3.0 gives
                                // 0.5 × 3.0 = 1.5.
                                speedValue = (cutSeconds / 10) * dialogValue;
                            }
                        } else {
                            // A duration sets abstractTime for exportOriginal. It clears audioChosen
                            // so a previously chosen audio file is not merged on export.
                            abstractTime = dialogValue;
                            effectApplied = true;
                            audioChosen = false;
                        }

                        dialog.dismiss();
                    }
                })
                .setDimAmount(0)
                .setGravity(Gravity.CENTER)
                .setMargin(0)
                .setOutCancel(true)
                .show(VideoClipFragment.this.activity.getSupportFragmentManager());
    }

    /**
     * A new instance is attached to each value dialog, but every instance writes the same
     * dialogValue field.
     */
    public final class ProgressSeekListener implements OnSeekChangeListener {

        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        }

        @Override
        public void onSeeking(SeekParams seekParams) {
            // dialogValue is shared by every value dialog; applyValue reads it when OK is tapped.
            dialogValue = seekParams.progressFloat;
        }
    }

    /**
     * 自动显示和控制波形视图播放指示位置，播放结束后自动重置状态
     */
    public final void updatePlayback() {
        int position = player.getCurrentPosition();
        int pixel = mainBinding.waveformView.millisecsToPixels(position);
        mainBinding.waveformView.setPlayback(pixel); // 绘制播放指示线
        if (position >= playEndIndex) {
            mainBinding.waveformView.setPlayFinish(1);
            stopPlayback();
        } else {
            mainBinding.waveformView.setPlayFinish(0);
        }
        mainBinding.waveformView.invalidate();
    }

    /**
     * The activity's playback controller is stopped and its pending messages are cleared, so the
     * preview does not keep running during the export.
     */
    public void exportVideo() {
        if (activity.playbackController != null) {
            activity.playbackController.stop();
            activity.playbackController.removeMessages(0);
        }
        // The audio-merge path needs both a loaded sound file, which sets audioChosen, and a chosen
        // path. Otherwise the plain clip export runs.
        if (audioChosen) {
            if (selectMp3Path != null) {
                scaleAndExport((int) activity.startTime, (int) activity.endTime, selectMp3Path);
                return;
            }
        }
        exportOriginal();
    }

    public String outputPath;

    /**
     * Shows the progress dialog on the calling thread, then runs the audio merge on a new worker
     * thread that writes to outputPath.
     */
    public final void scaleAndExport(int startTime, int endTime, String filePath) {
        File outputDir = activity.getOutputDir();

        showProgressDialog();

        VideoProcessor.VideoSource metadataSource = new VideoProcessor.VideoSource(activity, activity.videoUri);
        File f = new File(outputDir, "scale_video" + ".mp4");
        int index = 0;

        while (f.exists()) {
            index++;
            f = new File(outputDir, "scale_video" + index + ".mp4");
        }

        // outputPath is a field with a fixed file name, so each export overwrites the previous
        // result and the worker reads whatever value is set here.
        outputPath = outputDir + File.separator + "hourglass.mp4";
        new Thread(() -> exportClip(metadataSource, filePath, startTime, endTime)).start();
    }

    /**
     * Runs on a worker thread. The volume, speed and fixed gain arguments come from the dialog
     * fields. The timer is cancelled and the dialog dismissed on success, failure and cancel
     * alike.
     */
    private void exportClip(VideoProcessor.VideoSource metadataSource, String filePath, int startTime, int endTime) {
        // exporting starts true and becomes false on an exception or a tap on cancel. Only if it is still true
        // does the result screen open.
        exporting = true;
        try {
            VideoProcessor.mergeAudio(activity.getApplicationContext(), metadataSource, new VideoProcessor.VideoSource(filePath), outputPath, startTime,
                    endTime, videoVolume, 100, speedValue, 1.0f);
        } catch (Exception e) {
            exporting = false;
            e.printStackTrace();
            showToastOnUi();
        }

        if (exporting) {
            Intent intent = new Intent(activity, MediaActivity.class);
            intent.putExtra("ginger_path", outputPath);
            startActivity(intent);
        }

        timer.cancel();
        progressDialogBuilder.dismiss();
    }

    /**
     * Without a loaded video it only shows a toast and starts nothing.
     */
    public final void exportOriginal() {
        if (activity.videoUri != null) {
            showProgressDialog();
            outputPath = activity.getOutputDir() + File.separator + "hourglass.mp4";
            new Thread(this::exportMontage).start();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Please upload a video", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as exportClip but calls VideoProcessor.clip with the audio flags and
     * abstractTime. A failure shows the toast and still closes the dialog.
     */
    private void exportMontage() {
        exporting = true;
        try {
            VideoProcessor.clip(activity, activity.videoUri, new VideoProcessor.VideoSource(activity, activity.videoUri), outputPath,
                    withAudio, keepOriginalAudio, (int) activity.startTime, (int) activity.endTime, abstractTime, null);
        } catch (Exception e) {
            exporting = false;
            e.printStackTrace();
            showToastOnUi();
        }

        if (exporting) {
            Intent intent = new Intent(activity, MediaActivity.class);
            intent.putExtra("ginger_path", outputPath);
            startActivity(intent);
        }

        timer.cancel();
        progressDialogBuilder.dismiss();
    }

    private void showUploadToast() {
        Toast.makeText(activity.getApplicationContext(), getString(R.string.upload_a_video_first), Toast.LENGTH_SHORT).show();
    }

    /**
     * Each call replaces the timer and builder fields. The progress shown is timed rather than
     * tied to the work: a tick every 50 ms for 200 steps reaches the end after about 50 × 200 =
     * 10,000 ms, then switches to the completion text and stops the timer.
     */
    public final void showProgressDialog() {
        timer = new Timer();
        progressDialogBuilder = new CircleDialog.Builder();
        progressDialogBuilder.setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .configDialog(VideoClipFragment::configureDialogParams)
                .setText(activity.getString(R.string.process_dialog_prompt))
                .configTitle(VideoClipFragment::configureTitleParams)
                .setNegative(getString(R.string.cancel), this::onProgressCancel)
                .setProgressText("已完成%s")
                .show(activity.getSupportFragmentManager());

        TimerTask task = new TimerTask() {
            private final int max = 200;
            private int progress = 0;

            @Override
            public void run() {
                progress++;
                // At the last step the final text and timer cancel are posted to the UI thread and
                // this tick returns without setting progress.
                if (progress >= max) {
                    activity.runOnUiThread(this::stopProgressAndUpdateUi);
                    return;
                }
                progressDialogBuilder.setProgress(max, progress)
                        .refresh();
            }

            private void stopProgressAndUpdateUi() {
                progressDialogBuilder.setProgressText("已完成")
                        .refresh();
                timer.cancel();
            }
        };
        timer.schedule(task, 0, 50);
    }

    /**
     * Cancel clears exporting so a running export does not open the result screen. It also stops the
     * progress timer and interrupts a running GIF task.
     */
    private boolean onProgressCancel(View v) {
        exporting = false;
        timer.cancel();

        if (gifExportTask != null) {
            gifExportTask.cancel(true);
            gifExportTask = null;
        }

        return true;
    }

    /**
     * Black, centered, 18-size title with extra top padding.
     */
    public static void configureTitleParams(TitleParams params) {
        params.textColor = Color.BLACK;
        params.gravity = Gravity.CENTER;
        params.textSize = 18;
        params.padding = new int[]{10, 20, 10, 10};
    }

    /**
     * Width is 80% of a screen narrower than 1200 px, otherwise a fixed 1100: a 1080 px screen
     * gives 864, and a 1440 px screen gives 1100.
     */
    public static void configureDialogParams(DialogParams params) {
        params.backgroundColor = Color.WHITE;
        if (ScreenUtils.getScreenWidth() < 1200) {
            params.width = (float) (ScreenUtils.getScreenWidth() * 0.8);
        } else {
            params.width = 1100;
        }
    }

}
