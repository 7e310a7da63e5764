/*
 * Distinguishes day-level from month-level date data and holds no other state.
 */
package com.dorrarex.fof.android.model.stat;

public enum DateDataType {
    DAY,
    MONTH
}
