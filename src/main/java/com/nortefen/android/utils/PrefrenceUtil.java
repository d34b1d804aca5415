/*
 * Stores and reads back two app settings: whether the launcher shortcut has been created, and
 * whether the device counts as a phone or a tablet. Each setter commits synchronously and returns
 * whether the write succeeded.
 */
package com.nortefen.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortefen.android.AppConstant;

/**
 * Both values live in the private "APPINFO" preferences file.
 */
public class PrefrenceUtil {
	public static final String DEVICE_TYPE = "DEVICE_TYPE";
	public static final String APPINFO = "APPINFO";

	public static boolean isShortCutAvailable(Context ctx) {
		SharedPreferences shardPx_AppInfo = ctx.getSharedPreferences(
				APPINFO, Context.MODE_PRIVATE);
		// The shortcut flag uses APPINFO as its key as well as its file name. It reads false until
		// setShortCutAvailable has stored a value.
		return shardPx_AppInfo.getBoolean(APPINFO, false);
	}

	public static boolean setShortCutAvailable(Context ctx, boolean Value) {
		SharedPreferences shardPx_AppInfo = ctx.getSharedPreferences(
				APPINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor edAppInfo = shardPx_AppInfo.edit();
		edAppInfo.putBoolean(APPINFO, Value);
		return edAppInfo.commit();
	}

	public static int getDeviceType(Context ctx) {
		SharedPreferences shardPx_AppInfo = ctx.getSharedPreferences( APPINFO, Context.MODE_PRIVATE);
		// Falls back to AppConstant.PHONE_TYPE until setDeviceType has stored a value.
		return shardPx_AppInfo.getInt(DEVICE_TYPE, AppConstant.PHONE_TYPE); // 0 - Phone, 1 - Tab
	}

	public static boolean setDeviceType(Context ctx, int Value) {
		SharedPreferences shardPx_AppInfo = ctx.getSharedPreferences(
				APPINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor edAppInfo = shardPx_AppInfo.edit();
		edAppInfo.putInt(DEVICE_TYPE, Value);
		return edAppInfo.commit();
	}
}
