package com.syvabex.lockscreen;

/**
 * Ids of the remote configs, ad placements and ad scenes the app names.
 */
public class AppConfig {

    // remote config ids (config pipe)
    public static final String AD_CONFIG = "ad_config";
    public static final String FRONT_LP_CONFIG = "front_lp_config";
    public static final String NOTIFY_AD_CONFIG = "notify_ad_config";
    public static final String OUTER_ADS_CONFIG = "outer_ads_config";
    public static final String WALLPAPER_CONFIG = "wallpaper_config";

    // placements
    public static final String PLACEMENT_ID_B = "placement_b";
    public static final String PLACEMENT_ID_E = "placement_e";
    public static final String PLACEMENT_ID_F = "placement_f";
    public static final String PLACEMENT_ID_I = "placement_i";
    public static final String PLACEMENT_ID_K = "placement_k";

    // ad scenes (sids)
    public static final int SCENE_CODE_1 = 1;
    public static final int SCENE_CODE_2 = 2;
    public static final int SCENE_CODE_3 = 3;
    public static final int SCENE_CODE_4 = 4;
    public static final int SCENE_CODE_5 = 5;
    public static final int SCENE_CODE_6 = 6;
    public static final int SCENE_CODE_7 = 7;
    public static final int SCENE_CODE_8 = 8;
    /**
     * 9 is the ad-unlock sid shared by all entrances. 10, 11 and 12 are the card ids of
     * INNER_MULTI, INNER_SINGLE and OUTER_SCENE.
     */
    public static final int SCENE_CODE_9 = 9;
    public static final int SCENE_CODE_10 = 10;
    public static final int SCENE_CODE_11 = 11;
    public static final int SCENE_CODE_12 = 12;
    public static final int SCENE_CODE_15 = 15;
}
