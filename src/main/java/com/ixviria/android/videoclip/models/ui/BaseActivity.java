package com.ixviria.android.videoclip.models.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AppCompatActivity;

import com.ixviria.videoclip.R;

import java.lang.reflect.Field;

import common.LanguageUtils;
import util.LogUtils;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    public SharedPreferences preferences;
    /*
     *    - DATA
     */
    public String navigationType;
    public FinishReceiver finishReceiver = new FinishReceiver();

    /*
     *    - LIFECYCLE
     */
    @Override
    public void attachBaseContext(Context base) {
        // The context is wrapped before it is attached, so every resource lookup in the activity
        // uses the wrapped context.
        super.attachBaseContext(LanguageUtils.wrapContext(base, null));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are loaded before super.onCreate, so they are ready for any later lifecycle
        // callback.
        preferences = getSharedPreferences("com.ixviria.videoclip_preferences", Context.MODE_PRIVATE);
        // Reflection sets sHasPermanentMenuKey to false so the overflow menu is shown even on
        // devices with a hardware menu key. If the field is missing or inaccessible, the error is
        // only logged.
        try {
            ViewConfiguration config = ViewConfiguration.get(this.getApplicationContext());
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            LogUtils.e("Just a little issue in physical menu button management", e);
        }
        super.onCreate(savedInstanceState);

        //Register finish Activity receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("finishAllActivity");
        // Each activity built on this class registers for the finishAllActivity broadcast, so one
        // send closes all of them. Every registration is paired with the unregister in onDestroy.
        // From Android 14 (targetSdk 34) a receiver of non-system broadcasts must say whether
        // other apps may reach it; this one only hears the app itself. Before Android 13 the
        // manifest's signature permission keeps other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter, getPackageName() + ".permission.IN_APP_BROADCAST", null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    /*
     *    - CALLBACK
     */
    @Override
    public void onResume() {
        super.onResume();
        String[] navigationTypeValues = getResources().getStringArray(R.array.PREFERENCE_THEME_VALUES);

        // Falls back to the first entry of PREFERENCE_THEME_VALUES, so that array must not be
        // empty.
        this.navigationType = preferences.getString("navigation", navigationTypeValues[0]);
        LogUtils.log(preferences.getAll().toString());

    }

    /*
     *    - INTENT RECEIVER
     */
    public class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and does nothing. All other keys get the default handling.
        return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }

    public long exitIntervalMillis = 2000;

    public long lastBackPressTime = 0;

}
