/*
 * Hosts the five main tabs. init builds one fragment per tab in a fixed order, pairs each with a
 * label from R.array.main_tabs, and hands both lists to FragmentWithTabView. selectTab reads an
 * optional tab index from the launching intent both at creation and in onNewIntent, so other pages
 * can jump straight to a tab. Back presses go first to BackHandlerHelper, and volume keys go to
 * HomeFragment while the first tab is showing.
 */
package com.aldeza.action;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.aldeza.action.common.Constant;
import com.aldeza.action.ui.base.BackHandlerHelper;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.fragment.HomeFragment;
import com.aldeza.action.ui.fragment.ReportFragment;
import com.aldeza.action.ui.fragment.SelfFragment;
import com.aldeza.action.ui.fragment.ShopFragment;
import com.aldeza.action.ui.fragment.SleepFragment;
import com.aldeza.action.ui.widget.FragmentWithTabView;
import com.aldeza.action.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：首页、睡眠、报告、商城、我的 五个Tab，show/hide切换Fragment
 */
public class MainActivity extends BaseActivity {

    private FragmentWithTabView tabView;
    /**
     * Kept as a field so onKeyDown can forward volume keys to it.
     */
    private HomeFragment homeFragment;

    @Override
    protected int layoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tabView = findViewById(R.id.tabView);
        homeFragment = new HomeFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(homeFragment);
        fragments.add(new SleepFragment());
        fragments.add(new ReportFragment());
        fragments.add(new ShopFragment());
        fragments.add(new SelfFragment());
        // One indicator is made per label, and the indicators are paired by position with the
        // fragment list above, so the label order must follow the fragment order.
        String[] labels = getResources().getStringArray(R.array.main_tabs);
        List<FragmentWithTabView.IndicatorEntity> indicators = new ArrayList<>();
        for (String label : labels) {
            indicators.add(new FragmentWithTabView.IndicatorEntity(label, R.drawable.tab_selected, R.drawable.tab_unselected));
        }
        tabView.bind(fragments, indicators, getSupportFragmentManager());
        selectTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so later getIntent calls see the new extras rather
        // than those from the first launch.
        setIntent(intent);
        selectTab(intent);
    }

    /**
     * 按String extra MAIN_TAB_INDEX 切换Tab（"3" 商城，"4" 我的）
     */
    private void selectTab(Intent intent) {
        String index = intent.getStringExtra(Constant.EXTRA_KEY.MAIN_TAB_INDEX);
        if (StringUtil.isNotBlank(index)) {
            // The extra is a string and is parsed here; for example, "3" selects position 3 in the
            // fragment list, ShopFragment.
            tabView.setCurrentItem(Integer.parseInt(index));
        }
    }

    @Override
    public void onBackPressed() {
        // The code treats a true result as the back press being consumed by a fragment; only on
        // false does the activity's default back behaviour run.
        if (!BackHandlerHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are diverted only while tab 0 is current, and onKeyDownChild's return value
        // decides whether the key counts as handled; returning false leaves it to the system.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && tabView.getCurrentItemIndex() == 0) {
            return homeFragment.onKeyDownChild(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
