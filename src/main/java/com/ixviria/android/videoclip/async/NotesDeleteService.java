/*
 * Deletes one backup file or folder in the background when started with the "delete_backup_notes"
 * action and the backup name as an extra. The IntentService hands each intent to onHandleIntent on
 * a worker thread. That method resolves the name against scoped or shared storage, following the
 * saved storage setting, and removes it through BackupRemover. When the service is destroyed, it
 * shows a short toast on the main thread and broadcasts "removeBackups" so that listeners can
 * refresh.
 */
package com.ixviria.android.videoclip.async;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.models.ui.IxviriaVideoClip;

import java.io.File;

import storage.FileUtils;

import backup.BackupRemover;

/**
 * Use service to delete backup files asynchronously.
 */

public class NotesDeleteService extends IntentService{

    public SharedPreferences preferences;
    public String storageLocation;
    public File backupFile;

    public NotesDeleteService() {
        // The string passed here names the worker thread, not the action.
        super("NotesBackupService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Intents with any other action, or with no action, are ignored and delete nothing.
        if ("delete_backup_notes".equals(action)) {
            deleteBackup(intent);
        }
    }

    public final synchronized void deleteBackup(Intent intent) {
        preferences = IxviriaVideoClip.getAppContext().getSharedPreferences("com.ixviria.videoclip_preferences", Context.MODE_PRIVATE);
        // A missing setting falls back to "recommend_location", so by default the scoped path
        // below is chosen on new enough devices.
        storageLocation = preferences.getString("settings_storage_location", "recommend_location");

        String backupName = intent.getStringExtra("backup_name");
        // The scoped location is used only when both conditions hold: the setting contains
        // "recommend_location" and the device runs API 30 (Android R) or later. An older device
        // with the recommended setting still uses shared storage.
        if(storageLocation.contains("recommend_location") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R){
            backupFile = FileUtils.getScopedFile(backupName);
        }else{
            backupFile = FileUtils.getStorageFile(backupName);
        }

        BackupRemover fileRemover = new BackupRemover(this);

        // Folders and single files go through different remover methods, chosen by what the
        // resolved path is on disk.
        if (backupFile.isDirectory()) {
            fileRemover.deleteDirectory(backupFile.getAbsolutePath());
        } else {
            fileRemover.deleteFile(backupFile.getAbsolutePath());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public static void showToast(Context context, int resId, boolean isLong){
        Toast.makeText(context, resId, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT ).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The toast goes through postToast, which queues it on the main looper.
        postToast(this, R.string.backup_delete, false);

        Intent intent = new Intent();
        intent.setAction("removeBackups");
        sendBroadcast(intent);
    }

    /**
     *  Post toast message on main thread. Resource Id to locate string.
     */
    public static void postToast(final Context context, final int resourceID, final boolean isLong){
        new Handler(Looper.getMainLooper()).post(() -> showToast(context, resourceID, isLong));
    }

}
