/*
 * Helpers shared by the tests: they play user actions and the framework's hand-offs between
 * screens, feed simulated positions, and seed or read the position and record tables. Almost every
 * action drains the main looper afterwards, so posted work finishes before a test asserts.
 */
package com.mivilia.timesheetgeofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * What a user does, and what Android does between screens, for the tests.
 */
final class Ui {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen that from started last, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		return nextController(from, type).get();
	}

	/** As next, for a test that goes on to stop, turn or restart the screen. */
	static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
		// Consumes the next started intent, asserts its target class and builds the activity with
		// that same intent through create, start and resume.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Hands the result of a finished screen back to the one that started it. */
	static void back(Activity to, Activity finished) {
		assertTrue(finished.isFinishing());
		// The finished screen's own intent goes back as the request, along with its result code
		// and data.
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void menu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/** The row as the list shows it. */
	static View row(ListView list, int position) {
		// A new view with none to recycle, so it reflects current adapter data even if the list
		// never laid out.
		return list.getAdapter().getView(position, null, list);
	}

	static void tap(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		idle();
	}

	/** Long-presses a row and picks the item with the given label from the menu it shows. */
	static void choose(ListView list, int position, int label) {
		// The listener is called directly with a null view and id 0, so only the position reaches
		// it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(list.getContext().getString(label));
		// Fails when no menu item carries that label.
		assertTrue(index >= 0);
		shadowOf(dialog).clickOnItem(index);
		idle();
	}

	/**
	 * Elapsed-realtime clock for positions; it is static, so it keeps growing across tests in one
	 * process.
	 */
	private static long sFixNanos;

	/** A fix that the device's network provider gets, later than any fastest interval asked for. */
	static void fix(double lat, double lon) {
		fix(lat, lon, 0);
	}

	static void fix(double lat, double lon, float accuracy) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		// Each position is 60 s after the one before.
		sFixNanos += 60000000000L;
		location.setElapsedRealtimeNanos(sFixNanos);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	static Pos location(String name, double lat, double lon, int radius) {
		// The radius goes into the accuracy field as a string; new locations are wifi, untracked
		// and without transition fields.
		return new Pos(0, name, String.valueOf(lat), String.valueOf(lon), String.valueOf(radius),
				"false", 0, 0, Pos.NETWORK_WIFI, "", "false", 0, "", "", "", "", "");
	}

	static Pos find(String name) {
		// The first location with that exact name, or null when none.
		for (Pos p : new DataBasePosHandler(RuntimeEnvironment.getApplication()).getAllPos()) {
			if (p.getName().equals(name))
				return p;
		}
		return null;
	}

	static long addPos(Pos p) {
		return new DataBasePosHandler(RuntimeEnvironment.getApplication()).addPos(p);
	}

	static long addRecord(String name, String start, String stop) {
		// Records are added as manual; an empty stop leaves one open.
		return new DataBaseHandler(RuntimeEnvironment.getApplication()).add(new Data(0, name, start, stop, Data.TRACKING_MANUAL));
	}

	/** yyyyMMdd of today plus days. */
	static String day(int days) {
		Calendar cal = Calendar.getInstance();
		// Negative days go back; Calendar carries over month and year ends.
		cal.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
	}
}
