/*
 * Groups two public StatRespose values, one named days and one named months.
 */
package com.dorrarex.fof.android.newapi.response;

public class YourStuffResponse {
	public StatRespose days;
	public StatRespose months;
}
