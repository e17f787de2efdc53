/*
 * Builds a vertical layout of a weighted fragment container, a one-pixel divider and a bottom row
 * of radio buttons, one per indicator entry. Nothing is created until bind receives equally sized,
 * non-empty fragment and indicator lists. bind then adds every fragment to the container in one
 * transaction and checks the first button. Checking a button fires onCheckedChanged, which
 * recolours all buttons, swaps their top icons and shows the matching fragment, by hiding the
 * others or by replace when isFragmentReplace is set. Button ids equal their list index, so the
 * checked id doubles as the fragment index.
 */
package com.aldeza.action.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.aldeza.action.App;
import com.aldeza.action.util.LogUtil;

import java.util.List;

/**
 * 包含Fragment与RadioButton的切换控件
 */
public class FragmentWithTabView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    private Context mContext;
    private RadioGroup mRadioGroup;
    private FrameLayout frameLayout;
    private RelativeLayout relativeLayout;

    private FragmentManager fragmentManager;
    //Fragment集合
    private List<Fragment> fragments;
    //状态一、选中的字体颜色
    public static final int selected_fg_Color = 0xFF3CADFF;
    //状态二、未选中的字体颜色
    public static final int unselected_fg_Color = 0xFF7F7F7F;
    //状态一、整个按钮的背景颜色
    public static final int selected_bg_Color = 0xffffffff;
    //状态二、整个按钮的背景颜色
    public static final int unselected_bg_Color = 0xffffffff;
    //tab分割线颜色
    public static final int divide_line_color = 0xffD8D8D8;
    //切换fragment的方式，true:replace;false:show/hide
    private boolean isFragmentReplace = false;
    //RadioGroup的高度
    private int radioGroupHeight = (int) (48 * App.getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    //屏宽
    private int mScreenWidth;
    //选项指示器实例的集合
    private List<IndicatorEntity> indicatorEntityList;
    //字体大小
    private int radioButtonTextSize = 12;

    /**
     * 构造方法
     */
    public FragmentWithTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, context);
    }

    /**
     * 构造方法
     */
    public FragmentWithTabView(Context context) {
        this(context, null);
    }

    /**
     * 构造方法
     */
    public FragmentWithTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init
     *
     * @param attrs   attrs
     * @param context context
     */
    @SuppressWarnings("deprecation")
    private void init(AttributeSet attrs, Context context) {
        mContext = context;
        setOrientation(VERTICAL);
        //获取屏宽
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Screen width in pixels, divided evenly among the buttons in generateRadioButton.
        mScreenWidth = outMetrics.widthPixels;
    }

    /**
     * 绑定Fragment与选项指示器
     *
     * @param fragments           fragment实例的集合
     * @param indicatorEntityList 选项指示器实例的集合
     * @param fragmentManager     管理器
     */
    public void bind(List<Fragment> fragments, List<IndicatorEntity> indicatorEntityList, FragmentManager fragmentManager) {
        // Returns without building any view when either list is null or empty or the sizes differ,
        // because buttons and fragments are paired by index.
        if (fragments == null || fragments.size() <= 0 || indicatorEntityList == null || indicatorEntityList.size() <= 0 || fragments.size() != indicatorEntityList.size()) {
            return;
        }
        this.indicatorEntityList = indicatorEntityList;
        // Views are created only here, so each successful bind call adds its own container,
        // divider and button row.
        initViews();
        for (int i = 0; i < indicatorEntityList.size(); i++) {
            mRadioGroup.addView(generateRadioButton(i));
        }
        //get fragments
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            // Each fragment is tagged with its class name and added to the container; in show/hide
            // mode they all stay attached and are only hidden or shown afterwards.
            transaction.add(frameLayout.getId(), fragment, fragment.getClass().getName());
        }
        // This commit comes before the first button is checked, so the switch transaction that the
        // check triggers is queued after these additions.
        transaction.commit();
        //check the first RadioButton
        ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
    }

    /**
     * 初始化视图，包含主视图，分割线，选项组
     */
    private void initViews() {
        frameLayout = new FrameLayout(mContext);
        // Height 0 with weight 1 lets the container take all vertical space left after the divider
        // and the radio group.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        frameLayout.setLayoutParams(layoutParams);
        // Fragment transactions address the container by view id; this one is derived from the
        // clock and lies in 0 to 9999.
        frameLayout.setId((int) (System.currentTimeMillis() % 10000));
        addView(frameLayout);

        // One-pixel-high divider between the content and the tabs.
        View view = new View(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(params);
        view.setBackgroundColor(divide_line_color);
        addView(view);

        initRadioGroup();
        addView(mRadioGroup);
    }

    /**
     * 初始化选项组
     */
    private void initRadioGroup() {
        mRadioGroup = new RadioGroup(mContext);
        mRadioGroup.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, radioGroupHeight));
        mRadioGroup.setOrientation(HORIZONTAL);
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 初始化选项
     *
     * @param index 当前项索引
     * @return radio button实例
     */
    private RadioButton generateRadioButton(int index) {
        RadioButton rb = new RadioButton(mContext);
        // Each button gets an equal share of the screen width, e.g. 1080 px over 4 tabs gives 270
        // px. Its id is set to its index below, which lets onCheckedChanged and
        // getCurrentItemIndex treat the checked id as a position.
        rb.setLayoutParams(new LayoutParams(mScreenWidth / indicatorEntityList.size(), LayoutParams.MATCH_PARENT));
        //set id for each RadioButton
        rb.setId(index);
        //set text
        rb.setGravity(Gravity.CENTER);
        rb.setText(indicatorEntityList.get(index).indicator);
        rb.setTextSize(radioButtonTextSize);
        // Vertical padding is a tenth of the bar height, 14 px when the bar is 144 px.
        rb.setPadding(0, radioGroupHeight / 10, 0, radioGroupHeight / 10);
        // The transparent button drawable and background hide the radio circle, leaving only the
        // text and the top icon set in switchRadioButton.
        rb.setButtonDrawable(android.R.color.transparent);
        rb.setBackgroundResource(android.R.color.transparent);
        return rb;
    }

    /**
     * 选项切换
     *
     * @param position 选中项索引
     */
    private void switchRadioButton(int position) {
        //get indicator icon
        for (int i = 0; i < indicatorEntityList.size(); i++) {
            ((RadioButton) mRadioGroup.getChildAt(i)).setTextColor(i == position ? selected_fg_Color : unselected_fg_Color);
            // Icons are loaded again on every switch and sized to a square half the bar height,
            // e.g. 72 by 72 px. setCompoundDrawables draws a drawable only within bounds that have
            // been set.
            Drawable drawable = ContextCompat.getDrawable(mContext, i == position ? indicatorEntityList.get(i).selectedRes : indicatorEntityList.get(i).unSelectedRes);
            drawable.setBounds(0, 0, (radioGroupHeight / 2), (radioGroupHeight / 2));
            ((RadioButton) mRadioGroup.getChildAt(i)).setCompoundDrawables(null, drawable, null, null);
        }
        //处理fragment的切换，防止出现重叠现象
        switchFragment(position);
    }

    /**
     * 处理fragment的切换，防止出现重叠现象
     *
     * @param index 要显示的fragment索引
     */
    private void switchFragment(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //采用replace方式切换fragment
        if (isFragmentReplace) {
            // Replace mode swaps out whatever is in the container and records the transaction on
            // the back stack, so Back reverses the switch.
            transaction.replace(frameLayout.getId(), fragments.get(index), fragments.get(index).getClass().getName());
            transaction.addToBackStack(null);
        } else {
            //采用show/hide方式切换fragment
            for (Fragment fragment : fragments) {
                // Hiding every fragment and then showing one keeps all instances and their state
                // alive while only one is visible in the shared container.
                transaction.hide(fragment);
            }
            transaction.show(fragments.get(index));
        }
        transaction.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The group already reports the new checked id when this runs, so the logged index is the
        // newly selected one.
        LogUtil.v("current fragment index is ------------------" + getCurrentItemIndex());
        // checkedId is the button index assigned in generateRadioButton.
        switchRadioButton(checkedId);
    }

    /**
     * 事件指示器类，该类保存3个属性，包括选项名称、选中时图片id，以及未选中时图片id
     */
    public static class IndicatorEntity {

        //RadioButton展示的文字
        String indicator;
        //状态一、选中时的图片
        int selectedRes;
        //状态二、未选中时的图片
        int unSelectedRes;

        /**
         * selectedRes and unSelectedRes are drawable resource ids, loaded through
         * ContextCompat.getDrawable whenever the selection changes.
         */
        public IndicatorEntity(String indicator, int selectedRes, int unSelectedRes) {
            this.indicator = indicator;
            this.selectedRes = selectedRes;
            this.unSelectedRes = unSelectedRes;
        }
    }

    /**
     * 切换指定索引对应fragment
     *
     * @param position 选项索引，超出范围时忽略
     */
    public void setCurrentItem(int position) {
        // Checking the button routes through onCheckedChanged, which performs the fragment switch.
        // fragments is set only by a successful bind.
        if (position >= 0 && position < fragments.size()) {
            ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
        }
    }

    /**
     * 获取当前选中item的索引
     *
     * @return 当前选中的索引值
     */
    public int getCurrentItemIndex() {
        // The checked button's id equals its index; RadioGroup reports -1 when nothing is checked.
        return mRadioGroup.getCheckedRadioButtonId();
    }
}
