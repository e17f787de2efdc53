/*
 * Callback pair marking when a wheel's scrolling starts and when it finishes.
 */
package com.aldeza.action.ui.widget.DateSelectWidget.wheelview;

public interface OnWheelScrollListener {
	
	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
}
