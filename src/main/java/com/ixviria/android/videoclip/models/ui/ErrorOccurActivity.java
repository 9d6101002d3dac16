/*
 * Shown in place of the app after a crash handled by CustomActivityOnCrash. It reads the crash
 * config from the launching intent and finishes at once if none is present. Otherwise it sets up
 * the restart or close button, an optional details dialog with a copy-to-clipboard action, and an
 * optional custom background image. The status bar and a transparent, untitled toolbar are styled
 * before any of this.
 */
package com.ixviria.android.videoclip.models.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.ixviria.videoclip.R;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;
import statusbar.StatusBarUtils;

public class ErrorOccurActivity extends AppCompatActivity {

    @SuppressLint("PrivateResource")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        setupStatusBar();
        setupToolbar();

        Button restartAppBtn = findViewById(R.id.errorActivityRestartApp);
        // A null config means this activity was not started by the crash handler, so it has
        // nothing to show.
        final CaocConfig configInfo = CustomActivityOnCrash.getConfigFromIntent(getIntent());

        if (configInfo == null) {
            finish();
            return;
        }

        // Without the restart option or a restart activity, the button keeps its layout text and
        // closes the app. Otherwise it is relabelled and restarts the app.
        if (!configInfo.isShowRestartButton() || configInfo.getRestartActivityClass() == null) {
            restartAppBtn.setOnClickListener(v -> CustomActivityOnCrash.closeApplication(ErrorOccurActivity.this, configInfo));
        } else {
            restartAppBtn.setText(R.string.error_activity_restart_app);
            restartAppBtn.setOnClickListener(v -> {
                CustomActivityOnCrash.restartApplication(ErrorOccurActivity.this, configInfo);
            });
        }

        Button detailsBtn = findViewById(R.id.errorActivityMoreInfoBtn);
        if (configInfo.isShowErrorDetails()) {
            detailsBtn.setOnClickListener(v -> {
                // The dialog shows every error detail carried in the intent; the neutral button
                // copies the same text.
                final AlertDialog.Builder builder = new AlertDialog.Builder(ErrorOccurActivity.this)
                        .setTitle(R.string.error_activity_error_details)
                        .setMessage(CustomActivityOnCrash.getAllErrorDetailsFromIntent(ErrorOccurActivity.this, getIntent()))
                        .setPositiveButton(R.string.close, null)
                        .setNeutralButton(R.string.error_activity_copy_error, (dialog, which) -> copyErrorToClipboard());
                AlertDialog dialog = builder.show();
                // The message view exists only after show(). The size is applied in pixel units
                // because getDimension already returns pixels.
                TextView textView = dialog.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.error_details_text_size));
                }
            });
        } else {
            detailsBtn.setVisibility(View.GONE);
        }

        // A null drawable id keeps the layout's own background image.
        Integer customDrawableId = configInfo.getErrorDrawable();
        ImageView bg = findViewById(R.id.errorActivityBackgroundImage);
        if (customDrawableId != null) {
            bg.setImageDrawable(ResourcesCompat.getDrawable(getResources(), customDrawableId, getTheme()));
        }
    }

    public final void copyErrorToClipboard() {
        String errorInformation = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable, nothing is copied and no toast appears.
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(getString(R.string.error_activity_copy_error), errorInformation);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(ErrorOccurActivity.this, R.string.error_activity_error_details_copied, Toast.LENGTH_SHORT).show();
        }
    }

    public final void setupStatusBar() {
        StatusBarUtils.setColor(this, Color.parseColor("#89f7fe"), true);
    }

    public final void setupToolbar() {
        setupStatusBar();
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is transparent and untitled, so only the status bar colour set above is
        // visible behind it.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }
}
