package com.mivilia.timesheetgeofence;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.XYPlot;

/**
 * An XYPlot whose time axis (the domain) two fingers zoom and one finger drags, always within the
 * day's 0 to 1440 minutes.
 */
public class MultitouchPlot extends XYPlot {
	private static final float DAY_START = 0;
	private static final float DAY_END = 1440;
	private static final float MIN_WIDTH = 10; // narrowest window, in minutes

	private float mLastX;
	private float mLastSpacing;

	public MultitouchPlot(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultitouchPlot(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mLastSpacing = spacing(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays down drags on from where it is.
			mLastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
			break;
		case MotionEvent.ACTION_MOVE:
			calculateMinMaxVals();
			float minX = getCalculatedMinX().floatValue();
			float width = getCalculatedMaxX().floatValue() - minX;
			if (event.getPointerCount() > 1) {
				float spacing = spacing(event);
				if (mLastSpacing > 0 && spacing > 0) {
					// Fingers moving apart narrow the window around its centre.
					float centre = minX + width / 2;
					width = Math.min(DAY_END - DAY_START, Math.max(MIN_WIDTH, width * mLastSpacing / spacing));
					minX = centre - width / 2;
				}
				mLastSpacing = spacing;
			} else {
				minX += (mLastX - event.getX()) * width / getWidth();
				mLastX = event.getX();
			}
			minX = Math.max(DAY_START, Math.min(DAY_END - width, minX));
			setDomainBoundaries(minX, minX + width, BoundaryMode.FIXED);
			redraw();
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		return Math.abs(event.getX(0) - event.getX(1));
	}
}
