/*
 * Offers a back press to the fragments of one activity's or fragment's manager, newest first. The
 * first visible fragment that implements FragmentBackHandler and returns true consumes it. If none
 * does, one entry is popped from that manager's back stack. A false result means nothing handled
 * the press, and the caller falls back to its default behaviour.
 */
package com.aldeza.action.ui.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 返回键分发：先交给可见且实现了FragmentBackHandler的子fragment处理，再弹出回退栈
 */
public class BackHandlerHelper {

    public interface FragmentBackHandler {
        /**
         * @return true 表示已处理返回键
         */
        boolean onBackPressed();
    }

    public static boolean handleBackPress(Fragment fragment) {
        return handleBackPress(fragment.getChildFragmentManager());
    }

    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    private static boolean handleBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        // The last added fragment is asked first.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment child = fragments.get(i);
            // Null entries and hidden fragments are passed over, so only what the user currently
            // sees can claim the press.
            if (child != null && child.isVisible() && child instanceof FragmentBackHandler
                    && ((FragmentBackHandler) child).onBackPressed()) {
                return true;
            }
        }
        // Only one entry is popped per press, and only after every child has declined.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }
}
