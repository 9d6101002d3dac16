package com.ixviria.android.videoclip.models.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixviria.videoclip.R;

/**
 * Hosts SettingsFragment under the toolbar it styles and titles; an "xmlName" extra is handed on
 * to the fragment as its argument.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();
            if (getIntent().hasExtra("xmlName")) {
                Bundle args = new Bundle();
                args.putString("xmlName", getIntent().getStringExtra("xmlName"));
                fragment.setArguments(args);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, fragment).commit();
        }
    }
}
