/*
 * Lays out three equal-width wheels for year (1900 to the current year), month and day, and keeps
 * date matching them. A user change on any wheel goes through wheelChangedListener: a year or
 * month change rebuilds the day wheel for that month's length, then date is read back and every
 * listener gets copies of the old and new values. setDate moves the wheels from code with
 * settingDate raised, so it notifies no listener.
 */
package com.aldeza.action.ui.widget.DateSelectWidget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aldeza.action.ui.widget.DateSelectWidget.wheelview.OnWheelChangedListener;
import com.aldeza.action.ui.widget.DateSelectWidget.wheelview.WheelAdapter;
import com.aldeza.action.ui.widget.DateSelectWidget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年月日选择：三个滚轮(年、月、日)，月份从1开始，日的范围随年月变化
 */
public class DatePickerView extends LinearLayout {

    private static final int MIN_YEAR = 1900;

    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    /**
     * Read once when the view is built; it is the last year the year wheel offers.
     */
    private final int maxYear = Calendar.getInstance().get(Calendar.YEAR);
    /** Selected date {year, month (1-12), day}. */
    private int[] date = new int[]{maxYear, 1, 1};
    /**
     * True while code moves the wheels. Both setCurrentItem and setAdapter can fire change
     * callbacks, and this flag makes those callbacks return early.
     */
    private boolean settingDate = false;
    private final List<OnSelectedChangedListener> listeners = new ArrayList<>();

    public interface OnSelectedChangedListener {
        void OnSelectedChanged(int[] oldValue, int[] newValue);
    }

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearWheel = addWheel(context, new NumberAdapter(MIN_YEAR, maxYear, "年"));
        monthWheel = addWheel(context, new NumberAdapter(1, 12, "月"));
        dayWheel = addWheel(context, new NumberAdapter(1, 31, "日"));
        // Starts at 1 January of the current year and fills the day wheel for January.
        setDate(date[0], date[1], date[2]);
    }

    private WheelView addWheel(Context context, WheelAdapter adapter) {
        WheelView wheel = new WheelView(context);
        wheel.setAdapter(adapter);
        wheel.addChangingListener(wheelChangedListener);
        // Width 0 with weight 1 gives each wheel an equal third of the width.
        addView(wheel, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return wheel;
    }

    /**
     * @param month 1-12
     */
    public void setDate(int year, int month, int day) {
        settingDate = true;
        // WheelView clamps out-of-range indexes: setDate(1850, 2, 30) puts the year at 1900, and
        // for a leap February the day index 29 becomes 28.
        yearWheel.setCurrentItem(year - MIN_YEAR);
        monthWheel.setCurrentItem(month - 1);
        updateDays();
        dayWheel.setCurrentItem(day - 1);
        settingDate = false;
        // Read back from the wheels rather than copied from the arguments, so date holds the
        // clamped values; for example {2020, 2, 29} after setDate(2020, 2, 30).
        date = readWheels();
    }

    public void addOnSelectedChangingListener(OnSelectedChangedListener listener) {
        listeners.add(listener);
    }

    private int[] readWheels() {
        // Reverses the offsets used in setDate: year index 0 is 1900, and month and day indexes 0
        // are the 1st.
        return new int[]{MIN_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1};
    }

    /**
     * The day wheel shows only the days of the selected month; a day past its end moves to the
     * last day.
     */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months start at 0, so the wheel index is passed as is. clear() drops the
        // current time fields so that only year and month decide the result.
        c.set(MIN_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        // Example: February 2023 has 28 days; a day wheel sitting on 31 is moved to its last item,
        // the 28th, by WheelView.setAdapter.
        dayWheel.setAdapter(new NumberAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
    }

    private final OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (settingDate) return;
            if (wheel != dayWheel) {
                // updateDays can clamp the day wheel, which calls back into this listener. The
                // raised flag stops that inner call, so each user change sends exactly one
                // notification.
                settingDate = true;
                updateDays();
                settingDate = false;
            }
            int[] old = date;
            date = readWheels();
            for (OnSelectedChangedListener l : listeners) {
                // Copies are passed so that a listener cannot change date or the array another
                // listener receives.
                l.OnSelectedChanged(old.clone(), date.clone());
            }
        }
    };

    /**
     * Numbers from min to max, each followed by a unit such as "年".
     */
    private static class NumberAdapter implements WheelAdapter {
        private final int min;
        private final int max;
        private final String unit;

        NumberAdapter(int min, int max, String unit) {
            this.min = min;
            this.max = max;
            this.unit = unit;
        }

        @Override
        public int getItemsCount() {
            // Example: 1900 to 2024 gives 125 items, and index 0 is 1900.
            return max - min + 1;
        }

        @Override
        public String getItem(int index) {
            return (min + index) + unit;
        }

        @Override
        public int getMaximumLength() {
            // Characters in the largest value plus the unit, for example "2024年" gives 4 + 1 = 5.
            return String.valueOf(max).length() + unit.length();
        }
    }
}
