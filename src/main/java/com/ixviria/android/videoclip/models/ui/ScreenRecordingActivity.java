/*
 * Runs the screen-recording screen. A toggle button drives recording through several steps tracked
 * by recordState: it requests storage and audio permissions, binds ScreenRecordingService, asks
 * for screen-capture consent and then starts the service in the foreground. Recording settings are
 * kept in SharedPreferences. Each settings change sends the in-app "record_time" broadcast, and
 * this activity's own receiver answers it by calling service.setConfig with the current fields. An
 * optional floating window can stop and start recording from outside the activity and shows its
 * own Chronometer.
 */
package com.ixviria.android.videoclip.models.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.window.EasyWindow;
import com.hjq.window.draggable.BaseDraggable;
import com.hjq.window.draggable.SpringBackDraggable;
import com.shehuan.nicedialog.BaseNiceDialog;
import com.shehuan.nicedialog.NiceDialog;
import com.shehuan.nicedialog.ViewConvertListener;
import com.shehuan.nicedialog.ViewHolder;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.service.ScreenRecordingService;

import java.util.List;

import notice.PermissionNotice;
import permission.PermissionCallback;
import permission.PermissionRequest;
import permission.PermissionRequester;
import toast.ToastHelper;

/**
 * Holds every piece of recording state in public fields. The service callbacks, the dialog
 * listeners, the broadcast receiver and the floating window all read and change these same fields.
 */
