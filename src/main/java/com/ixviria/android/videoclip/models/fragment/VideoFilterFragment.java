/*
 * Previews a video through a GL player view, lets the user choose a filter or special effect and
 * tune it, and re-encodes the video with that filter into an MP4 in the cache directory.
 * onCreateView looks up the views, onActivityCreated wires the listeners and picks the list
 * adapter from the arguments, and onResume builds an ExoPlayer for the latest export (or the
 * default path) and starts the progress updater. Every selection builds a new GlFilter through
 * GpuFilterUtils and stores it in glFilter, and startExport later hands that same field to
 * GPUMp4Composer. sourcePath and outputPath chain the exports: a finished export becomes the input
 * of the next one, and a failed one restores outputPath to sourcePath.
 */
package com.ixviria.android.videoclip.models.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daasuu.gpuv.composer.GPUMp4Composer;
import com.daasuu.gpuv.composer.FillMode;
import com.daasuu.gpuv.composer.Rotation;
import com.daasuu.gpuv.egl.filter.GlFilter;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;
import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.models.entity.ExpandableGroup;
import com.ixviria.android.videoclip.models.ui.VideoFilterHost;
import com.ixviria.android.videoclip.models.ui.IxviriaVideoClip;
import com.ixviria.android.videoclip.models.views.GPUPlayerView;
import com.ixviria.android.videoclip.models.views.PickColorView;
import com.ixviria.android.videoclip.utils.CheckedExpandableGroup;
import com.ixviria.android.videoclip.utils.FilterType;
import com.ixviria.android.videoclip.enums.SpecialEffectsType;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import listener.GroupExpandCollapseListener;
import listener.OnCheckChildClickListener;
import listener.OnGroupClickListener;

import picker.ActivityStateChecker;
import picker.CompressFileEngine;
import picker.ImageEngineFactory;
import picker.UCropOptionsFactory;


import tools.FilterProvider;
import tools.GpuFilterUtils;
import tools.ProgressUpdater;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.Random;

import ui.picker.adapter.FilterAdapter;
import ui.picker.adapter.TextListAdapter;

import utils.FileExtensionUtils;
import common.LanguageUtils;

import common.IdGenerator;

import colorpicker.ColorPickerDialogBuilder;
import colorselect.OnColorSelectedListener;
import colorclick.ColorPickerClickListener;

/**
 * Holds all editing state in public fields shared by the listeners, dialogs and export callbacks
 * below; the views are assigned in onCreateView and must exist before onActivityCreated runs.
 */
public class VideoFilterFragment extends Fragment {

    /**
     * Only defaults: pickImageFromGallery overwrites both before the picker starts, and
     * UCropEngine reads them when the crop opens.
     */
    public int cropWidth = 300;
    public int cropHeight = 300;

    public PowerMenu powerMenu;
    //视频播放器
    public GPUPlayerView playerView;
    //视频导出编辑器
    public GPUMp4Composer videoExporter;
    //滤镜与特效
    public GlFilter glFilter = new GlFilter();
    /**
     * Reassigned to FilterType.values() before each indexed use, so the order of that enum is what
     * categoryIndex and effectIndex refer to.
     */
    public FilterType[] filterTypes;
    /**
     * Flat adapter position of the last clicked group; onGroupExpanded uses it to scroll the list.
     */
    public int specialEffectIndex = 0;
    /**
     * -1 means no effect has been picked from the text list, so the intensity bar rebuilds the
     * regular filter at categoryIndex instead of an effect.
     */
    public int lastSpecialIndex = -1;
    /**
     * Random 0..2 picked on each child click; filterIconRes holds the drawable it selects.
     */
    public int iconVariant = 0;  //背景图标变换
    public int filterIconRes = 0;  //背景图标与drawable资源对应
    /**
     * Index into FilterType.values() of the current filter; the value 34 also switches the image
     * crop size and the overlay filter type.
     */
    public int categoryIndex = 0;
    /**
     * Index of the choice last made in showFlipDialog, 0 to 2, used to preselect that choice when
     * the dialog reopens.
     */
    public int flipOption = 0; // 当前选中的音频选项
    /**
     * Index 0 to 3 of the rotation choice, kept in step with the rotation field.
     */
    public int rotationIndex = 0; // 当前旋转角度选项

    /**
     * Passed to every new player in preparePlayer; a save export sets it to false so the reloaded
     * preview starts paused, and a refresh export sets it to true.
     */
    public boolean playWhenReady = true;
    /**
     * filterDirty is true for a refresh (title tap) and false for a save; startExport re-encodes
     * when it is true even if an output already exists, and the completion handler saves to the
     * gallery only when it is false.
     */
    public boolean flipHorizontal, filterDirty, flipVertical;
    public int language;
    public LocalMedia selectedMedia;

    /**
     * Filled from the player's current video size only when effect 18 is chosen.
     */
    public float videoHeight, videoWidth;
    public Rotation rotation = Rotation.NORMAL;
    /**
     * Set by casting getActivity() in onActivityCreated, so the host activity has to implement
     * VideoFilterHost.
     */
    public VideoFilterHost activity; // 当前片段编辑碎片的拥有活动
    public View rootView;  //当前碎片主视图
    /**
     * A new updater is created on each startProgressUpdates; onPause and startExport stop it and
     * clear its pending messages.
     */
    public ProgressUpdater progressUpdater; //滚动条控制器
    //参数调节区域
    public RelativeLayout intensityLayout;
    //设置标签栏上的按钮
    public ImageView closeButton, effectButton;
    public ImageView playPauseButton, menuButton, exportButton;
    //滤镜列表与标签项
    public RecyclerView filterList;
    /**
     * intensityBar and strengthBar run 0 to 100; seekBar counts whole seconds of playback.
     */
    public SeekBar strengthBar, intensityBar, seekBar;
    /**
     * Read for the picker language each time an image is picked.
     */
    public SharedPreferences preferences;

