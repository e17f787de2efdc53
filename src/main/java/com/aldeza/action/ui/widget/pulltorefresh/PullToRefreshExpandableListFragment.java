/*
 * Pull-to-refresh list fragment whose factory hook returns a new PullToRefreshExpandableListView
 * built from the host activity; the inflater and saved state go unused.
 */
package com.aldeza.action.ui.widget.pulltorefresh;

import android.os.Bundle;
import android.view.LayoutInflater;

public class PullToRefreshExpandableListFragment extends PullToRefreshBaseListFragment<PullToRefreshExpandableListView> {

	@Override
	protected PullToRefreshExpandableListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
		return new PullToRefreshExpandableListView(getActivity());
	}
}
