/*
 * Shows a web page inside a WebView, taking the URL and title from static fields on Application.
 * It finishes at once if no URL is set. All in-page navigation is kept inside this WebView, except
 * links with the hwfastapp scheme, which are sent to the system as ACTION_VIEW intents.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dk.hello.Application;
import com.dk.hello.R;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.Util;
import com.dk.hello.widget.FontTextView;

public class WebActivity
        extends Activity {

    private WebView webView;
    private FontTextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);
        Util.setStatusBarColor(this, R.color.grey_6);

        webView = (WebView) findViewById(R.id.webview);
        titleText = (FontTextView) findViewById(R.id.title);

        ( (ImageView) findViewById(R.id.back) ).setColorFilter(ThemeUtil.getColor4(this));
        ( (FontTextView) findViewById(R.id.title) ).setTextColor(ThemeUtil.getColor4(this));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });

        // The check comes before any WebView setup, and the return stops onCreate so loadUrl is
        // never called with null.
        if (com.dk.hello.Application.tempSoupUrl == null) {
            finish();
            return;
        }

        // The title is set once from the static field, because the chrome client below does not
        // pass page titles to this view.
        titleText.setText(com.dk.hello.Application.tempSoupTitle);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setAllowFileAccess(false);

        // Together with the wide viewport, this zooms the page out to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The later call wins, so the mode in effect is LOAD_DEFAULT.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("hwfastapp://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        startActivity(intent);

                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }


                LogHelper.i(WebActivity.class, "shouldOverrideUrlLoading " + url);
                view.loadUrl(url);

                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Only calls the default, so page titles do not change the header.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });


        webView.loadUrl(Application.tempSoupUrl);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

}
