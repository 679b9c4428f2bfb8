package com.syvabex.lockscreen.ad.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;
import com.syvabex.lockscreen.DataCallbackManager;
import com.syvabex.lockscreen.Logger;
import com.syvabex.lockscreen.ad.card.AdCardFactory;
import com.syvabex.lockscreen.ad.card.AdCardTypes;
import com.syvabex.lockscreen.ad.toolbox.ImageLoaderHelper;
import com.syvabex.lockscreen.ad.view.BaseCardView;
import com.locker.lockscreen.security.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 通知栏广告控制类
 * 
 */
public class NotificationAdController {
	/**
	 * Each image counts as loaded once it finishes, fails or is cancelled. A notification is built
	 * only when both are loaded.
	 */
	private volatile boolean iconLoaded, imageLoaded;
	private Bitmap iconBitmap, imageBitmap;

    /**
     * Acts as a single-flight guard: a load is allowed only while this is true.
     */
    private volatile boolean ready = true;
    private static NotificationAdController instance;
	private NotificationListener listener;
	private boolean bigImageEnabled;
    private DisplayImageOptions displayImageOptions;
	private DuNativeAd nativeAd;
	private Context context;

	private NotificationAdController(Context c, int sceneCode) {
        displayImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false).cacheOnDisk(true).build();
        context = c;
        nativeAd = new DuNativeAd(context, sceneCode, 1);
	}

	/**
	 * Keeps the application context to avoid holding an activity. Later sceneCode values are
	 * ignored.
	 */
	public static NotificationAdController getInstance(Context context, int sceneCode){
		synchronized (NotificationAdController.class) {
			if (instance == null) {
				instance = new NotificationAdController(context.getApplicationContext(), sceneCode);
			}
		}
		
		return instance;
	}
	
	public void setListener(NotificationListener l) {
        listener = l;
	}

	/**
	 * Fails immediately with -1 while a load is in progress. listener must be set first, or this
	 * path throws.
	 */
	public void load() {
		if(!ready) {
            listener.onError(-1);
        } else {
			ready = false;
			bigImageEnabled = DataCallbackManager.isNotifyBigAdSwitch();
            nativeAd.setMobulaAdListener(new DuAdListener() {
                @Override
                public void onAdLoaded(DuNativeAd ad) {
                    Logger.logInfo("ADNotificationController", "ADCardController DuNativeAd onAdLoaded");
					// The previous ad's image no longer counts, so an icon that completes at once
					// (memory cache, no URL) waits for this ad's image.
					imageLoaded = false;
					// Without big images, the image counts as already loaded, so the icon alone
					// completes the notification.
					if (!bigImageEnabled) {
						imageBitmap = null;
						imageLoaded = true;
					}
					ImageLoaderHelper.getImageLoader(context).loadImage(
							ad.getIconUrl(), displayImageOptions,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String uri, View view) {
									iconBitmap = null;
									iconLoaded = false;
								}

								@Override
								public void onLoadingFailed(String uri, View view, FailReason reason) {
									iconLoaded = true;
									notifyIfReady();
								}

								@Override
								public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
									iconLoaded = true;
									iconBitmap = bitmap;
									notifyIfReady();
								}

								@Override
								public void onLoadingCancelled(String uri, View view) {
									iconLoaded = true;
									notifyIfReady();
								}
							});

					if (bigImageEnabled) {
						DisplayMetrics metrics = context.getResources().getDisplayMetrics();
						int w = metrics.widthPixels;
						int h = context.getResources().getDimensionPixelOffset(R.dimen.notification_big_image_height);
						ImageSize size = new ImageSize(w, h);

						ImageLoaderHelper.getImageLoader(context).loadImage(
								ad.getImageUrl(), size, displayImageOptions,
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String uri, View view) {
										imageBitmap = null;
										imageLoaded = false;
									}

									@Override
									public void onLoadingFailed(String uri, View view, FailReason reason) {
										imageLoaded = true;
										notifyIfReady();
									}

									@Override
									public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
										imageLoaded = true;
										imageBitmap = bitmap;
										notifyIfReady();
									}

									@Override
									public void onLoadingCancelled(String uri, View view) {
										imageLoaded = true;
										notifyIfReady();
									}
								});
					}
				}

                @Override
                public void onError(DuNativeAd ad, AdError error) {
					// Releases the guard so a later load can run.
					ready = true;
					if (listener != null) {
						listener.onError(error.getErrorCode());
					}
				}

                @Override
                public void onClick(DuNativeAd ad) {

                }
            });

			nativeAd.load();
		}
	}

	/**
	 * Called after each image finishes, and proceeds only after the last of the two.
	 */
	private void notifyIfReady() {
		Logger.logInfo("ADNotificationController", "returnNotification isIconComplete : " + iconLoaded + ", isImageComplete : " + imageLoaded);
		if (!iconLoaded || !imageLoaded) {
			return;
		}
		Notification notification = new Notification();
		notification.tickerText = nativeAd.getTitle();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setPriority(Notification.PRIORITY_MAX);
		
		// 折叠的消息布局
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.ad_notification);
		remoteViews.setTextViewText(R.id.ad_title, nativeAd.getTitle());
		remoteViews.setTextViewText(R.id.ad_desc, nativeAd.getShortDesc());
		if (iconBitmap != null) {
			remoteViews.setImageViewBitmap(R.id.ad_icon, iconBitmap);
		} else {
			remoteViews.setImageViewBitmap(R.id.ad_icon, ((BitmapDrawable) context.getResources().getDrawable(R.drawable.defualt_notification_icon)).getBitmap());
		}

		// Android 4.1以上支持的通知大图样式
		boolean isBigImage = false;
		// Big content views need API 16 or later. Below that, the plain Notification is used and
		// isBigImage stays false.
		if (bigImageEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			isBigImage = true;
			
			RemoteViews remoteViewsBig = new RemoteViews(context.getPackageName(), R.layout.ad_notification_big_image);
			remoteViewsBig.setTextViewText(R.id.ad_title, nativeAd.getTitle());
			remoteViewsBig.setTextViewText(R.id.ad_dl, nativeAd.getCallToAction());
			if (iconBitmap != null) {
				remoteViewsBig.setImageViewBitmap(R.id.ad_icon, iconBitmap);
			} else {
				remoteViewsBig.setImageViewBitmap(R.id.ad_icon, ((BitmapDrawable) context.getResources().getDrawable(R.drawable.defualt_notification_icon)).getBitmap());
			}
			if (imageBitmap != null) {
				remoteViewsBig.setImageViewBitmap(R.id.ad_image, imageBitmap);
			}
			
			// Replaces the bare Notification, so the ticker text set above is not kept on this
			// path.
			notification = builder.build();
			Logger.logInfo("ADNotificationController", "notification.bigContentView = remoteViewsBig");
			notification.bigContentView = remoteViewsBig;
		}

		notification.contentView = remoteViews;
		notification.icon = R.drawable.defualt_notification_icon;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.vibrate = new long[] { 0, 100, 200, 300 };

        // Releases the guard before notifying, so the listener may start another load.
        ready = true;
        if (listener != null) {
            Logger.logInfo("ADNotificationController", "mListener.onSuccess(notification1)");
            listener.onSuccess(notification, isBigImage);
        }
	}
	
	/**
	 * 获取通知卡片，然后显示
	 */
	public BaseCardView getCardView(){
		BaseCardView card = null;
		// Returns null when no ad data has been loaded.
		NativeAd item = nativeAd.getDuAdData();

		if (item != null) {
			card = AdCardFactory.createCard(context, AdCardTypes.CardType.NOTIFICATION, item, true);
		}

		return card;
	}

	public void reset(){
		listener = null;
		ready = true;
	}
}
