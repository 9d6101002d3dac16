/*
 * Drives the screen-recording activity and its bound service in one process under Robolectric.
 * setUp creates the service and registers its binder, so the activity's bind connects to this
 * instance. startRecording taps the toggle, answers the capture prompt with a fake projection
 * result, and then runs the start command the activity sent by calling onStartCommand directly,
 * because Robolectric only records started services. Tests then inspect the shadow MediaRecorder,
 * notifications, the preferences file, broadcasts and views. assertStoppedAndShown is the shared
 * check that a stop tap resets the recorder, posts the stop notification and opens the recorded
 * file.
 */
package com.ixviria.android.videoclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ScreenUtils;
import com.ixviria.android.videoclip.models.ui.MediaActivity;
import com.ixviria.android.videoclip.models.ui.ScreenRecordingActivity;
import com.ixviria.android.videoclip.service.ScreenRecordingService;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordingTest {

    private Application app;
    private ScreenRecordingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The service runs in-process: binding hands the activity this instance's LocalBinder.
        service = Robolectric.buildService(ScreenRecordingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScreenRecordingService.class), service.onBind(null));
    }

    /** The system's capture consent: a result Intent holding a projection token. */
    private static Intent consent() {
        // The proxy answers every IMediaProjection call. asBinder returns this token, isValid is
        // the only boolean method that returns true, int and long methods return 0, and everything
        // else returns null.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return token;
                    if (type == boolean.class) return method.getName().equals("isValid");
                    if (type == int.class) return 0;
                    if (type == long.class) return 0L;
                    return null;
                });
        // attachInterface makes queryLocalInterface on the token return the proxy, so code that
        // unwraps the binder from the extra gets it without IPC.
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the toggle and answers the capture prompt; the system then starts the service. */
    private Intent startRecording(ScreenRecordingActivity activity, View toggle, int consentResult) {
        // The tap is expected to start the capture prompt for a result; the assertion below fails
        // if it doesn't.
        toggle.performClick();
        idle();
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(prompt);
        // The result is delivered with the consent Intent even for RESULT_CANCELED, so the refusal
        // test goes down this same path.
        shadowOf(activity).receiveResult(prompt.intent, consentResult, consent());
        idle();
        // The start command is only recorded, so calling onStartCommand here is what actually
        // begins recording on this service instance.
        Intent start = startCommand();
        if (start != null) {
            service.onStartCommand(start, 0, 1);
            idle();
        }
        return start;
    }

    /** The start command sent to the service (the bind is recorded as started too). */
    private Intent startCommand() {
        // Drains every recorded started service and returns the first Intent carrying a "code"
        // extra; the bind entry and other intents are skipped. Because the queue is consumed, a
        // later call sees only newer starts. It returns null when nothing was sent, as after a
        // refused consent.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.hasExtra("code")) return i;
        }
        return null;
    }

    private static boolean running(Chronometer timer) {
        // Chronometer has no public getter for whether it is counting, so its private mStarted
        // field is read by reflection.
        return ReflectionHelpers.getField(timer, "mStarted");
    }

    private void assertStoppedAndShown(ScreenRecordingActivity activity, View tap) {
        tap.performClick();
        idle();
        assertFalse(service.isRecording());
        // STATE_INITIAL means the recorder was reset after stopping, not released.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(service.mediaRecorder).getState());
        // The stop notification is looked up by id 111, and its title must be the stop string.
        Notification stopped = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(111);
        assertEquals(app.getString(com.ixviria.videoclip.R.string.stop),
                stopped.extras.getString(Notification.EXTRA_TITLE));
        File output = new File(app.getCacheDir(), "silk/firefly.mp4");
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), shown.getComponent().getClassName());
        // The stopped recording is handed to MediaActivity as the "ginger_path" extra, pointing at
        // silk/firefly.mp4 in the cache folder.
        assertEquals(output.getAbsolutePath(), shown.getStringExtra("ginger_path"));
        assertFalse(running(activity.mainTimer));
        assertEquals(R.drawable.ic_basewhite_start,
                shadowOf(activity.toggleButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void firstToggleRecordsInTheForegroundAndSecondOpensTheFile() {
        // Granting both audio permissions up front keeps a permission request from interrupting
        // the consent flow.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO);
        SharedPreferences prefs = app.getSharedPreferences("com.ixviria.videoclip_preferences", Context.MODE_PRIVATE);
        // video_bitRate is stored as a multiplier: the recorder is expected to use width × height
        // × 2 = 720 × 1280 × 2 = 1,843,200 bits per second.
        prefs.edit().putInt("record_width", 720).putInt("record_height", 1280)
                .putInt("video_fps", 25).putInt("video_bitRate", 2).commit();
        ScreenRecordingActivity activity = Robolectric.buildActivity(ScreenRecordingActivity.class).setup().get();

        assertNotNull(startRecording(activity, activity.toggleButton, Activity.RESULT_OK));

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("recording", notification.extras.getString(Notification.EXTRA_TITLE));
        // The foreground notification's content intent must reopen the recording activity.
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ScreenRecordingActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue(service.isRecording());
        ShadowMediaRecorder recorder = shadowOf(service.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(720, recorder.getVideoWidth());
        assertEquals(1280, recorder.getVideoHeight());
        assertEquals(25, recorder.getVideoFrameRate());
        assertEquals(720 * 1280 * 2, recorder.getVideoEncodingBitRate());
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.getVideoSource());
        assertNotNull(service.virtualDisplay);
        // The virtual display draws into the recorder's input surface, so they must be the same
        // object.
        assertSame(service.mediaRecorder.getSurface(), service.virtualDisplay.getSurface());
        assertEquals(R.drawable.ic_basewhite_pause,
                shadowOf(activity.toggleButton.getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.status_pause), activity.statusText.getText().toString());
        assertTrue(running(activity.mainTimer));

        assertStoppedAndShown(activity, activity.toggleButton);
    }

    /** Drags a tick seek bar to the tick at value, as a finger would. */
    private static void seek(IndicatorSeekBar bar, float min, float max, float value) {
        // r is height / 6 and serves as the inset at each end of the track; x maps the value
        // linearly between r and width − r. For example, fps 51 on 24–60 sits at 27 / 36 = 0.75 of
        // that span.
        float r = bar.getHeight() / 6f;
        float x = r + (value - min) / (max - min) * (bar.getWidth() - 2 * r);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same x, 50 ms apart, act as a tap on that position.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void settingsAreStoredPushedAndUsedAndTheFloatingTimerStops() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO);
        // Overlay permission lets the floating timer window show, which the check below needs.
        ShadowSettings.setCanDrawOverlays(true);
        ScreenRecordingActivity activity = Robolectric.buildActivity(ScreenRecordingActivity.class).setup().get();
        // Bind first (consent given), so the dialog's broadcasts reach the service.
        startRecording(activity, activity.toggleButton, Activity.RESULT_OK);
        // The second tap stops this first recording. Clearing the started activities drops the
        // MediaActivity start it triggers, so the final check reads the start from the later stop.
        activity.toggleButton.performClick();
        idle();
        shadowOf(app).clearNextStartedActivities();

        activity.settingsButton.performClick();
        idle();
        // The only fragment present is expected to be the settings dialog.
        Fragment dialog = activity.getSupportFragmentManager().getFragments().get(0);
        View root = ((DialogFragment) dialog).getDialog().findViewById(R.id.btnOk).getRootView();
        // Both targets fall between ticks. The checks below expect fps 50 and bit-rate 4, so each
        // bar settles on a tick rather than storing the raw value.
        seek(root.findViewById(R.id.videoFpsSeekBar), 24, 60, 51);
        seek(root.findViewById(R.id.videoBitRateSeekBar), 1, 12, 5.4f);
        root.findViewById(R.id.rb_480x).performClick();
        root.findViewById(R.id.rb_90).performClick();
        root.findViewById(R.id.switch_hover).performClick();
        idle();
        root.findViewById(R.id.btnOk).performClick();
        idle();

        SharedPreferences prefs = app.getSharedPreferences("com.ixviria.videoclip_preferences", Context.MODE_PRIVATE);
        // Integer arithmetic runs left to right: 480 × screen height / screen width, then /2*2
        // rounds down to an even number. For example, a 320 × 470 screen gives 705, stored as 704.
        int height = 480 * ScreenUtils.getScreenHeight() / ScreenUtils.getScreenWidth() / 2 * 2;
        assertEquals(50, prefs.getInt("video_fps", 0));
        assertEquals(4, prefs.getInt("video_bitRate", 0));
        assertEquals(480, prefs.getInt("record_width", 0));
        assertEquals(height, prefs.getInt("record_height", 0));
        assertEquals(90, prefs.getInt("rotate_degree", 0));
        assertTrue(prefs.getBoolean("allow_hover", false));
        // The record_time broadcast pushes the new settings to the running service, which is why
        // its videoWidth and frameRate already changed.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "record_time".equals(i.getAction())));
        assertEquals(480, service.videoWidth);
        assertEquals(50, service.frameRate);

        // The next recording (a tap on the floating timer) uses them, and a second tap stops it.
        assertTrue(activity.floatWindow.isShowing());
        // The old shadow is kept because the next tap releases that recorder and replaces
        // service.mediaRecorder with a new one.
        ShadowMediaRecorder first = shadowOf(service.mediaRecorder);
        activity.floatTimer.performClick();
        idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, first.getState());
        ShadowMediaRecorder recorder = shadowOf(service.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(480, recorder.getVideoWidth());
        assertEquals(height, recorder.getVideoHeight());
        assertEquals(50, recorder.getVideoFrameRate());
        // The stored multiplier 4 now sets the rate: 480 × height × 4.
        assertEquals(480 * height * 4, recorder.getVideoEncodingBitRate());
        // orientationHint has no getter, so it is read by reflection; it must carry the 90 degrees
        // chosen in the dialog.
        assertEquals(90, (int) ReflectionHelpers.getField(service, "orientationHint"));
        assertTrue(running(activity.floatTimer));
        assertStoppedAndShown(activity, activity.floatTimer);
        // onDestroy must release the recorder it still holds.
        service.onDestroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    @Test
    public void refusedConsentOrPermissionRecordsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO);
        ScreenRecordingActivity activity = Robolectric.buildActivity(ScreenRecordingActivity.class).setup().get();
        // With consent cancelled the activity sends no start command, so startRecording returns
        // null.
        assertNull(startRecording(activity, activity.toggleButton, Activity.RESULT_CANCELED));
        assertFalse(service.isRecording());
        assertFalse(running(activity.mainTimer));

        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // A new activity is built after RECORD_AUDIO is denied, so its toggle goes through the
        // permission request instead.
        ScreenRecordingActivity refused = Robolectric.buildActivity(ScreenRecordingActivity.class).setup().get();
        refused.toggleButton.performClick();
        idle();
        Intent ask = shadowOf(app).getNextStartedActivity();
        // The utilcode permission helper starts one of two transparent activities depending on the
        // process, so the class is chosen from the started component's name.
        Class<? extends Activity> asker = ask.getComponent().getClassName().endsWith("4MainProcess")
                ? com.blankj.utilcode.util.UtilsTransActivity4MainProcess.class
                : com.blankj.utilcode.util.UtilsTransActivity.class;
        Activity asking = Robolectric.buildActivity(asker, ask).setup().get();
        // Request code 1 with result -1 (PackageManager.PERMISSION_DENIED) plays a refusal in the
        // permission dialog.
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        idle();
        assertEquals(app.getString(R.string.permission_failed), ShadowToast.getTextOfLatestToast());
        // After the refusal the failure toast shows and no start command reaches the service.
        assertNull(startCommand());
        assertFalse(service.isRecording());
    }
}
