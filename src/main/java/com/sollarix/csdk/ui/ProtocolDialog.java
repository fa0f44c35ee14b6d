/*
 * Non-cancelable dialog that shows a protocol page from the given URL in a WebView, with agree and
 * denial buttons that dismiss it and then call ReadCallBack. The constructor configures the
 * WebView through initWebView before loadUrl, so the settings and clients apply to the first load,
 * and the clients drive the LineProgressBar from load progress. show() applies fixed dp sizes that
 * swap with orientation. dismiss() tears the WebView down and nulls it, so after dismissal the
 * instance has no web view.
 */
package com.sollarix.csdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollarix.utils.ResourceHelper;
import com.sollarix.utils.SDKLogger;
import com.sollarix.utils.SDKUtils;

public class ProtocolDialog extends BaseDialog {

    public ProtocolDialog(Context context, String url, final ReadCallBack callBack) {
        super(context);
        setContentView(ResourceHelper.getIdByName(mContext, "layout", "ffunc_user_protocol"));
        mWebView = findViewById(ResourceHelper.getIdByName(mContext, "id", "proto_webview"));
        linePB = findViewById(ResourceHelper.getIdByName(mContext, "id", "web_dia_lpb"));
        // The bar starts at 0 in the theme color until the WebChromeClient reports progress.
        linePB.setColor(ResourceHelper.getColorById(mContext, "ffunc_main_color"));
        linePB.setProgress(0);
        // 必须同意或拒绝，不可取消
        setCancelable(false);
        findViewById(ResourceHelper.getIdByName(mContext, "id", "btn_denial")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                callBack.denial();
            }
        });
        findViewById(ResourceHelper.getIdByName(mContext, "id", "btn_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                callBack.agree();
            }
        });
        // A transparent background lets the dialog layout show through until the page draws.
        mWebView.setBackgroundColor(Color.TRANSPARENT); //设置背景
        // 初始化web
        initWebView();
        mWebView.loadUrl(url);
        SDKLogger.d("ProtocolDialog", url);
    }

    private WebView mWebView;
    private LineProgressBar linePB;

    public interface ReadCallBack {
        void agree();

        void denial();
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        // Portrait is 311x400 dp and landscape is the same pair swapped to 400x311. The sizes are
        // set after super.show() so they apply to the created window.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            p.width = SDKUtils.dip2px(mContext, 311);
            p.height = SDKUtils.dip2px(mContext, 400);
        } else {
            p.width = SDKUtils.dip2px(mContext, 400);
            p.height = SDKUtils.dip2px(mContext, 311);
        }
        getWindow().setAttributes(p);
    }

    /**
     * 初始化web，设定一些属性
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setVerticalScrollBarEnabled(true);
        // LOAD_NO_CACHE fetches the page again on every load rather than reading it from the
        // cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 禁用文件访问
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start restores the bar's theme color, and each finish makes the bar
                // transparent and the WebView visible, so the bar shows only while loading.
                linePB.setColor(ResourceHelper.getColorById(mContext, "ffunc_main_color"));
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                linePB.setColor(Color.TRANSPARENT);
                mWebView.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and is passed straight to the bar.
                linePB.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The null check makes a second dismiss do nothing. Loading about:blank and calling
        // stopLoading end the current load. Detaching the clients keeps later callbacks from
        // touching linePB. The view is removed from its parent before destroy(), and the field is
        // cleared last.
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.removeAllViews();
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.setTag(null);
            mWebView.clearHistory();
            mWebView.clearFormData();
            mWebView.clearCache(true);
            mWebView.destroy();
            mWebView = null;
        }
    }
}
