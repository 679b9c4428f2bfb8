package com.duapps.resultcard;

import com.duapps.resultcard.card.CardItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders cards by priority, highest first.
 */
public class CardSorter {
    private final List<CardItem> cards;

    public CardSorter(List<CardItem> cards) {
        // Sorts a copy, so the caller's list keeps its order.
        this.cards = new ArrayList<CardItem>(cards);
    }

    public List<CardItem> sort(EntranceType type) {
        Collections.sort(cards, new Comparator<CardItem>() {
            @Override
            public int compare(CardItem a, CardItem b) {
                // Higher priority comes first: the unlock card (2) goes before the ad card (1).
                // The sort is stable, so equal priorities keep their order.
                return b.priority - a.priority;
            }
        });
        return cards;
    }
}
