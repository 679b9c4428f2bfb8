package com.duapps.resultcard.ui;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duapps.adunlock.AdUnlockType;
import com.duapps.resultcard.CardSdkInit;
import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.ResultCardCallbacks;
import com.duapps.resultcard.adbase.AdCardController;
import com.duapps.resultcard.adbase.BaseCardView;
import com.duapps.resultcard.card.CardItem;
import com.duapps.util.DuLog;

/**
 * Result page shown in an activity's container: the single-card layout with the entrance's ad
 * card and the ad-unlock panel.
 */
public class ResultPage {
    /**
     * Shared by show and finish. finish finds the page only by this tag.
     */
    private static final String FRAGMENT_TAG = "result_page";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /**
     * Removes the page and closes its activity.
     */
    public static void finish(Activity activity) {
        Fragment page = activity.getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (page != null) {
            // commitAllowingStateLoss is used because finish may run after the activity saved its
            // state, and there a plain commit throws.
            activity.getFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
        }
        // The activity closes even when no page was found.
        activity.finish();
    }

    public static class Builder {
        private final Activity activity;
        /**
         * setContainer must come before show, because the default 0 names no view.
         */
        private int containerId;
        /**
         * Must be non-null: the fragment reads its entrance on create and its scene and entrance
         * on load.
         */
        private MetaDataProvider metaData;
        private ResultPageConfig config;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContainer(int containerId) {
            this.containerId = containerId;
            return this;
        }

        public Builder setMetaData(MetaDataProvider metaData) {
            this.metaData = metaData;
            return this;
        }

        public Builder setConfig(ResultPageConfig config) {
            this.config = config;
            return this;
        }

        public void show() {
            PageFragment page = new PageFragment();
            page.metaDataProvider = metaData;
            page.setConfig(config);
            // replace removes whatever the container held, so at most one page in it carries the
            // tag.
            activity.getFragmentManager().beginTransaction().replace(containerId, page, FRAGMENT_TAG).commit();
        }
    }

    public static class ConfigBuilder {
        /**
         * build returns this same object, so setters called later still change a config that was
         * already built.
         */
        private final ResultPageConfig config = new ResultPageConfig();

        public ConfigBuilder setTitle(String title) {
            config.commonTextTitle = title;
            return this;
        }

        public ConfigBuilder setContent(String content) {
            config.commonTextContent = content;
            return this;
        }

        public ResultPageConfig build() {
            return config;
        }
    }

    /**
     * The scene name reported with the page, and the entrance it was opened from.
     */
    public static class MetaDataProvider implements Parcelable {
        public final String scene;
        public final EntranceType page;

        public MetaDataProvider(String scene, EntranceType page) {
            this.scene = scene;
            this.page = page;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(scene);
            // The entrance travels by its constant name. page must be non-null, and renaming a
            // constant makes valueOf throw for parcels written earlier.
            dest.writeString(page.name());
        }

        public static final Creator<MetaDataProvider> CREATOR = new Creator<MetaDataProvider>() {
            @Override
            public MetaDataProvider createFromParcel(Parcel in) {
                // Reads in the order written: scene, then the entrance name.
                return new MetaDataProvider(in.readString(), EntranceType.valueOf(in.readString()));
            }

            @Override
            public MetaDataProvider[] newArray(int size) {
                return new MetaDataProvider[size];
            }
        };
    }

    /**
     * Look of the page; a color of 0 and a null drawable or text keep the layout's own.
     */
    public static class ResultPageConfig {
        public Drawable headerBg;
        public int headerTextColor;
        public String commonTextTitle;
        public String commonTextContent;
        public Drawable adunlockBtnBg;
        public int adunlockBtnTextColor;
        public int adunlockTitleTextColor;
        public int adunlockDesTextColor;
        public Pair<Drawable, Drawable> adunlockSwitchIcons;
        public Drawable adBtnBg;
        public int adBtnTextColor;
        public Bundle extras;
    }

    public static class PageFragment extends BaseResultFragment {
        private SingleCardResultPageLayout layout;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            layout = new SingleCardResultPageLayout(getActivity(), null);
            // The entrance is set before the config is applied.
            layout.setEntranceType(metaDataProvider.page);
            layout.applyConfig(config);
            return layout;
        }

        @Override
        public void onResume() {
            super.onResume();
            // onResume runs on every return to the page. Loading goes through loadOnce rather than
            // calling loadData directly.
            loadOnce();
        }

        @Override
        void loadData() {
            // The show is reported even when cards are disabled.
            reportPageShow();
            if (!isCardEnabled()) {
                return;
            }
            EntranceType page = metaDataProvider.page;
            // Runs before any unlock state is read, so after an app update the unactivated unlocks
            // are locked before the checks below.
            CardSdkInit.init(getActivity());
            for (CardItem card : ResultCardHelper.loadAdCards(page)) {
                if (card.type == CardItem.TYPE_AD) {
                    AdCardController controller = ResultCardHelper.getAdCard(page.getCardId());
                    // Offset 0 and the live cache count go to the show check. On refusal the
                    // callback only logs the error code.
                    if (ResultCardHelper.canShowAdCard(getActivity(), page, page.getCardId(), 0,
                            controller.getAdCount(), new ResultCardCallbacks.ResultCardCallback() {
                                @Override
                                public void onError(int code) {
                                    DuLog.info("ResultCard", getSceneName() + " ad card error " + code);
                                }
                            })) {
                        BaseCardView adView = controller.getCardView();
                        // No card is added when the cache gave nothing.
                        if (adView != null) {
                            layout.addAdView(adView);
                            adView.show();
                        }
                    }
                } else if (card.type == CardItem.TYPE_AD_UNLOCK) {
                    // The unlock card adds no view of its own. The layout plays its entrance
                    // animation for AUTO_KILL_APP.
                    layout.playEntranceAnimation(true, AdUnlockType.AUTO_KILL_APP);
                }
            }
            // Runs whether or not the unlock card was listed, so an unlocked feature always shows
            // its status.
            if (AdUnlockType.AUTO_KILL_APP.isUnlocked()) {
                layout.setAdUnlockStatus(AdUnlockType.AUTO_KILL_APP);
            }
        }

        @Override
        String getSceneName() {
            return metaDataProvider.scene;
        }

        @Override
        boolean isCardEnabled() {
            return ResultCardHelper.shouldPullAd(getActivity(), metaDataProvider.page);
        }
    }
}
