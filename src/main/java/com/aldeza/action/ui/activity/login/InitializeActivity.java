/*
 * Runs a guide pager of launch images with dot indicators, then sends the user on. init reads
 * IS_FIRST_OPEN_APP, which is true when unset; when it is false, doSkip starts MainActivity at
 * once. Otherwise it builds one dot per entry in bitmapList and gives the same list to the pager
 * with auto-scroll off. A page listener keeps the dots in step with the current page. Tapping skip
 * or start stores false for the flag and calls doSkip, which picks its target from the isFirst
 * field.
 */
package com.aldeza.action.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.action.MainActivity;
import com.aldeza.action.R;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.widget.ImageViewPager;
import com.aldeza.action.util.DimenUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InitializeActivity extends Activity {

    LinearLayout llDotParent;
    ImageViewPager viewPager;
    TextView tvSkip;
    TextView tvStart;

    private boolean isFirst;
    /**
     * Each entry is a drawable resource id, and this one list sets both the page count and the dot
     * count.
     */
    private final List<Integer> bitmapList = new ArrayList<>(Arrays.asList(R.mipmap.ic_launcher_logo,
            R.mipmap.ic_launcher_logo, R.mipmap.ic_launcher_logo, R.mipmap.ic_launcher_logo));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialize);
        init();
    }

    private void init() {
        //获取是否第一次打开APP
        isFirst = (boolean) SPUtil.get("IS_FIRST_OPEN_APP", true);
        LogUtil.d("REPEAT_TAG", "isFirst open app ====== " + isFirst);
        if (!isFirst) {
            doSkip();
        }
        //初始化加载页
        llDotParent = ViewUtil.$(this, R.id.llDotParent);
        viewPager = ViewUtil.$(this, R.id.viewPager);
        tvSkip = ViewUtil.$(this, R.id.tvSkip);
        tvStart = ViewUtil.$(this, R.id.tvStart);
        //监听事件
        ViewUtil.setOnNoDoubleClickListener(clickListener, tvSkip, tvStart);
        // 8 dp converted to pixels, used as both the width and the height of each dot.
        int imageViewSize = DimenUtil.dip2px(8);
        //添加引导页的的小圆点
        for (int i = 0; i < bitmapList.size(); i++) {
            View dotView = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageViewSize, imageViewSize);
            // These margins are raw pixels, 15 on each side, unlike the dp-based size.
            params.setMargins(15, 0, 15, 0);
            dotView.setLayoutParams(params);
            //第一个为选中状态，其余为未选择状态
            dotView.setBackgroundResource(i == 0 ? R.drawable.point_bg_focus : R.drawable.point_bg_normal);
            llDotParent.addView(dotView);
        }
        viewPager.setDisabledAutoScroll();
        viewPager.setBitmapListLocal(bitmapList);
        viewPager.setOnPageChangedListener(new ImageViewPager.onPageChangedListener() {
            @Override
            public void onPageChange(int imageIndex) {
                // Every dot is reset to normal, then the dot at the pager's current item is
                // focused, so one dot stays highlighted.
                for (int i = 0; i < bitmapList.size(); i++) {
                    llDotParent.getChildAt(i).setBackgroundResource(R.drawable.point_bg_normal);
                }
                //选中当前位置小圆点
                llDotParent.getChildAt(viewPager.getCurrentItem()).setBackgroundResource(R.drawable.point_bg_focus);
                // Start shows and the dots hide only when the reported index equals the list size,
                // e.g. 4 for this four-image list; any other index shows the dots and hides start.
                if (imageIndex == bitmapList.size()) {//最后一页
                    tvStart.setVisibility(View.VISIBLE);
                    llDotParent.setVisibility(View.GONE);
                } else {
                    llDotParent.setVisibility(View.VISIBLE);
                    tvStart.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 监听
     */
    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View view) {
            // Both tvSkip and tvStart land here. The preference becomes false, but the isFirst
            // field keeps the true it was read with, so doSkip opens LoginActivity.
            SPUtil.put("IS_FIRST_OPEN_APP", false);
            doSkip();
        }
    };

    /**
     * 跳转页面
     */
    public void doSkip() {
        // isFirst true goes to LoginActivity and false to MainActivity; finish keeps this screen
        // out of the back stack.
        startActivity(isFirst ? new Intent(this, LoginActivity.class) : new Intent(this, MainActivity.class));
        finish();
    }
}
