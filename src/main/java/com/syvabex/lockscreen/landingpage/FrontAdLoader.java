package com.syvabex.lockscreen.landingpage;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.syvabex.lockscreen.landingpage.front.FrontAd;

/**
 * Singleton wrapper around one DuNativeAd. Only the context and slot id from the first getInstance
 * call are kept, and later arguments are ignored.
 */
public class FrontAdLoader {
	public AdError lastError;

	public interface AdLoadListener {
		public void onAdLoaded(FrontAd ad);

		public void onAdFailed(AdError error);
	}

	private static FrontAdLoader instance;
	private DuNativeAd nativeAd;
	private int slotId;
	private Context appContext;
	private boolean loading;
	private boolean cancelled;
	private FrontAd page;

	private FrontAdLoader(Context context, int slotId) {
		appContext = context.getApplicationContext();
		this.slotId = slotId;
		nativeAd = new DuNativeAd(context, slotId, 1);
	}

	public static FrontAdLoader getInstance(Context context, int slotId) {
		if (instance == null)
			instance = new FrontAdLoader(context, slotId);
		return instance;
	}

	/**
	 * A null listener makes this a no-op. Each call installs a new ad listener, so only the latest
	 * caller is notified.
	 */
	public void load(final AdLoadListener listener) {
		if (listener == null)
			return;
		loading = true;
		cancelled = false;
		nativeAd.setMobulaAdListener(new DuAdListener() {

			@Override
			public void onError(DuNativeAd nativeAd, AdError error) {
				if (listener != null)
					listener.onAdFailed(error);
				lastError = error;
			}

			@Override
			public void onClick(DuNativeAd nativeAd) {

			}

			@Override
			public void onAdLoaded(DuNativeAd nativeAd) {
				// When cancelled is set, a successful load is dropped and no FrontAd is built.
				// Errors are still reported either way.
				if (cancelled)
					return;
				page = new FrontAd(appContext, slotId, nativeAd.getDuAdData());
				if (listener != null)
					listener.onAdLoaded(page);
			}
		});
		nativeAd.load();
	}
}
