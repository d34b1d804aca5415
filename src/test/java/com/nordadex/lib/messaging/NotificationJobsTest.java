/*
 * Tests the notification rule pipeline under Robolectric: an alarm broadcast starts
 * NotificationService, which fetches rules from the backend, filters them and queues each match as
 * a row in the alarm table with its own pending alarm. NotificationReceiver later shows a due
 * notification, starts AppLoggerService to log it, and deletes the row. The queue is read back
 * from the table through queued(), and alarms through the shadow AlarmManager through alarmFor.
 * setUp clears static state so each test starts without an old database helper or parsed rules,
 * then calls NotificationTest.init, which leaves a repeating alarm scheduled. Service work
 * finishes off the test thread, so the helpers poll with AppRunner.waitFor.
 */
package com.nordadex.lib.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.nortefen.stubs.AppRunner;
import com.nortefen.stubs.BackendStub;
import com.teltevel.lib.activities.GenericAuth;
import com.teltevel.lib.logs.AppLoggerService;
import com.teltevel.lib.util.ContentUtil;
import com.teltevel.lib.util.DataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

	private Application app;
	private AlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		BackendStub.start();
		// The recorded requests are cleared so the counts in each test start from zero.
		BackendStub.received.clear();
		app = RuntimeEnvironment.getApplication();
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The database helper and the parsed rules are kept in statics across tests.
		for (Field f : new Field[] { AlarmDBHelper.class.getDeclaredField("instance"), NotificationTest.class.getDeclaredField("messages") }) {
			f.setAccessible(true);
			// For a static field the target argument is ignored, so both are null; each field is
			// set back to null so nothing from an earlier test is reused.
			f.set(null, null);
		}
		// init runs after the reset. appUseRunsItsRules depends on the repeating alarm that this
		// call schedules.
		NotificationTest.init(app, "Best App Report");
	}

	/** Rule names of the queued notifications, as stored in the alarm table. */
	private List<String> queued() {
		List<String> names = new ArrayList<String>();
		// Sorted by the id column, so the name lists compared in the tests follow that column's
		// order.
		Cursor c = AlarmDBHelper.getAlarmDBHealper(app).getReadableDatabase()
				.query(AlarmDBHelper.TABLE_CITYSLOTS_ALARMS, null, null, null, null, null, AlarmDBHelper.COLUMN_ID);
		while (c.moveToNext()) {
			names.add(c.getString(c.getColumnIndex(AlarmDBHelper.COL_RULE_NAME)));
		}
		c.close();
		return names;
	}

	private Intent alarmFor(String ruleName) {
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent saved = shadowOf(alarm.operation).getSavedIntent();
			// Calling equals on ruleName means an alarm whose intent has no rule_name extra is
			// simply skipped. The first match wins, and null comes back when nothing matches,
			// which assertNotNull and the null-extra checks rely on.
			if (ruleName.equals(saved.getStringExtra("rule_name"))) {
				return saved;
			}
		}
		return null;
	}

	private void runService(Class<? extends Service> service, Intent intent, java.util.concurrent.Callable<Boolean> done) throws Exception {
		// create then startCommand with flags 0 and start id 1 runs onStartCommand once. The
		// service finishes its work later, so the test waits on done.
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
		AppRunner.waitFor(done);
	}

	/** The alarm's broadcast starts NotificationService, which fetches and applies the rules. */
	private void fetchRules() throws Exception {
		// The count is taken first, so the wait below needs a new rules request. That lets
		// fetchRules be called twice in one test.
		final int asked = BackendStub.received("app_notifications").size();
		// The receiver is given an empty intent. It is expected to start NotificationService,
		// which the next line checks.
		new OnAlarmReceiver().onReceive(app, new Intent());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
		// Done means an install-info ping was sent, one more rules request went out, and at least
		// one row is queued.
		runService(NotificationService.class, service, () -> BackendStub.received("update_install_info").size() > 0
				&& BackendStub.received("app_notifications").size() > asked && !queued().isEmpty());
	}

	/** The user signs in and the main screen loads the app content the service reads. */
	private void openApp() throws Exception {
		AppRunner.mainScreen(AppRunner.signIn());
	}

	@Test
	public void ruleFetchQueuesTheMatchingRulesAndKeepsCurrentOnes() throws Exception {
		openApp();
		fetchRules();
		// The first fetch sends version 1 and the second sends version 3.
		assertEquals("1", BackendStub.received("app_notifications").get(0).get("version"));
		String saved = ContentUtil.getString(app, NotificationConstants.NOTIFICATION_FILE_NAME);
		assertTrue(saved.contains("come_back"));
		// Opened once: welcome; the app's version 1.0 is not the server's 2.0: update; the
		// broadcasts for every device. The tablet, old OS, French and iOS rules are filtered out.
		assertEquals("[welcome, update, promo_all, promo_later]", queued().toString());
		Intent welcome = alarmFor("welcome");
		assertEquals("Welcome to Best App Report", welcome.getStringExtra("title"));

		fetchRules();
		assertEquals("3", BackendStub.received("app_notifications").get(1).get("version"));
		// The stored rules file is unchanged after the second fetch, and the queue still has four
		// rows, so fetching again adds no duplicates.
		assertEquals(saved, ContentUtil.getString(app, NotificationConstants.NOTIFICATION_FILE_NAME));
		assertEquals(4, queued().size());
		// The install ping went once: the second run is within a day of it.
		assertEquals(1, BackendStub.received("update_install_info").size());
	}

	@Test
	public void failedFetchSetsTheRetryAlarm() throws Exception {
		AppRunner.signIn();
		// With the backend stopped, the service's fetch fails.
		BackendStub.stop();
		// Every alarm is cancelled, including the repeating one from init, so the next alarm
		// peeked can only be the retry.
		for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			alarms.cancel(a.operation);
		}
		long now = System.currentTimeMillis();
		Robolectric.buildService(NotificationService.class, new Intent(app, NotificationService.class)).create().startCommand(0, 1);
		AppRunner.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		ScheduledAlarm retry = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(OnAlarmReceiver.class.getName(), shadowOf(retry.operation).getSavedIntent().getComponent().getClassName());
		// The retry must fire within a minute of now plus ten minutes (600000 ms).
		assertTrue(Math.abs(retry.triggerAtTime - now - 10 * 60000) < 60000);
		// The install-info time stays 0 because no ping succeeded. The preference file name is
		// used as the code spells it.
		assertEquals(0, app.getSharedPreferences("notificaiont_util", 0).getLong("sendUpdateInstallInfo", 0));
	}

	@Test
	public void dueAlarmShowsTheNotificationLogsItAndDeletesItsRow() throws Exception {
		openApp();
		fetchRules();
		DataUtil.putInt(app, "app_icon_id", android.R.drawable.star_on);
		// The welcome alarm's saved intent is delivered directly, so the test does not wait for
		// AlarmManager to fire it.
		new NotificationReceiver().onReceive(app, alarmFor("welcome"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Welcome to Best App Report", shadowOf(shown).getContentTitle().toString());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(GenericAuth.class.getName(), tap.getComponent().getClassName());
		// Showing the notification removes its row from the alarm table.
		assertFalse(queued().contains("welcome"));

		Intent log = shadowOf(app).getNextStartedService();
		assertEquals(AppLoggerService.class.getName(), log.getComponent().getClassName());
		// The receiver started AppLoggerService. It is run until the notification_sent event
		// reaches the backend.
		runService(AppLoggerService.class, log, () -> BackendStub.received.toString().contains("notification_sent"));
		assertTrue(BackendStub.received("alog").toString().contains("\"notif_name\":\"welcome\""));
	}

	@Test
	public void notOpenedRuleWaitsForItsDays() throws Exception {
		// A hand-built alarm with a count of 2 days for the not-opened rule.
		Intent alarm = new Intent(app, NotificationReceiver.class);
		alarm.putExtra("behaviorID", "application_not_opened");
		alarm.putExtra("count", "2");
		alarm.putExtra("title", "We miss you");
		alarm.putExtra("body", "New picks at http://apps.example/picks");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		app.getSharedPreferences(NotificationPrefUtils.PREF_NAME, 0).edit()
				.putLong(NotificationPrefUtils.KEY_APP_LAST_OPENED, System.currentTimeMillis() - 49 * 60000L).commit();
		new NotificationReceiver().onReceive(app, alarm);
		assertEquals(0, shadowOf(nm).size());

		app.getSharedPreferences(NotificationPrefUtils.PREF_NAME, 0).edit()
				.putLong(NotificationPrefUtils.KEY_APP_LAST_OPENED, System.currentTimeMillis() - 3 * 86400000L).commit();
		new NotificationReceiver().onReceive(app, alarm);
		Notification shown = shadowOf(nm).getNotification(1002);
		// The link in the body becomes the data of the tap intent.
		assertEquals("http://apps.example/picks", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void rebootSetsTheAlarmsAgainWithTheirCounts() throws Exception {
		openApp();
		fetchRules();
		// The welcome trigger time is saved before the cancel, so the test can check that the
		// reboot keeps it.
		long welcomeAt = shadowOf(alarms).getScheduledAlarms().stream()
				.filter(a -> "welcome".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("rule_name")))
				.findFirst().get().triggerAtTime;
		// Every alarm is cancelled, so whatever is scheduled afterwards comes from OnBootReceiver.
		for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			alarms.cancel(a.operation);
		}
		new OnBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Five alarms: one more than the four rows queued by fetchRules.
		assertEquals(5, shadowOf(alarms).getScheduledAlarms().size());
		Intent welcome = alarmFor("welcome");
		assertEquals("1", welcome.getStringExtra("count"));
		// The welcome alarm gets a count of 1 back, while the update alarm has no count extra at
		// all.
		assertNull(alarmFor("update").getStringExtra("count"));
		assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == welcomeAt));
	}

	private void loadRules() throws Exception {
		// BackendStub's rules file is keyed by package name. Only this app's entry is stored,
		// wrapped under notification_data, the way the service saves a fetch.
		ContentUtil.putContent(app, NotificationConstants.NOTIFICATION_FILE_NAME,
				"{\"notification_data\": " + BackendStub.data("rules.json").get(app.getPackageName()) + "}");
		NotificationPrefUtils.setNotificationFetched(app, true);
		NotificationTest.runRuleRegenLimitReached(app, 0);
	}

	@Test
	public void appUseRunsItsRules() throws Exception {
		// The only alarm at this point is the repeating one that init scheduled in setUp.
		ScheduledAlarm repeating = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(NotificationScheduler.PERIOD, repeating.interval);
		assertEquals("Best App Report", NotificationPrefUtils.getAppName(app));
		loadRules();

		long now = System.currentTimeMillis();
		NotificationTest.runRuleSafeCheck(app);
		NotificationTest.runAppNotOpenedRule(app);
		assertEquals("[come_back]", queued().toString());
		// Its count of days is its delay.
		long at = shadowOf(alarms).getScheduledAlarms().stream().mapToLong(a -> a.triggerAtTime).max().getAsLong();
		// A count of 2 means 2 days (172800000 ms) from now, within one minute.
		assertTrue(Math.abs(at - now - 2 * 86400000L) < 60000);

		NotificationPrefUtils.usrTappedLockedCollection(app);
		NotificationPrefUtils.usrTappedLockedCollection(app);
		// Two taps on a locked collection queue nothing yet.
		assertEquals(1, queued().size());
		NotificationPrefUtils.usrTappedLockedCollection(app);
		NotificationTest.runRuleRegenLimitReached(app, 4);
		// After a third tap and a regen check with 4, locked_tap is queued. Only the check with 5
		// adds regen.
		assertEquals("[come_back, locked_tap]", queued().toString());
		NotificationTest.runRuleRegenLimitReached(app, 5);
		assertEquals("[come_back, locked_tap, regen]", queued().toString());
	}

	@Test
	public void ruleFiltersAndBroadcasts() throws Exception {
		// Device type 1 lets tablet_only pass the filter.
		DataUtil.putInt(app, "DEVICE_TYPE", 1);
		// With user id u1 set, promo_someone is still filtered out.
		NotificationPrefUtils.setUserId(app, "u1");
		loadRules();
		NotificationTest.runRuleOnAppOpen(app);
		assertTrue(queued().contains("tablet_only"));
		// At least one of welcome and old_os is filtered out.
		assertFalse(queued().contains("welcome") && queued().contains("old_os"));
		NotificationTest.runBroadcastRule(app);
		// The broadcast rule runs twice, but each broadcast is queued only once.
		NotificationTest.runBroadcastRule(app);
		List<String> names = queued();
		assertEquals(1, names.stream().filter("promo_all"::equals).count());
		assertEquals(1, names.stream().filter("promo_later"::equals).count());
		assertFalse(names.contains("promo_someone") || names.contains("in_france") || names.contains("on_ios"));
		// send_now puts the broadcast at once; a date ahead puts it then.
		assertNotNull(alarmFor("promo_all"));
	}

	@Test
	public void delaysAndTheRepeatingAlarm() throws Exception {
		// A not-opened rule with a count of -1 has no day delay: just its own minutes.
		java.util.Map<String, Object> rule = new java.util.HashMap<String, Object>();
		rule.put("title", "t");
		rule.put("body", "b");
		rule.put("behaviorID", "application_not_opened");
		rule.put("count", "-1");
		rule.put("delay", "5");
		long now = System.currentTimeMillis();
		// Queued at index 0 under the name five_minutes. With a count of -1 the delay is only its
		// 5 minutes (300000 ms), checked within 30 seconds.
		NotificationScheduler.addToQueu(rule, app, 0, "five_minutes");
		long at = shadowOf(alarms).getScheduledAlarms().stream().mapToLong(a -> a.triggerAtTime).max().getAsLong();
		assertTrue(Math.abs(at - now - 5 * 60000) < 30000);

		// While NotificationService runs, init leaves the repeating alarm alone.
		for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			alarms.cancel(a.operation);
		}
		// A fake running-services list in the shadow ActivityManager makes NotificationService
		// look as if it is running.
		android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
		running.service = new android.content.ComponentName(app, NotificationService.class);
		shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(java.util.Collections.singletonList(running));
		NotificationTest.init(app, "Best App Report");
		// The alarms were all cancelled above, so an empty list shows that init scheduled nothing.
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}
}
