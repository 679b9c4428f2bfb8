package com.syvabex.lockscreen.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.ad.entity.strategy.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvabex.lockscreen.ad.toolbox.ImageLoaderHelper;
import com.syvabex.lockscreen.util.UiUtils;

/**
 * Native ad card: icon and title, description, big image and the call-to-action button.
 */
public class NativeAdCardView extends BaseCardView {
    /**
     * Protected so LockScreenView can set the button's click listener.
     */
    protected final TextView actionView;
    private final ImageView iconView, imageView;

    public NativeAdCardView(Context context, NativeAd ad) {
        super(context, ad);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 12 dp in pixels, e.g. 36 px at density 3. The button's vertical padding is half of this.
        int pad = UiUtils.dpToPx(context, 12);
        setPadding(pad, pad, pad, pad);

        LinearLayout head = new LinearLayout(context);
        head.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        int iconSize = UiUtils.dpToPx(context, 40);
        // Example: 40 dp is 120 px at density 3.
        head.addView(iconView, new LayoutParams(iconSize, iconSize));
        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setPadding(pad, 0, 0, 0);
        title.setText(ad.getTitle());
        // Width 0 with weight 1 gives the title the room left beside the icon, so a long title
        // ends in an ellipsis.
        head.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(head);

        TextView desc = new TextView(context);
        desc.setTextColor(Color.DKGRAY);
        desc.setMaxLines(2);
        desc.setText(ad.getShortDesc());
        addView(desc, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        imageView = new ImageView(context);
        // With a WRAP_CONTENT height, adjustViewBounds lets the image keep its aspect ratio.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        actionView = new TextView(context);
        actionView.setGravity(Gravity.CENTER);
        actionView.setTextColor(Color.WHITE);
        actionView.setBackgroundColor(0xff1e88e5);
        actionView.setPadding(pad, pad / 2, pad, pad / 2);
        actionView.setText(ad.getCallToAction());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        addView(actionView, lp);
    }

    /**
     * Loads the images and hands the card to the ad for impression and click tracking.
     */
    @Override
    public void show() {
        ImageLoader loader = ImageLoaderHelper.getImageLoader(getContext());
        // Images load only here, not when the card is built.
        loader.displayImage(nativeAd.getIconUrl(), iconView);
        loader.displayImage(nativeAd.getImageUrl(), imageView);
        // The whole card, not only the button, is registered for impressions and clicks.
        nativeAd.registerViewForInteraction(this);
    }
}
