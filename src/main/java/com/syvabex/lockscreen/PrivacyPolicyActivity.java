/*
 * Shows the privacy policy in a WebView from bundled HTML assets. It picks the file by device
 * language and by whether the package name contains simeji, and the action bar's left button
 * closes the screen.
 */
package com.syvabex.lockscreen;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.syvabex.lockscreen.base.BaseStatusBarActivity;
import com.syvabex.lockscreen.ui.CommonActionBar;
import com.syvabex.lockscreen.util.SystemHelper;
import com.locker.lockscreen.security.R;

import java.io.IOException;
import java.util.Locale;

public class PrivacyPolicyActivity extends BaseStatusBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lk_privacy_policy);

		CommonActionBar actionBar = (CommonActionBar) findViewById(R.id.actionbar);
		actionBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		String packageName = getPackageName();
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		AssetManager assets = getAssets();

		WebView mWebView = (WebView) findViewById(R.id.webView);
		// Packages whose name contains simeji use their own set of policy files.
		if (packageName.contains("simeji")) {
			try {
				// Probes for a language-specific asset. An IOException means it is absent and the
				// default page loads instead. For example, "de" loads policy-de-simeji.html if
				// present, else policy-simeji.html.
				assets.open("policy-" + language + "-simeji.html");
				mWebView.loadUrl("file:///android_asset/policy-" + language + "-simeji.html");
			} catch (IOException e) {
				mWebView.loadUrl("file:///android_asset/policy-simeji.html");
				e.printStackTrace();
			}
		} else {
			try {
				// Same probe for other packages: language fr loads policy-fr.html if present, else
				// policy.html.
				assets.open("policy-" + language + ".html");
				mWebView.loadUrl("file:///android_asset/policy-" + language + ".html");
			} catch (IOException e) {
				mWebView.loadUrl("file:///android_asset/policy.html");
				e.printStackTrace();
			}
		}
		// Applied to the WebView after the page to load has been chosen.
		SystemHelper.clearWebViewBridges(mWebView);
	}
}
