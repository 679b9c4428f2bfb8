/*
 * Keeps cards in a map keyed by their payload object and tells a CardManagerListener when cards
 * are added or removed. Subclasses define what showing, hiding and updating a card means, and the
 * CardEventListener events forward to those hooks. addCard stores the key as the card's payload,
 * so the payload later finds the card again.
 */
package com.syvabex.lockscreen.card;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class CardManager implements CardEventListener {
    protected Map<Object, CardItem> cardMap = new HashMap<Object, CardItem>();
    protected Context context;

    /**
     * Receives notifications when cards are added or removed
     */
    private CardManagerListener listener;

    public int cardType;
    /**
     * When set, adding a card first removes all cards already in cardMap
     */
    private boolean singleMode;

    public CardManager(Context context, CardManagerListener listener,
            int cardType) {
        this.context = context;
        this.listener = listener;
        this.cardType = cardType;
    }

    abstract void onShowCard(CardItem card);

    abstract void onHideCard(CardItem card);

    /**
     * abstract method to update content of Item
     * 
     * @param card
     */
    abstract void updateCard(CardItem card);

    public void onStart() {

    }

    public void onStop() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public interface CardManagerListener {
        public void onCardsChanged();

        public void onCardAdded(CardItem card);

        public void onCardRemoved(CardItem card);
    }

    public CardItem getCard(Object obj) {
        return cardMap.get(obj);
    }

    protected void addCard(CardItem card, Object obj) {
        // Without a listener nothing is stored, so a manager built with a null listener never
        // holds cards.
        if (listener == null || card == null)
            return;

        if (singleMode && cardMap.size() > 0) {
            // Walks a copy of the keys, since removeCard changes cardMap.
            for (Object key : cardMap.keySet().toArray()) {
                removeCard(key);
            }
        }

        card.setPayload(obj);
        // A duplicate payload replaces the earlier card in the map.
        cardMap.put(obj, card);
        listener.onCardAdded(card);
    }

    protected void removeCard(Object obj) {
        // A missing key is ignored, so removing the same key twice notifies the listener only
        // once.
        if (listener == null || obj == null || !cardMap.containsKey(obj))
            return;

        CardItem card = cardMap.get(obj);
        cardMap.remove(obj);

        if (card != null) {
            listener.onCardRemoved(card);
        }
    }

    // interface
    @Override
    public void onCardClick(CardItem item) {
        onShowCard(item);
    }

    @Override
    public void onCardClose(CardItem item) {
        // The entry is found by the payload that addCard set on the card, and then the subclass
        // hides it.
        if (item != null) {
            cardMap.remove(item.getPayload());
            onHideCard(item);
        }
    }

    @Override
    public void onCardRefresh(CardItem item) {
        updateCard(item);
    }

    public void setSingleMode(boolean single) {
        singleMode = single;
    }
}
