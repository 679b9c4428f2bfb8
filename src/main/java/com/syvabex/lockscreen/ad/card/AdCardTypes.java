package com.syvabex.lockscreen.ad.card;

/**
 * Lists the card kinds passed to AdCardFactory.
 */
public class AdCardTypes {
	private static final String TAG = AdCardTypes.class.getSimpleName();
	
	public enum CardType {
		RESULTCARD,
		SCENECARD,
		NOTIFICATION,
		FULLSCREEN,
		RESULTSINGLECARD
	}
}
