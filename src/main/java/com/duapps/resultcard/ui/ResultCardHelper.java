/*
 * Static entry points that decide whether ad cards may be shown or refreshed, and that keep one ad
 * controller per card id. Card lists come from the card source and are put in the sorter's order
 * for the entrance type. The show check and the pull check test the same things in the same order:
 * protection time first, then network availability. canShowAdCard also checks the valid ad count
 * and reports why it refused through the callback. refreshAdCard always prefetches the unlock ad,
 * then refreshes the entrance's controller only when shouldPullAd allows it.
 */
package com.duapps.resultcard.ui;

import android.content.Context;

import com.duapps.adunlock.AdUnlockManager;
import com.duapps.util.DuLog;
import com.duapps.util.NetworkUtil;
import com.duapps.resultcard.CardSdkInit;
import com.duapps.resultcard.CardSorter;
import com.duapps.resultcard.CardSource;
import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.ResultCardCallbacks;
import com.duapps.resultcard.adbase.AdCardController;
import com.duapps.resultcard.card.CardItem;
import com.duapps.scene.AppListKey;

import java.util.HashMap;
import java.util.List;

public class ResultCardHelper {
    /**
     * One controller is kept per card id for the life of the process; entries are never removed.
     */
    private static HashMap<Integer,AdCardController> adCardCache =new HashMap<Integer, AdCardController>() ;

    public static List<CardItem> loadAdCards(EntranceType entranceType){
        // Gets the cards for the entrance and returns them in the order CardSorter produces for
        // that same entrance.
        List<CardItem> cardItemList=CardSource.getCards(entranceType);
        CardSorter cardSorter =new CardSorter(cardItemList) ;
        return cardSorter.sort(entranceType);
    }

    /**
     * Synchronized so that concurrent callers for the same card id share a single controller.
     */
    public static synchronized AdCardController getAdCard(int cardId) {
        AdCardController adCardController = adCardCache.get(cardId);
        if(adCardController==null) {
            adCardController =new AdCardController(AppListKey.getContext(), cardId) ;
            adCardCache.put(cardId, adCardController);
        }
        return adCardController ;
    }

    public static int getAdCardCount(Context context, int cardId) {
        // CardSdkInit.init runs before the controller is looked up, so a first call for a card id
        // also creates and caches its controller.
        CardSdkInit.init(context);
        return getAdCard(cardId).getAdCount() ;
    }

    /**
     * @param context 上下文
     * @param entranceType 卡片id
     * @param cardId 卡片id
     * @param sourceConfig
     * @param adCount 有效卡片数量，用于断定广告卡片数量是否大于0
     * @param callback
     **/
    public static boolean canShowAdCard(Context context, EntranceType entranceType, int cardId, int sourceConfig, int adCount, ResultCardCallbacks.ResultCardCallback callback) {
        // Checks run in a fixed order and the first failing one decides. It reports error 1 for
        // protection time, 2 for no network, or 5 when adCount is zero or below. For example, no
        // network with adCount 3 still reports 2. The callback is used on every refusal, so it
        // must not be null then; on success it is not called. The last info log is written even in
        // non-debug builds.
        boolean canShow = false ;
        //保护时间内，不创建广告卡片
        if (isInProtectTime(context, entranceType)) {
            if (DuLog.isDebug()) {
                DuLog.debug("ResultCard", "--------未超过广告保护时间,不创建广告卡片");
            }
            callback.onError(1) ;
        } else if (!NetworkUtil.isNetworkAvailable(context)) {
            //判断网络，如果当前网络不给力，不创建广告卡片
            if (DuLog.isDebug()) {
                DuLog.debug("ResultCard", "--------网络错误,不创建广告卡片");
            }
            callback.onError(2) ;
        } else if(adCount>0) {
            if(DuLog.isDebug()) {
                DuLog.info("ResultCard", "--------广告卡片类型可以展示/刷新");
            }
            canShow=true ;
        }else {
            callback.onError(5) ;
            if (DuLog.isDebug()) {
                DuLog.info("ResultCard", "--------有效广告："+adCount+"，广告卡片物料数据缺失，无法展示/刷新") ;
            }
            DuLog.info("ResultCard", "--------广告卡片无法展示/刷新");
        }
        return canShow ;
    }

    public static boolean shouldPullAd(Context context,EntranceType entranceType){
        boolean should =false ;
        //保护时间内，不拉取广告
        if (isInProtectTime(context, entranceType)) {
            if (DuLog.isDebug()) {
                DuLog.debug("ResultCard", "--------保护时间内,不拉取广告");
            }
        } else if (!NetworkUtil.isNetworkAvailable(context)) {
            //判断网络，如果当前网络不给力，不拉取广告
            if (DuLog.isDebug()) {
                DuLog.debug("ResultCard", "--------网络错误,不拉取广告");
            }
        } else {
            should=true ;
        }
        return should ;
    }

    /**
     * Returns false for every input, so callers always go on to the network check.
     */
    private static boolean isInProtectTime(Context context, EntranceType entranceType) {
        return false ;
    }

    public static void refreshAdCard(Context context, EntranceType entranceType){
        // The prefetch is requested before shouldPullAd is checked, so it happens even when no ad
        // is pulled.
        AdUnlockManager.prefetchAd(context, entranceType);

        if(shouldPullAd(context,entranceType)) {
            if(DuLog.isDebug()) {
                DuLog.debug("ResultCard","结果页 "+entranceType.name()+" 广告刷新");
            }
            // getAdCard creates and caches the controller for this card id if none exists yet.
            getAdCard(entranceType.getCardId()).refresh();
        }
    }

}
