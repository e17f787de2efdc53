/*
 * View-based wheel data source: item views by index with a recyclable convertView, a placeholder
 * empty view, the item count, and DataSetObserver registration and removal.
 */
package com.aldeza.action.ui.widget.DateSelectWidget.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    View getItem(int index, View convertView, ViewGroup parent);

    int getItemsCount();

    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
