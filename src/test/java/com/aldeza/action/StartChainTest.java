/*
 * Checks the launch path and the main screen. The splash screen sends a first launch to the
 * agreement screen and later launches straight to the main screen. The first-open flag in SPUtil
 * decides this, and only agreeing sets it to false. Further tests cover tab switching and tab
 * selection by intent, volume keys passed to the home page, and the guide pager's picture list and
 * auto scroll.
 */
package com.aldeza.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.support.v4.app.Fragment;

import com.aldeza.action.common.Constant;
import com.aldeza.action.ui.activity.login.AgreementActivity;
import com.aldeza.action.ui.activity.login.InitializeActivity;
import com.aldeza.action.ui.activity.login.SplashActivity;
import com.aldeza.action.ui.fragment.HomeFragment;
import com.aldeza.action.ui.fragment.ReportFragment;
import com.aldeza.action.ui.fragment.SelfFragment;
import com.aldeza.action.ui.fragment.ShopFragment;
import com.aldeza.action.ui.fragment.SleepFragment;
import com.aldeza.action.ui.widget.FragmentWithTabView;
import com.aldeza.action.ui.widget.ImageViewPager;
import com.aldeza.action.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartChainTest extends AppTest {

    @Test
    public void firstLaunchAgreesThenLaterLaunchGoesStraightToMain() throws Exception {
        // No first-open flag is stored yet, so the splash screen leads to the agreement screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity agreement = AppHost.follow(5000);
        assertTrue(agreement instanceof AgreementActivity);
        agreement.findViewById(R.id.tvAgreement).performClick();
        AppHost.run(1100); // past the screen's 1000 ms double-click guard
        // The agreement link opens a dialog holding the service agreement text.
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains(agreement.getString(R.string.service_agreement)));
        AppHost.dialog().dismiss();

        agreement.findViewById(R.id.agreeGo).performClick();
        Activity main = AppHost.follow(3000);
        assertTrue(main instanceof MainActivity);
        assertTrue(agreement.isFinishing());
        // Agreeing stores the first-open flag as false, which is what sends later launches to the
        // main screen.
        assertEquals(false, SPUtil.get("IS_FIRST_OPEN_APP", true));

        FragmentWithTabView tabs = main.findViewById(R.id.tabView);
        List<Fragment> fragments = ((MainActivity) main).getSupportFragmentManager().getFragments();
        // The main screen holds all five tab fragments at once and switches between them by
        // hiding.
        assertEquals(5, fragments.size());
        Class<?>[] order = {HomeFragment.class, SleepFragment.class, ReportFragment.class, ShopFragment.class, SelfFragment.class};
        for (int i = 0; i < order.length; i++) {
            tabs.setCurrentItem(i);
            AppHost.run(200);
            assertEquals(i, tabs.getCurrentItemIndex());
            for (Fragment fragment : fragments) {
                // For each selected tab, only the fragment of the matching class is shown and
                // every other one is hidden.
                assertEquals(fragment.getClass() != order[i], fragment.isHidden());
            }
        }

        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity again = AppHost.follow(5000);
        assertTrue(again instanceof MainActivity);
    }

    @Test
    public void mainOpensTheTabNamedByTheIntentAndHandsVolumeKeysToHome() throws Exception {
        // The tab index is passed as the string "3", not as an int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(Constant.EXTRA_KEY.MAIN_TAB_INDEX, "3");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        FragmentWithTabView tabs = controller.get().findViewById(R.id.tabView);
        assertEquals(3, tabs.getCurrentItemIndex());
        // A new intent to the running screen must switch tabs without recreating it.
        controller.newIntent(new Intent(intent).putExtra(Constant.EXTRA_KEY.MAIN_TAB_INDEX, "0"));
        AppHost.run(200);
        assertEquals(0, tabs.getCurrentItemIndex());

        // A volume key on the main screen is handed to the home page's WebView as a JavaScript
        // call.
        controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        WebView home = controller.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.webView);
        assertTrue(Shadows.shadowOf(home).getLastLoadedUrl().startsWith("javascript:putVolumeValue"));
    }

    @Test
    public void exitOnTheAgreementLeavesAndAsksAgainNextTime() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity agreement = AppHost.follow(5000);
        // Exiting finishes the agreement screen without starting anything, and the flag stays
        // unset.
        agreement.findViewById(R.id.appExit).performClick();
        AppHost.run(200);
        assertTrue(agreement.isFinishing());
        assertFalse(AppHost.nextStarted() != null);
        // The default true is returned, so the next launch asks for agreement again.
        assertEquals(true, SPUtil.get("IS_FIRST_OPEN_APP", true));
    }

    @Test
    public void guidePagerTakesNewPicturesAndStopsScrollingOnceClosed() throws Exception {
        ActivityController<InitializeActivity> guide = Robolectric.buildActivity(InitializeActivity.class).setup();
        AppHost.run(200);
        ImageViewPager pager = guide.get().findViewById(R.id.viewPager);
        // The pager gets a new two-picture list after layout and must go back to the first page.
        pager.setRecyclable(true);
        pager.setBitmapListLocal(Arrays.asList(R.mipmap.ic_launcher_logo, R.mipmap.ic_launcher_logo));   // laid out, new count
        assertEquals(0, pager.getCurrentItem());
        AppHost.run(200);
        // An empty list must be accepted after a non-empty one.
        pager.setBitmapListLocal(Collections.<Integer>emptyList());

        ActivityController<InitializeActivity> closed = Robolectric.buildActivity(InitializeActivity.class).setup();
        ImageViewPager scrolling = closed.get().findViewById(R.id.viewPager);
        // Auto scroll is enabled with a single page, so scrolling has to wrap on that last page.
        scrolling.setEnabledAutoScroll(100);
        scrolling.setBitmapListLocal(Collections.singletonList(R.mipmap.ic_launcher_logo));   // scrolls on its last page
        // Destroying the screen must stop the scroll loop; afterwards the pager's private handler
        // has no message 0 pending.
        closed.pause().stop().destroy();
        AppHost.run(1000);
        assertFalse(((Handler) ReflectionHelpers.getField(scrolling, "handler")).hasMessages(0));
    }
}
