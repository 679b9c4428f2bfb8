/*
 * Shows the battery state on the lock screen and animates the whole block toward a card position.
 * setPowerPercent forwards a percentage to the two BatteryPercentView children, holding it in
 * powerPercent until onFinishInflate has found them. setAnimPercent drives the transition:
 * animPercent runs from 0, the resting layout, to 1, where the view is moved up by the
 * ls_card_battery_targety dimension and scaled by animScale. resetLayout clears cached child sizes
 * whenever the percentage changes.
 */
package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.syvabex.lockscreen.util.UiUtils;
import com.locker.lockscreen.security.R;

public class LockScreenPowerView extends LinearLayout {
  private Context context;
  /**
   * -1 means nothing is waiting to be shown; any other value is a percentage not yet passed to the
   * percent views.
   */
  private int powerPercent = -1;
  /**
   * Progress of the card transition; scaleByAnim and interpolate read this field, not a parameter.
   */
  private float animPercent = 0;
  private BatteryPercentView percentView;
  private BatteryPercentView coverPercentView;
  private int bottomMargin = 0;
  private int bottomMarginMax = 0;

  private View chargeTimeLeft;
  private View chargingHint;
  private View batteryPercentWrapper;
  private View chargeStatus;
  private View batteryContainer;

  /**
   * -1 marks a size or offset not yet measured.
   */
  private int batteryWidth = -1, batteryHeight = -1;
  private int batteryLeft = -1;
  private int chargeTimeWidth = -1, chargeTimeHeight = -1;
  private int chargeStatusWidth = -1, chargeStatusHeight = -1;

  /**
   * Negative of the dimension, so full progress moves the view up.
   */
  private int statusTargetY;
  private float animScale;
  private boolean isRtl = false;

  public LockScreenPowerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    inflate(getContext(), R.layout.lock_screen_power_view_layout, this);
    bottomMargin =
        getResources().getDimensionPixelSize(R.dimen.lock_screen_ads_area_margin_bottom);
    bottomMarginMax =
            getResources().getDimensionPixelSize(R.dimen.lock_screen_ads_area_margin_bottom_max);
    batteryHeight =
        getResources().getDimensionPixelSize(R.dimen.lock_screen_power_view_battery_height);
    batteryWidth = getResources().getDimensionPixelSize(R.dimen.lock_screen_power_view_battery_width);

      // True only when the locale's language code begins with "ar".
      isRtl = getResources().getConfiguration().locale.getLanguage().startsWith("ar");
    statusTargetY = -getResources().getDimensionPixelSize(R.dimen.ls_card_battery_targety);
    // Read as an integer resource and divided by 10, so a value of 8 gives a final scale of 0.8.
    animScale = getResources().getInteger(R.integer.ls_battery_anim_scale) / 10.0f;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    batteryContainer = findViewById(R.id.battery_container);
    chargeStatus = findViewById(R.id.lock_screen_charge_status);

    chargeTimeLeft =
        findViewById(R.id.lock_screen_charge_time_left);
    chargingHint = findViewById(R.id.charging_status_text_hint);
    batteryPercentWrapper =
            findViewById(R.id.battery_percent_wrapper);
    percentView = (BatteryPercentView) findViewById(R.id.battery_percent_view);
    coverPercentView = (BatteryPercentView) findViewById(R.id.battery_percent_cover_view);

    ViewHelper.setPivotX(batteryContainer, 0.5f);
    ViewHelper.setPivotY(batteryContainer, 0.5f);

    // Pivot 0 makes these views scale about their top-left corner.
    ViewHelper.setPivotX(percentView, 0);
    ViewHelper.setPivotY(percentView, 0);

    ViewHelper.setPivotX(coverPercentView, 0);
    ViewHelper.setPivotY(coverPercentView, 0);

    ViewHelper.setPivotX(chargingHint, 0);
    ViewHelper.setPivotY(chargingHint, 0);

    ViewHelper.setPivotX(chargeTimeLeft, 0);
    ViewHelper.setPivotY(chargeTimeLeft, 0);

