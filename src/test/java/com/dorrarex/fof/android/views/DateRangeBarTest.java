/*
 * Checks how DateRangeBar clamps its selection. The end stays between the start and today, and the
 * start stays between Utils.getPastCalendar and the end. The listener records each reported change
 * as {min, max} in milliseconds, and the values are compared with local midnights.
 */
package com.dorrarex.fof.android.views;

import com.dorrarex.fof.android.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DateRangeBarTest {
    private final List<long[]> changes = new ArrayList<>();
    private DateRangeBar bar;

    @Before
    public void setUp() {
        bar = new DateRangeBar(RuntimeEnvironment.getApplication());
        // The bar is built in code rather than inflated, so onFinishInflate is called directly to
        // run its setup.
        bar.onFinishInflate();
        bar.setOnDateRangeChangeListener((min, max) -> changes.add(new long[]{min, max}));
    }

    private static Calendar daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar;
    }

    /**
     * Clears the time of day in place, so the calendar passed in is changed as well.
     */
    private static long midnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private long[] last() {
        return changes.get(changes.size() - 1);
    }

    @Test
    public void theEndStaysBetweenTheStartAndToday() {
        bar.setSelectedMaxValue(daysAgo(-5));
        // An end five days in the future reports no change.
        assertEquals(0, changes.size());

        bar.setSelectedMinValue(daysAgo(30));
        bar.setSelectedMaxValue(daysAgo(40));
        // An end before the start is raised to the start and reported as midnight thirty days ago.
        assertEquals(midnight(daysAgo(30)), last()[1]);
    }

    @Test
    public void theStartStaysBetweenThePastAndTheEnd() {
        bar.setSelectedMaxValue(daysAgo(10));
        bar.setSelectedMinValue(daysAgo(5));
        // A start after the end is lowered to the end, midnight ten days ago.
        assertEquals(midnight(daysAgo(10)), last()[0]);

        bar.setSelectedMinValue(daysAgo(800));
        assertEquals(Utils.getPastCalendar().getTimeInMillis(), last()[0]);
        assertEquals(midnight(daysAgo(10)), last()[1]);
        // A start beyond the past limit is clamped to it, making the third change. A further move
        // past the limit gives the same value and reports nothing, so the count stays at 3.
        assertEquals(3, changes.size());

        bar.setSelectedMinValue(daysAgo(900));
        assertEquals(3, changes.size());
    }
}
