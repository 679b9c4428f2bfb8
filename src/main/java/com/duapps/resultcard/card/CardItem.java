package com.duapps.resultcard.card;

/**
 * One card of a result page: the ad card or the ad-unlock card, with its place priority.
 */
public class CardItem {
    public static final int TYPE_AD = 1;
    public static final int TYPE_AD_UNLOCK = 2;

    public final int type;
    /**
     * CardSorter places a higher priority first. CardSource uses 1 and 2.
     */
    public final int priority;

    public CardItem(int type, int priority) {
        this.type = type;
        this.priority = priority;
    }
}
