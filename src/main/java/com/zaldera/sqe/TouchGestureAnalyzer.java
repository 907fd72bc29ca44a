/*
 * Turns raw MotionEvents into callback calls in rounded screen coordinates. Only touch-down and
 * touch-up are forwarded, and the touch-down position is stored in fields. setCallback must be
 * called before the first event arrives.
 */
package com.zaldera.sqe;

import android.view.MotionEvent;

public class TouchGestureAnalyzer {
	private static final String DEBUG_TAG = "TouchGestureAnalyzer";
	private int tapMaxDuration = 300;
	private int tapMaxMovementLimit = 40;
	private int dragMinMovementLimit = 10;
	private int swipeMinDuration = 50;
	private float swipeMinVelocity = 0.2f;
	private int swipeMinDistance = 80;

	private TouchGestureAnalyzerCallback callback;
	private float touchDownX;
	private float touchDownY;
	private float touchPreviousX;
	private float touchPreviousY;

	public TouchGestureAnalyzer() {

	}

	/**
	 * Both coordinates are read once up front and rounded to ints when they are passed to the
	 * callback.
	 */
	public void processTouchEvent(MotionEvent event) {
		float touchCurrentX = event.getX();
		float touchCurrentY = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Keeps the position where the gesture started.
			touchDownX = event.getX();
			touchDownY = event.getY();
			callback.downEvent(
					Math.round(touchCurrentX), 
					Math.round(touchCurrentY));
			break;
		}

		case MotionEvent.ACTION_UP: {
			callback.upEvent(
					Math.round(touchCurrentX), 
					Math.round(touchCurrentY));
			break;
		}
		}

	}

	public void setCallback(TouchGestureAnalyzerCallback callback) {
		this.callback = callback;
	}
}
