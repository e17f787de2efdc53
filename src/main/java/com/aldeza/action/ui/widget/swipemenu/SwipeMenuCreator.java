/*
 * Single-method callback that is handed a SwipeMenu through create.
 */
package com.aldeza.action.ui.widget.swipemenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
