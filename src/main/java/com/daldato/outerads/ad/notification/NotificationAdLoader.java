/*
 * Loads one native ad at a time and turns it into a notification for a listener. load() starts the
 * SDK request. On success, the icon and the big image are fetched in parallel, and each of their
 * eight callbacks calls buildNotification. buildNotification acts only once both completion flags
 * are set. readyToLoad blocks overlapping requests: load clears it, and an ad error or a finished
 * notification sets it again. createCardView reuses the same loaded ad for the activity's card.
 */
package com.daldato.outerads.ad.notification;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.daldato.outerads.R;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.syvabex.lockscreen.ad.card.AdCardFactory;
import com.syvabex.lockscreen.ad.card.AdCardTypes.CardType;
import com.syvabex.lockscreen.ad.notification.NotificationListener;
import com.syvabex.lockscreen.ad.toolbox.ImageLoaderHelper;
import com.syvabex.lockscreen.ad.view.BaseCardView;

public class NotificationAdLoader {

    private static final String TAG = NotificationAdLoader.class.getSimpleName();

    private static NotificationAdLoader sInstance;

    /**
     * True when no request is in flight. It stays false from load until either the SDK reports an
     * error or a notification is built.
     */
    private volatile boolean readyToLoad = true;

    private Context mContext;

    private DuNativeAd mDuNativeAd;

    private NotificationListener mListener;

    private Bitmap mAdIcon;

    private Bitmap mAdImage;

    /**
     * Volatile because the image loader sets these flags from its callbacks and buildNotification
     * reads them.
     */
    private volatile boolean isIconComplete;

    private volatile boolean isImageComplete;

    /**
     * Used for both the icon and the big image. RGB_565 takes two bytes per pixel instead of four,
     * and images are cached on disk only, not in memory.
     */
    private DisplayImageOptions mIconOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
            .decodingOptions(new BitmapFactory.Options()).cacheInMemory(false).cacheOnDisk(true).build();

    private NotificationAdLoader(Context context, int posId) {
        mContext = context;
        mDuNativeAd = new DuNativeAd(mContext, posId, 1);
    }

    /**
     * The first caller's position id fixes the ad slot; later ids are ignored. The application
     * context is stored so no activity is retained.
     */
    public static NotificationAdLoader getInstance(Context context, int posId) {
        synchronized (NotificationAdLoader.class) {
            if (sInstance == null) {
                sInstance = new NotificationAdLoader(context.getApplicationContext(), posId);
            }
        }
        return sInstance;
    }

    /**
     * Must be set before load, because the busy path in load calls the listener without a null
     * check.
     */
    public void setListener(NotificationListener l) {
        mListener = l;
    }

