/*
 * Ordered list of one row's buttons; SwipeMenuListView lays them out left to right and reports a
 * click by its index in this list.
 */
package com.aldeza.action.ui.widget.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：菜单按钮的列表，由SwipeMenuCreator填充
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
