/*
 * Pull-to-refresh wrapper whose inner view is an ExpandableListView; both constructors only
 * forward to the base class.
 */
package com.aldeza.action.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新的ExpandableListView
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context) {
        ExpandableListView listView = new ExpandableListView(context);
        // ExpandableListView extends ListView, so with this id it can serve as the list that
        // ListFragment looks up.
        listView.setId(android.R.id.list);
        return listView;
    }
}
