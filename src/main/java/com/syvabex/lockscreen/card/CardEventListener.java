/*
 * Receives the click, close and refresh events of a single card item.
 */
package com.syvabex.lockscreen.card;

public interface CardEventListener {
    public void onCardClick(CardItem item);

    public void onCardClose(CardItem item);

    public void onCardRefresh(CardItem item);
}
