package tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Ticks on the main thread while started, telling its listener every 500 ms so it can show the
 * playback position.
 */
public class ProgressUpdater extends Handler {
    public static final long INTERVAL_MS = 500;
    public Listener listener;
    public boolean running;

    public interface Listener {
        void onProgress(long progress);
    }

    public ProgressUpdater() {
        super(Looper.getMainLooper());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        running = true;
        sendEmptyMessage(0);
    }

    public void stop() {
        running = false;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        if (listener != null) {
            listener.onProgress(System.currentTimeMillis());
        }
        sendEmptyMessageDelayed(0, INTERVAL_MS);
    }
}
