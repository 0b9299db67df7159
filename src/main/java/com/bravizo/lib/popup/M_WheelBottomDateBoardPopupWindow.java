/*
 * A bottom-anchored popup that lets the user pick a date on three linked wheels for year, month
 * and day, limited by a start and an end instant. The constructor inflates the board and wires
 * dismissal and the OK button. It then fills the wheels from today's date and attaches one
 * selection handler per wheel. Each handler reads the shared m_date, changes one field, writes it
 * back, refills the wheels that depend on it, and reports the result to the optional date
 * listener. The year list is rebuilt only by m_initWheelDate, which the constructor and setM_Date
 * call, so bounds set later take full effect only after setM_Date.
 */
package com.bravizo.lib.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.diyview.M_WheelView;
import com.bravizo.lib.model.M_WheelData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class M_WheelBottomDateBoardPopupWindow extends PopupWindow {
    private View m_wheelBottomBoardView;
    private View.OnClickListener m_onHideClickListener;
    private View.OnClickListener m_onFinishClickListener;
    private Context m_ctx;
    private View m_popup_wheel_bottom_ok;
    private M_DateChangeListener m_dateChangeListener;
    private M_WheelView m_wheel_1;
    private M_WheelView m_wheel_2;
    private M_WheelView m_wheel_3;
    private View m_popup_wheel_bottom_area_1;
    private View m_popup_wheel_bottom_area_2;
    private View m_popup_wheel_bottom_area_3;
    /**
     * Read once in the constructor's switch to decide how many wheel areas to show; with 3 all
     * areas become visible.
     */
    private int m_wheel_num = 3;
    /**
     * Passed unchanged to setOffset on all three wheels.
     */
    private int offset = 1;
    /**
     * The current selection shared by all three wheel handlers and by the refill methods; each one
     * replaces it with a new Date built from a Calendar.
     */
    private Date m_date;
    /**
     * The bounds are epoch milliseconds, and 0 means unset. When a bound is 0, the refill methods
     * fall back to 1900-01-01 and 2100-12-31. The constructor overwrites both with those same
     * dates anyway.
     */
    private long m_start_time = 0;
    private long m_end_time = 0;

    /**
     * These lists hold the items currently loaded into wheels 1 to 3; m_value holds the year, the
     * zero-based month and the day of month.
     */
    private List<M_WheelData> m_year_list;
    private List<M_WheelData> m_month_list;
    private List<M_WheelData> m_day_list;

    public M_WheelBottomDateBoardPopupWindow(M_BaseActivity context) {
        super(context);
        m_date = new Date();
        m_ctx = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        m_wheelBottomBoardView = inflater.inflate(R.layout.popup_wheel_botto_board, null);
        m_initView(m_wheelBottomBoardView);
        setContentView(m_wheelBottomBoardView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.botto_popup_animation_style);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dismiss when the touch is released above the board
        m_wheelBottomBoardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Both values are in the root view's coordinates, so a release anywhere above the
                // board's top edge closes the popup.
                int top = m_wheelBottomBoardView.findViewById(R.id.popup_wheel_botto_board).getTop();
                int y = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                // Every touch on the root is consumed, including ACTION_DOWN, which is what lets
                // the later ACTION_UP reach this listener.
                return true;
            }
        });
        m_popup_wheel_bottom_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The finish listener runs before dismiss, so it can still read the chosen date
                // via getM_Date. The hide listener then fires from dismiss.
                if (m_onFinishClickListener!=null) {
                    m_onFinishClickListener.onClick(view);
                }
                M_WheelBottomDateBoardPopupWindow.this.dismiss();
            }
        });
        m_wheel_1.setOffset(offset);
        m_wheel_2.setOffset(offset);
        m_wheel_3.setOffset(offset);
        // The cases have no breaks and fall through, so a count of 3 shows areas 3, 2 and 1, while
        // 2 would show only areas 2 and 1.
        switch (m_wheel_num) {
            case 3:
                m_popup_wheel_bottom_area_3.setVisibility(View.VISIBLE);
            case 2:
                m_popup_wheel_bottom_area_2.setVisibility(View.VISIBLE);
            case 1:
                m_popup_wheel_bottom_area_1.setVisibility(View.VISIBLE);
        }

        {
            // Only the fields set here are reset; MILLISECOND keeps the current time's value.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1900);
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            m_start_time = calendar.getTimeInMillis();
        }

        {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 2100);
            calendar.set(Calendar.MONTH, 11);
            calendar.set(Calendar.DAY_OF_MONTH, 31);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            m_end_time = calendar.getTimeInMillis();
        }
        // Runs after both bounds are set, so today's date is clamped into them when the wheels are
        // filled.
        m_initWheelDate(new Date());

        m_wheel_1.setOnWheelViewListener(new M_WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, M_WheelData item) {
                Calendar ca = Calendar.getInstance();
                ca.setTime(m_date);
                // The day is saved and the calendar moved to day 1 before the year changes, so a
                // lenient Calendar cannot roll into the next month. For example, 29 Feb 2024 moved
                // to 2023 becomes 1 Feb 2023, whose maximum is 28, giving min(29, 28) = 28 Feb
                // 2023.
                int day = ca.get(Calendar.DAY_OF_MONTH);
                ca.set(Calendar.DAY_OF_MONTH, 1);
                ca.set(Calendar.YEAR, item.m_value);
                ca.set(Calendar.DAY_OF_MONTH, Math.min(day, ca.getActualMaximum(Calendar.DAY_OF_MONTH)));
                m_date = ca.getTime();
                // This refills the month and day wheels for the new year and may clamp m_date into
                // the bounds again, before the listener is told.
                m_setYearWheelDate(m_date);
                if (M_WheelBottomDateBoardPopupWindow.this.m_dateChangeListener != null) {
                    M_WheelBottomDateBoardPopupWindow.this.m_dateChangeListener.m_onDateChange(m_date);
                }
            }
        });

        m_wheel_2.setOnWheelViewListener(new M_WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, M_WheelData item) {
                Calendar ca = Calendar.getInstance();
                ca.setTime(m_date);
                // The same day-1 step is used for a month change: 31 Mar moved to April gives
                // min(31, 30) = 30 Apr.
                int day = ca.get(Calendar.DAY_OF_MONTH);
                ca.set(Calendar.DAY_OF_MONTH, 1);
                ca.set(Calendar.MONTH, item.m_value);
                ca.set(Calendar.DAY_OF_MONTH, Math.min(day, ca.getActualMaximum(Calendar.DAY_OF_MONTH)));
                m_date = ca.getTime();
                // Only the day wheel needs refilling, because the year list does not depend on the
                // month.
                m_setMonthWheelDate(m_date);
                if (M_WheelBottomDateBoardPopupWindow.this.m_dateChangeListener != null) {
                    M_WheelBottomDateBoardPopupWindow.this.m_dateChangeListener.m_onDateChange(m_date);
                }
            }
        });

        m_wheel_3.setOnWheelViewListener(new M_WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, M_WheelData item) {
                Calendar ca = Calendar.getInstance();
                ca.setTime(m_date);
                // The day comes straight from m_day_list, whose entries were built within the
                // current month's length and bounds.
                ca.set(Calendar.DAY_OF_MONTH, item.m_value);
                m_date = ca.getTime();
                if (M_WheelBottomDateBoardPopupWindow.this.m_dateChangeListener != null) {
                    M_WheelBottomDateBoardPopupWindow.this.m_dateChangeListener.m_onDateChange(m_date);
                }
            }
        });
    }

    /**
     * Must run before anything else in the constructor touches these view fields, which stay null
     * until this runs.
     */
    private void m_initView(View wheelBottomBoardView) {
        m_popup_wheel_bottom_ok = wheelBottomBoardView.findViewById(R.id.popup_wheel_botto_ok);
        m_wheel_1 = (M_WheelView) wheelBottomBoardView.findViewById(R.id.popup_wheel_botto_1);
        m_wheel_2 = (M_WheelView) wheelBottomBoardView.findViewById(R.id.popup_wheel_botto_2);
        m_wheel_3 = (M_WheelView) wheelBottomBoardView.findViewById(R.id.popup_wheel_botto_3);
        m_popup_wheel_bottom_area_1 = wheelBottomBoardView.findViewById(R.id.popup_wheel_botto_area_1);
        m_popup_wheel_bottom_area_2 = wheelBottomBoardView.findViewById(R.id.popup_wheel_botto_area_2);
        m_popup_wheel_bottom_area_3 = wheelBottomBoardView.findViewById(R.id.popup_wheel_botto_area_3);
    }

    /**
     * Rebuilds all three lists from the bounds and the given date. It selects the matching entry
     * on each wheel and stores the clamped date in m_date.
     */
    private void m_initWheelDate(Date data) {
        int start_year = 1900;
        int start_month = 0;
        int start_day = 1;
        // Splits each bound into year, zero-based month and day, which the later steps compare
        // against the selected year and month.
        if (m_start_time != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(m_start_time);
            start_year = calendar.get(Calendar.YEAR);
            start_month = calendar.get(Calendar.MONTH);
            start_day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        int end_year = 2100;
        int end_month = 11;
        int end_day = 31;
        if (m_end_time != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(m_end_time);
            end_year = calendar.get(Calendar.YEAR);
            end_month = calendar.get(Calendar.MONTH);
            end_day = calendar.get(Calendar.DAY_OF_MONTH);
        }


        //load year
        m_year_list = new ArrayList<>();
        // Years ascend inclusively, so the 1900 to 2100 defaults give 201 entries.
        for (int i = start_year; i <= end_year; i++) {
            M_WheelData wheelData = new M_WheelData();
            wheelData.m_name = "" + i;
            wheelData.m_value = i;
            m_year_list.add(wheelData);
        }
        {
            Calendar ca = Calendar.getInstance();
            ca.setTime(data);
            int year = ca.get(ca.YEAR);
            // The year is clamped into the list's range before the search, so the matching entry
            // exists whenever start_year <= end_year.
            if (year < start_year) {
                year = start_year;
            }
            if (year > end_year) {
                year = end_year;
            }
            int index = m_year_list.size();
            for (int i = 0; i < m_year_list.size(); i++) {
                int idx = m_year_list.size() - i - 1;
                M_WheelData wd = m_year_list.get(idx);
                if (wd.m_value == year) {
                    index = idx;
                    break;
                }
            }
            m_wheel_1.setItems(m_year_list);
            m_wheel_1.setSeletion(index);

            // Months are limited by a bound only in that bound's own year. With a start of May
            // 2020, the year 2021 gets months 0 to 11, while 2020 gets months 4 to 11.
            if (start_year < year) start_month = 0;
            if (end_year > year) end_month = 11;

            // date 中的时间
            m_month_list = new ArrayList<>();
            for (int i = start_month; i <= end_month; i++) {
                M_WheelData wheelData = new M_WheelData();
                // Labels are one-based but values stay zero-based like Calendar.MONTH, so value 0
                // shows as "1".
                wheelData.m_name = "" + (i + 1);
                wheelData.m_value = i;
                m_month_list.add(wheelData);
            }

            ca.setTime(data);
            int month = ca.get(Calendar.MONTH);
            if (month < start_month) {
                month = start_month;
            }
            if (month > end_month) {
                month = end_month;
            }
            index = 0;
            for (int i = 0; i < m_month_list.size(); i++) {
                if (m_month_list.get(i).m_value == month) {
                    index = i;
                    break;
                }
            }
            m_wheel_2.setItems(m_month_list);
            m_wheel_2.setSeletion(index);
            // The start bound's day applies only in the start bound's exact year and month; in any
            // other month the days begin at 1.
            if (start_year != year || start_month != m_month_list.get(index).m_value) {
                start_day = 1;
            }
            // Outside the end bound's month, the last day is the month's real length. Day 1 is set
            // first so that changing the year and month cannot overflow; for example, year 2023
            // with month 1 gives 28.
            if (end_year != year || end_month != m_month_list.get(index).m_value) {
                ca.set(Calendar.DAY_OF_MONTH, 1);
                ca.set(Calendar.YEAR, year);
                ca.set(Calendar.MONTH, month);
                end_day = ca.getActualMaximum(Calendar.DAY_OF_MONTH);
            }

            // date 中的日子
            m_day_list = new ArrayList<>();
            for (int i = start_day; i <= end_day; i++) {
                M_WheelData wheelData = new M_WheelData();
                wheelData.m_name = "" + i;
                wheelData.m_value = i;
                m_day_list.add(wheelData);
            }
            ca.setTime(data);
            // The day is clamped into the list. For example, the 31st in a month whose end_day is
            // 30 becomes 30.
            int day = ca.get(ca.DAY_OF_MONTH);
            if (day < start_day) day = start_day;
            if (day > end_day) day = end_day;
            index = 0;
            for (int i = 0; i < m_day_list.size(); i++) {
                M_WheelData wd = m_day_list.get(i);
                if (wd.m_value == day) {
                    index = i;
                    break;
                }
            }
            m_wheel_3.setItems(m_day_list);
            m_wheel_3.setSeletion(index);
            // Writes back the clamped year, month and day; the time of day stays as it was in
            // data.
            ca.set(Calendar.YEAR, year);
            ca.set(Calendar.MONTH, month);
            ca.set(Calendar.DAY_OF_MONTH, day);
            m_date = ca.getTime();
        }
    }

    /**
     * Refills the month and day wheels for the year in date, keeping the year wheel as it is. It
     * uses the same bound rules as m_initWheelDate.
     */
    private void m_setYearWheelDate(Date date) {
        int start_year = 1900;
        int start_month = 0;
        int start_day = 1;
        if (m_start_time != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(m_start_time);
            start_year = calendar.get(Calendar.YEAR);
            start_month = calendar.get(Calendar.MONTH);
            start_day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        int end_year = 2100;
        int end_month = 11;
        int end_day = 31;
        if (m_end_time != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(m_end_time);
            end_year = calendar.get(Calendar.YEAR);
            end_month = calendar.get(Calendar.MONTH);
            end_day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        // The year is not clamped here, because it comes from the year wheel, whose items already
        // lie within the bounds.
        int year = ca.get(Calendar.YEAR);
        if (start_year < year) start_month = 0;
        if (end_year > year) end_month = 11;
        m_month_list = new ArrayList<>();
        for (int i = start_month; i <= end_month; i++) {
            M_WheelData wheelData = new M_WheelData();
            wheelData.m_name = "" + (i + 1);
            wheelData.m_value = i;
            m_month_list.add(wheelData);
        }

        ca.setTime(date);
        int month = ca.get(Calendar.MONTH);
        if (month < start_month) {
            month = start_month;
        }
        if (month > end_month) {
            month = end_month;
        }
        int index = 0;
        for (int i = 0; i < m_month_list.size(); i++) {
            if (m_month_list.get(i).m_value == month) {
                index = i;
                break;
            }
        }

        if (start_year != year || start_month != month) {
            start_day = 1;
        }
        if (end_year != year || end_month != month) {
            // The calendar already holds the date's year, so only the day and month are set before
            // its length is read.
            ca.set(Calendar.DAY_OF_MONTH, 1);
            ca.set(Calendar.MONTH, month);
            end_day = ca.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        m_day_list = new ArrayList<>();
        for (int i = start_day; i <= end_day; i++) {
            M_WheelData wheelData = new M_WheelData();
            wheelData.m_name = "" + i;
            wheelData.m_value = i;
            m_day_list.add(wheelData);
        }

        ca.setTime(date);
        int day = ca.get(ca.DAY_OF_MONTH);
        if (day < start_day) day = start_day;
        if (day > end_day) day = end_day;
        int index2 = 0;
        for (int i = 0; i < m_day_list.size(); i++) {
            M_WheelData wd = m_day_list.get(i);
            if (wd.m_value == day) {
                index2 = i;
                break;
            }
        }
        // m_date is updated before the wheels are refilled, so it already holds the clamped value
        // when this method returns to the year handler.
        ca.set(Calendar.YEAR, year);
        ca.set(Calendar.MONTH, month);
        ca.set(Calendar.DAY_OF_MONTH, day);
        m_date = ca.getTime();
        m_wheel_2.setItems(m_month_list);
        m_wheel_2.setSeletion(index);
        m_wheel_3.setItems(m_day_list);
        m_wheel_3.setSeletion(index2);
    }

    /**
     * Refills only the day wheel for the year and month in date, then clamps the day into that
     * list.
     */
    private void m_setMonthWheelDate(Date date) {
        int start_year = 1900;
        int start_month = 0;
        int start_day = 1;
        if (m_start_time != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(m_start_time);
            start_year = calendar.get(Calendar.YEAR);
            start_month = calendar.get(Calendar.MONTH);
            start_day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        int end_year = 2100;
        int end_month = 11;
        int end_day = 31;
        if (m_end_time != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(m_end_time);
            end_year = calendar.get(Calendar.YEAR);
            end_month = calendar.get(Calendar.MONTH);
            end_day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        if (start_year != year || start_month != month) {
            start_day = 1;
        }
        if (end_year != year || end_month != month) {
            // The calendar still points at the date's own month, so getActualMaximum gives that
            // month's length without any adjustment.
            end_day = ca.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        m_day_list = new ArrayList<>();
        for (int i = start_day; i <= end_day; i++) {
            M_WheelData wheelData = new M_WheelData();
            wheelData.m_name = "" + i;
            wheelData.m_value = i;
            m_day_list.add(wheelData);
        }

        ca.setTime(date);
        int day = ca.get(ca.DAY_OF_MONTH);
        if (day < start_day) day = start_day;
        if (day > end_day) day = end_day;
        int index2 = 0;
        for (int i = 0; i < m_day_list.size(); i++) {
            M_WheelData wd = m_day_list.get(i);
            if (wd.m_value == day) {
                index2 = i;
                break;
            }
        }
        ca.set(Calendar.YEAR, year);
        ca.set(Calendar.MONTH, month);
        ca.set(Calendar.DAY_OF_MONTH, day);
        m_date = ca.getTime();
        m_wheel_3.setItems(m_day_list);
        m_wheel_3.setSeletion(index2);
    }

    /**
     * The hide listener is invoked from dismiss with a null view, so it must not rely on its
     * argument.
     */
    public void setM_onHideClickListener(View.OnClickListener m_onHideClickListener) {
        this.m_onHideClickListener = m_onHideClickListener;
    }

    /**
     * This rebuilds every wheel using the current bounds. m_date is then replaced by the clamped
     * value, which can differ from the argument.
     */
    public void setM_Date(Date date) {
        this.m_date = date;
        m_initWheelDate(m_date);
    }

    public Date getM_Date() {
        return m_date;
    }

    public void setM_onFinishClickListener(View.OnClickListener m_onFinishClickListener) {
        this.m_onFinishClickListener = m_onFinishClickListener;
    }

    public void setM_dateChangeListener(M_DateChangeListener m_dateChangeListener) {
        this.m_dateChangeListener = m_dateChangeListener;
    }

    /**
     * These setters only store the bound. The year and month handlers read it on their next call,
     * but the year list changes only after setM_Date.
     */
    public void setM_start_time(long m_start_time) {
        this.m_start_time = m_start_time;
    }

    public void setM_end_time(long m_end_time) {
        this.m_end_time = m_end_time;
    }

    /**
     * The outside-touch handler, the OK button and any other call to dismiss pass through here, so
     * the hide listener runs after every close made that way.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (m_onHideClickListener != null) {
            m_onHideClickListener.onClick(null);
        }
    }

    /**
     * Receives m_date after each wheel selection, once any clamping has been applied.
     */
    public interface M_DateChangeListener {
        void m_onDateChange(Date date);
    }
}
