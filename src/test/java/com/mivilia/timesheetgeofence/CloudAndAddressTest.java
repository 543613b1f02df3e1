package com.mivilia.timesheetgeofence;

import static com.mivilia.timesheetgeofence.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The daily upload and the address lookup, against the stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAndAddressTest {
	private static final String ADDRESS = "Drottninggatan 1,111 51 Stockholm, Sweden";
	private HttpServer server;
	private Path uploads;

	@Before
	public void startServer() throws Exception {
		uploads = Files.createTempFile("uploads", ".txt");
		server = StandInServer.start(0, uploads);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("timesheet.cloud.url", base + "/api/app/");
		System.setProperty("timesheet.geocode.url", base + "/maps/api/geocode/json");
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("timesheet.cloud.url");
		System.clearProperty("timesheet.geocode.url");
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++)
			Thread.sleep(50);
	}

	/**
	 * A company location from the map and a project added by hand, both stamped yesterday, with
	 * closed records from yesterday.
	 */
	private void locationsWithYesterdaysRecords() {
		Pos office = location("Office", 59.0, 18.0, 200);
		office.setUploadToServerTimeStamp(day(-1) + ":1:25:" + ADDRESS);
		addPos(office);
		addPos(new Pos(0, "Home", "", "", "0", "false", 0, 0, Pos.NETWORK_MANUAL, day(-1) + ":0:temp:", "false", 0,
				"", "", "", "", ""));
		addRecord("Office", day(-1) + "080000", day(-1) + "120000");
		addRecord("Office", day(-1) + "130000", day(-1) + "143000");
		addRecord("Home", day(-1) + "190000", day(-1) + "191500");
		addRecord("Home", day(-1) + "233000", day(0) + "000500");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("PREFS_KEY_USER_AGE", "30 to 39").putString("PREFS_KEY_PROFESSION", "Engineer").commit();
	}

	private List<String> uploaded() throws Exception {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(uploads))
			lines.add(line.substring(line.indexOf('\t') + 1)); // after the phone's id
		Collections.sort(lines);
		return lines;
	}

	@Test
	public void nextFixSendsYesterdaysRecordsOnce() throws Exception {
		locationsWithYesterdaysRecords();
		AppStart.launch();

		fix(59.1, 18.0);
		waitFor(() -> Files.readAllLines(uploads).size() >= 4);
		String office = "1.0\ttemp\tOffice\t1\tSweden\tDrottninggatan~1,111~51~Stockholm,~Sweden\t59.0\t18.0\t200\t";
		assertEquals(Arrays.asList(
				"1.0\ttemp\tHome\t0\ttemp\ttemp\t\t\t0\t" + day(-1) + "190000\t" + day(-1) + "191500\t15\tA\ttemp\tEngineer,30~to~39",
				"1.0\ttemp\tHome\t0\ttemp\ttemp\t\t\t0\t" + day(-1) + "233000\t" + day(0) + "000500\t35\tA\ttemp\tEngineer,30~to~39",
				office + day(-1) + "080000\t" + day(-1) + "120000\t240\tA\t25\tEngineer,30~to~39",
				office + day(-1) + "130000\t" + day(-1) + "143000\t90\tA\t25\tEngineer,30~to~39"), uploaded());
		assertEquals(day(0) + ":1:25:" + ADDRESS, find("Office").getUploadToServerTimeStamp());

		fix(59.1, 18.0);
		Thread.sleep(500);
		assertEquals(4, uploaded().size());
	}

	@Test
	public void nothingIsSentWithLoggingToServerOff() throws Exception {
		locationsWithYesterdaysRecords();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean("settings_log_to_server", false).commit();
		AppStart.launch();

		fix(59.1, 18.0);
		Thread.sleep(500);
		assertTrue(uploaded().isEmpty());
		assertEquals(day(-1) + ":1:25:" + ADDRESS, find("Office").getUploadToServerTimeStamp());
	}

	@Test
	public void addressLookupGivesStreetAndPostalNearKnownPlace_nullElsewhere() {
		assertEquals(ADDRESS, HTTP.getCurrentLocationViaJSON(59.3327, 18.0650));
		assertNull(HTTP.getCurrentLocationViaJSON(0.0, 0.0));
	}

	@Test
	public void locationAddedFromMapOnCoarseFixOffersItsStep_andKeepsFixChosenRadiusTypeAndAddress() throws Exception {
		// the device is on Wi-Fi
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			boolean wifi = type == ConnectivityManager.TYPE_WIFI;
			NetworkInfo info = ShadowNetworkInfo.newInstance(wifi ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
					type, 0, true, wifi);
			ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
			shadowOf(cm).setNetworkInfo(type, info);
		}
		MainActivity main = AppStart.launch();
		menu(main, R.id.action_add_location);
		AddProjectActivity add = next(main, AddProjectActivity.class);
		click(add, R.id.activity_addproject_button_automatic);
		ActivityController<MapActivity> taking = nextController(add, MapActivity.class);
		final MapActivity map = taking.get();
		// a cell fix of 1200 m: the list starts at 1500, the step that covers it, and shows it
		fix(59.3326, 18.0649, 1200);
		assertEquals(Arrays.asList("1500", "2000", "3000", "4000"), ReflectionHelpers.getField(map, "mAccuracy"));
		assertEquals(0, map.getActionBar().getSelectedNavigationIndex());
		map.getActionBar().setSelectedNavigationItem(1);
		idle();

		menu(map, R.id.action_new_pos);
		waitFor(() -> !"".equals(ReflectionHelpers.getField(map, "mLocAddress")));
		MapDialogTypeActivity type = next(map, MapDialogTypeActivity.class);
		click(type, R.id.button_type_project);
		back(map, type);
		MapDialogActivity name = next(map, MapDialogActivity.class);
		((android.widget.EditText) name.findViewById(R.id.text_pos_name)).setText("Office");
		click(name, R.id.button_add);
		// the device turns while the name dialog is open
		MapActivity turned = taking.recreate().get();
		back(turned, name);
		back(add, turned);
		back(main, add);

		Pos office = find("Office");
		assertEquals(Arrays.asList("59.3326", "18.0649", "2000", Pos.NETWORK_WIFI),
				Arrays.asList(office.getLat(), office.getLon(), office.getAcc(), office.getNetwork()));
		assertEquals(day(0) + ":0:temp:" + ADDRESS, office.getUploadToServerTimeStamp());
	}
}
