/*
 * Receives touch input as screen coordinates, including taps, drags, swipes and the raw down and
 * up events.
 */
package com.zaldera.sqe;

public interface TouchGestureAnalyzerCallback {
	public void tapEvent(int screenX, int screenY);
	public void dragEvent(int screenStartX, int screenStartY, int screenEndX, int screenEndY);
	public void swipeEvent(int screenStartX, int screenStartY, float xVelocity, float yVelocity);
	
	public void downEvent(int screenX, int screenY);
	public void upEvent(int screenX, int screenY);
}
