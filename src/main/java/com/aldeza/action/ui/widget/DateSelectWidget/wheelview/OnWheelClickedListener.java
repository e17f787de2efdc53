/*
 * Callback contract reporting which item index of a wheel was clicked.
 */
package com.aldeza.action.ui.widget.DateSelectWidget.wheelview;

public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);
}
