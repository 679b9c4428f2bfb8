/*
 * Single-card result page view with three parts: a header for either a scene or a generic result,
 * an ad area, and a panel for the automatic app-kill unlock feature. Styling starts from theme
 * attributes read in the constructor. applyConfig can replace that styling, and it also picks the
 * header layout from the scene in the config extras. setEntranceType must come before
 * playEntranceAnimation(true, …). That call caches a native ad, slides the header out and the
 * panel in, then applies the unlock state. The button opens a dialog with the cached ad; the
 * switch toggles the feature.
 */
package com.duapps.resultcard.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.DuNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.adunlock.AdUnlockDialog;
import com.duapps.adunlock.AdUnlockManager;
import com.duapps.adunlock.AdUnlockType;
import com.duapps.util.AdViewTracker;
import com.duapps.util.DuLog;
import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.adbase.BaseCardView;
import com.duapps.scene.R;
import com.duapps.scene.SceneType;
import com.syvabex.lockscreen.ui.chargingviews.AnimationEndAdapter;

/**
 * 单卡结果页面布局
 */
public class SingleCardResultPageLayout extends RelativeLayout{
	ViewGroup headContent ;
	/**
	 * Set by applyConfig to the text block of the chosen header variant; it is null before that.
	 */
	ViewGroup commonTextLayout;
    ViewGroup adLayout ;
    SpringRopeView springRopeView ;
    /**
     * commonIconBg is assigned only by the no-scene branch of applyConfig, and resultIcon only by
     * applyConfig. Both stay null until then, and resultIcon also stays null for a scene without
     * its own layout.
     */
    public ImageView commonIconBg ;
    public ImageView resultIcon ;
    public ImageView headBg;//title中的背景图
    public View adunlockContent;//自动管理界面

    private TextView adunlockTitle ;//自动管理功能title
    private TextView adunlockDesc ;//自动管理功能描述
    private TextView adunlockEnableBtn ;//开启自动管理按钮
    private ImageView adunlockSwitch ;//自动管理开关
    private ImageView adunlockIcon ;//自动管理功能icon
    /**
     * Holds the dialog from the latest unlock-button tap. It is kept after dismissal and checked
     * so that a second dialog is not opened while one is showing.
     */
    private Dialog adDialog ;
    private NativeAd nativeAd ;
    private EntranceType entranceType;
    /**
     * Becomes true once the entrance animation has finished and the unlock panel shows its final
     * state.
     */
    public boolean adUnlockShown = false;

    private Context context;

    /**
     * The styling in effect for this view. The constructor fills it from theme attributes, and
     * applyConfig overwrites it field by field.
     */
    private ResultPage.ResultPageConfig resultPageConfig ;
	
	public SingleCardResultPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        inflate(context, R.layout.ds_result_card_view_new, this);
        initViews(context);

        resultPageConfig=new ResultPage.ResultPageConfig() ;
        // Called without the AttributeSet, so the values come from the context's theme, not from
        // this view's XML attributes; attrs reaches only the superclass.
        TypedArray a=context.obtainStyledAttributes(R.styleable.DS_CommonSingleResultCard) ;
        resultPageConfig.headerBg =a.getDrawable(R.styleable.DS_CommonSingleResultCard_ds_headerBg) ;
        // Colors read here default to white or to a color resource. Later code treats a color of 0
        // as unset and skips it.
        resultPageConfig.headerTextColor=a.getColor(R.styleable.DS_CommonSingleResultCard_ds_headerTextColor, Color.WHITE) ;
        resultPageConfig.commonTextTitle=a.getString(R.styleable.DS_CommonSingleResultCard_ds_commonTextTitle) ;
        resultPageConfig.commonTextContent=a.getString(R.styleable.DS_CommonSingleResultCard_ds_commonTextContent) ;

