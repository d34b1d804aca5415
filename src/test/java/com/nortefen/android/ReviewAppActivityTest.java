/*
 * Drives ReviewAppActivity through AppRunner sign-in and main-screen launch against BackendStub,
 * then checks the list contents, phone and tablet layouts, Tapjoy offers, caching and reload,
 * installed-app marking, the share, info and feedback buttons, the offline and failure dialogs,
 * the analytics session and the launcher shortcut. Packages are marked installed through the
 * shadow PackageManager. setUp clears the icon caches and resets the static isKindle flag, so
 * tests do not leak state into each other. Asynchronous results such as icon requests and log
 * events are awaited with AppRunner.waitFor.
 */
package com.nortefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortefen.android.model.Deal;
import com.nortefen.stubs.AppRunner;
import com.nortefen.stubs.BackendStub;
import com.nortefen.stubs.TlsStub;
import com.tapjoy.TJCOffersWebView;
import com.teltevel.lib.R;
import com.teltevel.lib.activities.GenericAuth;
import com.teltevel.lib.config.ConfigService;
import com.teltevel.lib.util.ContentUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ReviewAppActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		BackendStub.start();
		BackendStub.received.clear();
		// Icons are fetched anew in each test: AQuery keeps them in memory and in its first cache folder.
		com.androidquery.callback.BitmapAjaxCallback.clearCache();
		com.androidquery.util.AQUtility.setCacheDir(null);
		app = RuntimeEnvironment.getApplication();
		// The share test sets this static to true, so it is reset here.
		ReviewAppActivity.isKindle = false;
	}

	private ReviewAppActivity launch() throws Exception {
		return AppRunner.mainScreen(AppRunner.signIn()).get();
	}

	private static List<String> rows(ReviewAppActivity screen, int listId) {
		return AppRunner.rowTitles((ListView) screen.findViewById(listId));
	}

	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// The package is registered in the shadow PackageManager, so install checks in the screen
		// see it.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void phoneListHasFeaturedRecommendedAndCrossSellRows() throws Exception {
		ReviewAppActivity screen = launch();
		ListView list = (ListView) screen.findViewById(R.id.app_list);
		List<String> rows = rows(screen, R.id.app_list);
		// 10 recommended deals: the first is featured; then 3 cross-sell (this app taken out) and
		// the content's alternative deal at slot 2 of them.
		assertEquals(13, rows.size());
		// The featured deal is not a row. The 9 other recommended deals take rows 0 to 8, and the
		// cross-sell rows 9 to 12 make 9 + 4 = 13.
		assertEquals("Cave Quest", rows.get(0));
		assertEquals("Puzzle Pack", rows.get(10));
		assertFalse(rows.contains("Best App Report"));
		// Row 8 is the last recommended deal (type 0) and row 9 is the first cross-sell deal (type
		// 1). Only row 9 shows the other_app_title header.
		assertEquals(0, ((Deal) list.getAdapter().getItem(8)).m_appType);
		assertEquals(1, ((Deal) list.getAdapter().getItem(9)).m_appType);
		assertEquals(View.GONE, list.getAdapter().getView(8, null, list).findViewById(R.id.other_app_title).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(9, null, list).findViewById(R.id.other_app_title).getVisibility());
	}

	@Test
	public void featuredAppAndRowsShowTheirDealIcons() throws Exception {
		launch();
		// Star Runner (100) is featured and Cave Quest (101) is the first row.
		AppRunner.waitFor(() -> !BackendStub.received("icons/100.png").isEmpty() && !BackendStub.received("icons/101.png").isEmpty());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void tabletShowsCrossSellInItsOwnList() throws Exception {
		// A tablet whose natural orientation is landscape
		shadowOf(org.robolectric.shadows.ShadowDisplay.getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_0);
		ActivityController<ReviewAppActivity> controller = AppRunner.mainScreen(AppRunner.signIn());
		ReviewAppActivity screen = controller.get();
		// On a tablet the main list keeps the 9 recommended rows, and the 4 cross-sell rows move
		// to their own list. That is the same 9 + 4 as on the phone.
		assertEquals(9, rows(screen, R.id.app_list).size());
		List<String> crossSell = rows(screen, R.id.app_list_cross_cell);
		assertEquals(4, crossSell.size());
		assertEquals("Puzzle Pack", crossSell.get(1));
		// The featured Star Runner is marked once it is installed.
		install("com.example.starrunner");
		// pause and resume make the screen check the install state again.
		controller.pause().resume();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.app_installed).getVisibility());
	}

	private void tapjoyContent() throws Exception {
		TlsStub.start();
		TlsStub.received.clear();
		// The empty tapjoy_appid value in the stored content is replaced with tj-app, and the
		// result is stored as mobile content so the screen asks for offers.
		String content = ContentUtil.getString(app, "content.json").replace("\"tapjoy_appid\", \"value\": \"\"", "\"tapjoy_appid\", \"value\": \"tj-app\"");
		ContentUtil.putMobileContent(app, ContentUtil.AppType.GREATGAME_APPS, content);
	}

	@Test
	public void rotationKeepsTheScreen() throws Exception {
		ActivityController<ReviewAppActivity> controller = AppRunner.mainScreen(AppRunner.signIn());
		ReviewAppActivity screen = controller.get();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// The same instance after the configuration change means the activity was not recreated.
		assertSame(screen, controller.get());
	}

	@Test
	public void tapjoyOffersFillTheRelatedList() throws Exception {
		tapjoyContent();
		ReviewAppActivity screen = launch();
		// The offers request asks for up to 1000 offers and carries a publisher user id.
		assertEquals("1000", TlsStub.received.get(0).get("max"));
		assertNotNull(TlsStub.received.get(0).get("publisher_user_id"));
		List<Deal> related = ReviewAppSession.getRelated_deals();
		assertEquals(21, related.size());
		assertEquals("Puzzle Pack", related.get(1).getTitle());
		assertEquals(23, related.get(0).getPayout());
		// The related deals start with the highest payout, 23, which is not below the third deal's
		// payout.
		assertTrue(related.get(0).getPayout() >= related.get(2).getPayout());
		// 30 rows equals the 9 recommended rows plus the 21 related deals.
		assertEquals(30, rows(screen, R.id.app_list).size());
		AppRunner.waitFor(() -> !BackendStub.received("icons/tapjoy-").isEmpty());
	}

	@Test
	public void offlineStartShowsTheCachedTapjoyOffers() throws Exception {
		tapjoyContent();
		Intent intent = AppRunner.signIn();
		AppRunner.mainScreen(intent);
		shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The second start is made with no active network, after the first start stored the
		// offers.
		ReviewAppActivity screen = AppRunner.mainScreen(intent).get();
		List<String> rows = rows(screen, R.id.app_list);
		// One row fewer than the 30 seen online, and the first related deal still pays 23.
		assertEquals(29, rows.size());
		assertEquals(23, ReviewAppSession.getRelated_deals().get(0).getPayout());
	}

	@Test
	public void tapjoyBannerOpensTheOffersView() throws Exception {
		Intent intent = AppRunner.signIn();
		ReviewAppSession session = (ReviewAppSession) app;
		Properties config = ConfigService.getProperties(app);
		config.setProperty("AD_TAP_JOY", "true");
		// The current shared secret is copied into the properties so that extractFromProperties
		// keeps it while it turns the banner on.
		config.setProperty("shared_secret", session.get_shared_secret());
		session.extractFromProperties(config);
		ReviewAppActivity screen = AppRunner.mainScreen(intent).get();
		final View banner = screen.findViewById(R.id.tapjoy_ad);
		// The banner's tag is set once its ad has loaded. The click then passes that same tag as
		// DISPLAY_AD_URL.
		AppRunner.waitFor(() -> banner.getTag() != null);
		assertNotNull(banner.getBackground());
		banner.performClick();
		Intent offers = shadowOf(app).getNextStartedActivity();
		assertEquals(TJCOffersWebView.class.getName(), offers.getComponent().getClassName());
		assertEquals(banner.getTag(), offers.getStringExtra("DISPLAY_AD_URL"));
	}

	@Test
	public void longDescriptionIsCutToFourLinesWithAnEllipsis() throws Exception {
		ReviewAppActivity screen = launch();
		final TextView description = (TextView) screen.findViewById(R.id.item_app_decription);
		StringBuilder text = new StringBuilder();
		// 300 numbered words, far more than four lines can hold.
		for (int i = 0; i < 300; i++) {
			text.append("word").append(i).append(' ');
		}
		description.setText(text);
		AppRunner.waitFor(() -> description.getText().toString().endsWith("\u2026"));
		String shown = description.getText().toString();
		// Apart from the ending ellipsis, the shown text is a prefix of the original.
		assertTrue(text.toString().startsWith(shown.substring(0, shown.length() - 1)));
	}

	@Test
	public void tapOnARowIsLoggedAndOpensItsStorePage() throws Exception {
		ReviewAppActivity screen = launch();
		ListView list = (ListView) screen.findViewById(R.id.app_list);
		// Earlier started activities are cleared, so the next one read is the store page opened by
		// the tap.
		shadowOf(app).clearNextStartedActivities();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(((Deal) list.getAdapter().getItem(0)).try_url, view.getDataString());
		// The tap is logged to both the backend and the analytics log.
		AppRunner.waitFor(() -> !BackendStub.received("alog").isEmpty()
				&& BackendStub.received.toString().contains("tap_to_install_app"));
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("tap_to_install_app"));

		// Once the first tag deal's package is installed, tapping the item opens nothing.
		install(ReviewAppSession.getTag_deals().get(0).pkg_name);
		screen.findViewById(R.id.item_app).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void installedAppsAreLeftOutAndMarkedOnResume() throws Exception {
		// Installed before the screen opens, so Cave Quest is left out of the list.
		install("com.example.cavequest");
		ActivityController<ReviewAppActivity> controller = AppRunner.mainScreen(AppRunner.signIn());
		assertFalse(rows(controller.get(), R.id.app_list).contains("Cave Quest"));
		View marker = controller.get().findViewById(R.id.app_installed);
		// The marker stays invisible until the featured app is installed and the screen resumes.
		assertEquals(View.INVISIBLE, marker.getVisibility());
		install("com.example.starrunner");
		controller.pause().resume();
		assertEquals(View.VISIBLE, marker.getVisibility());
	}

	@Test
	public void laterStartsUseTheCacheAndTheStoredContentUntilReload() throws Exception {
		Intent intent = AppRunner.signIn();
		AppRunner.mainScreen(intent);
		AppRunner.waitFor(() -> !BackendStub.received("app_content").isEmpty());
		int asked = BackendStub.received("mtapps").size();
		// The first start makes two mtapps requests.
		assertEquals(2, asked);

		ReviewAppActivity screen = AppRunner.mainScreen(intent).get();
		// The second start makes no new mtapps request, so the lists come from the cache.
		assertEquals(asked, BackendStub.received("mtapps").size());
		assertEquals("Best App Report Weekly", ((TextView) screen.findViewById(R.id.app_title)).getText().toString());
		// The cached cross-sell list is shown without the alternative deal.
		assertEquals(12, rows(screen, R.id.app_list).size());

		screen.findViewById(R.id.reload_btn).performClick();
		// Reload asks for both lists again and brings back the full 13 rows.
		AppRunner.waitFor(() -> BackendStub.received("mtapps").size() == asked + 2);
		AppRunner.waitFor(() -> rows(screen, R.id.app_list).size() == 13);
	}

	@Test
	public void contentThatArrivesAfterTheScreenClosesIsStillStored() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<ReviewAppActivity> controller = Robolectric.buildActivity(ReviewAppActivity.class).setup();
		controller.pause().stop().destroy();
		// substring(1) drops the stored JSON's opening brace, so a success field can be put in
		// front of it.
		String content = "{\"success\": true, " + ContentUtil.getString(app, "content.json").substring(1);
		// The listener is called on an already destroyed activity, and its content is still saved.
		controller.get().new ContentListener().onComplete(content);
		assertEquals(content, ContentUtil.getString(app, "content.json"));
	}

	@Test
	public void shareDialogSharesOrPromptsForTheInstall() throws Exception {
		ReviewAppActivity screen = launch();
		screen.findViewById(R.id.share_btn).performClick();
		android.app.Dialog share = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		share.findViewById(R.id.facebook_app).performClick();
		// The sharing target is not installed yet, so the screen prompts for it. The positive
		// button opens that app's store page once the main looper runs the queued work.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please install Facebook ", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://play.google.com/store/apps/details?id=com.facebook.katana",
				shadowOf(app).getNextStartedActivity().getDataString());

		install("com.facebook.katana");
		screen.findViewById(R.id.share_btn).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.facebook_app).performClick();
		Intent send = shadowOf(app).getNextStartedActivity();
		// After the install, the share goes straight to that package with the app's store link in
		// the subject.
		assertEquals("com.facebook.katana", send.getPackage());
		assertEquals("I found great apps with Best App Report! Try it for yourself: "
				+ "https://play.google.com/store/apps/details?id=com.nortefen.android", send.getStringExtra(Intent.EXTRA_SUBJECT));

		ReviewAppActivity.isKindle = true;
		screen.findViewById(R.id.share_btn).performClick();
		android.app.Dialog kindle = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, kindle.findViewById(R.id.sms_app).getVisibility());
		assertEquals(View.GONE, kindle.findViewById(R.id.gmail_app).getVisibility());
		// With isKindle set, a new dialog hides SMS and mail. The dialog from the first click
		// still shows them, so each click builds its own dialog.
		assertEquals(View.VISIBLE, share.findViewById(R.id.sms_app).getVisibility());
	}

	@Test
	public void infoAndFeedbackButtons() throws Exception {
		ReviewAppActivity screen = launch();
		screen.findViewById(R.id.info_btn).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("At Best App Report"));
		shadowOf(app).clearNextStartedActivities();
		screen.findViewById(R.id.suggest_btn).performClick();
		screen.findViewById(R.id.developer_btn).performClick();
		// The suggest and developer buttons each start a mail intent to the feedback address, read
		// in the order they were clicked.
		for (int i = 0; i < 2; i++) {
			Intent mail = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("feedback@apps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		}
	}

	@Test
	public void offlineWithoutCacheShowsTheNoConnectionDialog() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Started without the sign-in intent and with no network, so there is no cache to fall
		// back on.
		ReviewAppActivity screen = Robolectric.buildActivity(ReviewAppActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please check internet connectivity and try again.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aFailedRequestShowsUnableToConnect() throws Exception {
		Intent intent = AppRunner.signIn();
		// The backend is stopped after sign-in, so the screen's first request fails.
		BackendStub.stop();
		final ReviewAppActivity screen = Robolectric.buildActivity(ReviewAppActivity.class, intent).setup().get();
		AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please try again later", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void analyticsSessionFollowsStartAndStop() throws Exception {
		ActivityController<ReviewAppActivity> controller = AppRunner.mainScreen(AppRunner.signIn());
		// Starting the screen opens an analytics session with the QA key and sends start_activity
		// to the backend.
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("onStartSession YOUR_FLURRY_KEY_QA"));
		AppRunner.waitFor(() -> BackendStub.received.toString().contains("start_activity="));
		controller.pause().stop();
		// Pause and stop end the session in the analytics log and send end_session.
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("onEndSession"));
		AppRunner.waitFor(() -> BackendStub.received.toString().contains("end_session="));
	}

	@Test
	public void shortcutIsAddedOnTheFirstStartOnly() throws Exception {
		Intent intent = AppRunner.signIn();
		AppRunner.mainScreen(intent);
		AppRunner.mainScreen(intent);
		int shortcuts = 0;
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction())) {
				shortcuts++;
				assertEquals("Best App Report", b.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
				Intent target = b.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				assertEquals(GenericAuth.class.getName(), target.getComponent().getClassName());
			}
		}
		// Two starts produce exactly one install-shortcut broadcast, and it opens GenericAuth.
		assertEquals(1, shortcuts);
	}
}
