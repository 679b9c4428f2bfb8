/*
 * Evaluates device and platform checks once, when the class loads, and exposes them as constants
 * and small static methods. Most flags compare Build.DEVICE, Build.MODEL or Build.ID with fixed
 * strings. Model checks that use contains also match longer model names that include the string.
 * The static block reads a framework boolean resource to decide whether automatic brightness is
 * available, and because it uses LockerApp.appContext, the class must not be first touched before
 * that context is set.
 */
package com.syvabex.lockscreen.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.syvabex.lockscreen.LockerApp;

/**
 * 描述当前设备的支持信息
 *
 */
public class DeviceInfo {

	/** 判断设备是否是乐phone */
	public static final boolean isLephone = Build.DEVICE
			.startsWith("lephone");

	/** 判断设备是否是小米 */
	public static final boolean isMiui = Build.ID.equalsIgnoreCase("MIUI")
			|| Build.PRODUCT.contains("mione_plus");

	/** 小米 2 */
	public static final boolean isMi2 = Build.MODEL.equalsIgnoreCase("MI 2") || Build.MODEL.contains("MI 2");

	/** 小米 3 */
	public static final boolean isMi3 = Build.MODEL.equalsIgnoreCase("MI 3") || Build.MODEL.contains("MI 3");

	/** 小米 4 */
	public static final boolean isMi4 = Build.MODEL.equalsIgnoreCase("MI 4") || Build.MODEL.contains("MI 4");

	/** 红米 Note */
	public static final boolean isHmNote = Build.MODEL.equalsIgnoreCase("HM NOTE") || Build.MODEL.contains("HM NOTE");

	/** 小米 Note */
	public static final boolean isMiNoteLte = Build.MODEL.equalsIgnoreCase("MI NOTE LTE") || Build.MODEL.contains("MI NOTE");

	/** HTC Z710e */
	public static final boolean isHtcZ710e = Build.MODEL.equals("HTC Z710e");

	/** umts_jordan */
	public static final boolean isUmtsJordan = Build.DEVICE
			.equals("umts_jordan");

	/** GT-I9000 */
	public static final boolean isGtI9000 = Build.DEVICE.equals("GT-I9000");

	/** zoom2 */
	public static final boolean isZoom2 = Build.DEVICE.equals("zoom2");

	/** CP9130 */
	public static final boolean isCp9130 = Build.DEVICE.equals("CP9130");

	/** m9 */
	public static final boolean isM9 = Build.DEVICE.equals("m9");

	/** mx */
	public static final boolean isMx = Build.DEVICE.equals("mx");

	/** cg tita 2 */
	public static final boolean isCgTita2 = Build.DEVICE.equals("cg_tita2");

	/** GT-I9108 */
	public static final boolean isGtI9108 = Build.DEVICE.equals("GT-I9108");

	/** A1_07 */
	public static final boolean isA1_07 = Build.DEVICE.equals("A1_07");

	/** GT-I9100 */
	public static final boolean isGtI9100 = Build.DEVICE.equals("GT-I9100");

	/** ID 为 GINGERBREAD 的所有设备 */
	public static final boolean isGingerbread = Build.ID.equals("GINGERBREAD");

	/** GT-N7000 */
	public static final boolean isGtN7000 = Build.DEVICE.equals("GT-N7000");

	/** K900 */
	public static final boolean isK900 = Build.DEVICE.equals("K900");

	/** Build.VERSION.SDK_INT */
	private static final int sdkVersion = Build.VERSION.SDK_INT;

	/** Build.MODEL */
	private static final String model = Build.MODEL;

	private static Boolean autoBrightnessCache;

	/** 自动亮度是否可用 */
	private static boolean autoBrightnessAvailable;

	static {
		// read automatic brightness available config
		int id = Resources.getSystem().getIdentifier(
				"config_automatic_brightness_available", "bool", "android");

		// getIdentifier returns 0 when the framework has no such resource, and then automatic
		// brightness is treated as available.
		if (id != 0) {
			// The framework id is resolved through the app's Resources, which can also read
			// framework resources.
			autoBrightnessAvailable = LockerApp.appContext.getResources()
					.getBoolean(id);
		} else {
			autoBrightnessAvailable = true;
		}
	}

	/**
	 * 是否为 Jelly Bean (API 16) 或以上系统
	 */
	public static boolean isJellyBeanOrLater() {
		return sdkVersion >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * 是否为 Jelly Bean MR1 (API 17) 或以上系统
	 */
	public static boolean isJellyBeanMr1OrLater() {
		return sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	/**
	 * 判断设备是否支持电话功能
	 */
	public static boolean hasTelephony(Context context) {
		// Any phone type other than PHONE_TYPE_NONE, such as GSM or CDMA, counts as telephony
		// support.
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * 判断自动亮度是否可用
	 */
	public static boolean isAutoBrightnessAvailable(Context context) {
		// The result was fixed in the static block at class load and does not depend on the
		// context passed in.
		return autoBrightnessAvailable;
	}

	/**
	 * 判断是否为魅族
	 */
	public static boolean isMeizu() {
		String brand = Build.BRAND;
		// The brand test ignores case via toUpperCase; when the brand is null, only the two device
		// flags decide.
		return (brand != null && brand.toUpperCase().equals("MEIZU"))
				|| isM9 || isMx;
	}

	/**
	 * 是否为非魅族且ICS MR1或者以上系统
	 */
	public static boolean isIcsMr1OrLaterNonMeizu() {
		// True on API 15 and above when isMeizu is false.
		return (!isMeizu() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
	}
}
