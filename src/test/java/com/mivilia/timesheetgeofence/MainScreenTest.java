/*
 * Walks the main screen the way a user would: the location list and its rows, adding locations and
 * transitions through chained dialogs, starting and stopping by hand, day, week and month totals,
 * the day editor, report export, user data and settings. Each test seeds the tables through Ui,
 * launches MainActivity, hands screens to each other with next and back, then checks views,
 * tables, preferences, notifications and started intents.
 */
package com.mivilia.timesheetgeofence;

import static com.mivilia.timesheetgeofence.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Changes the source of a location from Ui.location, which always uses wifi, and returns it
	 * for chaining.
	 */
	private static Pos withNetwork(Pos p, String network) {
		p.setNetwork(network);
		return p;
	}

	@Test
	public void launcherListsLocationsWithSourceIconAndTrackingBar_andBindsService() {
		// Rows follow insertion order, so indexes 0 to 3 are wifi, cell, manual and transition.
		addPos(location("Office", 59.0, 18.0, 200));
		Pos site = withNetwork(location("Site", 59.1, 18.0, 200), Pos.NETWORK_CELL);
		site.setTracked("true");
		site.setDataId((int) addRecord("Site", day(0) + "080000", ""));
		addPos(site);
		addPos(withNetwork(location("Home", 0, 0, 0), Pos.NETWORK_MANUAL));
		addPos(withNetwork(location("Commute", 0, 0, 0), Pos.NETWORK_TRAN));

		MainActivity main = AppStart.launch();

		// Launching both starts the service and binds to it, which sets mService.
		assertEquals(GeoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNotNull(main.mService);
		ListView list = (ListView) main.findViewById(R.id.timesheet_list_locations);
		int[] icons = { R.drawable.loc_wifi, R.drawable.loc_cell, R.drawable.loc_manual, R.drawable.loc_transition };
		for (int i = 0; i < 4; i++) {
			View row = row(list, i);
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId());
			// Only Site is tracked with an open record, so only row 1 shows its bar; the others
			// keep it invisible rather than gone.
			assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.row_progressbar).getVisibility());
		}
	}

	@Test
	public void locationAddedByHandAndTransitionAppearInList() {
		addPos(location("Office", 59.0, 18.0, 200));
		addPos(location("Site", 59.1, 18.1, 400));
		MainActivity main = AppStart.launch();

		menu(main, R.id.action_add_location);
		ActivityController<AddProjectActivity> adding = nextController(main, AddProjectActivity.class);
		AddProjectActivity add = adding.get();
		// Adding by hand goes through two dialogs: the type first, then the name.
		click(add, R.id.addproject_button_manual);
		MapDialogTypeActivity type = next(add, MapDialogTypeActivity.class);
		click(type, R.id.button_type_company);
		back(add, type);
		MapDialogActivity name = next(add, MapDialogActivity.class);
		// the device turns while the name dialog is open
		add = adding.recreate().get();
		// After the recreation the name dialog, opened with the company type, still shows the
		// income field.
		assertEquals(View.VISIBLE, name.findViewById(R.id.text_income).getVisibility());
		((EditText) name.findViewById(R.id.text_pos_name)).setText("Acme");
		((EditText) name.findViewById(R.id.text_income)).setText("25");
		click(name, R.id.button_add);
		// The name dialog's result goes to the recreated add screen, which must still turn it into
		// a new location.
		back(add, name);
		back(main, add);

		Pos acme = find("Acme");
		assertEquals(Pos.NETWORK_MANUAL, acme.getNetwork());
		// A hand-added location has no coordinates; they are stored as empty strings.
		assertEquals("", acme.getLat());
		// The typed income of 25 ends up in this field along with today's date.
		assertEquals(day(0) + ":1:25:", acme.getUploadToServerTimeStamp());

		menu(main, R.id.action_add_transition);
		TransitionActivity transition = next(main, TransitionActivity.class);
		ListView choices = (ListView) transition.findViewById(R.id.transition_list);
		assertEquals(2, choices.getCount()); // the manual location can't be paired
		// Rows 0 and 1 are Office and Site.
		choices.setItemChecked(0, true);
		choices.setItemChecked(1, true);
		menu(transition, R.id.action_transition_add);
		TransitionDialogActivity dialog = next(transition, TransitionDialogActivity.class);
		((EditText) dialog.findViewById(R.id.transition_pos_name)).setText("Commute");
		((CheckBox) dialog.findViewById(R.id.transition_checkbox_bi_direction)).setChecked(false);
		((Spinner) dialog.findViewById(R.id.transition_spinner)).setSelection(1);
		click(dialog, R.id.transition_button_add);
		back(transition, dialog);
		back(main, transition);

		// Spinner choice 1 made Site the start, so the start coordinates and radius come from Site
		// and the transition ones from Office.
		Pos commute = find("Commute");
		assertEquals(Pos.NETWORK_TRAN, commute.getNetwork());
		assertEquals("false", commute.getTransitionBiDir());
		assertEquals("Site", commute.getTransitionStartName());
		assertEquals("Office", commute.getTransitionStopName());
		assertEquals(Arrays.asList("59.1", "18.1", "400", "59.0", "18.0", "200"), Arrays.asList(commute.getLat(),
				commute.getLon(), commute.getAcc(), commute.getTransitionLat(), commute.getTransitionLon(), commute.getTransitionAcc()));

		ListView list = (ListView) main.findViewById(R.id.timesheet_list_locations);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) row(list, i).findViewById(R.id.tvCity)).getText().toString());
		// The list reloads on return in insertion order, with both new entries at the end.
		assertEquals(Arrays.asList("Office", "Site", "Acme", "Commute"), names);
	}

	@Test
	public void startAndStopByHandOpenAndCloseRecord_andRowBarFollows() {
		addPos(withNetwork(location("Home", 0, 0, 0), Pos.NETWORK_MANUAL));
		MainActivity main = AppStart.launch();
		ListView list = (ListView) main.findViewById(R.id.timesheet_list_locations);
		DataBaseHandler db = new DataBaseHandler(app);

		// choose long-presses the row, checks the label is in its menu and picks it.
		choose(list, 0, R.string.loc_start_tracking);
		// a location added by hand has nothing to show on the map
		assertEquals(Arrays.asList("Start tracking", "Delete"),
				Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		// Home's only record, opened now with an empty stop.
		Data open = db.getAllPosData("Home").get(0);
		assertEquals(Data.TRACKING_MANUAL, open.getTrackingMode());
		assertEquals("", open.getStop());
		// row builds a fresh view, so it shows the current tracking state.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.row_progressbar).getVisibility());

		choose(list, 0, R.string.loc_stop_tracking);
		assertEquals(1, db.getAllPosData("Home").size());
		// Stopping closes the same record with a full timestamp instead of adding another.
		assertEquals(14, db.getAllPosData("Home").get(0).getStop().length());
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.row_progressbar).getVisibility());
	}

	@Test
	public void totalsShowByDayAndMonth_andMonthOpensItsDays() {
		addPos(location("Office", 59.0, 18.0, 200));
		addRecord("Office", "20261103080000", "20261103120000");
		addRecord("Office", "20261103130000", "20261103143000");
		// Totals count a record under its start day: 4h, 1h 30min and the 22:00 to 01:00 record's
		// 3h give 8h 30min for 2026-11-03, with no row for 2026-11-04, three day rows in all.
		addRecord("Office", "20261103220000", "20261104010000");
		addRecord("Office", "20261201090000", "20261201100000");
		addRecord("Office", "20261202100000", "20261202103000");
		MainActivity main = AppStart.launch();
		// Tapping a location fills the totals list for it.
		tap((ListView) main.findViewById(R.id.timesheet_list_locations), 0);

		ListView dates = (ListView) main.findViewById(R.id.timesheet_list_dates);
		assertEquals(3, dates.getAdapter().getCount());
		assertTrue(rowText(dates, 0).startsWith("2026-11-03"));
		assertTrue(rowText(dates, 0).endsWith("8h 30min"));

		RadioGroup mode = (RadioGroup) main.findViewById(R.id.timesheet_mode);
		mode.check(R.id.timesheet_mode_month);
		assertEquals(2, dates.getAdapter().getCount());
		// December holds 1h and 30min, giving 1h 30min.
		assertEquals("2026-12 -> 1h 30min", rowText(dates, 1));

		// Tapping a month returns to day mode and selects that month's first day, row 1
		// (2026-12-01).
		tap(dates, 1);
		assertEquals(R.id.timesheet_mode_day, mode.getCheckedRadioButtonId());
		assertEquals(3, dates.getAdapter().getCount());
		assertEquals(1, dates.getSelectedItemPosition());
	}

	@Test
	public void weekOfLateDecemberIsLabelledWithNextYear_andOpensItsDay() {
		addPos(location("Office", 59.0, 18.0, 200));
		addRecord("Office", "20250610080000", "20250610090000");
		// 2025-12-29 is the Monday of ISO week 1 of 2026, so its week row is labelled 2026-01,
		// after the June week in row 0.
		addRecord("Office", "20251229080000", "20251229090000");
		MainActivity main = AppStart.launch();
		tap((ListView) main.findViewById(R.id.timesheet_list_locations), 0);
		ListView dates = (ListView) main.findViewById(R.id.timesheet_list_dates);

		((RadioGroup) main.findViewById(R.id.timesheet_mode)).check(R.id.timesheet_mode_week);
		assertEquals("2026-01 -> 1h 0min", rowText(dates, 1));
		tap(dates, 1);
		// Tapping the week selects its day, row 1 of the day list.
		assertEquals(1, dates.getSelectedItemPosition());
	}

	/**
	 * Reads the label from a freshly built row.
	 */
	private static String rowText(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.list_row_txt)).getText().toString();
	}

	@Test
	public void dayScreenAddsEditsAndDeletesRecord() {
		addPos(location("Office", 59.0, 18.0, 200));
		addRecord("Office", "20261103080000", "20261103120000");
		MainActivity main = AppStart.launch();
		tap((ListView) main.findViewById(R.id.timesheet_list_locations), 0);
		tap((ListView) main.findViewById(R.id.timesheet_list_dates), 0);
		// Tapping a day row opens the day screen for that date and location.
		DayActivity day = next(main, DayActivity.class);
		DataBaseHandler db = new DataBaseHandler(app);

		menu(day, R.id.action_day_add);
		DayInputActivity input = next(day, DayInputActivity.class);
		// 14:00 to 15:30 on the screen's day, stored as yyyyMMddHHmmss.
		setTime(input, 14, 0, 15, 30);
		click(input, R.id.day_button_add);
		back(day, input);
		ListView list = (ListView) day.findViewById(R.id.list_detail_day);
		assertEquals(Arrays.asList("Time -> 08.00 - 12.00", "Time -> 14.00 - 15.30"), items(list));
		// The new record comes second in Office's records.
		assertEquals("20261103140000", db.getAllPosData("Office").get(1).getStart());

		// Tapping an entry reopens the input for that record, so saving updates it instead of
		// adding one.
		tap(list, 1);
		input = next(day, DayInputActivity.class);
		setTime(input, 14, 0, 16, 0);
		click(input, R.id.day_button_add);
		back(day, input);
		assertEquals("Time -> 14.00 - 16.00", items(list).get(1));

		tap(list, 1);
		input = next(day, DayInputActivity.class);
		// Delete removes it, leaving only the morning record in both the list and the table.
		click(input, R.id.day_button_delete);
		back(day, input);
		assertEquals(Arrays.asList("Time -> 08.00 - 12.00"), items(list));
		assertEquals(1, db.getAllPosData("Office").size());
	}

	/**
	 * Sets the hour and minute pickers directly; values are not checked here.
	 */
	private static void setTime(DayInputActivity input, int startHour, int startMin, int stopHour, int stopMin) {
		((NumberPicker) input.findViewById(R.id.number_picker_start)).setValue(startHour);
		((NumberPicker) input.findViewById(R.id.number_picker_start_min)).setValue(startMin);
		((NumberPicker) input.findViewById(R.id.number_picker_stop)).setValue(stopHour);
		((NumberPicker) input.findViewById(R.id.number_picker_stop_min)).setValue(stopMin);
	}

	/**
	 * Collects each adapter item's toString in list order.
	 */
	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			items.add(list.getAdapter().getItem(i).toString());
		return items;
	}

	@Test
	public void reportExportsChosenLocationAndPeriodToMailChooser_acrossTheYear() throws Exception {
		// Subtracting today's day of month gives the last day of the previous month, also across
		// the year end in January.
		String lastMonth = day(-Integer.parseInt(day(0).substring(6)));
		// The first day of this month, one year earlier.
		String yearAgo = (Integer.parseInt(day(0).substring(0, 4)) - 1) + day(0).substring(4, 6) + "01";
		addPos(location("Office", 59.0, 18.0, 200));
		addPos(location("Site", 59.1, 18.0, 200));
		addRecord("Office", day(0) + "090000", day(0) + "100000");
		addRecord("Office", lastMonth + "090000", lastMonth + "100000");
		// Runs from 23:00 into the first of this month at 00:30, 90 minutes, expected entirely
		// under last month.
		addRecord("Office", lastMonth + "230000", day(0).substring(0, 6) + "01003000");
		// Older than both periods, so it must show up in neither export.
		addRecord("Office", yearAgo + "090000", yearAgo + "100000");
		addRecord("Site", day(0) + "110000", day(0) + "120000");
		MainActivity main = AppStart.launch();

		((Spinner) main.findViewById(R.id.activity_report_spinner_location)).setSelection(1);
		// With location index 1 only Office rows are expected, keeping today's Site record out;
		// this month holds just today's 60 minutes.
		assertEquals(Arrays.asList("Office " + day(0) + " 60"), export(main, ReportActivity.REPORT_PERIOD_THIS_MONTH));
		assertEquals(Arrays.asList("Office " + lastMonth + " 60", "Office " + lastMonth + " 90"),
				export(main, ReportActivity.REPORT_PERIOD_LAST_MONTH));
	}

	@Test
	public void reportThatCannotBeWrittenSaysSo() throws Exception {
		// a file stands where the report's folder goes
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Geofence").createNewFile());
		MainActivity main = AppStart.launch();

		click(main, R.id.activity_report_button_export);
		// The toast for a report file that does not exist is shown and no chooser is started.
		assertEquals(main.getString(R.string.dates_excel_file_do_not_exist), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Selects the period and exports, checks for a chooser wrapping a send intent, turns the
	 * stream URI into a path by stripping the file scheme, then reads the first sheet of the
	 * workbook.
	 */
	private List<String> export(MainActivity main, int period) throws Exception {
		((Spinner) main.findViewById(R.id.activity_report_spinner_period)).setSelection(period);
		click(main, R.id.activity_report_button_export);

		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		File xls = new File(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring("file://".length()));
		assertTrue(xls.getName().endsWith(".xls"));

		Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
		List<String> rows = new ArrayList<String>();
		// Rows 0 and 1 are skipped, as are rows with an empty column 2; each kept row joins column
		// 2, columns 8 to 10 as the yyyyMMdd date, and column 7 for the minutes.
		for (int r = 2; r < sheet.getRows(); r++) {
			if (sheet.getCell(2, r).getContents().length() > 0)
				rows.add(sheet.getCell(2, r).getContents() + " " + sheet.getCell(8, r).getContents()
						+ sheet.getCell(9, r).getContents() + sheet.getCell(10, r).getContents() + " " + sheet.getCell(7, r).getContents());
		}
		return rows;
	}

	@Test
	public void refreshTickKilledBeforeItRunsEnds() throws Exception {
		Handler handler = new Handler(Looper.getMainLooper());
		SingletonThread.getSingletonObject(handler).kill(); // one an earlier screen started
		SingletonThread tick = SingletonThread.getSingletonObject(handler);
		// Killed before it starts, the thread must see the flag and end within the 5-second join.
		tick.kill();
		tick.start();
		tick.join(5000);
		assertFalse(tick.isAlive());
	}

	@Test
	public void userDataLandsInPreferences() {
		MainActivity main = AppStart.launch();
		menu(main, R.id.action_user_data);
		UserDataActivity user = next(main, UserDataActivity.class);
		Button next = (Button) user.findViewById(R.id.user_data_button_next);
		// Next stays disabled until both spinners hold a choice.
		assertFalse(next.isEnabled());
		((Spinner) user.findViewById(R.id.user_data_age_spinner)).setSelection(2);
		((Spinner) user.findViewById(R.id.user_data_profession_spinner)).setSelection(9);
		// Spinner selection listeners run through the main looper, so it is drained before the
		// button is checked.
		idle();
		assertTrue(next.isEnabled());
		click(user, R.id.user_data_button_next);
		back(main, user);

		assertEquals("30 to 39", PreferenceManager.getDefaultSharedPreferences(app).getString("PREFS_KEY_USER_AGE", ""));
		assertEquals("Engineer", PreferenceManager.getDefaultSharedPreferences(app).getString("PREFS_KEY_PROFESSION", ""));
	}

	@Test
	public void deleteRemovesLocationAndItsShownTotals() {
		addPos(location("Office", 59.0, 18.0, 200));
		addPos(location("Site", 59.1, 18.0, 200));
		addRecord("Office", day(0) + "090000", day(0) + "100000");
		MainActivity main = AppStart.launch();
		ListView list = (ListView) main.findViewById(R.id.timesheet_list_locations);
		ListView dates = (ListView) main.findViewById(R.id.timesheet_list_dates);
		tap(list, 0);
		assertEquals(1, dates.getAdapter().getCount());

		// Deleting removes the row and clears the totals shown for it, from 1 row to 0.
		choose(list, 0, R.string.loc_delete);

		assertNull(find("Office"));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Site", ((TextView) row(list, 0).findViewById(R.id.tvCity)).getText().toString());
		assertEquals(0, dates.getAdapter().getCount());
	}

	@Test
	public void notificationOpensMainScreen_goesWhenSettingIsTurnedOffWhileDeviceTurns_andComesBack() {
		AppStart.startService();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Draining the queue finishes binding to the running service so mService is set.
		idle();
		GeoService service = controller.get().mService;
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 is the service's; its content intent opens MainActivity.
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		menu(controller.get(), R.id.action_settings);
		SettingsActivity settings = next(controller.get(), SettingsActivity.class);
		// All three checkboxes start checked.
		for (String key : new String[] { "smart_tracking_checkbox", "show_notification_checkbox", "settings_log_to_server" })
			assertTrue(((CheckBoxPreference) settings.findPreference(key)).isChecked());
		// List item 1 is the show-notification checkbox; clicking it turns the setting off.
		shadowOf(settings.getListView()).performItemClick(1);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("show_notification_checkbox", true));
		settings.finish();
		// Turning the device recreates the main screen behind Settings; the result comes before the
		// new screen is bound, and the start that it sent reaches the service after that.
		Bundle state = new Bundle();
		controller.pause().stop().saveInstanceState(state).destroy();
		controller = Robolectric.buildActivity(MainActivity.class).create(state).start().postCreate(state);
		// The result reaches the recreated screen after create but before resume, ahead of its
		// binding.
		shadowOf(controller.get()).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
		controller.resume();
		idle();
		// The start command arrives late, with start id 2, and the notification must then be gone.
		service.onStartCommand(new Intent(app, GeoService.class), 0, 2);
		assertNull(shadowOf(notifications).getNotification(1));

		menu(controller.get(), R.id.action_settings);
		settings = next(controller.get(), SettingsActivity.class);
		shadowOf(settings.getListView()).performItemClick(1);
		settings.finish();
		// Going back the normal way turns the setting on again and the notification comes back.
		back(controller.get(), settings);
		assertNotNull(shadowOf(notifications).getNotification(1));
	}
}
