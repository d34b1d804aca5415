/*
 * Builds and shows a transparent share dialog whose four tiles (facebook_app, twitter_app,
 * sms_app, gmail_app) each send one promotional message built from the Session's app name and
 * market URL. showDialog writes that message into the static subjectToSned field, so the start
 * helpers read the text of the most recent showDialog call and must run after it. Each tile click
 * dismisses the dialog, checks through isApplicationInstalled whether the target package exists,
 * and either fires an intent pinned to that package or opens installApplicationDialog with a store
 * link. Some tiles are hidden up front, depending on the market type and the Kindle flag.
 */
package com.nortefen.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.nortefen.android.AppConstant;
import com.nortefen.android.ReviewAppActivity;
import com.nortefen.android.utils.PrefrenceUtil;
import com.teltevel.lib.R;
import com.teltevel.lib.session.Session;

import java.util.List;

public class ShareDialog {

	/**
	 * Message shared by every share target; it is empty until showDialog runs and, being static,
	 * is overwritten on each call.
	 */
	private static String subjectToSned = "";


	public static void showDialog(final Activity activity) {

		final Dialog dialog = new Dialog(activity, R.style.Theme_Transparent);
		// Phones get their own layout; both layouts need the four tile ids looked up below, since
		// the findViewById results are used without null checks.
		if (PrefrenceUtil.getDeviceType(activity) == AppConstant.PHONE_TYPE) {
			dialog.setContentView(R.layout.sendto_dialog_phone);
		} else {
			dialog.setContentView(R.layout.sendto_dialog);
		}
		
		// Relies on the application object being a Session; the cast throws otherwise.
		Session session = (Session) activity.getApplicationContext();
		Boolean isAmazonApk = false;
		
		if(ReviewAppActivity.isKindle){
			isAmazonApk = true;
		}

		dialog.setCanceledOnTouchOutside(true);

		subjectToSned = "I found great apps with "
				+ session.getAppName() + "! Try it for yourself: "
				+ session.getMarketURL();

		// ============= facebook app
		FrameLayout facebook = (FrameLayout) dialog
				.findViewById(R.id.facebook_app);
		
		// Only for market type "amazon" (any case) is the Facebook tile hidden when its package is
		// absent; on other markets it stays, and a click falls through to the install prompt.
		if ( session.getMarketType().equalsIgnoreCase("amazon")) {
			if(!isApplicationInstalled(activity, "com.facebook.katana")){
				facebook.setVisibility(View.GONE);
			}
			
		}
		
		facebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();

				// The install check is repeated at click time, so an app installed after the
				// dialog opened is picked up.
				Boolean isApk = isApplicationInstalled(activity,
						"com.facebook.katana");
				if (isApk) {
					startFacebook(activity);

				} else {

					installApplicationDialog(
							activity,
							"https://play.google.com/store/apps/details?id=com.facebook.katana",
							"Please install Facebook ");

				}

			}
		});

		// ============ twitter app
		FrameLayout twitter = (FrameLayout) dialog
				.findViewById(R.id.twitter_app);
		
		
		twitter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				Boolean isApk = isApplicationInstalled(activity,
						"com.twitter.android");
				if (isApk) {
					startTwitter(activity);

				} else {

					Session session = (Session) activity
							.getApplicationContext();

					// The store page in the install prompt is chosen by market type: "amazon" or
					// anything else.
					if (session.getMarketType().equalsIgnoreCase("amazon")) {
						installApplicationDialog(activity,
								"http://www.amazon.com/Twitter-Inc/dp/B004SOR4H6/",
								"Please install Twitter");

					} else {
						installApplicationDialog(
								activity,
								"https://play.google.com/store/apps/details?id=com.twitter.android",
								"Please install Twitter");
					}

				}

			}
		});

		FrameLayout sms = (FrameLayout) dialog
				.findViewById(R.id.sms_app);
		
		// The SMS tile is hidden whenever ReviewAppActivity.isKindle was set.
		if (isAmazonApk) {
			sms.setVisibility(View.GONE);
		}
		
		sms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				
				startSMSClient(activity);

			}
		});
		
		FrameLayout gmail = (FrameLayout) dialog
				.findViewById(R.id.gmail_app);
		
		// Java binds && before ||, so the tile hides whenever isAmazonApk is true, or when the
		// market is "amazon" and the Gmail package is absent.
		if (isAmazonApk || session.getMarketType().equalsIgnoreCase("amazon")
				&& !isApplicationInstalled(activity, "com.google.android.gm")) {
			gmail.setVisibility(View.GONE);
		}
		
		gmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();

				Boolean isApk = isApplicationInstalled(activity,
						"com.google.android.gm");
				if (isApk) {
					startEmailClient(activity, 0);

				}else{
					installApplicationDialog(
							activity,
							"https://play.google.com/store/apps/details?id=com.google.android.gm",
							"Please install Gmail");

				}

			}
		});

		dialog.show();
	}


	private static void startSMSClient(Activity activity) {
		
		// Any exception from starting the activity, such as no handler for this type, is caught
		// and shown as a toast instead.
		try {

			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.putExtra("sms_body", subjectToSned);
			smsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			smsIntent.setType("vnd.android-dir/mms-sms");
			activity.startActivity(smsIntent);

		} catch (Exception e) {
			
			Toast.makeText(activity, "SMS Client not available on device",
					2000).show();
		}
		
	}

	private static void startEmailClient(Activity activity, int type) {

		// The intent is pinned to the Gmail package with an RFC 822 type, so no chooser appears;
		// the message goes in EXTRA_TEXT.
		Intent phoneIntent = new Intent(android.content.Intent.ACTION_SEND);
		phoneIntent.setType("message/rfc822");
		phoneIntent.setPackage("com.google.android.gm");
		phoneIntent.putExtra(android.content.Intent.EXTRA_CC, "");
		phoneIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, " ");
		phoneIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		phoneIntent.putExtra(android.content.Intent.EXTRA_TEXT, subjectToSned);
		activity.startActivity(phoneIntent);

	}

	private static void startTwitter(final Activity activity) {

		// Uses the client chosen by findTwitterClient and attaches the message as EXTRA_TEXT.
		Intent tweetIntent = findTwitterClient(activity);

		tweetIntent.putExtra(Intent.EXTRA_TEXT, subjectToSned);

		activity.startActivity(tweetIntent);

	}

	private static void startFacebook(final Activity activity) {

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		// The message goes in EXTRA_SUBJECT here, while EXTRA_TEXT carries a fixed string.
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subjectToSned);
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Example text");

		shareIntent.setPackage("com.facebook.katana");
		activity.startActivity(shareIntent);
	}

	/**
	 * Queries activities for an intent that carries only a text/plain type, then returns that
	 * intent pinned to the first match, trying prefixes in array order; returns null when none
	 * match. Example: with both com.twidroid and com.twitter.android present, com.twitter.android
	 * wins because the outer loop walks the preference list first.
	 */
	public static Intent findTwitterClient(Activity activity) {
		// Known Twitter clients, in order of preference
		final String[] twitterApps = {
				"com.twitter.android",
				"com.twidroid",
				"com.handmark.tweetcaster",
				"com.thedeck.android" };

		Intent tweetIntent = new Intent();
		tweetIntent.setType("text/plain");

		final PackageManager packageManager = activity.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(
				tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for (int i = 0; i < twitterApps.length; i++) {
			for (ResolveInfo resolveInfo : list) {
				String p = resolveInfo.activityInfo.packageName;
				// startsWith also lets packages that extend a listed prefix match.
				if (p != null && p.startsWith(twitterApps[i])) {
					tweetIntent.setPackage(p);
					return tweetIntent;
				}
			}
		}

		return null;
	}

	/**
	 * Treats the string as a package name; NameNotFoundException is the not-installed case.
	 */
	public static boolean isApplicationInstalled(Activity currentActivity,
			String uri) {
		PackageManager pm = currentActivity.getPackageManager();
		boolean installed = false;
		try {
			ApplicationInfo ai = pm.getApplicationInfo(uri, 0);
			if (ai != null) {

				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Shows a cancelable prompt whose only button, Install, opens marketlink with ACTION_VIEW;
	 * setCancelable lets back dismiss it.
	 */
	public static void installApplicationDialog(
			final Activity currentActivity, final String marketlink,
			String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		builder.setMessage(title);
		builder.setCancelable(true);
		builder.setPositiveButton("Install",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						final Intent intent = new Intent(Intent.ACTION_VIEW)
								.setData(Uri.parse(marketlink));
						currentActivity.startActivity(intent);
					}
				});
		builder.show();

	}


}
