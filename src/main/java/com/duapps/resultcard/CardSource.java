package com.duapps.resultcard;

import com.duapps.adunlock.AdUnlockManager;
import com.duapps.resultcard.card.CardItem;
import com.duapps.resultcard.ui.ResultCardHelper;
import com.duapps.scene.AppListKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards an entrance can show now: its ad card when an ad is cached, and the ad-unlock card
 * when the unlock ad may show.
 */
public class CardSource {
    public static List<CardItem> getCards(EntranceType type) {
        List<CardItem> cards = new ArrayList<CardItem>();
        // The ad card, priority 1, is listed only when the entrance's own slot has at least one
        // cached ad.
        if (ResultCardHelper.getAdCard(type.getCardId()).getAdCount() > 0) {
            cards.add(new CardItem(CardItem.TYPE_AD, 1));
        }
        // The unlock card gets priority 2, so CardSorter puts it first.
        if (AdUnlockManager.canShowAd(AppListKey.getContext(), type, true)) {
            cards.add(new CardItem(CardItem.TYPE_AD_UNLOCK, 2));
        }
        return cards;
    }
}
