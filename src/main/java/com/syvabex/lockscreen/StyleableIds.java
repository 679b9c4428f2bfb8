/*
 * Holds, for each named attribute group, an int array of attribute ids plus index constants that
 * give each attribute's position in that array. Values ascend within every array, and the larger
 * ones continue consecutively from one array to the next in declaration order. A group's index
 * constants are listed by name, not by position, so only a constant's value selects its entry. An
 * array and its constants must change together, because reordering an array without renumbering
 * would make any lookup by these constants pick a different attribute.
 */
package com.syvabex.lockscreen;

public final class StyleableIds {
    /**
     * Nested holder whose members are all static final constants, so it carries no state.
     */
    public static final class Styleable {
        /**
         * Three entries, so valid indices run 0 to 2; AdsAttrs_adUnitId = 2 picks the last one.
         */
        public static final int[] AdsAttrs = {2130771968, 2130771969, 2130771970};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        /**
         * Single-entry group, so its only constant is 0.
         */
        public static final int[] BatteryPercentView = {2130771971};
        public static final int BatteryPercentView_isNormalStyle = 0;
        /**
         * Thirteen entries, indices 0 to 12. The two smaller values come first, so the android_
         * constants take 0 and 1, with minWidth at 0 and minHeight at 1 despite their listing
         * order.
         */
        public static final int[] CardView = {16843071, 16843072, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982};
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        /**
         * Position and listing disagree here: cardPreventCornerOverlap is 7 while
         * cardUseCompatPadding, listed after it, is 6.
         */
        public static final int CardView_cardPreventCornerOverlap = 7;
        public static final int CardView_cardUseCompatPadding = 6;
        /**
         * contentPadding is 8 and its four sides follow as Left 9, Right 10, Top 11, Bottom 12,
         * the array's order rather than the names'.
         */
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 12;
        public static final int CardView_contentPaddingLeft = 9;
        public static final int CardView_contentPaddingRight = 10;
        public static final int CardView_contentPaddingTop = 11;
        /**
         * Nine entries; by index the order is width, height, margin, animator, animator_reverse,
         * drawable, drawable_unselected, orientation, gravity, i.e. 0 through 8.
         */
        public static final int[] CircleIndicator = {2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991};
        public static final int CircleIndicator_ci_animator = 3;
        public static final int CircleIndicator_ci_animator_reverse = 4;
        public static final int CircleIndicator_ci_drawable = 5;
        public static final int CircleIndicator_ci_drawable_unselected = 6;
        public static final int CircleIndicator_ci_gravity = 8;
        public static final int CircleIndicator_ci_height = 1;
        public static final int CircleIndicator_ci_margin = 2;
        public static final int CircleIndicator_ci_orientation = 7;
        public static final int CircleIndicator_ci_width = 0;
        /**
         * Four entries: leftIcon 0, rightIcon 1, title 2, background 3, though background is
         * listed first.
         */
        public static final int[] CommonActionBar = {2130771992, 2130771993, 2130771994, 2130771995};
        public static final int CommonActionBar_cab_background = 3;
        public static final int CommonActionBar_cab_leftIcon = 0;
        public static final int CommonActionBar_cab_rightIcon = 1;
        public static final int CommonActionBar_cab_title = 2;
        /**
         * Two entries: fontFamily 0 and maxLines 1.
         */
        public static final int[] CommonTextView = {2130771996, 2130771997};
        public static final int CommonTextView_fontFamily = 0;
        public static final int CommonTextView_maxLines = 1;
        public static final int[] CustomFontTextView = {2130771998};
        public static final int CustomFontTextView_font = 0;
        /**
         * Twelve entries, indices 0 to 11: the header pair at 0 and 1, the adunlock group from 2
         * to 7, the ad button pair at 8 and 9, then the common text title at 10 and content at 11.
         */
        public static final int[] DS_CommonSingleResultCard = {2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010};
        public static final int DS_CommonSingleResultCard_ds_adBtnBg = 8;
        public static final int DS_CommonSingleResultCard_ds_adBtnTextColor = 9;
        public static final int DS_CommonSingleResultCard_ds_adunlockBtnBg = 2;
        public static final int DS_CommonSingleResultCard_ds_adunlockBtnTextColor = 3;
        public static final int DS_CommonSingleResultCard_ds_adunlockDesTextColor = 5;
        public static final int DS_CommonSingleResultCard_ds_adunlockSwitchOff = 7;
        public static final int DS_CommonSingleResultCard_ds_adunlockSwitchOn = 6;
        public static final int DS_CommonSingleResultCard_ds_adunlockTitleTextColor = 4;
        public static final int DS_CommonSingleResultCard_ds_commonTextContent = 11;
        public static final int DS_CommonSingleResultCard_ds_commonTextTitle = 10;
        public static final int DS_CommonSingleResultCard_ds_headerBg = 0;
        public static final int DS_CommonSingleResultCard_ds_headerTextColor = 1;
        /**
         * circleMode at 0 comes before circleColor at 1 in the array, the opposite of their
         * listing.
         */
        public static final int[] DuProgressBar = {2130772011, 2130772012};
        public static final int DuProgressBar_circleColor = 1;
        public static final int DuProgressBar_circleMode = 0;
        public static final int[] DxEmptyView = {2130772013, 2130772014};
        public static final int DxEmptyView_image = 0;
        public static final int DxEmptyView_tips = 1;
        /**
         * Five entries ordered fontType 0, autoResize 1, fontSize1 2, fontSize2 3, isUseFontEver
         * 4.
         */
        public static final int[] FontTextView = {2130772015, 2130772016, 2130772017, 2130772018, 2130772019};
        public static final int FontTextView_autoResize = 1;
        public static final int FontTextView_fontSize1 = 2;
        public static final int FontTextView_fontSize2 = 3;
        public static final int FontTextView_fontType = 0;
        public static final int FontTextView_isUseFontEver = 4;
        /**
         * Icon 0, title 1, subtitle 2, checkbox 3; SettingItemView below uses the same positions
         * with its own prefix.
         */
        public static final int[] GuideItemView = {2130772020, 2130772021, 2130772022, 2130772023};
        public static final int GuideItemView_guideCheckbox = 3;
        public static final int GuideItemView_guideIcon = 0;
        public static final int GuideItemView_guideSubTitle = 2;
        public static final int GuideItemView_guideTitle = 1;
        public static final int[] MainTabView = {2130772024, 2130772025};
        public static final int MainTabView_tabIcon = 0;
        public static final int MainTabView_tabTitle = 1;
        public static final int[] MemoryProgressView = {2130772026};
        public static final int MemoryProgressView_strokeWidth = 0;
        /**
         * Five entries with one smaller value first, so android_orientation is 0, and spanCount at
         * 2 sits before reverseLayout at 3.
         */
        public static final int[] RecyclerView = {16842948, 2130772027, 2130772028, 2130772029, 2130772030};
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
        public static final int[] SettingItemView = {2130772031, 2130772032, 2130772033, 2130772034};
        public static final int SettingItemView_settingCheckbox = 3;
        public static final int SettingItemView_settingIcon = 0;
        public static final int SettingItemView_settingSubTitle = 2;
        public static final int SettingItemView_settingTitle = 1;
        /**
         * Fifteen entries, indices 0 to 14; tilt, the highest index, is the array's last element.
         */
        public static final int[] ShimmerLJYFrameLayout = {2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049};
        public static final int ShimmerLJYFrameLayout_angle = 6;
        public static final int ShimmerLJYFrameLayout_auto_start = 0;
        public static final int ShimmerLJYFrameLayout_base_alpha = 1;
        public static final int ShimmerLJYFrameLayout_dropoff = 7;
        public static final int ShimmerLJYFrameLayout_duration = 2;
        public static final int ShimmerLJYFrameLayout_fixed_height = 9;
        public static final int ShimmerLJYFrameLayout_fixed_width = 8;
        public static final int ShimmerLJYFrameLayout_intensity = 10;
        public static final int ShimmerLJYFrameLayout_relative_height = 12;
        public static final int ShimmerLJYFrameLayout_relative_width = 11;
        public static final int ShimmerLJYFrameLayout_repeat_count = 3;
        public static final int ShimmerLJYFrameLayout_repeat_delay = 4;
        public static final int ShimmerLJYFrameLayout_repeat_mode = 5;
        public static final int ShimmerLJYFrameLayout_shape = 13;
        public static final int ShimmerLJYFrameLayout_tilt = 14;
        /**
         * hintText 0, hintTextColor 1, hintTextSize 2.
         */
        public static final int[] SlideUnlockHintView = {2130772050, 2130772051, 2130772052};
        public static final int SlideUnlockHintView_hintText = 0;
        public static final int SlideUnlockHintView_hintTextColor = 1;
        public static final int SlideUnlockHintView_hintTextSize = 2;
        /**
         * line_position 0, max_amplitude 1, amplitude_count 2, amplitude_time 3, back_color 4.
         */
        public static final int[] SpringRopeView = {2130772053, 2130772054, 2130772055, 2130772056, 2130772057};
        public static final int SpringRopeView_amplitude_count = 2;
        public static final int SpringRopeView_amplitude_time = 3;
        public static final int SpringRopeView_back_color = 4;
        public static final int SpringRopeView_line_position = 0;
        public static final int SpringRopeView_max_amplitude = 1;
        /**
         * Corner radius at 0, background at 1, color at 2; the dusceneTextViewRipple,
         * duscene_ripple and ripple groups below use the same three positions.
         */
        public static final int[] TBRipple = {2130772058, 2130772059, 2130772060};
        public static final int TBRipple_TBRippleBackground = 1;
        public static final int TBRipple_TBRippleColor = 2;
        public static final int TBRipple_TBRippleCornerRadius = 0;
        /**
         * This group and the next two hold six, four and two entries; e.g. the style constant here
         * is 3 within 0 to 5.
         */
        public static final int[] com_facebook_like_view = {2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066};
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        public static final int com_facebook_like_view_com_facebook_style = 3;
        public static final int[] com_facebook_login_view = {2130772067, 2130772068, 2130772069, 2130772070};
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int[] com_facebook_profile_picture_view = {2130772071, 2130772072};
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
        public static final int[] dusceneTextViewRipple = {2130772073, 2130772074, 2130772075};
        public static final int dusceneTextViewRipple_dusceneTextViewRippleBackground = 1;
        public static final int dusceneTextViewRipple_dusceneTextViewRippleColor = 2;
        public static final int dusceneTextViewRipple_dusceneTextViewRippleCornerRadius = 0;
        public static final int[] duscene_ripple = {2130772076, 2130772077, 2130772078};
        public static final int duscene_ripple_dusceneRippleBackground = 1;
        public static final int duscene_ripple_dusceneRippleColor = 2;
        public static final int duscene_ripple_dusceneRippleCornerRadius = 0;
        /**
         * Same five-position layout as FontTextView under ls-prefixed names: type 0, auto-resize
         * 1, sizes 2 and 3, use-font-ever 4.
         */
        public static final int[] lsFontTextView = {2130772079, 2130772080, 2130772081, 2130772082, 2130772083};
        public static final int lsFontTextView_lsAutoResize = 1;
        public static final int lsFontTextView_lsFontSize1 = 2;
        public static final int lsFontTextView_lsFontSize2 = 3;
        public static final int lsFontTextView_lsFontType = 0;
        public static final int lsFontTextView_lsIsUseFontEver = 4;
        public static final int[] ripple = {2130772084, 2130772085, 2130772086};
        public static final int ripple_rippleBackground = 1;
        public static final int ripple_rippleColor = 2;
        public static final int ripple_rippleCornerRadius = 0;
    }
}