        resultPageConfig.adunlockBtnBg =a.getDrawable(R.styleable.DS_CommonSingleResultCard_ds_adunlockBtnBg) ;
        resultPageConfig.adunlockBtnTextColor=a.getColor(R.styleable.DS_CommonSingleResultCard_ds_adunlockBtnTextColor,getResources().getColor(R.color.single_result_adunlock_btn_text)) ;
        resultPageConfig.adunlockTitleTextColor=a.getColor(R.styleable.DS_CommonSingleResultCard_ds_adunlockTitleTextColor,Color.WHITE) ;
        resultPageConfig.adunlockDesTextColor=a.getColor(R.styleable.DS_CommonSingleResultCard_ds_adunlockDesTextColor,getResources().getColor(R.color.single_result_adunlock_desc)) ;

        Drawable switchIconOn  =a.getDrawable(R.styleable.DS_CommonSingleResultCard_ds_adunlockSwitchOn) ;
        Drawable switchIconOff =a.getDrawable(R.styleable.DS_CommonSingleResultCard_ds_adunlockSwitchOff) ;
        // The switch icons are kept only as a pair. If either is missing, the field stays null and
        // the built-in on/off drawables are used instead.
        if(switchIconOn!=null&&switchIconOff!=null)
            resultPageConfig.adunlockSwitchIcons=new Pair<Drawable, Drawable>(switchIconOn,switchIconOff);

        resultPageConfig.adBtnBg=a.getDrawable(R.styleable.DS_CommonSingleResultCard_ds_adBtnBg) ;
        resultPageConfig.adBtnTextColor=a.getColor(R.styleable.DS_CommonSingleResultCard_ds_adBtnTextColor,Color.WHITE) ;


