/*
 * Holds the display data of one card plus an opaque payload, and forwards click, close and refresh
 * events to the listener set on it, doing nothing while none is set. The payload accessors are
 * package-private, so only managers in this package attach or read the object a card stands for.
 * The callback lets a manager signal that displayed fields have changed.
 */
package com.syvabex.lockscreen.card;

import android.graphics.drawable.Drawable;

public class CardItem implements CardEventListener {
    public int iconRes;
    public Drawable icon;
    public String title;
    public String summary;
    public String subtitle;
    public long time;
    public int type;
    public int level;
    public boolean visible = true;
    public boolean closable;

    private CardCallback callback;
    private Object payload;
    private CardEventListener listener;

    void setPayload(Object payload) {
        this.payload = payload;
    }

    Object getPayload() {
        return payload;
    }

    public void setCallback(CardCallback callback) {
        this.callback = callback;
    }

    /**
     * NotificationCard triggers this after rewriting title, subtitle and time of an existing card.
     */
    public void invokeCallback() {
        if (callback != null) {
            callback.onTriggered();
        }
    }

    public void setListener(CardEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCardClick(CardItem item) {
        if (listener != null) {
            listener.onCardClick(item);
        }
    }

    @Override
    public void onCardClose(CardItem item) {
        if (listener != null) {
            listener.onCardClose(item);
        }
    }

    @Override
    public void onCardRefresh(CardItem item) {
        if (listener != null) {
            listener.onCardRefresh(item);
        }
    }

    public static interface CardCallback {
        void onTriggered();
    }
}
