/*
 * Drives the day screen's zoomable plot with synthetic touch events and reads back its x range,
 * which is checked in minutes of the day (0 to 1440 when unzoomed). event builds one gesture
 * frame, pinch chains frames into a two-finger gesture, and domain refreshes and reads the range
 * after each gesture.
 */
package com.mivilia.timesheetgeofence;

import static com.mivilia.timesheetgeofence.Ui.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DayPlotTest {

	/**
	 * Builds one frame with a pointer for each given x, pointer ids equal to their index and y
	 * fixed at 100, so only horizontal motion counts; all times are 0.
	 */
	private static MotionEvent event(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
		}
		return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers from x1, x2 to y1, y2; the second lifts first. */
	private static void pinch(MultitouchPlot plot, float x1, float x2, float y1, float y2) {
		// Puts pointer index 1 into the action's index bits, so the POINTER_DOWN and POINTER_UP
		// frames name the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		plot.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x1));
		plot.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, x1, x2));
		plot.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, y1, y2));
		plot.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, y1, y2));
		plot.dispatchTouchEvent(event(MotionEvent.ACTION_UP, y1));
	}

	private static float[] domain(MultitouchPlot plot) {
		// The range is recomputed first so the getters reflect the last gesture.
		plot.calculateMinMaxVals();
		return new float[] { plot.getCalculatedMinX().floatValue(), plot.getCalculatedMaxX().floatValue() };
	}

	@Test
	public void pinchNarrowsTheDayAndNoGestureLeavesIt() {
		Common.sPosName = "Office";
		addRecord("Office", "20261103080000", "20261103120000");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DayActivity.class).putExtra(DayActivity.KEY_DAY, "20261103");
		DayActivity day = Robolectric.buildActivity(DayActivity.class, intent).setup().get();
		MultitouchPlot plot = (MultitouchPlot) day.findViewById(R.id.mySimpleXYPlot_day);
		assertArrayEquals(new float[] { 0, 1440 }, domain(plot), 0);

		// Finger spacing grows from 100 to 200, a 2x spread, so the span halves from 1440 to 720,
		// expected to run from 360 to 1080.
		pinch(plot, 100, 200, 50, 250);
		float[] zoomed = domain(plot);
		assertEquals(720, zoomed[1] - zoomed[0], 0.5);
		assertEquals(360, zoomed[0], 0.5);

		// one finger dragging far to the right stops at midnight
		plot.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10));
		// A 4990-pixel drag pans far past the start of the day; the range must stop at 0 and keep
		// its 720 width.
		plot.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 5000));
		plot.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 5000));
		assertArrayEquals(new float[] { 0, 720 }, domain(plot), 0.5f);

		// Spacing shrinks from 300 to 2, a 150x squeeze asking for far more than a day, so the
		// range must stop at the full day.
		pinch(plot, 0, 300, 149, 151);
		assertArrayEquals(new float[] { 0, 1440 }, domain(plot), 0);
	}
}
