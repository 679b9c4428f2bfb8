/*
 * Shows the forecast's web page in a sheet. onCreateContent sets the layout and reads the forecast
 * from WeatherManager, then initViews loads its link into a WebView and wires the action bar's
 * left button to dismiss the sheet. Links followed on the page load in the same WebView, and back
 * steps through the page history before closing.
 */
package com.syvabex.lockscreen.weather;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvabex.lockscreen.ui.CommonActionBar;
import com.syvabex.lockscreen.ui.base.ActionSheetBase;
import com.syvabex.lockscreen.util.SystemHelper;
import com.locker.lockscreen.security.R;

public class WeatherMoreActivity extends ActionSheetBase{
    private WeatherManager.WeatherForecast weather;

    /** Opens this page over the lock screen with the forecast's web page. */
    public void openWeatherDetail() {
        show();
    }

    @Override
	protected void onCreateContent() {
		super.onCreateContent();
		setContentView(R.layout.lk_weather_more_link_layout);
		weather = WeatherManager.getForecast();
        initViews();
	}

	private WebView webView;
	
	private void initViews() {
        webView = (WebView)this.findViewById(R.id.lk_weather_webview);
        if (weather != null && weather.link != null) {
            // With no forecast the page stays blank.
            webView.loadUrl(weather.link);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
        SystemHelper.clearWebViewBridges(webView);
		((CommonActionBar)this.findViewById(R.id.actionbar)).setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
    @Override
    protected boolean onBackPressed() {
        // Back walks the page history first; only at its start does the sheet's own back handling
        // run.
        if (webView.canGoBack()) {
        	webView.goBack();
            return true;
        } else {
            return super.onBackPressed();
        }
    }
}
