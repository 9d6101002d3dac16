/*
 * Runs a settings screen that loads a preference XML, wires its entries, and turns three entries
 * into gallery pickers. super.onCreate calls onCreatePreferences, which sets sharedPreferences and
 * settingsActivity before the rest of onCreate runs. onResume then attaches listeners by
 * preference key. The background, main-video and multi-image entries go through
 * requestStoragePermission with action codes 1, 2 and 3. The first two copy the picked file into
 * the app's external files directory and save the copy's path in SharedPreferences. The third
 * hands the picked image paths to ImagesToVideoActivity.
 */
package com.ixviria.android.videoclip.models.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.animators.AnimationType;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.ixviria.android.videoclip.utils.ResourcesUtils;
import com.ixviria.videoclip.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import picker.CompressFileEngine;
import picker.ActivityStateChecker;
import picker.ImageEngineFactory;
import picker.UCropOptionsFactory;

import files.FileCopier;

import permission.PermissionCallback;
import permission.PermissionRequest;
import permission.PermissionRequester;

import utils.FileExtensionUtils;
import common.LanguageUtils;
import util.LogUtils;

import app.cache.CacheClearTask;

import toast.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Hosted only by SettingsActivity: onCreatePreferences casts getActivity() to that type, and later
 * code relies on that reference for windows, toasts, broadcasts and cropping.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Request code that onActivityResult treats as a ringtone pick; the returned URI is stored
     * under "settings_notification_ringtone".
     */
    private static final int START_ACTIVITY_RC_NOTIFICATION_RINGTONE = 100;

    /**
     * Opened from the private "com.ixviria.videoclip_preferences" file in onCreatePreferences and
     * null before that, so every listener here assumes onCreatePreferences has already run.
     */
    public SharedPreferences sharedPreferences;
    /**
     * Set in onCreatePreferences after registerLayoutListener; the layout listener only reads it
     * when it fires, so it is already assigned by then.
     */
    public SettingsActivity settingsActivity;

    /**
     * Overwritten for each item in the multi-image result loop, so after the loop it holds the
     * last item's path.
     */
    public String pendingPath;
    /**
     * Destination of the most recent copy made by the background or video picker; each picker
     * builds it from a fixed file name.
     */
    public String outputPath;
    /**
     * Found in onCreate by the key "cherry_divider"; null when the loaded XML has no such key.
     */
    public Preference cherryDividerPreference;

    /**
     * Created once in onCreate and used only by the background picker; the image and video pickers
     * each ask ImageEngineFactory for a new engine.
     */
    public ImageEngine imageEngine;
    /**
     * Shared by the background and multi-image pickers; the video picker passes a new default
     * PictureSelectorStyle instead.
     */
    public PictureSelectorStyle selectorStyle;//设置图片选择器样式
    public List<LocalMedia> selectedMedia =new ArrayList<>();
    public Map<String, String> keyValueMap = new HashMap<>();

    public  int  cropRequestIndex=-1;
    public  int  cropAspectIndex=-1;
    public int  lastPickIndex=-1;
    /**
     * Recomputed from the "settings_language" preference each time a picker opens and passed to
     * setLanguage, so a language change is seen on the next pick.
     */
    public int languageIndex;

    /**
     * First locale of the current resource configuration, captured in onResume and used to
     * upper-case the first letter of the fallback language summary.
     */
    public Locale locale;

    /**
     * Change listener for the "title_gravity_left" switch; returning true accepts every new value,
     * so the switch persists it as usual.
     */
    public static boolean allowPreferenceChange(Preference preference, Object newValue) {
        return true;
    }
    // 清除缓存
    private boolean onClearCacheClick(Preference preference) {
        CacheClearTask cacheClearTask = new CacheClearTask(sharedPreferences, getActivity());
        cacheClearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return false;
    }
    // 切换语言
    private boolean onLanguageChangedRestart(Preference preference, Object newValue){
        LanguageUtils.changeLanguage(settingsActivity, newValue.toString());
        System.exit(0);// 退出应用
        return false;
    }
    // 修改编辑界面背景
    private boolean onModifyBackgroundClick(Preference preference) {
        requestStoragePermission(1);
        return false;
    }
    //修改主界面视频（换肤）
    private boolean onModifyMainVideoClick(Preference preference) {
        requestStoragePermission(2);
        return false;
    }

    //操作说明入口：选择多张图片生成视频
    private boolean onOperateGuideClick(Preference preference) {
        requestStoragePermission(3);
        return false;
    }
    //注册布局监听，首次布局后设置状态栏背景
    public final void registerLayoutListener() {
        Window window = getActivity().getWindow();
        View decorView = window.getDecorView();
        decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                applyStatusBarBackground();
                // The removal goes through settingsActivity's window, which is the same window
                // getActivity() returned at registration, so this does remove the listener that
                // was added.
                Window window = settingsActivity.getWindow();
                View decorView = window.getDecorView();
                decorView.removeOnLayoutChangeListener(this); // 移除监听器，因为我们只需要触发一次
            }
        });
    }

    /**
     * Looks up the platform's internal view id "statusBarBackground" in the "android" package by
     * name. The found view is used directly, so it must exist in the window when this runs.
     */
    public final void applyStatusBarBackground() {
        @SuppressLint("InternalInsetResource") int statusBarId = getResources().getIdentifier("statusBarBackground", "id", "android");
        getActivity().getWindow().findViewById(statusBarId).setBackgroundResource(R.drawable.img_video_apply_background);
    }

    //动态申请读写权限
    public final void requestStoragePermission(final int action) {
        PermissionRequester.with(getActivity())
                .request(
                        new PermissionRequest.PermissionRequestBuilder()
                                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                                .build()
                    ,new PermissionCallback()
                    {
                        @Override
                        public void onGranted() {
                            if (action == 1) {
                                launchBackgroundPicker(SettingsFragment.this);
                            } else if (action == 2) {
                                launchVideoPicker(SettingsFragment.this);
                            }else if(action==3){
                                launchImagePicker(SettingsFragment.this);
                            }
                        }
                        @Override
                        public void onDenied(List<String> denied) {//拒绝授权
                            ToastHelper.show(
                                    settingsActivity
                                    ,SettingsFragment.this.getResources().getString(R.string.storage_permission_denied)
                                    ,0
                                    ,3
                            );
                        }
                    }
                );
    }

    //启动图片选择模块（图片修改/编辑）
    public static void launchBackgroundPicker(SettingsFragment settingsFragment) {
        settingsFragment.openBackgroundPicker();
    }

    //启动视频选择模块（换肤）
    public static void launchVideoPicker(SettingsFragment settingsFragment) {
        settingsFragment.openVideoPicker();
    }


    //启动多图选择模块（图片转视频）
    public static void launchImagePicker(SettingsFragment settingsFragment) {
        settingsFragment.openImagePicker();
    }
    //选择编辑界面背景图片
    public final void openBackgroundPicker() {
        DisplayMetrics screenSize = new DisplayMetrics();
        Display display = settingsActivity.getWindowManager().getDefaultDisplay();//获取屏幕分辨率
        display.getMetrics(screenSize);

        // When no language has been saved, getString returns null and that null is passed to
        // getLanguageId.
        languageIndex = LanguageUtils.getLanguageId(sharedPreferences.getString("settings_language", null));
        // Each picker sets its own size filter: 3000 here, 200000 for the multi-image picker and
        // 40000 for the video picker.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())// 选择图片
                .setSelectorUIStyle(selectorStyle)// 相册主题
                .setImageEngine(imageEngine)// 图片加载引擎
                .setCropEngine(new UCropFileEngine())// 裁剪引擎
                .setCompressEngine(new CompressFileEngine())// 压缩引擎
                .setCameraInterceptListener(null)
                .setRecordAudioInterceptListener(null)
                .setSelectLimitTipsListener(null)
                .setEditMediaInterceptListener(null)
                .setPermissionDescriptionListener(null)
                .setPreviewInterceptListener(null)
                .setPermissionDeniedListener(null)
                .setInjectLayoutResourceListener(null)
                .setSelectionMode(SelectModeConfig.SINGLE)// 单选
                .setLanguage(languageIndex)// 设置语言
                .setQuerySortOrder(MediaStore.MediaColumns.DATE_MODIFIED + " DESC")// 按修改时间降序
                .isDisplayTimeAxis(true)// 时间轴控制
                .isOnlyObtainSandboxDir(false)// 不只获取沙箱目录
                .isPageStrategy(true)// 分页加载
                .isOriginalControl(true)// 原图控制
                .isDisplayCamera(false)// 不显示拍照
                .isOpenClickSound(true)// 点击音效
                .isFastSlidingSelect(true)// 快速滑动选择
                .isWithSelectVideoImage(true)// 可以同时选图片和视频
                .setFilterMaxFileSize(3000L)          // 过滤过大的文件
                .isPreviewFullScreenMode(true)          // 开启全图预览
                .isPreviewZoomEffect(true)            // 预览图片缩放动画
                .isPreviewImage(true)            // 是否预览图片
                .isPreviewAudio(false)            // 是否预览音频
                .setImageSpanCount(4)// 每行显示的数量
                .isMaxSelectEnabledMask(true)           // 选择条件达到阀值时是否遮罩蒙层效果
                .isDirectReturnSingle(true)// 单选模式下：立即返回
                .setRecyclerAnimationMode(AnimationType.SLIDE_IN_BOTTOM_ANIMATION)// 相册列表动效
                .isGif(false)  // 是否显示gif
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // The cropped file is used when the item was cut, otherwise the original
                        // file's path.
                        for (LocalMedia media : result) {
                            String sourcePath;
                            if (media.isCut()) {
                                sourcePath = media.getCutPath();// 裁剪路径
                            } else {
                                sourcePath = media.getRealPath();// 原始路径
                            }
                            // Files are copied only after an existence check. A missing source
                            // ends onResult with a toast that shows the path that was tried.
                            File sourceFile = new File(sourcePath);
                            if (sourceFile.exists()) {// 如果该文件存在
                                // The target name is fixed, so every new pick reuses one path. For
                                // example, if getExtension returned ".jpg" the copy would go to
                                // <externalFilesDir>/video_clip/montage_background.jpg.
                                String targetDir = IxviriaVideoClip.getInstance().getExternalFilesDir(null) + "/video_clip";
                                String suffix = FileExtensionUtils.getExtension(sourcePath);// 提取文件后缀
                                outputPath = targetDir + "/montage_background" + suffix;
                                File targetFile = new File(outputPath);
                                try {
                                    FileCopier.copyFile(sourceFile,targetFile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "文件复制失败！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // apply() updates the in-memory preferences at once and writes to
                                // disk in the background.
                                sharedPreferences.edit().putString("modify_montage_background",outputPath).apply();
                            } else {
                                Toast.makeText(getActivity(), "position=" + sourcePath, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }

    //选择多张图片，跳转到图片转视频
    public final void openImagePicker() {
        // Multi-image picker requiring 2 to 20 images. It sets no crop engine, so the result items
        // carry compressed or original paths but never cut paths.
        languageIndex = LanguageUtils.getLanguageId(sharedPreferences.getString("settings_language", null));
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())// 选择图片
                .setSelectorUIStyle(selectorStyle)// 相册主题
                .setImageEngine(ImageEngineFactory.create())
                .setCompressEngine(new CompressFileEngine())// 压缩引擎
                .setSelectionMode(SelectModeConfig.MULTIPLE)// 多选
                .setLanguage(languageIndex)// 设置语言
                .setQuerySortOrder(MediaStore.MediaColumns.DATE_MODIFIED + " DESC")// 按修改时间降序
                .isDisplayTimeAxis(true)// 时间轴控制
                .isOnlyObtainSandboxDir(false)// 不只获取沙箱目录
                .isPageStrategy(true)// 分页加载
                .isOriginalControl(true)// 原图控制
                .isDisplayCamera(false)// 不显示拍照
                .isOpenClickSound(true)// 点击音效
                .isFastSlidingSelect(true)// 快速滑动选择
                .isPreviewFullScreenMode(true)// 开启全图预览
                .isPreviewZoomEffect(true)// 预览图片缩放动画
                .isPreviewImage(true)// 是否预览图片
                .isPreviewVideo(true)// 是否预览视频
                .isPreviewAudio(false)// 是否预览音频
                .setFilterMaxFileSize(200000L)          // 过滤过大的文件
                .isMaxSelectEnabledMask(true)           // 选择条件达到阀值时是否遮罩蒙层效果
                .isDirectReturnSingle(true)             // 单选模式下：立即返回
                .setMaxSelectNum(20)                    // 最大图片选择数量
                .setMinSelectNum(2)                   // 最小选择数量
                .setRecyclerAnimationMode(AnimationType.SLIDE_IN_BOTTOM_ANIMATION)// 相册列表动效
                .isGif(false)  // 是否显示gif
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        ArrayList<String> pickedPictures = new ArrayList<>();
                        for (int i = 0; i < result.size(); i++) {
                            LocalMedia media = result.get(i);
                            // Only JPEG and PNG items that the compress engine marked as
                            // compressed use the compressed file. For example, a compressed PNG
                            // gives its compress path, while a WebP or an uncompressed JPEG gives
                            // its real path.
                            if ((media.getMimeType().equals(PictureMimeType.ofJPEG()) || media.getMimeType().equals(PictureMimeType.ofPNG())) && media.isCompressed()) {
                                pendingPath = media.getCompressPath();
                            } else {
                                pendingPath = media.getRealPath();
                            }
                            // Both choices are file paths, handed as they are to ImagesToVideoActivity.
                            pickedPictures.add(pendingPath);
                        }
                        // Guards the launch so an empty result never opens ImagesToVideoActivity.
                        if (!pickedPictures.isEmpty()) {
                            Intent intent = new Intent(settingsActivity, ImagesToVideoActivity.class);//进入编辑视频
                            // The receiving activity must read the list under the same
                            // "picture_to_video" key.
                            intent.putStringArrayListExtra("picture_to_video", pickedPictures);
                            startActivity(intent);
                        }
                    }
                    @Override
                    public void onCancel() {
                    }
                });

    }
    //选择视频-》更新主视频
    public final void openVideoPicker() {
        // Video picker limited to MP4, with a single selection and a maximum of 1. The chosen file
        // is copied to a fixed name, saved under "main_page_video", and announced by a broadcast
        // before the settings screen closes.
        languageIndex = LanguageUtils.getLanguageId(sharedPreferences.getString("settings_language", null));
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofVideo())// 选择视频
                .setQueryOnlyMimeType(PictureMimeType.ofMP4())
                .setSelectorUIStyle(new PictureSelectorStyle())// 相册主题
                .setImageEngine(ImageEngineFactory.create())
                .setCameraInterceptListener(null)
                .setRecordAudioInterceptListener(null)
                .setSelectLimitTipsListener(null)
                .setEditMediaInterceptListener(null)
                .setPermissionDescriptionListener(null)
                .setPreviewInterceptListener(null)
                .setPermissionDeniedListener(null)// 权限拒绝监听
                .setInjectLayoutResourceListener(null)// 注入自定义布局
                .setSelectionMode(SelectModeConfig.SINGLE)// 单选
                .setLanguage(languageIndex)// 设置语言
                .setQuerySortOrder(MediaStore.MediaColumns.DATE_MODIFIED + " DESC")// 按修改时间降序
                .isDisplayTimeAxis(true)// 时间轴控制
                .isOnlyObtainSandboxDir(false)// 不只获取沙箱目录
                .isPageStrategy(true)// 分页加载
                .isOriginalControl(true)// 原图控制
                .isDisplayCamera(false)// 不显示拍照
                .isOpenClickSound(true)// 点击音效
                .isFastSlidingSelect(true)// 快速滑动选择
                .isWithSelectVideoImage(false)// 不能同时选图片和视频
                .setFilterMaxFileSize(40000L)          // 过滤过大的文件
                .isPreviewFullScreenMode(true)          // 开启全图预览
                .isPreviewZoomEffect(true)            // 预览图片缩放动画
                .isPreviewAudio(false)            // 是否预览音频
                .setImageSpanCount(4)// 每行显示的数量
                .isMaxSelectEnabledMask(true)           // 选择条件达到阀值时是否遮罩蒙层效果
                .isDirectReturnSingle(true)// 单选模式下：立即返回
                .setMaxSelectNum(1)// 最大选择数量
                .setRecyclerAnimationMode(AnimationType.SLIDE_IN_BOTTOM_ANIMATION)// 相册列表动效
                .isGif(false)  // 是否显示gif
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        for (LocalMedia media : result) {
                            // The existence check and the copy both work on the file's real path.
                            File sourceFile = new File(media.getRealPath());
                            if (sourceFile.exists()) {// 如果该文件存在
                                // As with the background copy, the name is fixed. A ".mp4" suffix
                                // would give <externalFilesDir>/video_montage/kangaroo.mp4,
                                // overwriting the previous main video copy.
                                String targetDir = IxviriaVideoClip.getInstance().getExternalFilesDir(null) + "/video_montage";
                                String suffix = FileExtensionUtils.getExtension(media.getRealPath());// 定义文件后缀
                                outputPath = targetDir + "/kangaroo" + suffix;
                                File targetFile = new File(outputPath);
                                try {
                                    FileCopier.copyFile(sourceFile, targetFile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "文件复制失败！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The preference holds the copied outputPath, while the broadcast
                                // below carries media.getPath(), not the copy or the real path.
                                sharedPreferences.edit().putString("main_page_video", outputPath).apply();
                                Intent intent = new Intent();
                                intent.setAction("changeMainVideo");
                                intent.putExtra("select_video_path", media.getPath());
                                // new Handler() binds to the calling thread's Looper. After 500 ms
                                // the broadcast is sent and only then is the activity finished, so
                                // the broadcast goes out before the screen closes.
                                new Handler().postDelayed(() -> {
                                    settingsActivity.sendBroadcast(intent);
                                    settingsActivity.finish();
                                }, 500);
                            } else {
                                // A missing source file skips the copy, the preference write and
                                // the broadcast, and the settings screen stays open.
                                Toast.makeText(getActivity(), "文件路径不存在！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });


    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        sharedPreferences = getContext().getSharedPreferences("com.ixviria.videoclip_preferences", Context.MODE_PRIVATE);
        registerLayoutListener();
        settingsActivity = (SettingsActivity) getActivity();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case START_ACTIVITY_RC_NOTIFICATION_RINGTONE:// 铃声选择返回值

                    Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    String ringtoneString = (ringtone == null ? null : ringtone.toString());

                    sharedPreferences.edit().putString("settings_notification_ringtone", ringtoneString).apply();
                    break;

                default:
                    // Any other request code reaching this fragment with RESULT_OK is only logged.
                    LogUtils.e("Wrong element choosen: ", null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);// 返回按钮
        registerLayoutListener();
        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.toolbar_background_settings));
        // When the fragment's arguments contain "xmlName", that name is resolved to an XML
        // resource through ResourcesUtils; otherwise R.xml.settings is loaded.
        @SuppressLint("PrivateResource") int xmlFileID = (getArguments() != null && getArguments().containsKey("xmlName")) ? // 选择XML文件
                ResourcesUtils.getResourceId(IxviriaVideoClip.getInstance(), ResourcesUtils.ResourceIdentifiers.XML, String.valueOf(getArguments().get("xmlName"))) :
                R.xml.settings;

        addPreferencesFromResource(xmlFileID);// 添加设置项

        selectorStyle = new PictureSelectorStyle();
        imageEngine = ImageEngineFactory.create();


        cherryDividerPreference = findPreference("cherry_divider");
        // Build.VERSION_CODES.R is API level 30; below it the divider is hidden.
        if (cherryDividerPreference != null) {// 取决于是否为 Android 11 及以上
            cherryDividerPreference.setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R);
        }
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's navigation icon reports android.R.id.home, which is routed to the
        // activity's back handling. Every item, including home, still goes on to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                settingsActivity.onBackPressed();
                break;
            default:
                LogUtils.e("Wrong element choosen: " + item.getItemId(), null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressLint({"WrongConstant", "ResourceType"})
    public void onResume() {
        super.onResume();
        updateToolbarTitle();
        SwitchPreference titleGravityPreference = findPreference("title_gravity_left");
        if (titleGravityPreference != null) {
            titleGravityPreference.setOnPreferenceChangeListener(SettingsFragment::allowPreferenceChange);
        }

        ListPreference languagePreference = findPreference("settings_language");
        if (languagePreference != null) {
            languagePreference.setDialogTitle(R.string.empty);
            locale = getResources().getConfiguration().getLocales().get(0);//获取当前语言
            String currentLanguage = locale.getDisplayName();

            // An unset preference reads as "", which the lookup treats like an unknown value and
            // which yields -1.
            int index = languagePreference.findIndexOfValue(sharedPreferences.getString("settings_language", ""));

            if (index != -1) {
                // settings_languageShowList must list labels in the same order as the
                // ListPreference's values, since the same index is used in both.
                String[] languageList = getResources().getStringArray(R.array.settings_languageShowList);
                languagePreference.setSummary(languageList[index]);
            } else {
                // Fallback when no saved value matches: the locale's display name with its first
                // letter upper-cased, for example "français (France)" becomes "Français (France)".
                languagePreference.setSummary(currentLanguage.substring(0, 1).toUpperCase(locale) + currentLanguage.substring(1));
            }
            languagePreference.setOnPreferenceChangeListener(this::onLanguageChangedRestart);// 切换语言
        }

        Preference clearCache = findPreference("clear_cache");
        if (clearCache != null) {
            // The title is reset from the string resource on each resume, so any text set while
            // the screen was away does not persist.
            clearCache.setTitle(getString(R.string.clear_cache_sizeText));

            clearCache.setOnPreferenceClickListener(this::onClearCacheClick);
        }
        // 编辑界面背景
        Preference modifyMontageBackground = findPreference("modify_edit_background");
        if (modifyMontageBackground != null) {
            modifyMontageBackground.setOnPreferenceClickListener(this::onModifyBackgroundClick);//编辑界面背景修改
        }
        // 主界面视频
        Preference modifyMainVideo = findPreference("modify_main_video");
        if (modifyMainVideo != null) {
            modifyMainVideo.setOnPreferenceClickListener(this::onModifyMainVideoClick);
        }
        //操作说明
        Preference operateGuide = findPreference("operate_guide");
        if (operateGuide != null) {
            operateGuide.setOnPreferenceClickListener(this::onOperateGuideClick);
        }

    }



    /**
     * Derives a string resource name from the "xmlName" argument, for example "settings_general"
     * becomes "settings_screen_general". It falls back to R.string.settings when the argument is
     * missing or empty or no such string exists. String.replace changes every occurrence of
     * "settings_", not only the prefix.
     */
    public final void updateToolbarTitle() {// 动态显示标题
        String targetPage = getString(R.string.settings);
        if (getArguments() != null && getArguments().containsKey("xmlName")) {// 选择XML
            String xmlName = getArguments().getString("xmlName");
            if (!TextUtils.isEmpty(xmlName)) {
                String settingsPage = xmlName.replace("settings_", "settings_screen_");
                int titleId = settingsActivity.getResources().getIdentifier(settingsPage, "string", getActivity().getPackageName());
                if (titleId != 0) {
                    targetPage = getString(titleId);
                }
            }
        }
        Toolbar toolbar = settingsActivity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(targetPage);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inner, not static, because onStartCrop starts UCrop from the enclosing fragment's
     * settingsActivity.
     */
    public class UCropFileEngine implements CropFileEngine {
        public UCropFileEngine() {
        }

        /**
         * 裁剪初始化
         */
        @Override
        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
            int screenWidth = ScreenUtils.getScreenWidth();
            int screenHeight = ScreenUtils.getScreenHeight();

            // The two screen sizes are passed as width and height to UCropOptionsFactory.
            UCrop.Options options = UCropOptionsFactory.create(screenWidth, screenHeight);
            UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
            uCrop.withOptions(options);
            uCrop.setImageEngine(new UCropImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    // Loading is skipped when ActivityStateChecker reports the context as no
                    // longer alive.
                    if (!ActivityStateChecker.isContextAlive(context)) {
                        return;
                    }
                    // Thumbnails are loaded at a fixed 180 by 180 pixels.
                    Glide.with(context).load(url).override(180, 180).into(imageView);
                }

                @Override
                public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call) {
                    // When the context is not alive this returns without calling the callback, so
                    // the caller gets neither a bitmap nor null.
                    if (!ActivityStateChecker.isContextAlive(context)) {
                        return;
                    }
                    // The decoded bitmap is bounded by the requested maxWidth and maxHeight.
                    // Success passes the bitmap to the callback, failure passes null, and clearing
                    // the target does nothing.
                    Glide.with(context).asBitmap().override(maxWidth, maxHeight).load(url).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (call != null) {
                                call.onCall(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            if (call != null) {
                                call.onCall(null);
                            }
                        }
                    });
                }
            });
            uCrop.start(settingsActivity, fragment, requestCode);
        }
    }

}
