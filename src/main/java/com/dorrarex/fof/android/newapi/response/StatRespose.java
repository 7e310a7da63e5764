/*
 * Maps each Date to its StatisticsData, so the payload is a plain HashMap.
 */
package com.dorrarex.fof.android.newapi.response;

import com.dorrarex.fof.android.model.StatisticsData;

import java.util.Date;
import java.util.HashMap;

public class StatRespose extends HashMap<Date, StatisticsData> {
}