    /**
     * When a request is already running, the listener gets -1 at once and nothing is requested.
     */
    public void load() {
        if (!readyToLoad) {
            mListener.onError(-1);
            return;
        }

        readyToLoad = false;
        // Each load installs a fresh SDK listener, replacing the previous one.
        mDuNativeAd.setMobulaAdListener(new DuAdListener() {
            @Override
            public void onAdLoaded(DuNativeAd duAdData) {
                LogHelper.d(TAG, "ADCardController DuNativeAd onAdLoaded");
                // The image of the previous ad no longer counts: an icon that completes at once
                // (memory cache, no URL) must not build the notification before this ad's image.
                isImageComplete = false;

                ImageLoaderHelper.getImageLoader(mContext).loadImage(duAdData.getIconUrl(), mIconOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Clearing the old icon means a failed or cancelled load falls back to the
                        // default icon instead of showing the previous ad's icon.
                        mAdIcon = null;

                        isIconComplete = false;
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Failure counts as completion, so the notification is still built, with
                        // the default icon.
                        isIconComplete = true;

                        buildNotification();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        isIconComplete = true;

                        mAdIcon = loadedImage;

                        buildNotification();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // Cancellation is treated like failure, so buildNotification is never
                        // waiting on a cancelled icon.
                        isIconComplete = true;

                        buildNotification();
                    }
                });

                Resources r = mContext.getResources();
                DisplayMetrics dm = r.getDisplayMetrics();
                int imageWidth = dm.widthPixels;
                // The big image is requested at screen width by the configured height. For
                // example, a 1080 px wide screen with a 180 px dimension asks for a 1080×180
                // target.
                int imageHeight = r.getDimensionPixelOffset(R.dimen.notification_big_image_height);
                ImageLoaderHelper.getImageLoader(mContext).loadImage(duAdData.getImageUrl(),
                        new ImageSize(imageWidth, imageHeight),
                        mIconOptions, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // Clears the previous ad's image, so a failed load leaves the big
                                // view's image slot unset.
                                mAdImage = null;

                                isImageComplete = false;
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // Completion despite failure lets the notification build without
                                // the big image.
                                isImageComplete = true;

                                buildNotification();
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                isImageComplete = true;

                                mAdImage = loadedImage;

                                buildNotification();
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                isImageComplete = true;

                                buildNotification();
                            }
                        });
            }

            @Override
            public void onClick(DuNativeAd duAdData) {

            }

            @Override
            public void onError(DuNativeAd duAdData, AdError adError) {
                // Re-arms loading and forwards the SDK error code. Only this path checks the
                // listener for null.
                readyToLoad = true;

                if (mListener != null) {
                    mListener.onError(adError.getErrorCode());
                }
            }
        });
        mDuNativeAd.load();
    }

    // builds the notification once both the icon and the big image have finished loading
    private void buildNotification() {

        // Each callback ends here. The first to finish only logs; the second, with both flags
        // true, builds and delivers.
        LogHelper.d(TAG, "returnNotification isIconComplete : " + isIconComplete
                + ", isImageComplete : " + isImageComplete);

        if (isIconComplete && isImageComplete) {

            // This bare object is used only below API 16. On newer versions it is replaced by the
            // builder's output, so this ticker text applies only to the older path.
            Notification notification = new Notification();
            notification.tickerText = mDuNativeAd.getTitle();

            NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(mContext);
            // Maximum priority comes from the builder, so it only affects the API 16+ path that
            // uses the builder's notification.
            compatBuilder.setPriority(Notification.PRIORITY_MAX);

            RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.ad_notification);
            remoteViews.setTextViewText(R.id.ad_title, mDuNativeAd.getTitle());
            remoteViews.setTextViewText(R.id.ad_desc, mDuNativeAd.getShortDesc());
            if (mAdIcon != null) {
                remoteViews.setImageViewBitmap(R.id.ad_icon, mAdIcon);
            } else {
                // When there is no icon, the default drawable is cast to BitmapDrawable and its
                // bitmap is reused.
                remoteViews.setImageViewBitmap(
                        R.id.ad_icon,
                        ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.defualt_notification_icon))
                            .getBitmap());
            }

            boolean bigContent = false;
            // Expanded views (bigContentView) exist from API 16. Only then is the big layout
            // attached and bigContent set to true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                RemoteViews remoteViewsBig = new RemoteViews(mContext.getPackageName(),
                        R.layout.ad_notification_big_image);

                remoteViewsBig.setTextViewText(R.id.ad_title, mDuNativeAd.getTitle());
                remoteViewsBig.setTextViewText(R.id.ad_dl, mDuNativeAd.getCallToAction());
                if (mAdIcon != null) {
                    remoteViewsBig.setImageViewBitmap(R.id.ad_icon, mAdIcon);
                } else {
                    remoteViewsBig.setImageViewBitmap(
                            R.id.ad_icon,
                            ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.defualt_notification_icon))
                                    .getBitmap());
                }
                if (mAdImage != null) {
                    remoteViewsBig.setImageViewBitmap(R.id.ad_image, mAdImage);
                }

                notification = compatBuilder.build();
                LogHelper.d(TAG, "notification.bigContentView = remoteViewsBig");
                notification.bigContentView = remoteViewsBig;

                bigContent = true;
            }

            // Applied to whichever notification object was chosen above. Auto-cancel removes it
            // when tapped.
            notification.contentView = remoteViews;
            notification.icon = R.drawable.ad_notify_small;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // Vibration pattern in milliseconds: start at once, vibrate 100, pause 200, vibrate
            // 300.
            notification.vibrate = new long[] {
                    0, 100, 200, 300
            };

            // Re-armed before the callback, so the listener could start another load right away.
            readyToLoad = true;

            if (mListener != null) {
                LogHelper.d(TAG, "mListener.onSuccess(notification1)");
                mListener.onSuccess(notification, bigContent);
            }
        }
    }

    /**
     * Returns null when the SDK object holds no loaded ad. The activity treats null as "keep the
     * current card or close".
     */
    public BaseCardView createCardView() {
        NativeAd nativeAd = mDuNativeAd.getDuAdData();
        if (nativeAd != null) {
            return AdCardFactory.createCard(mContext, CardType.NOTIFICATION, nativeAd, true);
        }
        return null;
    }
}
