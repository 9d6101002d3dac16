/*
 * Runs a bound foreground service that records the screen and microphone into an MP4 file through
 * a MediaProjection, a VirtualDisplay and a MediaRecorder. onStartCommand must run first, because
 * it posts the foreground notification and builds the projection from the consent extras.
 * startRecording then prepares a fresh recorder, binds the display to its surface and starts it.
 * stopRecording stops and resets the recorder, detaches the surface, opens MediaActivity with the
 * file path and tells the listener. Clients reach the instance through LocalBinder, and the
 * recording flag keeps start and stop from running twice.
 */
package com.ixviria.android.videoclip.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ixviria.android.videoclip.models.ui.MediaActivity;
import com.ixviria.android.videoclip.models.ui.ScreenRecordingActivity;
import com.ixviria.videoclip.R;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class ScreenRecordingService extends Service {

    /**
     * Capture defaults that setConfig replaces; they are read only when prepareRecorder and
     * startVirtualDisplay run, so changes reach the next recording.
     */
    public int videoWidth = 720;
    public int videoHeight = 1280;
    public int screenDensity = 1;
    public int frameRate = 30;
    public int bitRateFactor = 2;
    public int orientationHint = 0;
    /**
     * Absolute path of the current output file, filled by prepareRecorder and handed to
     * MediaActivity and the listener after a successful stop.
     */
    public String outputPath = "";

    public MediaProjection mediaProjection;
    public MediaProjectionManager projectionManager;
    public MediaRecorder mediaRecorder;
    public VirtualDisplay virtualDisplay;
    public PendingIntent pendingIntent;
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public final String channelId = "IxviriaChannelId";
    public final String channelName = "IxviriaChannelName";
    public RecordingListener listener;
    /**
     * Set only after mediaRecorder.start succeeds, and cleared at the top of stopRecording.
     */
    public boolean recording = false;


    /**
     * 前台通知
     */
    public final void startForegroundNotification() {
        // Tapping the notification opens ScreenRecordingActivity through the immutable pending
        // intent built below.
        Intent notificationIntent = new Intent(this, ScreenRecordingActivity.class);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);//获取状态栏通知栏
        NotificationChannel channel = new NotificationChannel(channelId, channelName,
                android.app.NotificationManager.IMPORTANCE_LOW);//创建一个消息通道
        notificationManager.createNotificationChannel(channel);//注册一个这样的通道
        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);//pendingIntent是当用户点击通知时，想执行的跳转意图
        // 优先级为高（1），可见性为私有（0）
        notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.recording))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_ixviria)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // notify and startForeground share id 111, so the later notify calls in startRecording and
        // stopRecording replace this notification's title rather than adding new ones.
        notificationManager.notify(111, notificationBuilder.build());
        startForeground(111, notificationBuilder.build());
    }

    public void prepareRecorder() {
        // The previous session's recorder (stopped, or failed to start) is released first.
        if (mediaRecorder != null) mediaRecorder.release();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  //声源为麦克风
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);  //视频源为Surface
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);  //视频输出格式为 mp4
        File outputFile = getOutputFile();
        outputPath = outputFile.getAbsolutePath();
        mediaRecorder.setOutputFile(outputPath);  //视频输出路径
        mediaRecorder.setVideoSize(videoWidth, videoHeight); // 设置视频大小
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264); // 视频编码
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // 音频编码
        mediaRecorder.setOrientationHint(orientationHint); // 输出方向
        // Bit rate is pixels per frame times the factor; with the defaults 720 * 1280 * 2 =
        // 1,843,200 bits per second.
        mediaRecorder.setVideoEncodingBitRate(videoWidth * videoHeight * bitRateFactor); // 设置比特率
        mediaRecorder.setVideoFrameRate(frameRate);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed prepare the recorder is unprepared, so the start call in
            // startRecording throws and its catch reports the failure.
            Toast.makeText(this, "Recorder录像机准备失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs mediaRecorder already prepared, since the display is bound to the recorder's input
     * surface; startRecording keeps that order.
     */
    public void startVirtualDisplay() {
        try {
            // Android 14 allows one virtual display per projection grant, so later recordings
            // point the kept display at the new recorder.
            if (virtualDisplay != null) {
                virtualDisplay.resize(videoWidth, videoHeight, screenDensity);
                virtualDisplay.setSurface(mediaRecorder.getSurface());
                return;
            }
            // Android 14 requires a callback on the projection before capture starts.
            mediaProjection.registerCallback(new MediaProjection.Callback() {
            }, null);
            // AUTO_MIRROR makes the virtual display show the contents of the default display, at
            // the configured size and density.
            virtualDisplay = mediaProjection.createVirtualDisplay("VirtualScreen",
                    videoWidth,
                    videoHeight,
                    screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    //获取Surface
                    mediaRecorder.getSurface(),
                    null,
                    null);
        } catch (Exception e) {
            // Errors are only shown as a toast, and startRecording still goes on to start the
            // recorder.
            e.printStackTrace();
            Toast.makeText(this, "virtualDisplay创建异常", Toast.LENGTH_SHORT).show();
        }
    }

    public File getSilkDir() {
        // Directory "silk" under the app cache; returns null if it is missing and cannot be
        // created.
        final String path = getCacheDir() + "/silk/";
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs())
                return null;
        }
        return dir;
    }

    public final File getOutputFile() {
        File dir = getSilkDir();
        // Fixed name, so each recording overwrites the last one; with a null dir, File(null, name)
        // resolves to the bare relative name.
        return new File(dir, "firefly.mp4");
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * 设置录制时的基本参数
     *
     * @param width     录制宽
     * @param height    录制高
     * @param density   录制屏幕密度
     * @param fps      录制fps
     * @param factor    因子（决定录制质量）
     * @param rotation     输出放向
     */
    public void setConfig(int width, int height, int density, int fps, int factor, int rotation) {
        // Values are only stored here, so a recording in progress keeps the settings it started
        // with.
        videoWidth = width;
        videoHeight = height;
        screenDensity = density;
        frameRate = fps;
        bitRateFactor = factor;
        orientationHint = rotation;
    }

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    public boolean startRecording() {
        // Fails when onStartCommand has not yet produced a projection, or when a recording is
        // already running.
        if (mediaProjection == null || recording)
            return false;
        // 更新前台通知
        notificationBuilder.setContentTitle(getString(R.string.recording));
        notificationManager.notify(111, notificationBuilder.build());

        // The recorder is prepared before the display is set up, because the display needs the
        // recorder's surface.
        prepareRecorder();
        startVirtualDisplay();
        try {
            // Throws if prepare failed or the display could not be attached; recording then stays
            // false.
            mediaRecorder.start();
            recording = true;
            Toast.makeText(this, "录屏开启成功", Toast.LENGTH_SHORT).show();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "录屏开启失败", Toast.LENGTH_SHORT).show();
            recording = false;
            return false;
        }
    }

    public boolean stopRecording() {
        // Returns false when nothing is being recorded, so a second stop does nothing.
        if (!recording)
            return false;
        // 更新前台通知
        notificationBuilder.setContentTitle(getString(R.string.stop));
        notificationManager.notify(111, notificationBuilder.build());

        // Cleared before stop, so even if stop throws the service can begin a new recording later;
        // that failure path returns false without opening MediaActivity or calling the listener.
        recording = false;
        try {
            mediaRecorder.stop();
            // reset returns the recorder to idle; prepareRecorder releases it before the next
            // recording.
            mediaRecorder.reset();
            // Only the display's surface is dropped. mediaProjection and the display are kept, so
            // later startRecording calls reuse the same grant.
            virtualDisplay.setSurface(null);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "录屏结束异常", Toast.LENGTH_SHORT).show();
            return false;
        }
        Intent intent = new Intent(this, MediaActivity.class);
        intent.putExtra("ginger_path", outputPath);
        // Needed because the activity is started from a service context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        if (listener != null)
            listener.onStopped(outputPath);
        return true;
    }

    /**
     * Lets clients in the same process call the service's methods directly on the instance.
     */
    public class LocalBinder extends Binder {
        public ScreenRecordingService getService() {
            return ScreenRecordingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but every one of them hands back this same service.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the recorder, the display and then the projection grant, in the reverse of the
        // order in which they were set up.
        if (mediaRecorder != null) mediaRecorder.release();
        if (virtualDisplay != null) virtualDisplay.release();
        if (mediaProjection != null) mediaProjection.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The platform requires the service to be in the foreground before a media projection is
        // obtained.
        startForegroundNotification();
        // Result code from the screen-capture consent screen, or -1 if the extra is absent.
        int resultCode = intent.getIntExtra("code", -1);
        Intent resultData = intent.getParcelableExtra("data");
        if (this.projectionManager == null) {
            this.projectionManager = (MediaProjectionManager) this.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        // requireNonNull throws when the "data" extra is missing, before the listener is told that
        // anything started.
        mediaProjection = projectionManager.getMediaProjection(resultCode, Objects.requireNonNull(resultData));
        if (listener != null)
            listener.onStarted();
        // Not restarted after being killed: the consent data cannot be delivered again.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 录制的回调
     */
    public interface RecordingListener {
        /**
         * Called from onStartCommand once the projection has been obtained.
         */
        void onStarted();
        /**
         * Called with the output file path after a successful stopRecording.
         */
        void onStopped(String path);
    }
}
