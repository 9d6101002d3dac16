// Replaces com.mylhyl.circledialog.BaseCircleDialog (circleDialog, not served): the DialogFragment
// that lays out what CircleDialog.Builder holds.
package com.mylhyl.circledialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mylhyl.circledialog.view.listener.OnButtonClickListener;

public class BaseCircleDialog extends DialogFragment {

    CircleDialog.Builder builder;
    private ProgressBar progressBar;
    private TextView progressView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (builder == null) {
            // Recreated by the system without its builder: nothing to show.
            dismissAllowingStateLoss();
            return;
        }
        setCancelable(builder.cancelable);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (builder != null) {
            dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (builder == null) {
            return root;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.dialogParams.backgroundColor);
        background.setCornerRadius(dp(12));
        root.setBackground(background);
        int pad = dp(12);
        root.setPadding(pad, pad, pad, pad);

        if (builder.title != null) {
            TextView title = new TextView(requireContext());
            title.setText(builder.title);
            title.setTextColor(builder.titleParams.textColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleParams.textSize);
            title.setGravity(builder.titleParams.gravity);
            title.setTypeface(Typeface.defaultFromStyle(builder.titleParams.styleText));
            if (builder.titleParams.padding != null) {
                int[] p = builder.titleParams.padding;
                title.setPadding(p[0], p[1], p[2], p[3]);
            }
            if (builder.titleParams.height > 0) {
                title.setMinHeight(builder.titleParams.height);
            }
            root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (builder.text != null) {
            TextView text = new TextView(requireContext());
            text.setText(builder.text);
            text.setTextColor(builder.textParams.textColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textParams.textSize);
            text.setGravity(builder.textParams.gravity);
            if (builder.textParams.padding != null) {
                int[] p = builder.textParams.padding;
                text.setPadding(p[0], p[1], p[2], p[3]);
            }
            root.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (builder.bodyLayoutId != 0) {
            View body = inflater.inflate(builder.bodyLayoutId, root, false);
            root.addView(body);
            if (builder.bodyViewListener != null) {
                builder.bodyViewListener.onCreateBodyView(new CircleViewHolder(body));
            }
        }
        if (builder.progressText != null || builder.max >= 0) {
            // The bar is always horizontal here; the library's progress settings also offer a
            // spinner style.
            progressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
            root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            progressView = new TextView(requireContext());
            progressView.setGravity(Gravity.CENTER);
            progressView.setTextColor(Color.DKGRAY);
            root.addView(progressView);
            refreshView();
        }
        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        addButton(buttons, builder.negativeText, builder.negativeListener);
        addButton(buttons, builder.positiveText, builder.positiveListener);
        if (buttons.getChildCount() > 0) {
            root.addView(buttons);
        }
        return root;
    }

    private void addButton(LinearLayout buttons, String label, OnButtonClickListener listener) {
        if (label == null) {
            return;
        }
        Button button = new Button(requireContext());
        button.setText(label);
        button.setOnClickListener(v -> {
            if (listener == null || listener.onClick(v)) {
                dismissAllowingStateLoss();
            }
        });
        buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null || builder == null) {
            return;
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = builder.dialogParams.width > 0 ? (int) builder.dialogParams.width
                : (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Shows the builder's current progress and progress text. Main thread only. */
    void refreshView() {
        if (progressBar == null || builder == null) {
            return;
        }
        int max = Math.max(builder.max, 0);
        progressBar.setMax(max);
        progressBar.setProgress(builder.progress);
        String text = builder.progressText == null ? "" : builder.progressText;
        if (text.contains("%s")) {
            int percent = max > 0 ? builder.progress * 100 / max : 0;
            text = String.format(text, percent + "%");
        }
        progressView.setText(text);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
