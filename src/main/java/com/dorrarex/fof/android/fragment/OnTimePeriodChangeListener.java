/*
 * Callback for a new time window given as minimum and maximum values.
 */
package com.dorrarex.fof.android.fragment;

public interface OnTimePeriodChangeListener {
    public void onTimePeriodChange(long min, long max);
}
