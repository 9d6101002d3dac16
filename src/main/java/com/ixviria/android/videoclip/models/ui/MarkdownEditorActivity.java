/*
 * Shows a web-based Markdown editor in a WebView. onCreate inflates the view binding and adjusts
 * the window flags. It then starts a worker thread that checks connectivity and posts the result
 * to the UI thread. When online, it sets a white status bar and configures the WebView, which
 * loads the editor page. When offline, it sets an offline background and shows a long toast. Page
 * script can call into a JsBridge registered as "webview" to copy text to the clipboard.
 * sendMessage calls a JS function in the page. The WebView is destroyed with the activity.
 */
package com.ixviria.android.videoclip.models.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;

import com.ixviria.android.videoclip.R;

import databinding.ActivityMarkdownEditorBinding;

import statusbar.StatusBarUtils;

/**
 * 项目名称：VideoClip
 * 类描述：文档编辑界面
 */
public class MarkdownEditorActivity extends BaseActivity {

    /**
     * Assigned in onCreate before the worker thread starts, so applyOfflineStyle finds it set.
     */
    public Window window;

    /**
     * Set in onCreate and used by setupWebView, sendMessage and onDestroy.
     */
    public ActivityMarkdownEditorBinding binding;

    /**
     * 功能描述: touch事件源头
     */
    public static boolean requestFocusOnTouch(View view, MotionEvent event) {
        // Only a press or a release gives the view focus, and only if it lacks focus already.
        // Every path returns false, so the listener never consumes the event and the WebView still
        // gets the touch.
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP)
            return false;
        if (!view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }

    /**
     * 功能描述: 设计在线style
     */
    private void applyOnlineStyle() {
        // 设置沉浸式
        StatusBarUtils.setColor(this, Color.WHITE, true);
        // Reached through runOnUiThread, because the WebView must be set up on the main thread.
        setupWebView();
    }

    /**
     * 功能描述: 设计离线style
     */
    private void applyOfflineStyle() {
        window.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.offline_link));
    }

    /**
     * 功能描述: 检查网络问题
     */
    private void checkNetworkAndApply() {
        // Runs on the worker thread started in onCreate. Each branch posts its window or view
        // changes through runOnUiThread.
        if (NetworkUtils.isConnected()) {
            runOnUiThread(this::applyOnlineStyle);
        } else {
            runOnUiThread(this::applyOfflineStyle);
            ToastUtils.showLong("当前功能需要联网方可使用,请检查您的设备是否连接网络");
        }
    }

    /**
     * 功能描述: 创建文档编辑任务
     */
    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    public final void setupWebView() {
        binding.webView.getRootView().setBackgroundColor(Color.WHITE);
        WebSettings webSettings = binding.webView.getSettings();
        // JavaScript is needed so the editor page runs and can call the bridge registered below.
        webSettings.setJavaScriptEnabled(true);               //设置使用够执行JS脚本
        webSettings.setBuiltInZoomControls(false);            //设置不使用内置的缩放控件
        webSettings.setSupportZoom(false);                    //设置不支持缩放功能
        webSettings.setDisplayZoomControls(false);           // 隐藏缩放控件
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);// 不允许本地文件中的JS访问任意来源
        webSettings.setAllowFileAccess(true);                 // 允许加载本地文件html
        webSettings.setUseWideViewPort(true);              // 将图片调整到适合WebView的大小
        webSettings.setLoadWithOverviewMode(true);         // 缩放至屏幕的大小
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        binding.webView.loadUrl("https://markdown-editor.example/simplemde/index_mobile.html");
        // Page script reaches displayMessage through the global name "webview".
        binding.webView.addJavascriptInterface(new JsBridge(), "webview");
        binding.webView.setWebChromeClient(new WebChromeClient());
        // The lambda delegates to requestFocusOnTouch, which always returns false.
        binding.webView.setOnTouchListener((view, event) -> requestFocusOnTouch(view, event));
    }

    /**
     * 功能描述: 返回上一级
     */
    @Override
    public boolean onNavigateUp() {
        // Up navigation behaves exactly like a back press and always reports that it was handled.
        onBackPressed();
        return true;
    }

    /**
     * 功能描述: 创建文档编辑页面onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 对象功能：创建文档编辑页面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //使用ViewBinding加载布局文件
        binding = ActivityMarkdownEditorBinding.inflate(getLayoutInflater());
        //设置内容视图
        setContentView(binding.getRoot());
        //设置属性
        window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //创建新线程，检查网络和应用样式
        new Thread(this::checkNetworkAndApply).start();
    }

    /**
     * 功能描述: 毁灭文档编辑页面onDestroy()
     */
    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy. This method assumes binding was set in
        // onCreate.
        binding.webView.destroy();
        super.onDestroy();
    }

    /**
     * 功能描述: 发送信息服务
     */
    public void sendMessage(View v) {
        // The call has an effect only if the loaded page defines showInfoFromJava.
        binding.webView.loadUrl("javascript:showInfoFromJava('已复制到街铁板')");
    }

    /**
     * JS调用的 Bridge
     */
    public class JsBridge {
        /**
         * 功能描述: 供JS调用，复制传来的文本并提示
         */
        @JavascriptInterface
        public void displayMessage(String data) {
            // The text from the page is copied as given, and then the copy_success string is shown
            // as a toast.
            ClipboardUtils.copyText(data);
            ToastUtils.showLong(getString(R.string.copy_success));
        }
    }

}
