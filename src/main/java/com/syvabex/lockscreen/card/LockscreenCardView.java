/*
 * Lock screen card that shows either a normal notification card (inflateCard, then setCardInfo) or
 * an ad (setAdView), and records the height its owner needs for layout. cardType is 0 until one of
 * those runs, then 1 for a normal card or 2 for an ad. Taps reach both the bound CardItem and an
 * OnCardClickListener. The item rebinds this view through onTriggered. The owner sets the swipe
 * hint alpha through setSwipeOffset and receives touch-down events through setOnCardTouchListener.
 * It also stores state and animation values here.
 */
package com.syvabex.lockscreen.card;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.syvabex.lockscreen.ad.toolbox.LockScreenView;
import com.syvabex.lockscreen.ad.transfer.StrategyFlags;
import com.syvabex.lockscreen.ad.transfer.TransferManager;
import com.syvabex.lockscreen.util.UiUtils;
import com.locker.lockscreen.security.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LockscreenCardView extends FrameLayout implements CardItem.CardCallback {
    /**
     * Taken from the shared static counter, numbering instances in construction order.
     */
    public int cardIndex;
    public int sourceType;
    public boolean expanded;

    private int cardType;
    private int cardState;
    /**
     * In pixels: init starts it at the divider padding, inflateCard adds the normal card height,
     * and layoutAdView replaces it with the ad height.
     */
    private int cardHeight;
    private int adWidth;
    /**
     * Set to the view's own height on every size change, whatever the card type.
     */
    private int adHeight;
    private int adRatioHeight;
    private int adShowHeight;
    private int buttonStyle;

    /**
     * 0 means nothing is pending, as hasPendingAnim checks.
     */
    private int pendingAnim;

    public ViewGroup.MarginLayoutParams containerParams;

    private TextView openButton;
    private TextView closeButton;
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private ImageView buttonView;
    private TextView timeView;
    public ViewGroup cardContainer;

    private LockScreenView adView;
    private StrategyFlags adStrategy;

    private CardItem cardInfo;
    private ImageLoader imageLoader;

    private OnCardClickListener cardClickListener;
    private OnTouchListener touchListener;
    /**
     * One-shot task, run at the next size change once a real height exists, then cleared.
     */
    private Runnable adReportTask;

    private static int instanceCount = 0;

    private boolean horizontalDragEnabled = true;

    public LockscreenCardView(Context context) {
        super(context);
        init(context);
    }

    public LockscreenCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LockscreenCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int paddingY = getResources().getDimensionPixelSize(R.dimen.ls_card_divider_height);
        // The bottom padding forms the gap between stacked cards and is counted into cardHeight.
        setPadding(0, 0, 0, paddingY);
        cardHeight = paddingY;
        cardType = 0;
        cardState = 0;
        // Default whole-card tap; setAdView removes it so ad taps go through the ad view.
        setOnClickListener(cardClickHandler);

        cardIndex = instanceCount++;

        adShowHeight = getResources().getDimensionPixelSize(
                R.dimen.ls_ad_show_height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adHeight = h;
        // Running the report here lets it see the height the layout actually gave the card.
        if (adReportTask != null) {
            adReportTask.run();
            adReportTask = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN goes to the touch listener, and its result is ignored. Interception
        // itself is left to the FrameLayout default.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onTouch(this, ev);
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Must run before any setter that uses the icon, title, message, button or time views, which
     * stay null until here.
     */
    public void inflateCard() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.lock_screen_card_view, this);

        openButton = (TextView) findViewById(R.id.ls_ad_open);
        // The open and close hints start invisible and appear only through setSwipeOffset.
        ViewHelper.setAlpha(openButton, 0f);
        closeButton = (TextView) findViewById(R.id.ls_ad_close);
        ViewHelper.setAlpha(closeButton, 0f);
        cardContainer = (ViewGroup) findViewById(R.id.ls_card_container);
        containerParams = (MarginLayoutParams) cardContainer.getLayoutParams();
        iconView = (ImageView) findViewById(R.id.lscv_icon);
        titleView = (TextView) findViewById(R.id.lscv_title);
        messageView = (TextView) findViewById(R.id.lscv_msg);
        buttonView = (ImageView) findViewById(R.id.lscv_btn);
        timeView = (TextView) findViewById(R.id.lscv_time);

        cardHeight += getResources().getDimensionPixelSize(
                R.dimen.ls_card_normal_height);
        cardType = 1;
    }

    public void setAdView(LockScreenView ad) {
        adView = ad;
        // With the card click listener removed, the ad handles taps itself. Its free button
        // performs the ad click and then tells cardClickListener.
        setOnClickListener(null);

        TransferManager tm = TransferManager.getInstance();
        // A special-channel ad gets the screen strategy, any other the default one; getAdStrategy
        // returns the choice.
        adStrategy = adView.isSpecialChannel() ? tm.getScreenStrategy() : tm
                .getDefaultStrategy();
        adView.setOnFreeButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adView.performClick();
                if (cardClickListener != null)
                    cardClickListener.onCardClick(LockscreenCardView.this);
            }
        });

        LayoutInflater.from(getContext()).inflate(R.layout.lock_screen_ad_view,
                this);

        openButton = (TextView) findViewById(R.id.ls_ad_open);
        ViewHelper.setAlpha(openButton, 0f);
        closeButton = (TextView) findViewById(R.id.ls_ad_close);
        ViewHelper.setAlpha(closeButton, 0f);
        cardContainer = (ViewGroup) findViewById(R.id.ls_ad_container);
        containerParams = (MarginLayoutParams) cardContainer.getLayoutParams();
        if (adView != null) {
            cardContainer.addView(adView);
        }
        // layoutAdView reads cardContainer and containerParams, so it must follow the lookups
        // above.
        layoutAdView();

        cardType = 2;
        // Ad cards are tagged with source 40 until setSource sets another value.
        sourceType = 40;
    }

    public LockScreenView getAdView() {
        return adView;
    }

    public StrategyFlags getAdStrategy() {
        return adStrategy;
    }

    public int getCardState() {
        return cardState;
    }

    public void setCardState(int state) {
        cardState = state;
    }

    public int getCardHeight() {
        return cardHeight;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public int getAdShowHeight() {
        return adShowHeight;
    }

    public int getCardType() {
        return cardType;
    }

    public boolean isAdCard() {
        return cardType == 2;
    }

    public void setPendingAnim(int anim) {
        pendingAnim = anim;
    }

    public int getPendingAnim() {
        return pendingAnim;
    }

    public boolean hasPendingAnim() {
        return pendingAnim != 0;
    }

    public void setAdReportTask(Runnable task) {
        adReportTask = task;
    }

    // fades the open/close hints according to the swipe offset
    public void setSwipeOffset(float percent) {
        // A positive offset shows the close hint and a negative one the open hint, with the
        // offset's magnitude as alpha. For example, -0.3 gives the open hint alpha 0.3 and sets
        // the close hint to 0. Exactly 0 hides both.
        if (percent > 0) {
            ViewHelper.setAlpha(closeButton, percent);
            if (ViewHelper.getAlpha(openButton) != 0)
                ViewHelper.setAlpha(openButton, 0);
        } else if (percent < 0) {
            ViewHelper.setAlpha(openButton, -percent);
            if (ViewHelper.getAlpha(closeButton) != 0)
                ViewHelper.setAlpha(closeButton, 0);
        } else {
            ViewHelper.setAlpha(openButton, 0);
            ViewHelper.setAlpha(closeButton, 0);
        }
    }

    public void setOnCardClickCallback(OnCardClickListener listener) {
        cardClickListener = listener;
    }

    public void setOnCardTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    public void setSource(int source) {
        sourceType = source;
    }

    public void setIcon(int resid) {
        iconView.setImageResource(resid);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setIcon(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    public void setIconBackground(int resid) {
        iconView.setBackgroundResource(resid);
    }

    public void setTitle(int resid) {
        titleView.setText(resid);
    }

    public void setTitle(String title) {
        // Titles are parsed as HTML, so markup in them is rendered; messages are set as plain
        // text.
        titleView.setText(Html.fromHtml(title));
    }

    public void setMessage(int resid) {
        messageView.setText(resid);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setTime(long time) {
        // A time of 0 or less hides the time view. Any other millisecond timestamp shows as
        // 24-hour HH:mm in the default locale, for example 14:05.
        if (time > 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm",
                    Locale.getDefault());
            String dateString = formatter.format(new Date(time));
            timeView.setText(dateString);
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    public void setButtonStyle(int type) {
        buttonStyle = type;
        // 1 hides the button. 2 shows a close icon wired to buttonClickHandler, and 3 shows an
        // arrow wired to the normal card tap. Any other value throws.
        switch (type) {
            case 1:
                buttonView.setVisibility(View.GONE);
                break;
            case 2:
                buttonView.setBackgroundResource(R.drawable.lk_card_view_close);
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setOnClickListener(buttonClickHandler);
                break;
            case 3:
                buttonView.setBackgroundResource(R.drawable.lk_card_view_arrow);
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setOnClickListener(cardClickHandler);
                break;
            default:
                throw new IllegalArgumentException(
                        "TO DEVELOPER : Error card view button style.");
        }
    }

    public int getCardButtonStyle() {
        return buttonStyle;
    }

    /**
     * Reports the card as shown by sending the bound item a refresh event; does nothing before
     * setCardInfo.
     */
    public void notifyCardShown() {
        if (cardInfo != null) {
            cardInfo.onCardRefresh(cardInfo);
        }
    }

    public void notifyCardRemoved() {
        if (cardInfo != null) {
            cardInfo.onCardClose(cardInfo);
        }
    }

    /**
     * Click from code: the bound item handles it if present, otherwise an ad card clicks its ad
     * view. Unlike cardClickHandler, it does not notify cardClickListener.
     */
    public void onCardClick() {
        if (cardInfo != null) {
            cardInfo.onCardClick(cardInfo);
        } else if (isAdCard()) {
            adView.performClick();
        }
    }

    /**
     * Serves whole-card taps and the arrow button: the item handles the click first, then the
     * outside listener hears of it.
     */
    private OnClickListener cardClickHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cardInfo != null) {
                cardInfo.onCardClick(cardInfo);
            }

            if (cardClickListener != null) {
                cardClickListener.onCardClick(LockscreenCardView.this);
            }
        }
    };

    /**
     * Close button: the item gets a close event before the listener learns of the button click.
     */
    private OnClickListener buttonClickHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cardInfo != null) {
                cardInfo.onCardClose(cardInfo);
            }

            if (cardClickListener != null) {
                cardClickListener.onCardButtonClick(LockscreenCardView.this);
            }
        }
    };

    public interface OnCardClickListener {
        public void onCardClick(LockscreenCardView view);

        public void onCardButtonClick(LockscreenCardView view);
    }

    private void layoutAdView() {
        Resources res = getResources();
        // Width is the screen width minus the big ad margin on both sides, and the ratio height
        // divides it by 1.9. For example, 1080 px with 24 px margins gives 1032 and 543.
        adWidth = UiUtils.getScreenWidth(getContext())
                - res.getDimensionPixelSize(R.dimen.ls_big_ad_margin) * 2;
        adRatioHeight = (int) (adWidth / 1.9f);

        // Starts from the fixed ad card height, replacing the padding that init added.
        cardHeight = res.getDimensionPixelSize(R.dimen.ls_card_ad_height);
        if (adView != null) {
            // MeasureSpec.UNSPECIFIED is 0, so a width spec of 0 is unconstrained as well, and the
            // ad's natural height is added.
            adView.measure(0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            cardHeight += adView.getMeasuredHeight();
        } else {
            cardHeight += (adRatioHeight + 10);
            containerParams.height = cardHeight;
            cardContainer.setBackgroundResource(R.drawable.ls_card_view_bg);
        }
    }

    public CardItem getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CardItem item) {
        cardInfo = item;

        // item must not be null, since its fields are read at once.
        setSource(item.type);
        setTitle(item.title);
        // Without a subtitle the title may wrap and the message line is hidden; with one, the
        // title is held to a single line.
        if (TextUtils.isEmpty(item.subtitle)) {
            titleView.setSingleLine(false);
            messageView.setVisibility(View.GONE);
        } else {
            titleView.setSingleLine(true);
            messageView.setVisibility(View.VISIBLE);
            setMessage(item.subtitle);
        }
        setTime(item.time);
        // Icon order: a positive resource id, then summary as an image URI loaded asynchronously,
        // then a ready icon object. If none applies, the previous icon stays.
        if (item.iconRes > 0) {
            setIcon(item.iconRes);
        } else if (!TextUtils.isEmpty(item.summary)) {
            // The shared ImageLoader gets default settings only if nothing has configured it yet.
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
                if (!imageLoader.isInited()) {
                    imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
                }
            }

            imageLoader.loadImage(item.summary, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The bitmap arrives later; a failed or cancelled load leaves the icon as it
                    // was.
                    LockscreenCardView.this.setIcon(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

            });
        } else if (item.icon != null) {
            setIcon(item.icon);
        }

        // level doubles as the button style, so a positive value outside 1 to 3 throws in
        // setButtonStyle, while 0 or less keeps the current button.
        if (item.level > 0) {
            setButtonStyle(item.level);
        }

        // Registering this view as the item's callback lets the item call onTriggered for a full
        // rebind.
        item.setCallback(this);
    }

    public void setCanHorizontalDrag(boolean state) {
        horizontalDragEnabled = state;
    }

    @Override
    public void onTriggered() {
        // Re-applies the same item, refreshing every bound field from its current values.
        setCardInfo(cardInfo);
    }
}