    // Covers setPowerPercent being called before inflation finished: the stored value is applied
    // now that the percent views exist. For example, setPowerPercent(40) with percentView still
    // null keeps 40, and it reaches both views here.
    if (powerPercent !=  -1) {
      applyPowerPercent();
    }
  }

  private void applyPowerPercent() {
    percentView.setPowerPercent(powerPercent);
    coverPercentView.setPowerPercent(powerPercent);
    // Reset so the value is not pushed again on a later onFinishInflate.
    powerPercent = -1;
  }

  public void setPowerPercent(int powerpercent) {
    powerPercent = powerpercent;
    if (percentView != null) {
      applyPowerPercent();
    }
    // A new percentage can change the text widths, so cached sizes are dropped and measured again.
    resetLayout();
    // At 100 or more the charge status offsets go back to 0, putting it at its laid-out place.
    if (powerpercent >= 100) {
      ViewHelper.setTranslationX(chargeStatus, 0);
      ViewHelper.setTranslationY(chargeStatus, 0);
    }
  }

  public float getAnimPercent() {
    return animPercent;
  }

  public void setAnimPercent(float animPercent) {
    // Stored before applying, because setNewAnimPercent computes from the field.
    this.animPercent = animPercent;
    setNewAnimPercent(animPercent);
  }

  private void setOldAnimPercent(float value) {

      measureLayout();

      final float percentViewScale = interpolate(0.2f);
      final float coverPercentViewScale = interpolate(0.5f);
      final float chargeStatusScale = interpolate(0.7f);
      if (value == 0) {
          percentView.setPowerPercentTextAlpha(255);
          percentView.startCharging();
      } else {
          percentView.setPowerPercentTextAlpha(0);
          percentView.stopCharging();
      }

      int dx, dy;
      int screenWidth = UiUtils.getScreenWidth(context);
      // power percent
      ViewHelper.setScaleX(percentView, percentViewScale);
      ViewHelper.setScaleY(percentView, percentViewScale);

      dx = batteryLeft - batteryPercentWrapper.getLeft();
      int contentHeight = getHeight() - (bottomMarginMax - bottomMargin);
      dy = (int) (contentHeight * 0.6f - 0.2f * batteryHeight / 2f)
              + UiUtils.dpToPx(context, 2)
              - batteryPercentWrapper.getTop();
      ViewHelper.setTranslationX(percentView, scaleByAnim(dx));
      ViewHelper.setTranslationY(percentView, scaleByAnim(dy));

      ViewHelper.setScaleX(coverPercentView, coverPercentViewScale);
      ViewHelper.setScaleY(coverPercentView, coverPercentViewScale);

      dx = batteryLeft + UiUtils.dpToPx(context, 10) - batteryPercentWrapper.getLeft();
      dy = (int) (contentHeight * 0.6f - 0.5f * batteryHeight / 2f)
              + UiUtils.dpToPx(context, 2)
              - batteryPercentWrapper.getTop();
      ViewHelper.setTranslationX(coverPercentView, scaleByAnim(dx));
      ViewHelper.setTranslationY(coverPercentView, scaleByAnim(dy));

      if (chargeTimeLeft.getVisibility() == View.VISIBLE) {
          // time left
          ViewHelper.setScaleX(chargeTimeLeft, chargeStatusScale);
          ViewHelper.setScaleY(chargeTimeLeft, chargeStatusScale);

          // charge status
          dy = (int) (0.5 + chargeTimeHeight * (-0.3f));
          ViewHelper.setTranslationY(chargeStatus, scaleByAnim(dy));

          // Arabic locale needs an extra horizontal offset
          if (isRtl) {
              dx = (int) (0.5 + chargeStatusWidth * (-0.3f));
              dx += UiUtils.dpToPx(context, 6);
              ViewHelper.setTranslationX(chargeStatus, scaleByAnim(dx));
          }

          // hint
          dx = (screenWidth - (int) (chargeStatusWidth + chargeTimeWidth * 0.7f)) - batteryLeft - chargingHint.getLeft();
          dy = (int) (contentHeight * 0.6f - chargeTimeHeight * 0.7f / 2f)
              - chargingHint.getTop() + UiUtils.dpToPx(context, 1);
      } else {
          dx = (screenWidth - chargeStatusWidth) - batteryLeft
              - chargingHint.getLeft();
          dy = (int) (contentHeight * 0.6f - chargeStatusHeight / 2)
              - chargingHint.getTop() - chargeStatus.getTop();
      }

      ViewHelper.setTranslationX(chargingHint, scaleByAnim(dx));
      ViewHelper.setTranslationY(chargingHint, scaleByAnim(dy));
  }

  private void setNewAnimPercent(float value) {
      // Moves the view linearly toward statusTargetY: 0 at progress 0, the full offset at 1.
      float newValue = scaleByAnim(statusTargetY);
    ViewHelper.setTranslationY(this, newValue);

    // Scale runs from 1 toward animScale; with animScale 0.8 and progress 0.5 it is 0.9.
    newValue = interpolate(animScale);
    ViewHelper.setScaleX(this, newValue);
    ViewHelper.setScaleY(this, newValue);
  }

  /**
   * Linear share of a full offset: a 100 px offset gives 50 px at progress 0.5.
   */
  private float scaleByAnim(float value) {
      return value * animPercent;
  }

  /**
   * Blends linearly from 1 at progress 0 to curValue at progress 1; curValue 0.2 at progress 0.25
   * gives 0.8.
   */
  private float interpolate(float curValue) {
      return (curValue - 1) * animPercent + 1;
  }

  private void measureLayout() {
      // get required measure
      if (chargeTimeWidth == -1) {
          chargeTimeWidth = chargeTimeLeft.getWidth();
      }
      if (chargeTimeHeight == -1) {
          chargeTimeHeight = chargeTimeLeft.getHeight();
      }
      if (chargeStatusWidth == -1) {
          chargeStatusWidth = chargeStatus.getWidth();
      }
      if (chargeStatusHeight == -1) {
          chargeStatusHeight = chargeStatus.getHeight();
      }

      if (batteryLeft == -1) {
          boolean hasChargingTime = false;
          if (chargeTimeLeft.getVisibility() == View.VISIBLE) {
              hasChargingTime = true;
          }

          int validContentWidth = UiUtils.getScreenWidth(context)
                  - (int) (0.5 + batteryWidth * 0.2f) * 2
                  - UiUtils.dpToPx(context, 15);
          int unitWidth = chargeStatusWidth
                  + (hasChargingTime ? (int) (chargeTimeWidth * 0.7f) : 0);
          batteryLeft = (validContentWidth - unitWidth) / 2;
          batteryLeft = batteryLeft >= 0 ? batteryLeft : 0;
      }
  }

  /**
   * The charge time sizes are kept; only status width, height and the battery offset are measured
   * again.
   */
  private void resetLayout() {
      chargeStatusWidth = -1;
      chargeStatusHeight = -1;
      batteryLeft = -1;
  }
}
