/*
 * Shows a web page inside a WebView created at runtime and added to the layout's container.
 * Callers start it through the open overloads, which pass type, url and optionally title extras,
 * start it for a result with request code 1000 and fade it in. setupWebView takes the URL from
 * saved state or the intent and swaps in fixed document pages for two settings types. It then
 * loads the page with caching off and JavaScript on. The WebViewClient drives the loading
 * indicators and closes the screen on close markers in the URL or on load and SSL errors, while
 * the WebChromeClient shows JavaScript alerts as native dialogs.
 */
package com.dalnolin.linktodo.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo.common.custom.LoadingDialog;
import com.dalnolin.linktodo.util.ViewHelper;
import com.dalnolin.sdk.activity.PermissionActivity;
import com.dalnolin.sdk.annontation.CustomAnnontationInterface;
import com.dalnolin.sdk.log.Logger;

public class WebActivity extends PermissionActivity
{
    /**
     * Default type; it matches no case in setupWebView's switch, so the caller's URL is used.
     */
    static final int TYPE_EVENT = 0;

    int mType;
    String mTitle;
    String mURL;
    Activity mContext;

    @CustomAnnontationInterface.FindView
    LinearLayout container;
    @CustomAnnontationInterface.FindView
    TextView tv_title;
    @CustomAnnontationInterface.FindView
    View btn_close, iv_loading;

    private void closeActivity()
    {
        onBackPressed();
    }

    private void setupWebView(Bundle savedInstance)
    {
        // After recreation, the saved type and already-rewritten URL take precedence over the
        // intent extras.
        if (savedInstance != null)
        {
            mType = savedInstance.getInt("type");
            mURL = savedInstance.getString("url");
        }
        else
        {
            mType = getIntent().getIntExtra("type", TYPE_EVENT);
            mURL = getIntent().getStringExtra("url");
        }
        // The title is not saved, since the intent that started the activity is read again after
        // recreation.
        mTitle = getIntent().getStringExtra("title");

        btn_close.setOnClickListener(v -> onBackPressed());

        // Types equal to the settings item ids R.id.setting_8 and R.id.setting_9 replace any
        // passed URL with a fixed document page; every other type keeps the caller's URL.
        switch (mType)
        {
            case R.id.setting_8:
                mURL = "http://app-host.example:8082/Document/legal_notice.html";
                break;
            case R.id.setting_9:
                mURL = "http://app-host.example:8082/Document/terms_of_service_ko.html";
                break;
        }

        if (!(mURL.toLowerCase().startsWith("http://") || mURL.toLowerCase().startsWith("https://")))
        {
            mURL = "http://" + mURL;
        }

        // Built from mContext, so onCreate must assign it before calling this method.
        WebView webView = new WebView(mContext);
        container.addView(webView);
        WebSettings webSettings = webView.getSettings();

        // Caching is off, so each open fetches the current page.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(mURL);

        webView.setWebViewClient(new WebViewClient()
        {
            public void onPageFinished(WebView view, String url)
            {
                LoadingDialog.show(mContext, false);
                iv_loading.setVisibility(View.GONE);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                iv_loading.setVisibility(View.VISIBLE);
                // Marker checks use contains, so a URL such as ...?close=y&from=app still matches;
                // a matching page closes the screen instead of passing on to super.
                if (url.contains("?close=y"))
                {
                    // 현재 윈도우 닫음
                    onBackPressed();
                }
                else if (url.contains("?close=store"))
                {
                    // 현재 윈도우 닫음
                    onBackPressed();
                }
                else if (url.contains("?close=never"))
                {
                    // 전환 애니메이션 없이 현재 윈도우 닫음
                    WebActivity.this.finish();
                }
                else
                {
                    super.onPageStarted(view, url, favicon);
                }
            }

            // Any resource error closes the screen after hiding the loading dialog.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                LoadingDialog.show(mContext, false);
                super.onReceivedError(view, request, error);
                closeActivity();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                // HTTP error statuses only hide the loading dialog; the page stays open.
                LoadingDialog.show(mContext, false);
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                Logger.e("onReceivedSslError");
                LoadingDialog.show(mContext, false);
                // Closes on any SSL error after calling the base handler, whose default cancels
                // the load.
                super.onReceivedSslError(view, handler, error);
                closeActivity();
            }
        });
        webView.setWebChromeClient(new WebChromeClient()
        {
            // for alert dialog
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                // Not cancelable, so OK is the only way out and result.confirm always releases the
                // page's script.
                new AlertDialog.Builder(mContext)
                        .setTitle(mTitle)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                        .setCancelable(false)
                        .create()
                        .show();
                // Returning true tells the WebView the alert was handled here.
                return true;
            }
        });
    }

    public static void open(Activity context, int type)
    {
        open(context, type, null);
    }

    /**
     * url may be null when the type is one of the settings ids that supply their own page.
     */
    public static void open(Activity context, int type, String url)
    {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        context.startActivityForResult(intent, 1000);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void open(Activity context, String url)
    {
        open(context, TYPE_EVENT, url);
    }

    public static void open(Activity context, String title, String url)
    {
        Intent intent = new Intent(context, WebActivity.class);
        // Type -1 keeps the given URL, and the title heads any JavaScript alert dialog.
        intent.putExtra("type", -1);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivityForResult(intent, 1000);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed()
    {
        // Skips super so that closing always uses the fade transition; close markers and load
        // errors come through here too.
        finish();
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ViewHelper.setStatusBarTranslucent(this, true);
        setContentView(R.layout.activity_web);
        initialize(this, true, true, false);

        mContext = this;

        // Runs last, since it uses mContext and the layout's views.
        setupWebView(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the URL after the settings mapping and scheme fix, so a restored screen reloads
        // the same address.
        outState.putInt("type", mType);
        outState.putString("url", mURL);
    }
}
