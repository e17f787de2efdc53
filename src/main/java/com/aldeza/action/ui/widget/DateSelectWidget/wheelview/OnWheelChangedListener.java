/*
 * Callback contract receiving a wheel with its old and new integer values.
 */
package com.aldeza.action.ui.widget.DateSelectWidget.wheelview;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
