/*
 * Keeps one shared set of card managers and relays the cards they add or remove to a single
 * outside listener, queuing added cards while no listener is set. The constructor attaches the
 * notification manager (type 10) and, when background cleaning is enabled, a boost manager (type
 * 21). Later managers are attached or detached by type number. Lifecycle calls are forwarded to
 * every manager, and refreshBoostCard asks the boost manager for a card directly.
 */
package com.syvabex.lockscreen.card;

import android.content.Context;

import com.syvabex.lockscreen.LockerPrefs;

import java.util.LinkedList;
import java.util.List;

public class CardManagerRegistry implements CardManager.CardManagerListener {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built registry to other
     * threads.
     */
    private static volatile CardManagerRegistry instance;
    private Context context;
    private List<CardManager> managers;
    private List<CardItem> pendingCards;
    private CardManager.CardManagerListener listener;

    private CardManagerRegistry(Context context) {
        this.context = context;
        managers = new LinkedList<CardManager>();
        addCardOfType(10);
        if (LockerPrefs.isCleanBackgroundEnabled()) {
            attachCard(new BoostCard(this.context, this, 21));
        }
    }

    public static CardManagerRegistry getInstance(Context context) {
        // Only the first caller's context is kept; contexts passed by later calls are ignored.
        if (instance == null) {
            synchronized (CardManagerRegistry.class) {
                if (instance == null) {
                    instance = new CardManagerRegistry(context);
                }
            }
        }

        return instance;
    }

    private void attachCard(CardManager cardManager) {
        if (!managers.contains(cardManager)) {
            // Each manager gets onStart when attached, before it joins the list.
            cardManager.onStart();
            managers.add(cardManager);
        }
    }

    public void addCardOfType(int cardType) {
        // A type already attached is not added again: its manager is built (and a boost manager
        // registers its receiver) before attachCard could turn it away.
        for (CardManager cardManager : managers) {
            if (cardManager.cardType == cardType) {
                return;
            }
        }
        // Type numbers other than 21 and 10 attach nothing.
        switch (cardType) {
            case 21:
                attachCard(new BoostCard(context, this, cardType));
                break;
            case 10:
                attachCard(new NotificationCard(context, this, cardType));
                break;
        }
    }

    public void removeCardOfType(int cardType) {
        for (CardManager cardManager : managers) {
            if (cardManager.cardType == cardType) {
                // onPause lets the manager release what it registered, e.g. the boost manager's
                // screen receiver.
                cardManager.onPause();
                // The break right after this removal ends the loop before the for-each iterator is
                // used again, which a LinkedList would otherwise reject.
                managers.remove(cardManager);
                break;
            }
        }
    }

    public void onStart() {
        for (CardManager cardManager : managers) {
            cardManager.onStart();
        }
    }

    public void onPause() {
        for (CardManager cardManager : managers) {
            // The registry's pause is passed on as each manager's onStop.
            cardManager.onStop();
        }

        // The outside listener is told of changes here only when queued cards exist.
        if (pendingCards != null && pendingCards.size() > 0 && listener != null) {
            listener.onCardsChanged();
        }
    }

    public void onStop() {
        for (CardManager cardManager : managers) {
            // The registry's stop is passed on as each manager's onDestroy.
            cardManager.onDestroy();
        }
    }

    public void setCardListener(CardManager.CardManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Change notices from managers are dropped; the outside listener hears of queued cards only
     * through onPause.
     */
    @Override
    public void onCardsChanged() {
    }

    @Override
    public void onCardAdded(CardItem card) {
        if (listener != null) {
            listener.onCardAdded(card);
        } else {
            // Kept until showPendingCards hands it to the listener.
            if (pendingCards == null) {
                pendingCards = new LinkedList<CardItem>();
            }
            pendingCards.add(card);
        }
    }

    @Override
    public void onCardRemoved(CardItem card) {
        if (listener != null) {
            listener.onCardRemoved(card);
        }

        // A removed card also leaves the queue, so showPendingCards does not deliver a card
        // already taken away.
        if (pendingCards != null) {
            pendingCards.remove(card);
        }
    }

    /**
     * Call after setCardListener: each queued card is handed to that listener and the queue is
     * emptied.
     */
    public void showPendingCards() {
        if (pendingCards == null) {
            return;
        }
        for (CardItem cardItem : pendingCards) {
            listener.onCardAdded(cardItem);
        }
        // Shown once; a later resume does not add them again.
        pendingCards.clear();
    }

    public void refreshBoostCard() {
        for (CardManager cardManager : managers) {
            // The cast holds because type 21 is only ever built as a BoostCard, both in
            // addCardOfType and in the constructor.
            if (cardManager.cardType == 21) {
                BoostCard boostCard = (BoostCard) cardManager;
                boostCard.addBoostCard();
            }
        }
    }
}
