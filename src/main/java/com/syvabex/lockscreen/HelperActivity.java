/*
 * Shows a help page from the app's assets in a WebView, with a title, both taken from the
 * launching intent. A cancelable loading dialog is shown before the page starts loading. The
 * dialog is dismissed and dropped either when the WebView reports the page finished or when the
 * activity stops, whichever comes first.
 */
package com.syvabex.lockscreen;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvabex.lockscreen.base.BaseStatusBarActivity;
import com.syvabex.lockscreen.ui.CommonActionBar;
import com.syvabex.lockscreen.ui.CustomFontTextView;
import com.syvabex.lockscreen.ui.LoadingDialog;
import com.syvabex.lockscreen.util.SystemHelper;
import com.locker.lockscreen.security.R;

/**
 * Shows common help contents.
 */
public class HelperActivity extends BaseStatusBarActivity {

    /**
     * Non-null only between showLoading and the first dismissal; both dismissal paths null it so
     * the other path skips it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lk_help);

        // Setup actionbar
        CommonActionBar actionBar = (CommonActionBar) findViewById(R.id.actionbar);
        actionBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        String title = getIntent().getStringExtra("extra_title");

        String html = "";
        if (intent != null) {
            html = intent.getStringExtra("user_experience");
        }

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setVerticalScrollbarOverlay(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes an instance of the empty JsBridge class to page scripts under the global name
        // "Android".
        webView.addJavascriptInterface(new JsBridge(), "Android");
        webView.setBackgroundColor(Color.WHITE);
        SystemHelper.clearWebViewBridges(webView);

        // The dialog goes up before loading starts so the page-finished callback has something to
        // dismiss.
        showLoading();
        webView.loadUrl("file:///android_asset/" + html);
        CustomFontTextView textView = (CustomFontTextView) findViewById(R.id.title);
        textView.setText(title);

        // The client is set after loadUrl; load callbacks arrive later on the main thread, so
        // onPageFinished is still received.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onStop may already have dismissed and cleared the dialog, so it is checked
                // first.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Reuses an existing dialog instead of stacking a second one; cancelable so Back closes it
     * without waiting for the page.
     */
    void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.string.lk_common_loading);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public class JsBridge {

    }
}
