/*
 * Carries an error's type and message as two public strings.
 */
package com.dorrarex.fof.android.newapi.response;

public class ErrorResponse {
    public String type;
    public String message;
}
