/*
 * Deletes the app's cache directory on a background thread and reports the outcome with short
 * toasts. The constructor stores the preferences and activity. doInBackground records the
 * directory size in cacheSize, deletes the directory, and hands the stored preferences to
 * onPostExecute, which shows a completion toast. onCancelled shows a cancellation toast instead.
 */
package app.cache;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.FileUtils;
import com.ixviria.android.videoclip.models.ui.IxviriaVideoClip;

import java.io.File;

import storage.CacheUtils;

public class CacheClearTask extends AsyncTask<SharedPreferences,Void,SharedPreferences> {
    public String cacheSize;
    public SharedPreferences prefs;
    /**
     * Suppresses the lint warning about an AsyncTask holding an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    public final Activity activity;

    public CacheClearTask(SharedPreferences prefs, Activity activity) {
        this.prefs = prefs;
        this.activity = activity;
    }


    @Override
    public void onPreExecute() {
    }

    @Override
    public SharedPreferences doInBackground(SharedPreferences... params) {
        // This runs off the UI thread. The size is read before deleteCache clears it.
        File file = CacheUtils.getCacheDir(activity);
        this.cacheSize = FileUtils.getSize(file);
        CacheUtils.deleteCache(activity, file.getAbsolutePath());
        // Returns the constructor's preferences; the params passed to execute are ignored.
        return prefs;
    }

    @Override
    public void onPostExecute(SharedPreferences result) {
        ToastUtils.showShort("缓存已清理！");
    }

    @Override
    public void onProgressUpdate(Void... values) {

    }

    @Override
    public void onCancelled() {
        Toast.makeText(IxviriaVideoClip.getAppContext(), "已取消...", Toast.LENGTH_SHORT).show();
    }
}
