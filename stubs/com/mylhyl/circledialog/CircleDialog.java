// Replaces com.mylhyl.circledialog.CircleDialog (circleDialog, not served): the builder of a rounded
// dialog with title, text, custom body, progress bar and buttons. Its setters may be called from any
// thread; show, refresh and dismiss are handed to the main thread.
package com.mylhyl.circledialog;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import com.mylhyl.circledialog.callback.ConfigDialog;
import com.mylhyl.circledialog.callback.ConfigText;
import com.mylhyl.circledialog.callback.ConfigTitle;
import com.mylhyl.circledialog.params.DialogParams;
import com.mylhyl.circledialog.params.TextParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.mylhyl.circledialog.view.listener.OnButtonClickListener;
import com.mylhyl.circledialog.view.listener.OnCreateBodyViewListener;

public final class CircleDialog {

    private CircleDialog() {
    }

    public static class Builder {
        final DialogParams dialogParams = new DialogParams();
        final TitleParams titleParams = new TitleParams();
        final TextParams textParams = new TextParams();
        boolean cancelable = true;
        boolean canceledOnTouchOutside = true;
        String title;
        String text;
        String negativeText;
        OnButtonClickListener negativeListener;
        String positiveText;
        OnButtonClickListener positiveListener;
        int bodyLayoutId;
        OnCreateBodyViewListener bodyViewListener;
        String progressText;
        volatile int max = -1;
        volatile int progress;
        private BaseCircleDialog dialog;
        private boolean dismissed;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder configDialog(ConfigDialog configDialog) {
            configDialog.onConfig(dialogParams);
            return this;
        }

        public Builder configTitle(ConfigTitle configTitle) {
            configTitle.onConfig(titleParams);
            return this;
        }

        public Builder configText(ConfigText configText) {
            configText.onConfig(textParams);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTextColor(int color) {
            textParams.textColor = color;
            return this;
        }

        public Builder setBodyView(int layoutId, OnCreateBodyViewListener listener) {
            this.bodyLayoutId = layoutId;
            this.bodyViewListener = listener;
            return this;
        }

        public Builder setNegative(String text, OnButtonClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositive(String text, OnButtonClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /** Text under the progress bar; a "%s" in it receives the percentage. */
        public Builder setProgressText(String progressText) {
            this.progressText = progressText;
            return this;
        }

        public Builder setProgress(int max, int progress) {
            this.max = max;
            this.progress = progress;
            return this;
        }

        /** Shows the values set since the dialog appeared. */
        public void refresh() {
            mainHandler.post(() -> {
                if (dialog != null) {
                    dialog.refreshView();
                }
            });
        }

        public BaseCircleDialog show(FragmentManager manager) {
            BaseCircleDialog circleDialog = new BaseCircleDialog();
            circleDialog.builder = this;
            synchronized (this) {
                dialog = circleDialog;
                dismissed = false;
            }
            mainHandler.post(() -> {
                synchronized (this) {
                    if (dismissed || manager.isDestroyed()) {
                        return;
                    }
                }
                manager.beginTransaction().add(circleDialog, "circleDialog").commitAllowingStateLoss();
            });
            return circleDialog;
        }

        public void dismiss() {
            synchronized (this) {
                dismissed = true;
            }
            mainHandler.post(() -> {
                if (dialog != null && dialog.isAdded()) {
                    dialog.dismissAllowingStateLoss();
                }
            });
        }
    }
}