    public PictureSelectorStyle selectorStyle;
    public ImageEngine imageEngine;
    //默认强度
    public int defaultIntensity = 30;
    public TextListAdapter specialEffectsAdapter;
    /**
     * Expandable adapter for the grouped filters; specialEffectsAdapter is the flat effect list,
     * and only one of the two is set on filterList.
     */
    public FilterAdapter expandableAdapter;
    //设置各个滤镜的分组标签
    public String[] groupKeys, specialEffectNames, groupLabels;
    public TextView filterNameView, intensityLabel, ratioLabel;
    public TextView currentTimeView, durationView;
    public ExoPlayer player;
    /**
     * mediaPath is the image chosen in the picker; defaultMediaPath is the unedited video, used
     * whenever nothing has been exported yet.
     */
    public String mediaPath, defaultMediaPath;
    /**
     * sourcePath is null until the first export completes and then always points at the last
     * completed export; outputPath is the target of the current or latest export.
     */
    public String sourcePath, outputPath;

    //暂停播放
    public Runnable pausePlayerTask = new Runnable() {
        @Override
        public void run() {
            player.pause();
        }
    };

    /**
     * Positions follow the order in which showPowerMenu adds its items: 0 hands the result path to
     * the host, 1 opens the rotation dialog and 2 opens the flip dialog.
     */
    public OnMenuItemClickListener<PowerMenuItem> powerMenuListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int position, PowerMenuItem item) {
            powerMenu.setSelectedPosition(position);
            powerMenu.dismiss();
            if (position == 0) {
                // The player is released before the host receives the path, so nothing keeps
                // playing after the result is delivered; the path is the latest export, or the
                // unedited video when there is none.
                releasePlayer();
                // 设置结果路径
                activity.deliverVideoPath(outputPath != null ? outputPath : defaultMediaPath);
            } else if (position == 1) {
                showRotationDialog();
            } else if (position == 2) {
                showFlipDialog();
            }
        }
    };

    //每次点击刷新滤镜
    private void resetFilters(View view) {
        // Marking the filters dirty makes startExport re-encode even when an output already
        // exists, and makes the completed preview play instead of being saved.
        filterDirty = true;
        startExport();
    }

    //播放与暂停
    private void playPauseVideo(View view) {
        // Toggles on the player's actual state and swaps the button icon to match; the player must
        // exist, which holds between onResume and onPause.
        if (player.isPlaying()) {
            player.pause();
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.back_play));
        } else {
            player.play();
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.back_pause));
        }
    }


    //导入图片
    public final void pickImageFromGallery() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Category 34 gets a crop size of a quarter of ScreenUtils.getScreenWidth() when that is below 1200 (1080 gives
        // 270), else 300 by 300; others crop to the player view's size. UCropEngine reads these
        // fields.
        if (categoryIndex == 34) {
            if (ScreenUtils.getScreenWidth() < 1200) {
                cropWidth = (int) (ScreenUtils.getScreenWidth() * 0.25);
                cropHeight = (int) (ScreenUtils.getScreenWidth() * 0.25);
            } else {
                cropWidth = 300;
                cropHeight = 300;
            }
        } else {
            cropWidth = playerView.getWidth();
            cropHeight = playerView.getHeight();
        }
        // The language is resolved again on each pick, so a changed setting applies without
        // recreating the fragment; an unset preference passes null to LanguageUtils.
        String languageSetting = preferences.getString("settings_language", null);
        language = LanguageUtils.getLanguageId(languageSetting);
        // The picker shows images only and returns a single item; the crop and compress engines
        // run before onResult delivers it.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setSelectorUIStyle(selectorStyle) //样式
                .setImageEngine(imageEngine)//图片加载引擎
                .setCropEngine(new UCropEngine())  //裁剪引擎
                .setCompressEngine(new CompressFileEngine()) //压缩引擎
                .setCameraInterceptListener(null) //拍照拦截器
                .setRecordAudioInterceptListener(null) //录音
                .setSelectLimitTipsListener(null)  //对话框提醒
                .setEditMediaInterceptListener(null)
                .setPermissionDescriptionListener(null) //权限说明
                .setPreviewInterceptListener(null)
                .setPermissionDeniedListener(null) //权限拒绝
                .setInjectLayoutResourceListener(null)
                .setSelectionMode(2) //照片多选还是单选
                .setLanguage(language) //语言切换
                .setQuerySortOrder(MediaStore.MediaColumns.DATE_MODIFIED + " DESC") //排序
                .isDisplayTimeAxis(true)
                .isOnlyObtainSandboxDir(false)
                .isPageStrategy(true) //分页模式
                .isOriginalControl(true) //原图功能
                .isDisplayCamera(false) //照相功能
                .isOpenClickSound(true)
                .isFastSlidingSelect(true) //滑动选择
                .isWithSelectVideoImage(true) //图片视频同时选择
                .setFilterMaxFileSize(3000) //文件大小上限
                .isPreviewFullScreenMode(true) //隐藏预览条
                .isPreviewZoomEffect(true) //预览
                .isPreviewImage(true) //预览图片
                .isPreviewAudio(false) //预览音频
                .setImageSpanCount(4)
                .setMaxSelectNum(1)
                .isMaxSelectEnabledMask(true)
                .isDirectReturnSingle(true)
                .setRecyclerAnimationMode(2)
                .isGif(false)  //gif
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // The picked (and possibly cropped) image replaces the current filter with
                        // an overlay filter.
                        onMediaSelected(result);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling clears the GpuFilterUtils state, so the filter on the view
                        // keeps whatever it was built with.
                        GpuFilterUtils.reset();
                    }
                });

    }

    /**
     * Sets both parameter bars to a fraction of the screen width; with a 1080 px screen, 0.8 gives
     * 864 px and 0.9 gives 972 px.
     */
    public final void setPreviewWidthRatio(double ratio) {
        RelativeLayout.LayoutParams intensityParams = (RelativeLayout.LayoutParams) intensityBar.getLayoutParams();
        intensityParams.width = (int) (ScreenUtils.getScreenWidth() * ratio);
        intensityBar.setLayoutParams(intensityParams);
        RelativeLayout.LayoutParams strengthParams = (RelativeLayout.LayoutParams) strengthBar.getLayoutParams();
        strengthParams.width = (int) (ScreenUtils.getScreenWidth() * ratio);
        strengthBar.setLayoutParams(strengthParams);
    }

    //滤镜处理
    public final void applyFilter(FilterType type) {
        glFilter = null;
        // The new filter is stored in glFilter as well as set on the view, because startExport
        // encodes with that same field.
        glFilter = GpuFilterUtils.createFilter(type);
        playerView.setGlFilter(glFilter);
    }

    //点击时特效处理
    public final void applySpecialEffect(SpecialEffectsType effectType) {
        glFilter = null;
        // Same as applyFilter but builds from SpecialEffectsType; the result also becomes the
        // filter used by the next export.
        glFilter = GpuFilterUtils.createSpecialEffect(effectType);
        playerView.setGlFilter(glFilter);
    }

    /**
     * Wires group clicks, expand/collapse and child clicks on the expandable adapter; it runs even
     * when the text list adapter is the one shown.
     */
    public final void setupFilterListeners() {
        expandableAdapter.setGroupListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(int flatPos) {
                // Records the flat position so that a later expand can scroll the list toward the
                // chosen group.
                expandableAdapter.setSelectedGroupIndex(flatPos);
                specialEffectIndex = flatPos;
                return true;
            }
        });
        expandableAdapter.setExpandCollapseListener(new GroupExpandCollapseListener() {
            @Override
            public void onGroupExpanded(ExpandableGroup group) {
                // The first group is the plain filter list: expanding it resets to the first
                // FilterType and hides the intensity controls.
                if (group.getTitle().equals(groupKeys[0])) {
                    expandableAdapter.expandGroup(group);
                    filterNameView.setText(groupLabels[0]);
                    intensityLabel.setVisibility(View.GONE);
                    intensityBar.setVisibility(View.GONE);
                    filterTypes = FilterType.values();
                    categoryIndex = 0;
                    expandableAdapter.setSelectedIndex(categoryIndex);
                    applyFilter(filterTypes[categoryIndex]);
                } else {
                    intensityLayout.setVisibility(View.GONE);
                    intensityLabel.setVisibility(View.GONE);
                    intensityBar.setVisibility(View.GONE);
                    // Scrolls only for groups past index 3; with a 1080 px app width, 1080 / 9 is
                    // 120 in integer maths, so index 5 scrolls 120 * 5 * 0.7 = 420 px.
                    if (specialEffectIndex > 3) {
                        filterList.smoothScrollBy((int) (ScreenUtils.getAppScreenWidth() / 9 * specialEffectIndex * 0.7), 0);
                    }
                }
            }

            @Override
            public void onGroupCollapsed(ExpandableGroup group) {
                // Collapsing immediately re-expands the group, so a group cannot be left closed.
                expandableAdapter.expandGroup(group);
            }
        });
        expandableAdapter.setChildClickListener(new OnCheckChildClickListener() {
            @Override
            public void onCheckChildClick(View view, boolean isDefault, CheckedExpandableGroup group,
                                     int childIndex) {
                // Converts a group-local child index into a global effect index by group offset:
                // 0, 1, 8, 17, 20 and 25 for groups 0 to 5, so the third child (index 2) of group
                // 3 gives 19; a title matching no key leaves 0.
                int effectIndex = 0;
                if (group.getTitle().equals(groupKeys[0])) {
                    effectIndex = childIndex;
                } else if (group.getTitle().equals(groupKeys[1])) {
                    effectIndex = childIndex + 1;
                } else if (group.getTitle().equals(groupKeys[2])) {
                    effectIndex = childIndex + 8;
                } else if (group.getTitle().equals(groupKeys[3])) {
                    effectIndex = childIndex + 17;
                } else if (group.getTitle().equals(groupKeys[4])) {
                    effectIndex = childIndex + 20;
                } else if (group.getTitle().equals(groupKeys[5])) {
                    effectIndex = childIndex + 25;
                }
                // effectIndex indexes both specialEffectNames and FilterType.values(), so the two
                // must list effects in the same order.
                filterNameView.setText(specialEffectNames[effectIndex]);
                filterTypes = FilterType.values();
                categoryIndex = effectIndex;
                // The adapter's selection takes the child index within its group, not the global
                // effectIndex.
                expandableAdapter.setSelectedIndex(childIndex);
                //随机获取背景图标
                Random random = new Random();
                // nextInt(3) yields 0, 1 or 2, choosing one of three lookup drawables for the
                // filter built below.
                iconVariant = random.nextInt(3);
                if (iconVariant == 0) {
                    filterIconRes = R.drawable.twenty_four;
                } else if (iconVariant == 1) {
                    filterIconRes = R.drawable.twenty_five;
                } else {
                    filterIconRes = R.drawable.twenty_six;
                }
                // GpuFilterUtils gets the lookup resource, resources and activity here, before
                // applyFilter at the end of this method builds the filter that reads them.
                GpuFilterUtils.setLookupTableRes(filterIconRes);
                GpuFilterUtils.setResources(activity.getResources());
                GpuFilterUtils.bindActivity(activity);

                // Effects in the first set hide the intensity bar with INVISIBLE, which keeps its
                // space in the layout; effects 17 to 19 also show the extra parameter row.
                int[] noAdjustmentFilters = new int[]{8, 9, 11, 12, 16, 25, 27, 28, 29, 30};
                int[] adjustmentFilters = new int[]{17, 18, 19};
                // The player view is null until the preview is first attached, so the size is only
                // passed when it exists.
                if (playerView != null) {
                    GpuFilterUtils.setSize(playerView.getWidth(), playerView.getHeight());
                }
                // For 17 to 19 the bars shrink to 80% of the screen width and the parameter row
                // shows, with one ratio label for 17 and 18 and another for 19; every other effect
                // uses 90% and hides the row.
                if (ArrayUtils.contains(adjustmentFilters, effectIndex)) {
                    setPreviewWidthRatio(0.8);
                    intensityLayout.setVisibility(View.VISIBLE);
                    intensityLabel.setVisibility(View.VISIBLE);
                    intensityLabel.setText("\u534a\u5f84:");
                    if (effectIndex == 17 || effectIndex == 18) {
                        ratioLabel.setText("\u6298\u5c04\u7387:");
                    } else {
                        ratioLabel.setText("\u6bd4\u4f8b:");
                    }
                } else {
                    setPreviewWidthRatio(0.9);
                    intensityLayout.setVisibility(View.GONE);
                    intensityLabel.setVisibility(View.GONE);
                }
                intensityBar.setVisibility(ArrayUtils.contains(noAdjustmentFilters, effectIndex) ? View.INVISIBLE : View.VISIBLE);
                // Effects 13 to 15 open the color picker, whose OK button rebuilds the filter at
                // categoryIndex with the chosen color.
                if (effectIndex == 13 || effectIndex == 14 || effectIndex == 15) {
                    showColorPicker(effectIndex);
                }
                // Effect 18 reads the video size from the player first; 25, 26 and 34 open the
                // image picker, whose result later replaces the filter applied just below through
                // onMediaSelected.
                if (effectIndex == 18) {
                    updateVideoSize();
                } else if (effectIndex == 25 || effectIndex == 26 || effectIndex == 34) {
                    pickImageFromGallery();
                }
                applyFilter(filterTypes[effectIndex]);
                // Redraws the whole list so the previous selection is cleared and the new one is
                // shown.
                expandableAdapter.notifyDataSetChanged();
            }
        });

    }

    //获取视频尺寸
    public final void updateVideoSize() {
        // Reads the size from the current player, so a player must exist; setVideoSize takes the
        // height first.
        videoHeight = player.getVideoSize().height;
        videoWidth = player.getVideoSize().width;
        GpuFilterUtils.setVideoSize(videoHeight, videoWidth);
    }

    //视频缓存目录
    public final File getMovieDir() {
        // Exports go to a movie folder under the app cache; mkdirs does nothing when the folder
        // already exists.
        File movie = new File(getActivity().getCacheDir(), "movie");
        movie.mkdirs();
        return movie;
    }

    //输出选项
    public final void showFlipDialog() {
        // Choice 0 leaves both flags off, 1 sets flipHorizontal and 2 sets flipVertical; both flags
        // go to the exporter in startExport.
        String[] options = {getString(R.string.no), getString(R.string.normal), getString(R.string.flip)};
        // Choosing an option only updates the flags; they take effect on the next export, and OK
        // just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(options, flipOption, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        flipOption = which;
                        if (flipOption == 0) {
                            flipHorizontal = false;
                            flipVertical = false;
                        } else if (flipOption == 1) {
                            flipHorizontal = true;
                            flipVertical = false;
                        } else if (flipOption == 2) {
                            flipHorizontal = false;
                            flipVertical = true;
                        }
                    }
                });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Dialog width is 70% of ScreenUtils.getScreenWidth(), capped at 900 px.
        if (((int) (ScreenUtils.getScreenWidth() * 0.7)) > 900) {
            // With a 1440 px screen, 70% is 1008, so the width is capped at 900; with 1080 px it
            // stays at 756.
            params.width = 900;
        } else {
            params.width = ((int) (ScreenUtils.getScreenWidth() * 0.7));
        }
        dialog.getWindow().setAttributes(params);

    }

    //显示旋转角度
    public final void showRotationDialog() {
        // The four labels map in order to Rotation.NORMAL, ROTATION_90, ROTATION_180 and
        // ROTATION_270, used on the next export only.
        String[] options = {"0", "90", "180", "270"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(options, rotationIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rotationIndex = which;
                        if (rotationIndex == 0) {
                            rotation = Rotation.NORMAL;
                        } else if (rotationIndex == 1) {
                            rotation = Rotation.ROTATION_90;
                        } else if (rotationIndex == 2) {
                            rotation = Rotation.ROTATION_180;
                        } else if (rotationIndex == 3) {
                            rotation = Rotation.ROTATION_270;
                        }
                    }
                });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Same sizing as the flip dialog: 70% of the screen width, capped at 900 px.
        if (((int) (ScreenUtils.getScreenWidth() * 0.7)) > 900) {
            params.width = 900;
        } else {
            params.width = ((int) (ScreenUtils.getScreenWidth() * 0.7));
        }
        dialog.getWindow().setAttributes(params);
    }

    //调整滤镜参数
    public final void setupSeekBars() {
        // Each intensity change is pushed to GpuFilterUtils and the filter is rebuilt, so the new
        // value is seen only through a new filter object.
        intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                GpuFilterUtils.setIntensity(progress);
                SpecialEffectsType[] effectsTypes = SpecialEffectsType.values();
                // This local array shadows the field of the same name; only the index choice
                // depends on lastSpecialIndex.
                FilterType[] filterTypes = FilterType.values();
                if (lastSpecialIndex != -1) {
                    applySpecialEffect(effectsTypes[lastSpecialIndex]);
                } else {
                    applyFilter(filterTypes[categoryIndex]);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Strength always rebuilds the regular filter at categoryIndex, even when an
                // effect from the text list is active.
                GpuFilterUtils.setStrength(progress);
                filterTypes = FilterType.values();
                applyFilter(filterTypes[categoryIndex]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    //重新加载视频
    public final void loadVideo(String path) {
        // Builds a new player for the given file, reuses the player view from the layout, attaches
        // the player and restarts the progress updates.
        preparePlayer(path);
        GpuFilterUtils.setVideoPath(path);
        playerView = rootView.findViewById(R.id.gl_player_view);
        // After a refresh export the preview is reset to the default filter; after a save export
        // the current filter stays on the view.
        if (filterDirty) {
            // Default filter.
            applyFilter(FilterType.DEFAULT);
        }
        playerView.setExoPlayer(player);
        playerView.onResume();
        startProgressUpdates();
    }

    //弹出下拉菜单
    public final void showPowerMenu() {
        // Items are added in the order powerMenuListener expects: next, then the two dialog
        // entries.
        this.powerMenu = new PowerMenu.Builder(activity)
                .addItem(new PowerMenuItem(getString(R.string.video_montage_next), false))
                .addItem(new PowerMenuItem(getString(R.string.video_volume), false))
                .addItem(new PowerMenuItem(getString(R.string.video_rotation), false))
                .setAnimation(MenuAnimation.FADE)  //转场动画
                .setMenuRadius(12)
                .setMenuShadow(10)
                .setTextSize(18)
                .setTextColor(ContextCompat.getColor(activity, R.color.black))
                .setTextGravity(Gravity.CENTER)
                .setTextTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                .setSelectedTextColor(Color.WHITE)
                .setMenuColor(Color.WHITE)
                .setDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.durian2, null))
                .setSelectedMenuColor(ContextCompat.getColor(activity, R.color.friend_blue))
                .setOnMenuItemClickListener(powerMenuListener)
                .build();
        // The menu is shifted left by 10% of the app width and down by 3% of its height; a 1080 by
        // 2340 px app gives -108 and 70.
        int offsetX = -(int) (ScreenUtils.getAppScreenWidth() * 0.1);
        int offsetY = (int) (ScreenUtils.getAppScreenHeight() * 0.03);
        powerMenu.showAsDropDown(menuButton, offsetX, offsetY);
    }

    //选择切割的图片媒体
    public final void onMediaSelected(ArrayList<LocalMedia> result) {
        // Only the first result is used, which matches the picker's limit of one selection.
        if (result.get(0) != null) {
            selectedMedia = result.get(0);
            // A cropped image is taken from its cut path, otherwise from its original path.
            if (selectedMedia.isCut()) {
                mediaPath = selectedMedia.getCutPath();
            } else {
                mediaPath = selectedMedia.getPath();
            }
            GpuFilterUtils.setVideoPath(mediaPath);
            playerView = rootView.findViewById(R.id.gl_player_view);
            glFilter = null;
            FilterType filterType;
            // Category 34 builds a WATERMARK filter and any other category builds OVERLAY_SAMPLE,
            // both from the image path just handed to GpuFilterUtils.
            if (categoryIndex == 34) {
                filterType = FilterType.WATERMARK;
            } else {
                filterType = FilterType.OVERLAY_SAMPLE;
            }
            glFilter = GpuFilterUtils.createFilter(filterType);
            playerView.setGlFilter(glFilter);

        }
    }

    //释放视频播放器
    public void releasePlayer() {
        // The player is nulled, so repeated calls from startExport, the menu, onPause and
        // onDestroy release it once; the view stays for filter taps and the delayed attach.
        if (playerView != null) {
            playerView.onPause();
        }
        if (player != null) {
            // The player is stopped before it is released, and the field is cleared so the null
            // checks elsewhere skip it.
            player.stop();
            player.release();
            player = null;
        }
    }

    //返回键：释放播放器并交回结果路径
    public void handleBackPressed() {
        // Unlike the close button, this hands the path to the host without finishing or navigating
        // back itself.
        releasePlayer();
        activity.setOutputPath(outputPath != null ? outputPath : defaultMediaPath);
    }

    //保存视频
    public final void saveVideoToGallery() {
        // The name is the generated id with dashes turned into underscores plus a random 0 to 999
        // suffix; only the pre-R album branch uses it.
        String id = IdGenerator.generate().replaceAll("-", "_") + "_" + new Random().nextInt(1000);
        // API 30 and above stores through MediaStore, older versions go through saveVideoToAlbum;
        // both save the unedited video when nothing has been exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (outputPath == null) {
                FileExtensionUtils.saveVideoToMediaStore(activity, defaultMediaPath);
            } else {
                FileExtensionUtils.saveVideoToMediaStore(activity, outputPath);
            }
        } else {
            if (outputPath == null) {
                FileExtensionUtils.saveVideoToAlbum(activity, new File(defaultMediaPath), id);
            } else {
                FileExtensionUtils.saveVideoToAlbum(activity, new File(outputPath), id);
            }
        }
    }

    //特效调色
    public final void showColorPicker(int index) {
        // The chosen color applies only when OK is pressed; picking a color in the wheel and
        // Cancel do nothing.
        Dialog dialog = ColorPickerDialogBuilder.with(activity)
                .setTitle(getString(R.string.pick_color))
                .showLightnessSlider(true)
                .showColorEdit(true)
                .showAlphaSlider(true)
                .setColorEditTextColor(getResources().getColor(R.color.font_color_focused, null))
                .setPickerCount(5)
                .initialColors(new int[]{
                        0xFF00FF00, //green
                        0xFFFF0000, //red
                        0xFF0000FF, //blue
                        0xFFFFFF00, //yellow
                        0xFF000000  //black
                })
                .initialColor(Color.parseColor("#33C710"))
                .wheelType(PickColorView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton(getString(R.string.ok), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // Stores the color in GpuFilterUtils and rebuilds the filter at
                        // categoryIndex so that it reads the new color.
                        GpuFilterUtils.setColor(selectedColor);
                        filterTypes = FilterType.values();
                        applyFilter(filterTypes[categoryIndex]);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.alerr_select));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Dialog width is 90% of ScreenUtils.getScreenWidth(), capped at 900 px.
        if (((int) (ScreenUtils.getScreenWidth() * 0.9)) > 900) {
            // With a 1080 px screen, 90% is 972, so the width is capped at 900; below 1000 px the
            // 90% value is kept.
            params.width = 900;
        } else {
            params.width = ((int) (ScreenUtils.getScreenWidth() * 0.9));
        }
        dialog.getWindow().setAttributes(params);
    }

    //绑定播放器视图
    public final void attachPlayerView() {
        // The player must already be built (onResume calls preparePlayer first); the view is shown
        // and resumed 400 ms later on the main thread.
        playerView = rootView.findViewById(R.id.gl_player_view);
        playerView.setExoPlayer(player);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playerView.setVisibility(View.VISIBLE);
                playerView.onResume();
            }
        }, 400);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From here on, all host calls go through the VideoFilterHost interface.
        activity = (VideoFilterHost) getActivity();
        // 设置默认媒体路径
        String videoMontagePath = activity.getMontagePath();
        // The montage path from the host takes priority; otherwise the path of the host's video
        // Uri is used.
        defaultMediaPath = (videoMontagePath != null) ? videoMontagePath : activity.getVideoUri().getPath();
        //获取首选项
        preferences = activity.getSharedPreferences("com.ixviria.videoclip_preferences", Context.MODE_PRIVATE);
        flipHorizontal = false;
        flipVertical = false;
        selectorStyle = new PictureSelectorStyle();  //选择样式
        imageEngine = ImageEngineFactory.create();

        //滤镜刷新
        rootView.findViewById(R.id.filter_title).setOnClickListener(v -> resetFilters(v));

        //关闭并返回结果路径
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an export, the host finishes with that result; with none, the unedited path
                // is set and the host navigates back.
                if (outputPath != null) {
                    activity.setOutputPath(outputPath);
                    activity.finishWithResult();
                } else {
                    activity.setOutputPath(defaultMediaPath);
                    activity.onBackPressed();
                }
            }
        });

        //播放与暂停
        playPauseButton.setOnClickListener(v -> playPauseVideo(v));

        //打开下拉菜单
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPowerMenu();
            }
        });

        //保存视频
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A save clears filterDirty, so startExport either saves the existing output
                // directly or exports once and saves on completion.
                filterDirty = false;
                startExport();
            }
        });

        //设置每个分组标签栏的标题
        groupKeys = IxviriaVideoClip.getAppContext().getResources().getStringArray(R.array.SpecialEffectGroupNames);
        //显示水平列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView.ItemAnimator itemAnimator = filterList.getItemAnimator();
        // Turning off change animations stops items from cross-fading each time
        // notifyDataSetChanged redraws the selection.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        filterList.setLayoutManager(layoutManager);
        //设置初始化的滤镜选项与标签
        specialEffectNames = getResources().getStringArray(R.array.SpecialEffectNames);
        groupLabels = getResources().getStringArray(R.array.SpecialEffectGroupNames);
        expandableAdapter = new FilterAdapter(FilterProvider.getFilters());
        specialEffectsAdapter = new TextListAdapter(activity, ListUtils.toUnmodifiableList(getResources().getStringArray(R.array.SpecialEffectLabels)));
        //根据参数选择列表适配器
        if (getArguments() != null) {
            // The argument chooses the adapter: "normal_filter" shows the grouped filters and any
            // other value shows the effect list; without arguments no adapter is set.
            if (getArguments().getString("filter_species").equals("normal_filter")) {
                filterList.setAdapter(expandableAdapter);
            } else {
                filterList.setAdapter(specialEffectsAdapter);
            }
        }
        // Both listener setups run regardless of which adapter is shown, so both adapters must be
        // created first.
        setupFilterListeners();
        //特效列表回调
        setupEffectListeners();
        //配置SeekBar
        intensityBar.setMax(100);
        intensityBar.setProgress(defaultIntensity);
        strengthBar.setMax(100);
        strengthBar.setProgress(defaultIntensity);
        setupSeekBars();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic updates from the progress updater are skipped so playback does not
                // seek to where it already is; the bar is in seconds, so progress 5 seeks to 5000
                // ms.
                if (player == null) {
                    return;
                }
                if (!fromUser) {
                    return;
                }
                player.seekTo(progress * 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局
        rootView = inflater.inflate(R.layout.fragment_montage_preview, container, false);

        closeButton = rootView.findViewById(R.id.close_media);
        //视频控制与预览
        effectButton = rootView.findViewById(R.id.special_effects);
        playPauseButton = rootView.findViewById(R.id.video_play);
        //滤镜标签
        filterList = rootView.findViewById(R.id.filters);
        //滚动条
        intensityBar = rootView.findViewById(R.id.intensity_bar);
        strengthBar = rootView.findViewById(R.id.strength_bar);
        seekBar = rootView.findViewById(R.id.video_seekbar);
        currentTimeView = rootView.findViewById(R.id.current_time);
        durationView = rootView.findViewById(R.id.duration);
        //参数调节区域
        intensityLayout = rootView.findViewById(R.id.intensity);
        intensityLabel = rootView.findViewById(R.id.intensity_text);
        ratioLabel = rootView.findViewById(R.id.ratio_text);
        //菜单按钮与保存
        menuButton = rootView.findViewById(R.id.popupMenu);
        exportButton = rootView.findViewById(R.id.save_video);
        //滤镜名称显示
        filterNameView = rootView.findViewById(R.id.filter_name);
        //ButterKnife绑定
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing here is harmless after onPause has already released, because releasePlayer
        // checks for null.
        releasePlayer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is released on every pause, and onResume builds a new one, so a position is
        // not carried across a pause.
        releasePlayer();
        if (progressUpdater != null) {
            progressUpdater.stop();
            progressUpdater.removeMessages(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes with the latest export when there is one, otherwise with the unedited video.
        String path = (outputPath == null) ? defaultMediaPath : outputPath;
        preparePlayer(path);
        attachPlayerView();
        startProgressUpdates();
    }

    //实例化视频
    public final void preparePlayer(String uri) {
        // Builds a new player on each call and overwrites the field without releasing the old one,
        // so callers release first (onPause and startExport do).
        player = new ExoPlayer.Builder(activity,
                new DefaultRenderersFactory(activity))
                .setTrackSelector(new DefaultTrackSelector(activity))
                .setLoadControl(new DefaultLoadControl()) //加载控制
                .setBandwidthMeter(DefaultBandwidthMeter.getSingletonInstance(activity))
                .setLooper(Util.getCurrentOrMainLooper())
                .build();
        player.addMediaItem(MediaItem.fromUri(Uri.parse(uri)));
        // Loops the single item, so the preview restarts on its own at the end.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);  //单个项目循环播放
        player.prepare();
        player.setPlayWhenReady(playWhenReady);
    }

    //更新播放器位置
    public final void startProgressUpdates() {
        // Shows the time labels at once, before the updater's first tick.
        currentTimeView.setText(formatTime((int) player.getCurrentPosition()));
        durationView.setText(formatTime((int) player.getDuration()));
        progressUpdater = new ProgressUpdater();
        progressUpdater.setListener(new ProgressUpdater.Listener() {
            @Override
            public void onProgress(long progress) {
                long position = player.getCurrentPosition();
                long duration = player.getDuration();
                // Ticks before the duration is known are skipped, so the bar is not given a zero
                // or negative maximum.
                if (duration <= 0) {
                    return;
                }
                // The cast applies before the division, so 65400 ms gives a maximum of 65 and a
                // position of 12345 ms gives 12.
                seekBar.setMax((int) duration / 1000);
                seekBar.setProgress((int) position / 1000);
                currentTimeView.setText(formatTime((int) position));
                durationView.setText(formatTime((int) duration));
            }
        });
        progressUpdater.start();
    }

    //视频导出进程
    public final void startExport() {
        final String filePath;  //文件路径
        // A re-encode happens when nothing has been exported yet or when a refresh asked for one;
        // otherwise the existing output is saved as is.
        if (outputPath == null || filterDirty) {
            // Playback and progress ticks stop for the duration of the export; the completion or
            // failure handler rebuilds both through loadVideo.
            releasePlayer();
            if (progressUpdater != null) {
                progressUpdater.stop();
                progressUpdater.removeMessages(0);
            }
            String id = IdGenerator.generate().replaceAll("-", "_") + "_" + new Random().nextInt(1000);
            // Each export writes a new uniquely named file in the movie cache folder.
            filePath = getMovieDir() + File.separator + id + ".mp4";
            // outputPath points at the new file before encoding finishes, and showFailure restores
            // it to sourcePath if the export fails.
            outputPath = filePath;
            //设置初始发送视图
            SpinKitView spinKitView = rootView.findViewById(R.id.spin_kit);
            int[] colors = new int[]{//加载进度条颜色
                    Color.parseColor("#1C86EE"),
                    Color.parseColor("#EE3B3B"),
                    Color.parseColor("#228B22"),
                    Color.parseColor("#AF76EB")
            };
            // Math.random() * 4 truncates to 0 to 3, one index into the four colors.
            int randInt = (int) (Math.random() * 4);
            spinKitView.setColor(colors[randInt]);
            // Refresh, save and play stay disabled while exporting; the completion or failure
            // callback enables them again.
            setExportControlsEnabled(false);
            videoExporter = null;
            // The input is the previous export when there is one, so each export builds on the
            // last; the rotation, flips and glFilter are read now, when the export starts.
            videoExporter = new GPUMp4Composer(sourcePath == null ? defaultMediaPath : sourcePath, outputPath)
                    .rotation(rotation)
                    .flipHorizontal(flipHorizontal)
                    .flipVertical(flipVertical)
                    .fillMode(FillMode.PRESERVE_ASPECT_CROP)
                    .filter(glFilter)
                    .mute(false)
                    .listener(new GPUMp4Composer.Listener() {
                        @Override
                        public void onProgress(double progress) {
                            // Progress callbacks run off the UI thread, so showing the spinner is
                            // posted to it; every progress tick posts again.
                            activity.runOnUiThread(() -> showSpinner(spinKitView));
                        }

                        @Override
                        public void onCompleted() {
                            activity.runOnUiThread(() -> hideSpinner(spinKitView));
                        }

                        private void hideSpinner(SpinKitView spinKitView) {
                            spinKitView.setVisibility(View.GONE);
                            setExportControlsEnabled(true);
                            // The finished file becomes the input of the next export.
                            sourcePath = outputPath;
                            // A refresh plays the new result, while a save leaves the preview
                            // paused and copies the file to the gallery.
                            if (filterDirty) {
                                playWhenReady = true;
                            } else {
                                playWhenReady = false;
                                saveVideoToGallery();
                            }
                            // The preview switches to the new file, which also restarts the
                            // progress updates.
                            loadVideo(outputPath);
                        }

                        @Override
                        public void onFailed(Exception exception) {
                            activity.runOnUiThread(() -> showFailure(spinKitView));
                        }

                        // Runs on the UI thread when the export fails; the output falls back to
                        // the previous one and its preview is rebuilt, keeping the filter, since
                        // nothing was exported with it.
                        private void showFailure(SpinKitView spinKitView) {
                            outputPath = sourcePath;
                            filterDirty = false;
                            spinKitView.setVisibility(View.GONE);
                            setExportControlsEnabled(true);
                            loadVideo(outputPath == null ? defaultMediaPath : outputPath);
                            Toast.makeText(activity, R.string.compresData, Toast.LENGTH_SHORT).show();
                        }

                        // Makes the spinner visible; called from the UI thread by onProgress.
                        public static void showSpinner(SpinKitView spinKitView) {
                            spinKitView.setVisibility(View.VISIBLE);
                        }
                    }).start();
        } else {
            // Nothing new to encode, so the current output is copied to the gallery directly.
            saveVideoToGallery();
        }

    }

    // Refresh (the title), save and play: off while an export runs.
    private void setExportControlsEnabled(boolean enabled) {
        // The controls are found again on the root view by id rather than through the button
        // fields.
        rootView.findViewById(R.id.filter_title).setEnabled(enabled);
        rootView.findViewById(R.id.save_video).setEnabled(enabled);
        rootView.findViewById(R.id.video_play).setEnabled(enabled);
    }

    //时间格式化
    public final String formatTime(int millis) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        long totalSeconds = millis / 1000;
        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) ((totalSeconds / 60) % 60);
        int hours = (int) (totalSeconds / 3600);
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Inner class, so each crop reads this fragment's current cropWidth and cropHeight.
     */
    public class UCropEngine implements CropFileEngine {

        @Override
        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
            // The crop result is PNG, limited to the thumb size set in pickImageFromGallery.
            UCrop.Options options = UCropOptionsFactory.create(cropWidth, cropHeight);
            // The output is limited to the crop size, e.g. 270 by 270 on a 1080 px screen for
            // category 34.
            options.withMaxResultSize(cropWidth, cropHeight);
            options.setCompressionFormat(Bitmap.CompressFormat.PNG);
            UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
            uCrop.withOptions(options);
            // 设置图片加载引擎
            uCrop.setImageEngine(new UCropImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    // Loading is skipped when the context is no longer alive, so Glide is not
                    // started for a finished activity.
                    if (!ActivityStateChecker.isContextAlive(context)) {
                        return;
                    }
                    Glide.with(context).load(url).into(imageView);
                }

                @Override
                public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call) {
                    if (!ActivityStateChecker.isContextAlive(context)) {
                        return;
                    }
                    // Loads the bitmap at the requested size; a failed load reports null through
                    // the callback, and a null callback is ignored.
                    Glide.with(context).asBitmap().override(maxWidth, maxHeight).load(url).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (call != null) {
                                call.onCall(resource);
                            }

                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            if (call != null) {
                                call.onCall(null);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
                }
            });

            // Starting with the fragment and request code lets the crop result come back to this
            // fragment's picker flow.
            uCrop.start(fragment.getActivity(), fragment, requestCode);
        }
    }

    //滤镜选中回调监听视图
    public final void setupEffectListeners() {
        // Handles the flat effect list: each click builds a special effect, shows its name and
        // records it in lastSpecialIndex for the intensity bar.
        specialEffectsAdapter.setListener(new TextListAdapter.OnTextClickListener() {
            //onItemClick（）函数是每个滤镜的选择回调函数
            @Override
            public void onItemClick(int position) {
                glFilter = null;
                GpuFilterUtils.bindActivity(activity);
                // position indexes both SpecialEffectsType.values() and the SpecialEffectLabels
                // array, so they must list effects in the same order.
                glFilter = GpuFilterUtils.createSpecialEffect(SpecialEffectsType.values()[position]);
                String[] effectNames = activity.getResources().getStringArray(R.array.SpecialEffectLabels);
                filterNameView.setText(effectNames[position]);
                // The intensity bar is shown only for effect 21 and effects 35 to 43; INVISIBLE
                // keeps its space in the layout.
                intensityBar.setVisibility(ArrayUtils.contains(new int[]{21, 35, 36, 37, 38, 39, 40, 41, 42, 43}, position) ? View.VISIBLE : View.INVISIBLE);
                lastSpecialIndex = position;
                if (player != null) {
                    // Effect 34 pauses playback after 4 seconds, while other effects start
                    // playback if it was paused; both need a live player.
                    if (position == 34) {
                        new Handler().postDelayed(() -> pausePlayback(), 4000);
                    } else {
                        if (!player.isPlaying()) {
                            player.play();
                        }
                    }
                }
                // The view gets the effect even without a player; the effect is also kept in
                // glFilter for the next export.
                playerView.setGlFilter(glFilter);
            }

            private void pausePlayback() {
                // An export, the menu or a pause may have released the player meanwhile.
                if (player != null) {
                    player.pause();
                }
            }
        });
    }

}
