/*
 * Shows a start and end day in two labels, lets the user change either through a calendar dialog,
 * and keeps the range inside [past, today] with start never after end. Picked dates go through
 * setSelectedMinValue or setSelectedMaxValue, which clamp them, cut them to midnight and copy them
 * into the shared minCalendar or maxCalendar. Those setters then refresh the labels through update
 * and tell the listener, but only when the day actually changed. Child views are looked up in
 * onFinishInflate, so update and the setters need that step to have run. A progress bar shows
 * where a CurrentState's overall start time falls between past and now.
 */
package com.dorrarex.fof.android.views;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.Utils;
import com.dorrarex.fof.android.fragment.OnTimePeriodChangeListener;
import com.dorrarex.fof.android.newapi.response.CurrentState;
import com.dorrarex.fof.android.newapi.response.FromEta;
import com.dorrarex.fof.android.newapi.response.Times;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateRangeBar extends RelativeLayout {

    public static final Logger log = LoggerFactory.getLogger(DateRangeBar.class);

    private Context context;
    private TextView min;
    private TextView max;
    private Calendar minCalendar;
    private Calendar maxCalendar;
    private Calendar past;
    /**
     * Formats the month abbreviation and the day on two lines, in English regardless of the device
     * locale.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MMM\ndd", Locale.ENGLISH);

    /**
     * Returns the later of two calendars, ignoring nulls. It returns one of the argument objects
     * itself, and on a tie it returns d2.
     */
    public static Calendar max(Calendar d1, Calendar d2) {
        if (d1 == null && d2 == null)
            return null;
        if (d1 == null)
            return d2;
        if (d2 == null)
            return d1;
        return d1.after(d2) ? d1 : d2;
    }

    /**
     * Returns the earlier of two calendars, ignoring nulls. It returns one of the argument objects
     * itself, and on a tie it returns d2.
     */
    public static Calendar min(Calendar d1, Calendar d2) {
        if (d1 == null && d2 == null)
            return null;
        if (d1 == null)
            return d2;
        if (d2 == null)
            return d1;
        return d1.before(d2) ? d1 : d2;
    }


    public DateRangeBar(Context context) {
        super(context);
        initView(context);
    }

    public DateRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DateRangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";

    private void initView(Context context) {
        this.context = context;

        // The end day starts as today at midnight.
        maxCalendar = Calendar.getInstance();
        maxCalendar.set(Calendar.HOUR_OF_DAY, 0);
        maxCalendar.set(Calendar.MINUTE, 0);
        maxCalendar.set(Calendar.SECOND, 0);
        maxCalendar.set(Calendar.MILLISECOND, 0);

        past = Utils.getPastCalendar();

        minCalendar = Calendar.getInstance();
        // minCalendar is its own instance holding past's instant, so the setters can change it in
        // place without touching past.
        minCalendar.setTimeInMillis(past.getTimeInMillis());

        // Adds the layout's children to this view; they are looked up later in onFinishInflate.
        inflate(context, R.layout.date_range_seekbar, this);
    }

    private ProgressBar progressBar;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = (ProgressBar) findViewById(R.id.progress_line);
        // Stays hidden until setCurrentSate finds a start time later than past.
        progressBar.setVisibility(View.GONE);

        length = (TextView) findViewById(R.id.rangeLength);

        min = (TextView) findViewById(R.id.minDate);
        min.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendar(minCalendar, new CalendarDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        // getInstance keeps the current time of day; setSelectedMinValue sets it
                        // to midnight.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, monthOfYear, dayOfMonth);
                        setSelectedMinValue(calendar);
                    }
                });
            }
        });

        max = (TextView) findViewById(R.id.maxDate);
        max.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendar(maxCalendar, new CalendarDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, monthOfYear, dayOfMonth);
                        setSelectedMaxValue(calendar);
                    }
                });
            }
        });
        // Fills the labels once the child views exist.
        update();
    }

    public void showCalendar(Calendar calendar, CalendarDatePickerDialog.OnDateSetListener onDateSetListener) {
        // The view's context must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentActivity activity = (FragmentActivity) context;
        FragmentManager fm = activity.getSupportFragmentManager();
        CalendarDatePickerDialog calendarDatePickerDialog = CalendarDatePickerDialog.newInstance(onDateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        calendarDatePickerDialog.show(fm, FRAG_TAG_DATE_PICKER);
    }

    private TextView length;
    private OnTimePeriodChangeListener onDateRangeChangeListener;

    public void setSelectedMinValue(Calendar cal) {
        // Clamps the picked day: raise it to at least past, cap it at now, then cap it at the end
        // day. With end = Mar 5 and today = Mar 10, a pick of Mar 8 becomes Mar 5.
        Calendar calendar = min(min(max(cal, past), Calendar.getInstance()), maxCalendar);
        // Midnight truncation makes the comparison below and the day count in update work on whole
        // days.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Skips the label refresh and the listener call when clamping lands on the day already
        // selected.
        if (minCalendar.getTimeInMillis() != calendar.getTimeInMillis()) {
            minCalendar.setTimeInMillis(calendar.getTimeInMillis());
            update();

            if (onDateRangeChangeListener != null) {
                onDateRangeChangeListener.onTimePeriodChange(minCalendar.getTimeInMillis(),
                        maxCalendar.getTimeInMillis());
            }
        }
    }

    public void setSelectedMaxValue(Calendar cal) {
        // Same clamp as the start day, except the floor is the start day. With start = Feb 10, a
        // pick of Feb 1 becomes Feb 10.
        Calendar calendar = max(min(max(cal, past), Calendar.getInstance()), minCalendar);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (maxCalendar.getTimeInMillis() != calendar.getTimeInMillis()) {
            // The instant is copied into the existing maxCalendar rather than replacing it,
            // because minCalendar's setter and the clamps read this same object.
            maxCalendar.setTimeInMillis(calendar.getTimeInMillis());
            update();

            if (onDateRangeChangeListener != null) {
                onDateRangeChangeListener.onTimePeriodChange(minCalendar.getTimeInMillis(),
                        maxCalendar.getTimeInMillis());
            }
        }
    }

    public void setOnDateRangeChangeListener(OnTimePeriodChangeListener onDateRangeChangeListener) {
        this.onDateRangeChangeListener = onDateRangeChangeListener;
    }

    private void update() {
        min.setText(sdf.format(minCalendar.getTime()));
        max.setText(sdf.format(maxCalendar.getTime()));
        // A range of 10 days gives weeks = 1 and days = 3, which fill the two placeholders of
        // range_week_days.
        long rangeLength = maxCalendar.getTime().getTime() - minCalendar.getTime().getTime();
        int days = Utils.getDaysFromMilliseconds(rangeLength);
        int weeks = days / 7;
        days = days % 7;
        String lengthString = getResources().getString(R.string.range_week_days);
        length.setText(String.format(lengthString, weeks, days));
    }


    /**
     * Percent is (from - past) * 100 / (now - past); with past = 0, now = 1000 and from = 250 it
     * is 25. If from is not after past, the bar is hidden. A null anywhere in the chain leaves the
     * bar as it was.
     */
    public void setCurrentSate(CurrentState currentState) {
        if (currentState != null) {
            Times times = currentState.getTimes();
            if (times != null) {
                FromEta overall = times.getOverall();
                if (overall != null) {
                    Date from = overall.getFrom();
                    if (from != null) {
                        long fromTime = from.getTime();
                        long currentTime = System.currentTimeMillis();
                        long pastTime = past.getTimeInMillis();
                        long current = fromTime - pastTime;
                        if (current > 0) {
                            int percent = (int) (current * 100 / (currentTime - pastTime));
                            progressBar.setProgress(percent);
                            progressBar.setVisibility(VISIBLE);
                        } else {
                            progressBar.setVisibility(GONE);
                        }
                    }
                }
            }

        }
    }
}
