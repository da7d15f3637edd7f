/*
 * Year, month and day wheels limited to a start and an end date. selectedYear, selectedMonth and
 * selectedDay hold the choice. makeCenterView first moves a year outside the range to the nearest
 * bound, then fillMonths and fillDays rebuild the month and day lists from it. Each pick updates
 * its field and reruns the fills below it, which clamp the lower fields into the new range.
 * onSubmit passes the three fields as strings.
 */
package cn.com.elnetor.app.itasktour.view.pickers.picker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.com.elnetor.app.itasktour.view.pickers.adapter.ArrayWheelAdapter;
import cn.com.elnetor.app.itasktour.view.pickers.listeners.OnItemPickListener;
import cn.com.elnetor.app.itasktour.view.pickers.util.DateUtils;
import cn.com.elnetor.app.itasktour.view.pickers.widget.WheelView;

/**
 * 年月日选择器：三个滚轮联动，月份和日期按起止范围与当月天数变化。
 * 月、日以两位数字给出（如 "08"）。
 */
public class DatePicker extends WheelPicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    /**
     * Default range is 2010-01-01 to 2030-12-31 unless setRangeStart or setRangeEnd change it
     * before show.
     */
    private int startYear = 2010, startMonth = 1, startDay = 1;
    private int endYear = 2030, endMonth = 12, endDay = 31;
    private int selectedYear, selectedMonth, selectedDay;
    private final List<String> years = new ArrayList<>();
    private final List<String> months = new ArrayList<>();
    private final List<String> days = new ArrayList<>();
    private WheelView yearView, monthView, dayView;
    private OnYearMonthDayPickListener onDatePickListener;
    private OnWheelListener onWheelListener;

    public DatePicker(Activity activity) {
        super(activity);
        Calendar calendar = Calendar.getInstance();
        // Starts at today's date. Calendar months are 0-based, hence the +1.
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.onDatePickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        this.onWheelListener = listener;
    }

    public String getSelectedYear() {
        return String.valueOf(selectedYear);
    }

    public String getSelectedMonth() {
        return DateUtils.fillZero(selectedMonth);
    }

    private String getSelectedDay() {
        return DateUtils.fillZero(selectedDay);
    }

    @Override
    protected View makeCenterView() {
        // Must run before the year wheel is positioned, or selectedYear - startYear could fall
        // outside the year list.
        clampSelected();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        years.clear();
        // One entry per year, both ends included; the list is empty if the end year is before the
        // start year.
        for (int y = startYear; y <= endYear; y++) {
            years.add(String.valueOf(y));
        }
        yearView = createWheelView();
        yearView.setAdapter(new ArrayWheelAdapter<>(years));
        // The wheel index is the offset from startYear, e.g. 2024 with a start of 2010 is index
        // 14.
        yearView.setCurrentItem(selectedYear - startYear);
        yearView.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                selectedYear = startYear + index;
                // Months are refilled first because fillDays reads selectedMonth after fillMonths
                // has clamped it.
                fillMonths();
                fillDays();
                if (onWheelListener != null) {
                    onWheelListener.onYearWheeled(index, item);
                }
            }
        });
        monthView = createWheelView();
        monthView.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                // The month is parsed from the two-digit item instead of taken from the index,
                // because the list can start above 1.
                selectedMonth = DateUtils.trimZero(item);
                fillDays();
                if (onWheelListener != null) {
                    onWheelListener.onMonthWheeled(index, item);
                }
            }
        });
        dayView = createWheelView();
        dayView.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                selectedDay = DateUtils.trimZero(item);
                if (onWheelListener != null) {
                    onWheelListener.onDayWheeled(index, item);
                }
            }
        });
        // Filled only after all three wheels exist, because both fills set adapters on monthView
        // and dayView.
        fillMonths();
        fillDays();

        addWheel(layout, yearView, "年");
        addWheel(layout, monthView, "月");
        addWheel(layout, dayView, "日");
        return layout;
    }

    private void addWheel(LinearLayout layout, WheelView wheelView, String label) {
        // Weight 0 means content width unless weightEnable is set.
        layout.addView(wheelView, wheelParams(0));
        TextView tv = new TextView(activity);
        tv.setText(label);
        tv.setTextSize(textSize);
        tv.setTextColor(selectedTextColor);
        layout.addView(tv);
    }

    /** 按所选年份重建月份列表，保留已选月份（超出范围时取最近的） */
    private void fillMonths() {
        // Only the start year limits the lowest month, and only the end year the highest. With a
        // range starting 2010-05, the year 2010 offers 05 to 12.
        int min = selectedYear == startYear ? startMonth : 1;
        int max = selectedYear == endYear ? endMonth : 12;
        // Keeps the chosen month where possible. With an end month of 3 in 2030, June chosen in
        // 2029 becomes March after switching to 2030.
        selectedMonth = Math.max(min, Math.min(selectedMonth, max));
        months.clear();
        for (int m = min; m <= max; m++) {
            months.add(DateUtils.fillZero(m));
        }
        monthView.setAdapter(new ArrayWheelAdapter<>(months));
        // The wheel position is the offset from min, e.g. month 7 with min 5 is index 2.
        monthView.setCurrentItem(selectedMonth - min);
    }

    /** 按所选年月重建日期列表 */
    private void fillDays() {
        // The start day applies only in the start year and month; otherwise the list begins at 1.
        int min = selectedYear == startYear && selectedMonth == startMonth ? startDay : 1;
        int max = DateUtils.calculateDaysInMonth(selectedYear, selectedMonth);
        if (selectedYear == endYear && selectedMonth == endMonth) {
            max = Math.min(max, endDay);
        }
        // The day is clamped as well: 31 becomes 30 when switching to a 30-day month.
        selectedDay = Math.max(min, Math.min(selectedDay, max));
        days.clear();
        for (int d = min; d <= max; d++) {
            days.add(DateUtils.fillZero(d));
        }
        dayView.setAdapter(new ArrayWheelAdapter<>(days));
        dayView.setCurrentItem(selectedDay - min);
    }

    /**
     * Only the year is checked. A year inside the range keeps its month and day until fillMonths
     * and fillDays clamp them.
     */
    private void clampSelected() {
        if (selectedYear < startYear) {
            setSelectedItem(startYear, startMonth, startDay);
        } else if (selectedYear > endYear) {
            setSelectedItem(endYear, endMonth, endDay);
        }
    }

    @Override
    protected void onSubmit() {
        if (onDatePickListener != null) {
            // Sends the values left by the last fill or pick, with month and day padded to two
            // digits.
            onDatePickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }
    }
}
