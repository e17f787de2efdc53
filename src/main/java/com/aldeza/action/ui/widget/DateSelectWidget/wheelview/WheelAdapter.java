/*
 * Text-based wheel data source: item count, item strings by index, and a maximum length.
 */
package com.aldeza.action.ui.widget.DateSelectWidget.wheelview;

public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}
