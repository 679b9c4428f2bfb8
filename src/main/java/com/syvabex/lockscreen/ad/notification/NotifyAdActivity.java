package com.syvabex.lockscreen.ad.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.syvabex.lockscreen.AppConfig;
import com.syvabex.lockscreen.Logger;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.ad.view.AdReadyListener;
import com.syvabex.lockscreen.ad.view.BaseCardView;
import com.locker.lockscreen.security.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示通知大图片的界面
 * 
 */
public class NotifyAdActivity extends FragmentActivity implements View.OnClickListener {
	// 包含结点为R.id.fragment
	private LinearLayout container;
	NotificationAdController controller;

	private boolean isBigStyle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notify_ad_activity);
		// The controller is a singleton, so the scene code only matters on its first creation.
		controller = NotificationAdController.getInstance(this, AppConfig.SCENE_CODE_3);
		final BaseCardView cardView = controller.getCardView();
		// Closes at once when no ad data is loaded yet.
		if(cardView==null) {
			Logger.logInfo("NotifyAdActivity", "cardView == null");
			finish();
			return;
		}
		
		container = (LinearLayout) findViewById(R.id.fragment);
		container.addView(cardView);
		container.setOnClickListener(this);
		cardView.show();
		cardView.setDXClickListener(new AdReadyListener() {

			@Override
			public void onAdReady() {
				JSONObject json = new JSONObject();
				try {
					// isBigStyle is read at click time, after it has been set from the intent
					// below.
					json.put("ncc",isBigStyle ? 0 : 1);
					json.put("ncs", cardView.getSourceType());
					StatsReporter.reportJson("nabac", json);
				} catch (JSONException e) {
				}
				finish();
			}
		});


		Intent intent = getIntent();
		if (intent != null) {
			isBigStyle = intent.getBooleanExtra("ad_style", false);
			JSONObject json = new JSONObject();
			try {
				// 0 marks the big style and 1 the small style, matching the click report.
				json.put("nabasb",isBigStyle ? 0 : 1);
				json.put("nabass", cardView.getSourceType());
				StatsReporter.reportJson("nabas", json);
			} catch (JSONException e) {
			}
			StatsReporter.reportEventNumber("nacc", isBigStyle ? "naccb" : "naccs", 1);
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Closes whenever it leaves the foreground, so it is never resumed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(controller!=null) {
			// Drops the listener and frees the controller for the next load.
			controller.reset();
		}
	}
}
