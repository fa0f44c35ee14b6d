/*
 * Shows a URL in a full-screen dialog WebView with JavaScript on and a close button. When the page
 * asks for a file, the dialog keeps the page's callback and starts a picker on the activity; the
 * activity's result must be passed to onActivityResult, which hands the chosen file, or null, back
 * to the page.
 */
package com.sollarix.csdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollarix.utils.ResourceHelper;

/**
 * A web page in a dialog with a close button: the popup of FunSDK and the contact dialog of the
 * float ball. The page may pick a file, which comes back through onActivityResult.
 */
public class FirstWebDialog extends BaseDialog {
    /**
     * Marks picker results so onActivityResult ignores results of other requests.
     */
    private static final int REQUEST_FILE = 1862;
    private Activity mActivity;
    private String mUrl;
    private WebView mWebView;
    private ValueCallback<Uri[]> mFileCallback;

    @SuppressLint("SetJavaScriptEnabled")
    public FirstWebDialog(Activity activity, String url) {
        super(activity);
        mActivity = activity;
        mUrl = url;
        setContentView(ResourceHelper.getIdByName(mContext, "layout", "ffunc_dialog_web"));
        mWebView = findViewById(ResourceHelper.getIdByName(mContext, "id", "web_webview"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps navigation inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // 选择文件，结果在onActivityResult中回传给页面
                mFileCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                mActivity.startActivityForResult(intent, REQUEST_FILE);
                // Returning true tells the WebView that this dialog will answer through the
                // callback.
                return true;
            }
        });
        findViewById(ResourceHelper.getIdByName(mContext, "id", "web_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Every show loads the URL again, so reopening starts from that page.
        mWebView.loadUrl(mUrl);
        super.show();
        // The layout is set after super.show so the window fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 客服页面：换成该url再显示
     */
    public void show(String url) {
        mUrl = url;
        show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE || mFileCallback == null)
            return;
        // 取消时回传null
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        mFileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so the callback is answered once and a repeated result is ignored.
        mFileCallback = null;
    }
}