        // Recycling returns the TypedArray to its pool, so it must not be read after this.
        a.recycle();
    }

    private void initViews(final Context context){
        headContent = (ViewGroup)findViewById(R.id.result_page_head_content) ;
        adLayout =(ViewGroup)findViewById(R.id.ad_layout) ;

        headBg = (ImageView)this.findViewById(R.id.single_res_page_head_bg) ;
        springRopeView=(SpringRopeView)this.findViewById(R.id.springRopeView) ;

        adunlockContent = findViewById(R.id.adunlock_content) ;
        adunlockIcon =(ImageView)findViewById(R.id.new_res_adunlock_icon) ;
        adunlockTitle =(TextView)findViewById(R.id.new_res_adunlock_title) ;
        adunlockDesc=(TextView)findViewById(R.id.new_res_adunlock_desc) ;
        adunlockEnableBtn =(TextView)findViewById(R.id.adunlock_enable_btn) ;
        adunlockSwitch =(ImageView)findViewById(R.id.adunlock_switch) ;
        adunlockSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the current switch state of the auto-kill feature and saves it through
                // AdUnlockManager. It then shows the matching icon: the pair's first drawable for
                // on, the second for off.
                boolean switchOn=!AdUnlockType.AUTO_KILL_APP.isSwitchOn() ;
                AdUnlockManager.setEnabled(context, AdUnlockType.AUTO_KILL_APP, switchOn);

                Pair<Drawable,Drawable> bgs=resultPageConfig.adunlockSwitchIcons!=null?resultPageConfig.adunlockSwitchIcons
                        :new Pair<Drawable, Drawable>(getResources().getDrawable(R.drawable.single_result_adunlock_switch_on)
                                                    ,getResources().getDrawable(R.drawable.single_result_adunlock_switch_off)) ;
                if(switchOn)
                    adunlockSwitch.setImageDrawable(bgs.first);
                else
                    adunlockSwitch.setImageDrawable(bgs.second);
            }
        });

        adunlockEnableBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adDialog==null||!adDialog.isShowing()) {//防止重复点击
                    // nativeAd is assigned by playEntranceAnimation(true, …) and when a dialog
                    // closes. Without a cached ad the tap does nothing except log in debug builds.
                    if(nativeAd==null){
                        if(DuLog.isDebug()) {
                            DuLog.info("AdUnlock","没有有效广告，跳转来自");
                        }
                        return ;
                    }

                    // The click is reported before the dialog is built, with the same source tag
                    // that the dialog receives.
                    AdUnlockManager.reportUnlockClick(context, AdUnlockType.AUTO_KILL_APP,"scard") ;
                    adDialog = new AdUnlockDialog(context, nativeAd ,AdUnlockType.AUTO_KILL_APP,"scard");
                    // The ad is unregistered and destroyed when the dialog closes, however it was
                    // closed. The next tap gets the next cached ad (none: the tap does nothing).
                    adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs for every kind of dismissal, including the one
                            // setAdUnlockStatus triggers once the feature is unlocked.
                            // entranceType must be set for the replacement lookup.
                            nativeAd.unregisterView();
                            nativeAd.destroy();
                            nativeAd = new DuNativeAd(context, entranceType.getAdSid()).getCacheAd();
                        }
                    });
                    adDialog.show();

                }
            }
        });
   }

    /**
     * 头部折叠动画结束后，出现自动管理界面
     * @param needAnimation
     */
    public void playEntranceAnimation(boolean needAnimation,AdUnlockType entranceUnlockType){
        // With needAnimation false nothing happens: no ad is cached, no animation runs and no
        // statistics are reported.
        if(needAnimation) {
            // Requires setEntranceType to have been called. The ad cached here is the one the
            // unlock button later shows; if it is null, the button does nothing.
            nativeAd=new DuNativeAd(context, entranceType.getAdSid()).getCacheAd();
            // Each panel view gets its own Animation instance, and only the button's listener
            // finishes the sequence. Durations come from the anim resources, except for the
            // button's.
            final Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.new_result_page_left_out) ;
            final Animation iconAnim = AnimationUtils.loadAnimation(context, R.anim.new_result_page_right_in) ;
            final Animation titleAnim = AnimationUtils.loadAnimation(context, R.anim.new_result_page_right_in) ;
            final Animation desAnim = AnimationUtils.loadAnimation(context, R.anim.new_result_page_right_in) ;
            final Animation btnAnim = AnimationUtils.loadAnimation(context, R.anim.new_result_page_right_in) ;

            // When the header has slid out, it is removed from layout, the panel is shown and its
            // four views slide in. The button's duration is forced to 500 ms here.
            outAnimation.setAnimationListener(new AnimationEndAdapter(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    headContent.setVisibility(View.GONE);
                    adunlockContent.setVisibility(View.VISIBLE);
                    adunlockIcon.startAnimation(iconAnim);
                    adunlockTitle.startAnimation(titleAnim);
                    adunlockDesc.startAnimation(desAnim);
                    btnAnim.setDuration(500);
                    adunlockEnableBtn.startAnimation(btnAnim);
                }
            });
            // The sequence ends with the button. When its animation ends, the panel is marked as
            // shown and the auto-kill unlock state is applied, which chooses between the button
            // and the switch.
            btnAnim.setAnimationListener(new AnimationEndAdapter(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    adunlockContent.setVisibility(View.VISIBLE);

                    adUnlockShown=true ;
                    setAdUnlockStatus(AdUnlockType.AUTO_KILL_APP);
                }
            });
            // Starting the header animation begins the chain. The two reports below are sent at
            // once, before any animation has finished.
            headContent.startAnimation(outAnimation);

            //统计
            AdUnlockManager.reportEntrance(context, entranceUnlockType);
            AdUnlockManager.reportUnlockShow(context, AdUnlockType.AUTO_KILL_APP,"scard");
        }
    }

    /**
     * Shows the panel in the state of the given type. When the type is unlocked, any open unlock
     * dialog is dismissed, the enable button is hidden and the switch is shown; when locked, the
     * reverse.
     */
    public void setAdUnlockStatus(AdUnlockType adUnlockType){
        adunlockContent.setVisibility(View.VISIBLE);

        boolean enabled=adUnlockType.isUnlocked() ;
        // Dismissing here runs the dialog's dismiss listener, which destroys the ad that was shown
        // and caches the next one.
        if(enabled&&adDialog!=null && adDialog.isShowing())
            adDialog.dismiss();

        adunlockEnableBtn.setVisibility(enabled?View.GONE:View.VISIBLE);
        adunlockSwitch.setVisibility(enabled?View.VISIBLE:View.GONE);

        // Same icon choice as the switch click handler: the configured pair if present, otherwise
        // the built-in drawables.
        Pair<Drawable,Drawable> bgs=resultPageConfig.adunlockSwitchIcons!=null?resultPageConfig.adunlockSwitchIcons
                :new Pair<Drawable, Drawable>(getResources().getDrawable(R.drawable.single_result_adunlock_switch_on)
                                            ,getResources().getDrawable(R.drawable.single_result_adunlock_switch_off)) ;
        if(adUnlockType.isSwitchOn())
            adunlockSwitch.setImageDrawable(bgs.first);
        else
            adunlockSwitch.setImageDrawable(bgs.second);

        // Each color is applied only when it is non-zero, so a value of 0 leaves the layout's own
        // color in place.
        if(resultPageConfig.adunlockTitleTextColor!=0)
            adunlockTitle.setTextColor(resultPageConfig.adunlockTitleTextColor);
        if(resultPageConfig.adunlockDesTextColor!=0)
            adunlockDesc.setTextColor(resultPageConfig.adunlockDesTextColor);

        if (resultPageConfig.adunlockBtnBg!=null)
            adunlockEnableBtn.setBackgroundDrawable(resultPageConfig.adunlockBtnBg);
        if(resultPageConfig.adunlockBtnTextColor!=0)
            adunlockEnableBtn.setTextColor(resultPageConfig.adunlockBtnTextColor);
    }

    /**
     * A null config keeps the current styling but still builds the header. A non-null config
     * replaces every field, nulls and zeros included, so values it leaves unset clear what the
     * theme supplied. The unlock panel picks up the new styling only at the next
     * setAdUnlockStatus, and ad views only when they are added afterward.
     */
    public void applyConfig(ResultPage.ResultPageConfig config){
        if(config!=null){
            resultPageConfig.headerBg=config.headerBg ;
            resultPageConfig.headerTextColor=config.headerTextColor ;
            resultPageConfig.adunlockBtnBg =config.adunlockBtnBg ;
            resultPageConfig.adunlockBtnTextColor=config.adunlockBtnTextColor ;
            resultPageConfig.adunlockTitleTextColor=config.adunlockTitleTextColor ;
            resultPageConfig.adunlockDesTextColor=config.adunlockDesTextColor ;

            resultPageConfig.adunlockSwitchIcons=config.adunlockSwitchIcons ;
            resultPageConfig.adBtnBg=config.adBtnBg ;
            resultPageConfig.adBtnTextColor=config.adBtnTextColor ;

            resultPageConfig.commonTextTitle=config.commonTextTitle ;
            resultPageConfig.commonTextContent=config.commonTextContent ;
            resultPageConfig.extras=config.extras ;
        }

        //加载通用界面
        SceneType sceneType = null ;
        Bundle exts = resultPageConfig.extras;
        // The scene name must match a SceneType constant exactly; valueOf throws
        // IllegalArgumentException for any other non-empty name.
        if(resultPageConfig.extras!=null&&!TextUtils.isEmpty(resultPageConfig.extras.getString("scene")))
            sceneType = SceneType.valueOf(exts.getString("scene")) ;
        // With no scene, the generic header is shown with the mountain background. Its text color,
        // spring view background and texts are each applied only when set.
        if(sceneType==null){
            this.findViewById(R.id.common_content).setVisibility(View.VISIBLE);
            commonIconBg =(ImageView)findViewById(R.id.common_result_icon_bg) ;
            resultIcon =(ImageView)findViewById(R.id.common_result_icon) ;
            commonTextLayout = (ViewGroup)findViewById(R.id.com_common_text_layout);
            this.findViewById(R.id.single_res_page_head_bg).setBackgroundResource(R.drawable.new_res_head_bg_moutain);
            if(resultPageConfig.headerTextColor!=0) {
                ((TextView)findViewById(R.id.common_problem_text)).setTextColor(resultPageConfig.headerTextColor);
                ((TextView)findViewById(R.id.common_fixed_text)).setTextColor(resultPageConfig.headerTextColor);
            }
            if(resultPageConfig.headerBg !=null)
                springRopeView.setBackgroundDrawable(resultPageConfig.headerBg);
            if(!TextUtils.isEmpty(resultPageConfig.commonTextTitle))
                ((TextView)findViewById(R.id.common_problem_text)).setText(resultPageConfig.commonTextTitle);
            if(!TextUtils.isEmpty(resultPageConfig.commonTextContent))
                ((TextView)findViewById(R.id.common_fixed_text)).setText(resultPageConfig.commonTextContent);
        }else {
            // Each scene takes its header background from the int extra "bg", which must be a
            // drawable resource id. Bundle.getInt gives 0 when the key is missing, and
            // setBackgroundResource(0) clears the background. Count extras also show 0 when
            // missing. A scene without its own branch shows only the unlock panel and leaves
            // resultIcon and commonTextLayout as they were.
            this.findViewById(R.id.single_res_page_head_bg).setBackgroundResource(exts.getInt("bg"));
            //电量不足，延长待机
            if(SceneType.BATTERY_LOW==sceneType) {
                resultIcon =(ImageView)findViewById(R.id.battery_result_icon) ;
                commonTextLayout = (ViewGroup)findViewById(R.id.battery_common_text_layout);
                // extend_time is divided by 60 with integer division before it is shown. For
                // example, 150 shows as 2, and any value under 60 shows as 0.
                this.findViewById(R.id.battery_extend_content).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.extend_count)).setText((exts.getInt("extend_time")/60)+"") ;
            }
            //后台耗电
            else if(SceneType.BATTERY_SHARPDEC==sceneType||SceneType.BG_CPU_OVERLOAD==sceneType) {
                resultIcon =(ImageView)findViewById(R.id.apps_close_result_icon) ;
                commonTextLayout = (ViewGroup)findViewById(R.id.apps_close_common_text_layout);
                this.findViewById(R.id.apps_close_content).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.apps_count)).setText(exts.getInt("apps_count")+"") ;
            }
            //网络卡顿
            else if(SceneType.NET_FREQUEN==sceneType) {
                // This scene shows its content block with no count.
                resultIcon =(ImageView)findViewById(R.id.problem_result_icon) ;
                commonTextLayout = (ViewGroup)findViewById(R.id.problem_common_text_layout);
                this.findViewById(R.id.problem_fix_content).setVisibility(View.VISIBLE);
            }
            //后台内存有残留
            else if(SceneType.BG_MEM_OVERLOAD==sceneType) {
                resultIcon =(ImageView)findViewById(R.id.mem_result_icon) ;
                commonTextLayout = (ViewGroup)findViewById(R.id.mem_common_text_layout);
                // mem_count is read as a long, unlike the int counts of the other scenes. A value
                // stored as an int under this key reads back as 0.
                this.findViewById(R.id.mem_clean_content).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.mem_count)).setText(exts.getLong("mem_count")+"") ;
            }
            //手机温度过高
            else if(SceneType.CPU_COOLER==sceneType) {
                resultIcon =(ImageView)findViewById(R.id.cool_result_icon) ;
                commonTextLayout = (ViewGroup)findViewById(R.id.cool_common_text_layout);
                this.findViewById(R.id.cpu_cool_content).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.dropd_count)).setText(exts.getInt("cool_count")+"") ;
            }
            else
                this.findViewById(R.id.adunlock_content).setVisibility(View.VISIBLE);
        }
    }

    public void addAdView(BaseCardView adView){
        // The view goes to AdViewTracker before it is styled. The button background and text color
        // come from the config in effect at this call, skipping a null drawable or a color of 0.
        // Each call adds another child to the ad layout.
        AdViewTracker.track(adView);
        if(resultPageConfig.adBtnBg !=null)
            adView.setActionBtnBg(resultPageConfig.adBtnBg);
        if(resultPageConfig.adBtnTextColor!=0)
            adView.setActionBtnTextColor(resultPageConfig.adBtnTextColor);
        ((RelativeLayout)findViewById(R.id.ad_layout)).addView(adView);
    }

    public void setEntranceType(EntranceType entranceType) {
        // Must be set before playEntranceAnimation(true, …) and before any unlock dialog is
        // dismissed, since both look up the ad slot from it.
        this.entranceType = entranceType;
    }
 }
