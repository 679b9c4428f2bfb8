package com.duapps.resultcard;

public class ResultCardCallbacks {
    /**
     * Told why a card could not show.
     */
    public interface ResultCardCallback {
        /**
         * @param code 1 protect time, 2 no network, 5 no ad
         */
        void onError(int code);
    }
}
