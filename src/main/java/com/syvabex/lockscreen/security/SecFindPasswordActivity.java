/*
 * Lets a user who forgot the lock secret prove who they are by signing in to a Google account
 * inside a WebView. onCreate clears cookies and loads an OAuth URL whose token comes back in the
 * redirect fragment. ResetWebViewClient catches that redirect, fetches the account email on a
 * background thread, and compares it with the bound email or, if none is bound, the device's first
 * Google account. On a match, security is switched off and the activity finishes. On a mismatch, a
 * dialog offers a retry that reloads the same URL.
 */
package com.syvabex.lockscreen.security;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.ui.CommonActionBar;
import com.locker.lockscreen.security.R;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class SecFindPasswordActivity extends Activity implements View.OnClickListener {

    private WebView webView;

    private String resetUrl;

    /**
     * Set on the worker thread once the emails match. onPause reads it to decide whether to show
     * the lock screen again.
     */
    private boolean verified;
    /**
     * The setup origin code from EXTRA_SETUP_FROM. It stays 0, the same value as SETUP_FROM_NONE,
     * when the intent has no extras. It is sent with both the start event and the success event.
     */
    private int setupFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lk_security_find_password);
        Bundle argsBundle = getIntent().getExtras();
        if (argsBundle != null) {
            setupFrom =
                    argsBundle.getInt(SecurityGuideDialogActivity.EXTRA_SETUP_FROM,
                            SecurityGuideDialogActivity.SETUP_FROM_NONE);
            SecurityEventLogger.sendEvent("safc", setupFrom);
        }
        CommonActionBar actionBar = (CommonActionBar) findViewById(R.id.actionbar);
        actionBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.lk_security_webview);
        // Cookies are cleared before loading so no earlier sign-in session carries over. Lollipop
        // and later use the asynchronous API; older versions need CookieSyncManager created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieSyncManager.createInstance(LockerApp.appContext);
            CookieManager.getInstance().removeAllCookie();
        }
        webView.setWebViewClient(new ResetWebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Remove the JavaScript interfaces that older WebView versions inject
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
        }

        // Nothing is cached and no form data or passwords are saved. JavaScript is enabled for the
        // sign-in page.
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);

        // The host can be overridden with the system property lockscreen.signin.base. A
        // response_type of token+id_token makes the provider put the access token in the
        // redirect's fragment, which ResetWebViewClient parses. The email scope is what lets
        // userinfo return the address compared below.
        StringBuilder paraBuilder = new StringBuilder();
        paraBuilder.append(System.getProperty("lockscreen.signin.base", "https://accounts.google.com")).append("/o/oauth2/auth");
        paraBuilder.append("?client_id=").append(AuthUtils.urlEncode("YOUR_CLIENT_ID"));
        paraBuilder.append("&redirect_uri=").append(AuthUtils.urlEncode("https://password-reset.example/reset"));
        paraBuilder.append("&scope=email");
        paraBuilder.append("&response_type=token+id_token");
        paraBuilder.append("&access_type=online");
        resetUrl = paraBuilder.toString();
        webView.loadUrl(resetUrl);

    }

    /**
     * finish runs on every pause, so this screen never stays behind in the background. The lock
     * screen is shown again only when the caller set EXTRA_RELOCK and no email has matched.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
        if (!verified && getIntent().getBooleanExtra(EXTRA_RELOCK, false)) {
            LockScreenWindow.getInstance().showLockScreen();
        }
    }

    /**
     * Managed dialog: DIALOG_FAILED builds the failure dialog and shows the bound email from
     * prefs. Other ids go to the platform default.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (id == DIALOG_FAILED) {
            dialog = new Dialog(this, R.style.My_Intelligence_Dialog);
            dialog.setContentView(R.layout.lk_security_auth_failed_dialog);
            View cancelView = dialog.findViewById(R.id.lk_cancel);
            cancelView.setOnClickListener(this);
            View tryView = dialog.findViewById(R.id.lk_sec_try);
            tryView.setOnClickListener(this);
            TextView emailView = (TextView) dialog.findViewById(R.id.lk_sec_account);
            emailView.setText(LockerPrefs.getSecEmail());
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Cancel closes the dialog and the activity. Retry clears cookies so another account can be
     * picked, then reloads resetUrl. The older-API branch relies on CookieSyncManager having been
     * created in onCreate.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.lk_cancel:
                dismissDialog(DIALOG_FAILED);
                finish();
                break;
            case R.id.lk_sec_try:
                dismissDialog(DIALOG_FAILED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().removeAllCookies(null);
                } else {
                    CookieManager.getInstance().removeAllCookie();
                }
                webView.loadUrl(resetUrl);
                break;

            default:
                break;
        }
    }

    private final static int DIALOG_FAILED = 1;
    public static final String EXTRA_RELOCK = "extra_relock";

    private class ResetWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true for any non-https URL stops the WebView from loading it.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (!"https".equals(scheme))
                return true;

            // The token comes back in the fragment; turn it into a query so it can be parsed
            Uri trickUri =
                    Uri.parse(uri.toString().replace("https://password-reset.example/reset#",
                            "https://password-reset.example/reset?"));
            // Example: a redirect ending in reset#access_token=abc&token_type=Bearer becomes
            // reset?access_token=abc&token_type=Bearer, so this returns abc.
            final String accessToken = trickUri.getQueryParameter("access_token");
            // Pages without a token, such as the sign-in steps themselves, get the default
            // handling and load normally.
            if (TextUtils.isEmpty(accessToken))
                return super.shouldOverrideUrlLoading(view, url);
            // The network call must stay off the main thread. The return of true below keeps the
            // WebView from loading the redirect page.
            Thread requestUserInfo = new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection urlConn = null;
                    try {
                        // The host can be overridden with lockscreen.userinfo.base. The access
                        // token goes in a Bearer Authorization header.
                        URL url = new URL(System.getProperty("lockscreen.userinfo.base", "https://www.googleapis.com") + "/oauth2/v1/userinfo");
                        urlConn = (HttpURLConnection) url.openConnection();
                        urlConn.setRequestProperty("Authorization", "Bearer " + accessToken);
                        InputStreamReader isr =
                                new InputStreamReader(urlConn.getInputStream(), Charset
                                        .forName("UTF-8"));
                        BufferedReader reader = new BufferedReader(isr);
                        StringBuilder response = new StringBuilder();
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();
                        // optString gives an empty string when the field is absent. In that case
                        // the thread ends and no dialog is shown.
                        String email = new JSONObject(response.toString()).optString("email");
                        if (TextUtils.isEmpty(email)) {
                            return;
                        }
                        // A bound email from prefs takes precedence over the device account.
                        String bindEmail = LockerPrefs.getSecEmail();
                        if (TextUtils.isEmpty(bindEmail)) {
                            bindEmail = AuthUtils.getGoogleAccountName();
                        }
                        // Leading and trailing spaces and letter case are ignored, so " Ab"
                        // matches "ab". No email to compare against also counts as a mismatch.
                        if (TextUtils.isEmpty(bindEmail)
                                || !email.trim().equalsIgnoreCase(bindEmail.trim())) {
                            // 用户邮箱与绑定的错误
                            LockerApp.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog(DIALOG_FAILED);
                                }
                            });
                        } else {
                            // verified is set before finish so the onPause that follows does not
                            // show the lock again. Setting the type to none also clears the stored
                            // secret.
                            verified = true;
                            PasswordManager.setSecurityType(PasswordManager.SECURITY_TYPE_NONE);

                            SecurityEventLogger.sendEvent("safs", setupFrom);
                            finish();
                        }
                    } catch (Exception e) {
                    } finally {
                        // Runs on every path, including early returns and exceptions, so the
                        // connection is always released.
                        if (urlConn != null)
                            urlConn.disconnect();
                    }

                }
            });
            requestUserInfo.start();
            return true;
        }
    }
}
