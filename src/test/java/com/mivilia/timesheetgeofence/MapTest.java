/*
 * Opens the map from a location's long-press menu, checks that its label follows simulated
 * positions, that a radius picked in the action bar is saved, and that the label still updates
 * after the screen stops and restarts. Also covers adding a location with an empty name.
 */
package com.mivilia.timesheetgeofence;

import static com.mivilia.timesheetgeofence.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Test
	public void shownLocationIsLabelledByDistance_andNewRadiusIsSaved() {
		addPos(location("Office", 59.0, 18.0, 200));
		MainActivity main = AppStart.launch();
		choose((ListView) main.findViewById(R.id.timesheet_list_locations), 0, R.string.loc_show_on_map);
		ActivityController<MapActivity> showing = nextController(main, MapActivity.class);
		MapActivity map = showing.get();
		TextView label = (TextView) map.findViewById(R.id.label_map);

		fix(59.0005, 18.0);
		// 0.0005 degrees of latitude is about 55 m, within 200 m; 0.01 degrees is about 1111 m,
		// outside it.
		assertEquals("Tracking - Diff 55m (Accy 0m)", label.getText().toString());
		fix(59.01, 18.0);
		assertEquals("Not tracking - Diff 1111m (Accy 0m)", label.getText().toString());

		// Navigation item 6 must store 1500 as the radius.
		map.getActionBar().setSelectedNavigationItem(6);
		idle();
		assertEquals("1500", find("Office").getAcc());
		// the user leaves the map and comes back to it
		showing.pause().stop().restart().start().resume();
		fix(59.0005, 18.0);
		// The label updates again, so the screen listens for positions after its restart.
		assertEquals("Tracking - Diff 55m (Accy 0m)", label.getText().toString());
	}

	@Test
	public void emptyNameShowsMessageAndReturnsNoLocation() {
		AddProjectActivity add = Robolectric.buildActivity(AddProjectActivity.class).setup().get();
		click(add, R.id.addproject_button_manual);
		MapDialogTypeActivity type = next(add, MapDialogTypeActivity.class);
		click(type, R.id.button_type_project);
		back(add, type);
		MapDialogActivity name = next(add, MapDialogActivity.class);
		// Add is pressed with the name left empty.
		click(name, R.id.button_add);
		back(add, name);

		assertEquals(add.getString(R.string.no_loc_name), ShadowToast.getTextOfLatestToast());
		// The add screen stays open and sets no result.
		assertFalse(add.isFinishing());
		assertNull(shadowOf(add).getResultIntent());
	}
}
