/*
 * Declares an empty response type that has no fields or behaviour.
 */
package com.dorrarex.fof.android.newapi.response;

public class TimesResponse {
}
