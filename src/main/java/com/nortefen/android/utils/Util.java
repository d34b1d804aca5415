/*
 * Static helpers for the UI and app launching. setDeviceType classifies the screen and writes the
 * result to both PrefrenceUtil and DataUtil. creteApplicationShortCut uses PrefrenceUtil's flag so
 * its launcher broadcast happens once. The launch_Url methods log a tap event and open a web or
 * market link only when the package is not installed. getFont loads its typeface once and caches
 * it in a static field.
 */
package com.nortefen.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import com.nortefen.android.AppConstant;
import com.nortefen.android.ReviewAppSession;
import com.teltevel.lib.R;
import com.teltevel.lib.activities.GenericAuth;
import com.teltevel.lib.logs.AppLogger;
import com.teltevel.lib.session.Session;
import com.teltevel.lib.util.DataUtil;

import java.util.HashMap;

public class Util {
	/**
	 * Null until getFont first runs; later calls reuse the same Typeface.
	 */
	public static Typeface text_font = null;
	public static void setDeviceType(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		Display mdisp = activity.getWindowManager().getDefaultDisplay();
		// width in natural orientation
		int x = 0, y = 0;
		int rotation = mdisp.getRotation();
		// Swapping the sides for quarter turns gives the natural-orientation width. For example, a
		// 480x800 portrait screen at ROTATION_90 reports a width of 800 and a height of 480, so x
		// becomes 480.
		switch (rotation) {
		 case Surface.ROTATION_0:
		 case Surface.ROTATION_180:
		     x = mdisp.getWidth();
		     y = mdisp.getHeight();
		     break;
		 case Surface.ROTATION_90:
		 case Surface.ROTATION_270:
		     y = mdisp.getWidth();
		     x = mdisp.getHeight();
		     break;
		 // An unknown rotation leaves x at 0, which is classified as a phone.
		 default:
			 break;
		}

		int Width = x;
		int densityDpi = metrics.densityDpi;

		// A tablet needs a natural width of at least 1024 and exactly medium density (160 dpi). A
		// 1280-wide screen at high density is therefore stored as a phone.
		if (Width >= 1024 && densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			// Tablet
			PrefrenceUtil.setDeviceType(activity, AppConstant.TABLET_TYPE);
			// The same value is written to two stores, PrefrenceUtil's APPINFO file and DataUtil
			// under the DEVICE_TYPE key, so readers of either see it.
			DataUtil.putInt(activity, PrefrenceUtil.DEVICE_TYPE, AppConstant.TABLET_TYPE);
		} else {
			// Phone
			PrefrenceUtil.setDeviceType(activity, AppConstant.PHONE_TYPE);
			DataUtil.putInt(activity, PrefrenceUtil.DEVICE_TYPE, AppConstant.PHONE_TYPE);
		}
	}

	public static void creteApplicationShortCut(Context context) {
		// The stored flag makes this a one-time action. It is set after the broadcast, so later
		// calls do nothing even if the launcher ignored the request.
		if (!PrefrenceUtil.isShortCutAvailable(context)) {
			String appname = context.getString(R.string.app_name);
			ComponentName componentName = new ComponentName(context, GenericAuth.class);

			// The shortcut starts GenericAuth through a MAIN/LAUNCHER intent.
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutIntent.setComponent(componentName);
			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appname);
			// "duplicate" set to false asks the launcher not to add a second copy of the shortcut.
			intent.putExtra("duplicate", false);
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
					context, com.google.ads.R.layout.admob_320_50_test);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			context.sendBroadcast(intent);
			PrefrenceUtil.setShortCutAvailable(context, true);
		}
	}
	
	public static void sendEmail(Context context,String Email){
		final String sub = " ";
		
		String[] reciptents = {Email};
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("message/rfc822");
		// Restricted to the single package named here. If that package is absent, startActivity
		// throws ActivityNotFoundException, and this method does not catch it.
		sendIntent.setPackage("com.google.android.gm");
		// The subject is a single space.
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, reciptents);
		context.startActivity(sendIntent);
	}
	
	public static void launch_Url(final Context context, String app_url) {
		try {

			HashMap<String, String> data = new HashMap<String, String>();
			data.put("package_name", app_url);
			// The tap is logged before the install check, so it is recorded even when nothing is
			// opened.
			AppLogger.logEvent("tap_to_install_app", data.toString(), true);

			ReviewAppSession applicationContext = (ReviewAppSession) context
					.getApplicationContext();
			
			// The market page (marketUrlPrefix plus the package name) opens only when the package
			// is absent. An installed app causes no action, and any failure is printed and
			// swallowed.
			if (!isApplicationInstalled(context, app_url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ReviewAppSession.marketUrlPrefix + app_url));
				context.startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void launch_Url(final Context context, String app_url, String url) {
		try {

			HashMap<String, String> data = new HashMap<String, String>();
			data.put("package_name", app_url);
			AppLogger.logEvent("tap_to_install_app", data.toString(), true);

			ReviewAppSession applicationContext = (ReviewAppSession) context
					.getApplicationContext();
			
			if (!isApplicationInstalled(context, app_url)) {
				// Unlike the two-argument launch_Url, this opens the given url; app_url is used only
				// for the install check and logging.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException for an unknown package, which maps to false;
	 * a null result also maps to false.
	 */
	public static boolean isApplicationInstalled(Context context,
			String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			if (ai == null)
				return false;
			else
				return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public static void infoDialog(final Context context) {
		try {
			AlertDialog alert = new AlertDialog.Builder(context).create();
			Session session = (Session) context.getApplicationContext();
			
			// The dialog has no buttons; touching outside it closes it. Any exception while
			// building or showing it is swallowed silently.
			alert.setCanceledOnTouchOutside(true);
			alert.setMessage("At Best App Report, we review the latest apps and games on the market to give you the best selections in each category.\n" +
					"Our collections will be updated when new app and games are added, so check back often!");
			alert.show();
		} catch (Exception e) {
		}
	}
	
	public static Typeface getFont(Context context){
		if(text_font ==null) {
			// The font is loaded from assets once. Later calls return the cached Typeface and
			// ignore their context.
			text_font = Typeface.createFromAsset(context.getAssets(), "fonts/lobster 1_4.otf");
		}
		return text_font;
	}
}
