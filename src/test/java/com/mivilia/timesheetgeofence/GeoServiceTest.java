/*
 * Exercises the location service end to end: locations and records are seeded in the databases,
 * the service is started, and simulated network positions then open, close, reuse or split time
 * records. Assertions read state back from the position and record tables. Boot and alarm starts
 * and the capped debug log, kept both in memory and in a table, are covered too.
 */
package com.mivilia.timesheetgeofence;

import static com.mivilia.timesheetgeofence.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeoServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final DataBaseHandler db = new DataBaseHandler(app);

	@Test
	public void fixInsideRadiusOpensAutomaticRecord_fixOutsideClosesIt() {
		addPos(location("Office", 59.0, 18.0, 200));
		AppStart.startService();

		// 0.0005 degrees of latitude is about 55 m, inside the 200 m radius; 59.01 below is about
		// 1111 m away, outside it.
		fix(59.0005, 18.0);
		Pos office = find("Office");
		assertEquals("true", office.getTracked());
		Data record = db.get(office.getDataId());
		assertEquals(Data.TRACKING_AUTOMATIC, record.getTrackingMode());
		assertEquals("", record.getStop());

		fix(59.01, 18.0);
		assertEquals("false", find("Office").getTracked());
		// A closed record carries a 14-character yyyyMMddHHmmss stop; an open one has an empty
		// stop.
		assertEquals(14, db.get((int) record.getID()).getStop().length());
	}

	@Test
	public void transitionOpensTravelRecordOnLeavingStart_andClosesItAtOtherEnd() {
		addPos(location("Office", 59.0, 18.0, 200));
		addPos(location("Site", 59.1, 18.0, 200));
		addPos(new Pos(0, "Commute", "59.0", "18.0", "200", "false", 0, 0, Pos.NETWORK_TRAN, "", "false", 0,
				"Office", "Site", "59.1", "18.0", "200"));
		AppStart.startService();

		// Being at the start location only arms the transition; no travel record exists until the
		// device leaves it.
		fix(59.0, 18.0);
		assertEquals(Pos.STATE_TRANS_START_LOC, find("Commute").getTransitionState());
		assertTrue(db.getAllPosData("Commute").isEmpty());

		// 59.05 lies about 5.5 km from both ends, outside both 200 m radii, so this counts as
		// having left the start.
		fix(59.05, 18.0);
		Pos commute = find("Commute");
		assertEquals(Pos.STATE_TRANS_TRACKING, commute.getTransitionState());
		assertEquals("", db.get(commute.getDataId()).getStop());

		fix(59.1, 18.0);
		commute = find("Commute");
		assertEquals(Pos.STATE_TRANS_START, commute.getTransitionState());
		assertEquals("false", commute.getTracked());
		List<Data> travel = db.getAllPosData("Commute");
		assertEquals(1, travel.size());
		assertEquals(14, travel.get(0).getStop().length());
	}

	@Test
	public void startWithinFiveMinutesOfLastStopReopensIt_laterStartOpensNewRecord() {
		addPos(location("Office", 59.0, 18.0, 200));
		AppStart.startService();
		fix(59.0, 18.0);
		fix(59.01, 18.0);

		// Re-entering right after leaving reuses the record just closed, clearing its stop instead
		// of adding a second one.
		fix(59.0, 18.0);
		List<Data> records = db.getAllPosData("Office");
		assertEquals(1, records.size());
		assertEquals("", records.get(0).getStop());

		fix(59.01, 18.0);
		Data closed = db.getAllPosData("Office").get(0);
		// Back-dating the stop to 10 minutes ago puts it outside the five-minute window, so the
		// next entry must open a new record.
		closed.setStart(minutesAgo(20));
		closed.setStop(minutesAgo(10));
		db.update(closed);
		fix(59.0, 18.0);
		records = db.getAllPosData("Office");
		assertEquals(2, records.size());
		// Only yyyyMMddHHmm is compared because minutesAgo runs again here and the seconds may
		// have moved on.
		assertEquals(minutesAgo(10).substring(0, 12), records.get(0).getStop().substring(0, 12));
		assertEquals("", records.get(1).getStop());
	}

	@Test
	public void startOfLocationStillHoldingOldRecordDropsItAndOpensNewOne() {
		Pos home = location("Home", 0, 0, 0);
		// The location points at a record still open since yesterday, while itself marked
		// untracked.
		home.setDataId((int) addRecord("Home", day(-1) + "080000", ""));
		addPos(home);
		GeoService service = AppStart.startService();

		service.startManualTracking("Home");
		Pos p = find("Home");
		assertEquals("true", p.getTracked());
		Data record = db.get(p.getDataId());
		assertEquals(Data.TRACKING_MANUAL, record.getTrackingMode());
		assertEquals("", record.getStop());
		assertEquals(1, db.getAllPosData("Home").size());
		// The old record is dropped rather than reused, so the only record left starts today.
		assertFalse(record.getStart().startsWith(day(-1)));
	}

	@Test
	public void destroyedServiceTakesNoFixes_andTakesItsNotificationAlong() {
		addPos(location("Office", 59.0, 18.0, 200));
		GeoService service = AppStart.startService();

		service.onDestroy();
		// After onDestroy the position update must change nothing, and notification id 1 must be
		// gone.
		fix(59.0, 18.0);
		assertEquals("false", find("Office").getTracked());
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
	}

	private static String minutesAgo(int minutes) {
		// Local time in the same yyyyMMddHHmmss form the records use; minutes are widened to long
		// before multiplying.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}

	@Test
	public void recordStillOpenFromYesterdayIsSplitAtMidnight() {
		Pos office = location("Office", 59.0, 18.0, 200);
		// Tracked since 22:10 yesterday with the record still open, as if the device ran through
		// midnight.
		office.setTracked("true");
		int yesterday = (int) addRecord("Office", day(-1) + "221000", "");
		office.setDataId(yesterday);
		addPos(office);
		AppStart.startService();

		fix(59.0, 18.0);

		// The first position today closes yesterday's part at 23:59:59 and opens today's part at
		// 00:00:00, left open.
		assertEquals(day(-1) + "235959", db.get(yesterday).getStop());
		Data today = db.get(find("Office").getDataId());
		assertEquals(day(0) + "000000", today.getStart());
		assertEquals("", today.getStop());
	}

	@Test
	public void bootAndAlarmEachStartService_bootSetsRepeatingAlarm() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is handled on the main looper, so it is drained before the started service
		// can be seen.
		idle();
		assertEquals(GeoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 15 minutes in milliseconds.
		assertEquals(15 * 60 * 1000, alarm.getIntervalMs());

		// getNextStartedService consumes the queue, so the check below sees only the start the
		// alarm caused.
		alarms.fireAlarm(alarm);
		idle();
		assertEquals(GeoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void logKeepsLast150LinesInMemoryAndInDebugTable() {
		Common.debugInit(app);
		for (int i = 0; i < 200; i++)
			Common.log("line " + i);

		assertEquals(150, Common.sInfo.size());
		assertTrue(Common.sInfo.get(0).contains(" - line 50\r\n"));
		assertEquals(150, Common.sDBDebug.getCount());
		assertTrue(Common.sDBDebug.getAllData().get(0).getDebug().contains(" - line 50\r\n"));
	}
}