public class ScreenRecordingActivity extends AppCompatActivity {
    public static final String TAG = "ScreenRecordingActivity";
    public TextView statusText;
    public ImageView toggleButton;
    public ImageView settingsButton;
    public ImageView backButton;
    /**
     * Restarted from zero each time recording really starts, and stopped when recording stops.
     */
    public Chronometer mainTimer;
    //悬浮窗上的录屏计时器
    public Chronometer floatTimer;
    /**
     * Stays null until onServiceConnected runs; code that uses it either checks for null or only
     * runs after that connection.
     */
    public ScreenRecordingService service;
    /**
     * Lets the anonymous callbacks and the dialog reach this activity without a qualified this.
     */
    public ScreenRecordingActivity selfActivity;
    //录屏的状态（0：未初始化，1：未绑定服务，2：未开始录屏，3：正在录屏）
    public int recordState = 0;
    //屏幕捕获请求的启动器
    public ActivityResultLauncher<Intent> screenCaptureLauncher;
    //下面是初始化数据、设置信息(默认值都是竖屏的)、service数据同步参数
    public boolean recording = false;
    /**
     * These values reach the service only through setConfig, called either from
     * configChangeReceiver or from startRecordingService.
     */
    public int recordWidth = 1080;
    public int recordHeight = 1920;
    public int videoFps = 30;
    /**
     * Holds the integer parsed from the bitrate seek bar's tick text and is passed to setConfig
     * unchanged.
     */
    public int videoBitRate = 8;
    //单位为度
    public int rotateDegree = 0;
    //录屏参数变更广播的Intent
    public Intent configChangeIntent;
    /**
     * Stores the settings and the flags that record which permission explanations can be skipped.
     */
    public SharedPreferences preferences;
    public boolean hoverShown = false;
    /**
     * The latest floating window, used by onDestroy to decide whether the foreground notification
     * must stay.
     */
    public EasyWindow floatWindow;

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_recorder);
        selfActivity = this;
        // 获取共享偏好设置
        preferences = getSharedPreferences("com.ixviria.videoclip_preferences", Context.MODE_PRIVATE);

        // The action matches the filter below, so every sendBroadcast of this intent reaches
        // configChangeReceiver.
        configChangeIntent = new Intent();
        configChangeIntent.setAction("record_time");
        IntentFilter filter = new IntentFilter();
        filter.addAction("record_time");
        // From API 33 the receiver is registered as not exported, so other apps cannot reach it.
        // Below that, the permission string limits senders to apps that hold that permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(configChangeReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(configChangeReceiver, filter, getPackageName() + ".permission.IN_APP_BROADCAST", null);
        }

        // 初始化视图
        toggleButton = findViewById(R.id.btnToggle);
        statusText = findViewById(R.id.txtStatus);
        mainTimer = findViewById(R.id.mainTimer);
        settingsButton = findViewById(R.id.btnSettings);
        backButton = findViewById(R.id.btnBack);

        //允许悬浮窗时，显示悬浮窗
        if (preferences.getBoolean("allow_hover", false)) {
            // Reopens the floating window on each create when the user enabled it, which also
            // re-inflates floatTimer.
            showHoverWindow(getApplication());
        }

        settingsButton.setOnClickListener(this::onSettingsClick);
        backButton.setOnClickListener(this::onBackClick);
        toggleButton.setOnClickListener(this::onToggleClick);

        // registerForActivityResult must run before the activity is started, or the library throws
        // IllegalStateException, so the launcher is created here and not in requestScreenCapture.
        screenCaptureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCaptureResult);
    }

    @Override
    public void onDestroy() {
        // 解绑服务
        if (recordState >= 2) {
            // recordState reaches 2 or 3 only after onServiceConnected has run, so the unbind
            // happens only once a bind has actually connected.
            unbindService(serviceConnection);
        }
        // 注销广播
        if (configChangeReceiver != null) {
            unregisterReceiver(configChangeReceiver);
        }
        // 释放 service 前台通知
        if (service != null && !service.isRecording()) {
            if (floatWindow == null || !floatWindow.isShowing()) {
                // Passing true removes the foreground notification as well.
                service.stopForeground(true);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home arrow behaves the same as the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are reloaded on every resume, replacing the portrait defaults in the fields;
        // width and height fall back to the screen width and height.
        recordWidth = preferences.getInt("record_width", ScreenUtils.getScreenWidth());
        recordHeight = preferences.getInt("record_height", ScreenUtils.getScreenHeight());
        rotateDegree = preferences.getInt("rotate_degree", 0);
        videoFps = preferences.getInt("video_fps", 30);
        videoBitRate = preferences.getInt("video_bitRate", 8);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //1.权限处理
    public final void checkPermissions() {
        String key = "allow_storage_permission";
        // Permission set used up to API 32.
        String[] permissionArray = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO};
        //针对Android13以上的权限处理
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            permissionArray = new String[]{Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.RECORD_AUDIO};
            key = "allow_video_permission";
        }

        // The explanation appears until both flags are stored, but the permission request below
        // runs every time.
        if (!preferences.getBoolean(key, false) ||
                !preferences.getBoolean("allow_record_permission", false)) {
            PermissionNotice.show("存储权限说明：用于获取和存储本地视频；"
                    + "录音权限说明：用于录频时录制声音",findViewById(android.R.id.content));
        }

        // key is reassigned above, and an anonymous class can capture only effectively final
        // locals, so a final copy is taken.
        final String grantedKey = key;
        PermissionRequester.with(getApplicationContext()).request(new PermissionRequest.PermissionRequestBuilder().permissions(permissionArray).build(),
                new PermissionCallback() {
                    @Override
                    public void onDenied(List<String> permissions) {
                        // A denial only shows a toast. recordState stays 0, so the next toggle
                        // asks again.
                        ToastHelper.show(getApplicationContext(),
                                getResources().getString(R.string.permission_failed), 0,1);
                    }

                    @Override
                    public void onGranted() {
                        // 获取权限成功，保存存储许可状态
                        preferences.edit().putBoolean(grantedKey, true).apply();
                        preferences.edit().putBoolean("allow_record_permission", true).apply();

                        // 绑定录屏服务
                        bindRecordService();
                    }
                });
    }

    //绑定录屏服务
    public void bindRecordService() {
        Intent serviceIntent = new Intent(this, ScreenRecordingService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later in
        // serviceConnection.onServiceConnected, which continues the start sequence.
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // The cast works only because the service returns its own LocalBinder for an
            // in-process bind.
            ScreenRecordingService.LocalBinder binder = (ScreenRecordingService.LocalBinder) serviceBinder;
            service = binder.getService();
            // The listener is set again on every connection, so it always refers to the current
            // activity's views.
            service.setListener(new ScreenRecordingService.RecordingListener() {
                @Override
                public void onStarted() {
                    // 开始录屏
                    if (recording) {
                        // onStarted acts only when the user has asked to record. If startRecording
                        // returns false, the button, status text and timers stay unchanged.
                        if (service.startRecording()) {
                            toggleButton.setImageDrawable(ContextCompat.getDrawable(ScreenRecordingActivity.this,R.drawable.ic_basewhite_pause));
                            statusText.setText(getString(R.string.status_pause));
                            // Setting the base to the current elapsed time makes the chronometer
                            // count from zero.
                            mainTimer.setBase(SystemClock.elapsedRealtime());
                            mainTimer.start();
                            // 悬浮窗计时开始
                            if (floatTimer != null){
                                floatTimer.setBase(SystemClock.elapsedRealtime());
                                floatTimer.start();
                            }
                        }
                    }
                }

                @Override
                public void onStopped(String error) {
                    // 停止录屏
                    statusText.setText(getString(R.string.status_start));
                }
            });

            // 如果当前正在录屏
            if (service.isRecording()) {
                // The service was already recording when this activity bound to it, so only the UI
                // is switched to pause and the timers are not reset.
                recordState = 3;
                toggleButton.setImageDrawable(ContextCompat.getDrawable(ScreenRecordingActivity.this, R.drawable.ic_basewhite_pause));
                statusText.setText("正在录屏");
            } else {
                // State 2 means the service is bound but capture consent has not been granted yet.
                // If the user already pressed start, the sequence goes straight to the consent
                // request.
                recordState = 2;
                // 如果用户尝试开始录制，请求媒体投影权限
                if (recording) {
                    requestScreenCapture();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only a toast is shown. service and recordState keep their values.
            Toast.makeText(ScreenRecordingActivity.this, "录屏服务未连接成功", Toast.LENGTH_SHORT).show();
        }
    };

    public final void showSettingsDialog() {
        // 对话框边距按屏幕宽度计算
        int size = ScreenUtils.getScreenWidth() / 10;
        // The margin is a tenth of the screen width, or a fiftieth on non-tablet screens up to
        // 1400 px wide. For example, a 1080 px phone gets 21 and a 1600 px screen gets 160, both
        // from integer division.
        if (ScreenUtils.getScreenWidth() <= 1400 && !DeviceUtils.isTablet()) {
            size = ScreenUtils.getScreenWidth() / 50;
        }

        // A new dialog is built on each open. convertView reads the current fields, so it shows
        // the values loaded by onResume or changed since then.
        NiceDialog.init()
                .setLayoutId(R.layout.dialog_settings)
                .setTheme(R.style.CenterDialogStyle)
                .setConvertListener(new ViewConvertListener() {
                    // 悬浮窗开关切换时请求悬浮窗权限
                    private void onHoverChanged(CompoundButton view, boolean isChecked) {
                        // The switch state decides whether the window is opened or closed once the
                        // permission result arrives.
                        requestOverlayPermission(isChecked);
                    }

                    @Override
                    @SuppressLint("SuspiciousIndentation")
                    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                        TextView okTxt = holder.getView(R.id.btnOk);
                        IndicatorSeekBar videoFpsSeekBar = holder.getView(R.id.videoFpsSeekBar);
                        IndicatorSeekBar videoBitRateSeekBar = holder.getView(R.id.videoBitRateSeekBar);
                        AppCompatRadioButton rbOrigin = holder.getView(R.id.rb_origin);
                        AppCompatRadioButton rb480x = holder.getView(R.id.rb_480x);
                        AppCompatRadioButton rb720x = holder.getView(R.id.rb_720x);
                        AppCompatRadioButton rb1080x = holder.getView(R.id.rb_1080x);
                        AppCompatRadioButton rb0 = holder.getView(R.id.rb_0);
                        AppCompatRadioButton rb90 = holder.getView(R.id.rb_90);
                        SwitchCompat switchHover = holder.getView(R.id.switch_hover);

                        // 根据当前帧率设置进度条位置
                        if (videoFps == 25) {
                            // Each of the four known frame rates has a fixed bar position. Any
                            // other value puts the bar at 24.
                            videoFpsSeekBar.setProgress(33f);
                        }else if (videoFps == 30) {
                            videoFpsSeekBar.setProgress(42f);
                        } else if (videoFps == 50) {
                            videoFpsSeekBar.setProgress(51);
                        } else if (videoFps == 60) {
                            videoFpsSeekBar.setProgress(60);
                        } else {
                            videoFpsSeekBar.setProgress(24);
                        }

                        // 根据当前比特率设置进度条位置
                        if (videoBitRate == 2) {
                            // Each of the five known bitrates has a fixed bar position. Any other
                            // value puts the bar at 1.
                            videoBitRateSeekBar.setProgress(3.2f);
                        }else if (videoBitRate == 4) {
                            videoBitRateSeekBar.setProgress(5.4f);
                        } else if (videoBitRate == 6) {
                            videoBitRateSeekBar.setProgress(7.6f);
                        } else if (videoBitRate == 8) {
                            videoBitRateSeekBar.setProgress(9.8f);
                        } else if (videoBitRate == 12) {
                            videoBitRateSeekBar.setProgress(12);
                        } else {
                            videoBitRateSeekBar.setProgress(1f);
                        }

                        // Type 1 updates videoFps and type 2 updates videoBitRate, as
                        // setupSeekListener expects.
                        setupSeekListener(videoFpsSeekBar, 1);
                        setupSeekListener(videoBitRateSeekBar, 2);

                        //视频分辨率选项
                        initResolutionButton(rbOrigin, RESOLUTION_ORIGIN);
                        initResolutionButton(rb480x, RESOLUTION_FOUR_EIGHTY);
                        initResolutionButton(rb720x, RESOLUTION_SEVEN_TWENTY);
                        initResolutionButton(rb1080x, RESOLUTION_TEN_EIGHTY);
                        initRotateButton(rb0, 0);
                        initRotateButton(rb90, 90);

                        //是否打开悬浮窗
                        switchHover.setChecked(preferences.getBoolean("allow_hover", false));
                        // The listener is attached after setChecked, so restoring the stored state
                        // does not start a permission request.
                        switchHover.setOnCheckedChangeListener((view, isChecked) -> onHoverChanged(view, isChecked));

                        // OK only closes the dialog, because each control has already saved and
                        // broadcast its change.
                        okTxt.setOnClickListener(view -> dialog.dismiss());
                    }
                })
                .setDimAmount(0.3f)
                .setGravity(Gravity.CENTER)
                .setMargin(size)
                .setOutCancel(true)
                .show(selfActivity.getSupportFragmentManager());
    }

    public final void initResolutionButton(AppCompatRadioButton radioButton, int radioItem) {
        // setChecked runs before the listener is attached, so restoring the saved choice does not
        // save or broadcast anything.
        radioButton.setChecked(preferences.getInt("resolution_item", 0) == radioItem);
        radioButton.setOnCheckedChangeListener((CompoundButton view, boolean isChecked)-> {
            onResolutionChanged(radioItem, view, isChecked);
        });
    }

    public final void initRotateButton(AppCompatRadioButton radioButton, int degreeValue) {
        // The button is checked when its degree equals the stored rotate_degree.
        radioButton.setChecked(preferences.getInt("rotate_degree", 0) == degreeValue);
        radioButton.setOnCheckedChangeListener((CompoundButton view, boolean isChecked)-> {
            onRotateChanged(degreeValue, view, isChecked);
        });
    }

    //-----------------启动录屏服务的点击的点击事件处理--------------------
    //开始、暂停事件处理
    private void onToggleClick(View view) {
        // 切换录屏状态
        toggleRecording();
    }

    //设置4级分辨率
    private static final int RESOLUTION_ORIGIN = 0;
    /**
     * These values are stored under resolution_item and compared by initResolutionButton.
     */
    private static final int RESOLUTION_FOUR_EIGHTY = 1;
    private static final int RESOLUTION_SEVEN_TWENTY = 2;
    private static final int RESOLUTION_TEN_EIGHTY = 3;

    /**
     * Runs on both check and uncheck. When isChecked is false the switch is skipped, so the
     * current width and height are saved and broadcast again unchanged.
     */
    private void onResolutionChanged(int radioItem, CompoundButton view, boolean isChecked) {
        if (isChecked) {
            switch (radioItem) {
                case RESOLUTION_ORIGIN:
                    // With the original option, height works out to the screen height itself.
                    recordWidth = ScreenUtils.getScreenWidth();
                    // Height keeps the screen's height : width ratio, rounded down to an even
                    // number for the encoder. With width 1080 and height 2340, width 720 gives
                    // 720 * 2340 / 1080 = 1560. A width of 0 throws ArithmeticException.
                    recordHeight = recordWidth * ScreenUtils.getScreenHeight() / ScreenUtils.getScreenWidth() / 2 * 2;
                    preferences.edit().putInt("resolution_item", RESOLUTION_ORIGIN).apply();
                    break;
                case RESOLUTION_FOUR_EIGHTY:
                    recordWidth = 480;
                    // With a 1080 x 2340 screen: 480 * 2340 / 1080 = 1040, and 1040 / 2 * 2 stays
                    // 1040.
                    recordHeight = recordWidth * ScreenUtils.getScreenHeight() / ScreenUtils.getScreenWidth() / 2 * 2;
                    preferences.edit().putInt("resolution_item", RESOLUTION_FOUR_EIGHTY).apply();
                    break;
                case RESOLUTION_SEVEN_TWENTY:
                    recordWidth = 720;
                    recordHeight = recordWidth * ScreenUtils.getScreenHeight() / ScreenUtils.getScreenWidth() / 2 * 2;
                    preferences.edit().putInt("resolution_item", RESOLUTION_SEVEN_TWENTY).apply();
                    break;
                case RESOLUTION_TEN_EIGHTY:
                    recordWidth = 1080;
                    recordHeight = recordWidth * ScreenUtils.getScreenHeight() / ScreenUtils.getScreenWidth() / 2 * 2;
                    preferences.edit().putInt("resolution_item", RESOLUTION_TEN_EIGHTY).apply();
                    break;
                // No other item value is passed in by initResolutionButton.
                default:
            }
        }

        // Saved values are reloaded by onResume the next time the activity resumes.
        preferences.edit().putInt("record_width", recordWidth).apply();
        preferences.edit().putInt("record_height", recordHeight).apply();
        // The receiver pushes the new size to the service only when the service is bound.
        sendBroadcast(configChangeIntent);
        // Shows the chosen width as a short toast.
        ToastUtils.showShort(String.valueOf(recordWidth));
    }

    private void onRotateChanged(int degreeValue, CompoundButton view, boolean isChecked) {
        if (isChecked) {
            // Only 0 and 90 change rotateDegree. Any other value keeps the previous rotation,
            // which is still saved and broadcast.
            switch (degreeValue) {
                case 0:
                    rotateDegree = 0;
                    break;
                case 90:
                    rotateDegree = 90;
                    break;
                default:
            }
        }
        // Saved even on uncheck, which writes the unchanged value.
        preferences.edit().putInt("rotate_degree", rotateDegree).apply();
        sendBroadcast(configChangeIntent);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onSettingsClick(View view) {
        showSettingsDialog();
    }

    //4.广播更新录屏参数
    public final BroadcastReceiver configChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is only a signal. The configuration comes from this activity's fields,
            // not from extras.
            if (intent != null) {
                if (service != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    // The density comes from the default display and is sent along with the size,
                    // frame rate, bitrate and rotation.
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // 更新录屏配置
                    service.setConfig(recordWidth, recordHeight, metrics.densityDpi,
                            videoFps, videoBitRate, rotateDegree);
                } else {
                    // Without a bound service the change is only printed. It still reaches the
                    // service later through startRecordingService.
                    System.out.println(TAG + "_onActivityResult_exception");
                }
            }
        }
    };

    //设置一些SeekBar监听事件
    public final void setupSeekListener(IndicatorSeekBar seekBar, int type) {
        // onSeeking keeps the field up to date while dragging, and release saves it and
        // broadcasts.
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            //保存当前设置并广播
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Saves the value that onSeeking parsed last, so a bar released without moving
                // saves the current value.
                if (type == 1) {
                    preferences.edit().putInt("video_fps", videoFps).apply();
                } else if (type == 2) {
                    preferences.edit().putInt("video_bitRate", videoBitRate).apply();
                }
                sendBroadcast(configChangeIntent);
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                if (type == 1) {
                    // Tick texts must be plain integers, otherwise Integer.parseInt throws
                    // NumberFormatException.
                    videoFps = Integer.parseInt(seekParams.tickText);
                } else if (type == 2) {
                    videoBitRate = Integer.parseInt(seekParams.tickText);
                }
            }
        });
    }

    // 切换录屏状态
    public final void toggleRecording() {
        // With no service bound the start branch is taken, which begins the permission and bind
        // sequence.
        if (service != null && service.isRecording()) {
            // 停止录屏
            service.stopRecording();
            toggleButton.setImageDrawable(ContextCompat.getDrawable(
                    ScreenRecordingActivity.this,
                    R.drawable.ic_basewhite_start));
            statusText.setText(getString(R.string.status_start));
            recording = false;
            // 停止计时
            mainTimer.stop();
            if (floatTimer != null){floatTimer.stop();}
        } else {
            // 开始录屏
            recording = true;
            // resumeRecording picks the next step from recordState.
            resumeRecording();
        }
    }

    //恢复录屏或确保在之前已请求了所有权限
    public final void resumeRecording() {
        // A first press starts at 0: checkPermissions, then on grant bindRecordService, then
        // onServiceConnected sets 2 and calls requestScreenCapture, and after consent
        // startRecordingService sets 3.
        switch (recordState) {
            case 0:
                checkPermissions();
                break;
            case 1:
                bindRecordService();
                break;
            case 2:
                requestScreenCapture();
                break;
            default:
                // Once the service is set up, a later start calls startRecording directly and
                // resets both timers to zero.
                if (service != null && service.startRecording()) {
                    toggleButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_basewhite_pause));
                    statusText.setText(getString(R.string.status_pause));
                    mainTimer.setBase(SystemClock.elapsedRealtime());
                    mainTimer.start();
                    if (floatTimer != null) {
                        floatTimer.setBase(SystemClock.elapsedRealtime());
                        floatTimer.start();
                    }
                }
        }
    }

    //-----------------启动录屏服务录屏的服务启动调用--------------------
    // 请求媒体投影权限，产生屏幕捕获
    public final void requestScreenCapture() {
        // The system consent intent for screen capture. Its result returns to onCaptureResult.
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        screenCaptureLauncher.launch(captureIntent);
    }

    private void onCaptureResult(ActivityResult result) {
        // A cancelled consent leaves recordState at 2 with recording still true, so the next
        // toggle asks for consent again.
        if (result.getResultCode() == Activity.RESULT_OK) {
            startRecordingService(result.getResultCode(), result.getData());
        }
    }

    //启动录屏服务
    public final void startRecordingService(int resultCode, Intent data) {
        //开始录屏
        recordState = 3;
        // The state becomes 3 even when service is null, so later toggles try startRecording
        // directly.
        if (service != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The configuration is sent before the service is started, so it has the current
            // settings when the start intent arrives.
            service.setConfig(recordWidth, recordHeight, metrics.densityDpi,
                    videoFps, videoBitRate, rotateDegree);

            Intent serviceIntent = new Intent(this, ScreenRecordingService.class);
            // The consent result code and data travel to the service as the "code" and "data"
            // extras.
            serviceIntent.putExtra("code", resultCode);
            serviceIntent.putExtra("data", data);

            // Starts the already bound service in the foreground with the consent result.
            startForegroundService(serviceIntent);
        } else {
            System.out.println(TAG + "_onActivityResult_exception");
        }
    }

    //-----------------关于悬浮窗的事件处理--------------------
    /**
     * 请求悬浮窗权限
     */
    public final void requestOverlayPermission(boolean isChecked) {
        // The explanation appears until a grant has been stored once.
        if (!preferences.getBoolean("allow_float_window_permission", false)) {
            PermissionNotice.show("悬浮窗权限说明：用于录制屏幕时悬浮于其他应用上层",
                    findViewById(android.R.id.content));
        }

        // Asks for the overlay permission that the floating window needs. The result arrives in
        // one of the two callbacks below.
        XXPermissions.with(selfActivity).permission("android.permission.SYSTEM_ALERT_WINDOW").request(new OnPermissionCallback() {
            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                // Shows a notice window for 2000 ms with the logo and a message asking for the
                // permission.
                EasyWindow.with(selfActivity)
                        .setDuration(2000)
                        .setContentView(R.layout.div_layout)
                        .setImageDrawable(android.R.id.icon, R.drawable.logo)
                        .setText(android.R.id.message, "请先授予悬浮窗权限")
                        .show();
            }

            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                // Stored on every grant, so later requests skip the explanation notice.
                preferences.edit().putBoolean("allow_float_window_permission", true).apply();
                // A grant always stores the overlay permission; the switch state alone decides
                // allow_hover and whether the window opens or EasyWindow.recycleAll() is called.
                if (isChecked) {
                    preferences.edit().putBoolean("allow_hover", true).apply();
                    // Posted to the UI thread because it creates and shows views.
                    runOnUiThread(this::openWindow);
                } else {
                    preferences.edit().putBoolean("allow_hover", false).apply();
                    //关闭全局悬浮窗
                    EasyWindow.recycleAll();
                }
            }

            private void openWindow() {
                showHoverWindow(getApplication());
            }
        });
    }

    //显示组件的外部悬浮窗，并设置点击时的暂停与开始录屏事件
    public final void showHoverWindow(Application application) {
        // The window cannot be moved into the screen notch area.
        BaseDraggable hoverOptions = new SpringBackDraggable(0);
        hoverOptions.setAllowMoveToScreenNotch(false);
        //先释放一下之前的对象
        EasyWindow.recycleAll();
        // Built from the Application and not from this activity. Any earlier window is recycled
        // first, so only the new one remains.
        floatWindow = EasyWindow.with(application);

        // The decor view is passed as parent only for layout parameters. attachToRoot is false, so
        // setContentView attaches the view.
        final View view = LayoutInflater.from(selfActivity).inflate(R.layout.floatwindow_layout,
                (ViewGroup) floatWindow.getDecorView(), false);
        //桌面上的录屏计时器对象
        floatTimer = view.findViewById(R.id.btnToggle);
        if (!floatWindow.isShowing()) {
            // The view is attached only when floatWindow is not showing yet.
            floatWindow.setContentView(view).setGravity(Gravity.END | Gravity.BOTTOM).setYOffset(200).setDraggable(hoverOptions).setOnClickListener(R.id.btnToggle,
                    (EasyWindow window, Chronometer timer) -> this.onHoverViewClick(window, timer)).show();
        }
    }

    /**
     * 处理点击事件
     *
     */
    private void onHoverViewClick(EasyWindow window,
                                         Chronometer timer) {
        // Points floatTimer at the clicked window's chronometer, so the start paths in onStarted
        // and resumeRecording reset this one.
        floatTimer = timer;
        // Same stop-or-start decision as toggleRecording, but it stops the chronometer passed in
        // by the click.
        if (service != null && service.isRecording()) {
            // 停止录屏
            service.stopRecording();
            toggleButton.setImageDrawable(ContextCompat.getDrawable(
                    selfActivity,
                    R.drawable.ic_basewhite_start));
            statusText.setText(getString(R.string.status_start));
            recording = false;
            // 停止计时
            mainTimer.stop();
            // The timer is the chronometer that was clicked, which floatTimer now also points to.
            timer.stop();
        } else {
            // 开始录屏
            // The timers start once the recording really runs (onStarted or resumeRecording).
            recording = true;
            resumeRecording();
        }
    }
}
