package com.syvabex.lockscreen.ad.card;

import android.content.Context;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.syvabex.lockscreen.ad.view.BaseCardView;
import com.syvabex.lockscreen.ad.view.NativeAdCardView;

/**
 * 创建卡片
 */
public class AdCardFactory {

	/**
	 * Builds a card only for NOTIFICATION. Other types, or a null context or ad, return null, and
	 * isPostPreload is unused here.
	 */
	public static BaseCardView createCard(
            Context context, AdCardTypes.CardType cardType, NativeAd nativeAd, boolean isPostPreload){
		LogHelper.d("BaseCardView", "createAdCard -> " + cardType);
		BaseCardView adCard = null;
		if (context != null && nativeAd != null && cardType == AdCardTypes.CardType.NOTIFICATION) {
			adCard = new NativeAdCardView(context, nativeAd);
		}
		return adCard;
	}
}
