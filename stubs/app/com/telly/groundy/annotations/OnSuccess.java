/*
 * Stand-in for Groundy's @OnSuccess (Groundy 1.x is not served): marks a callback method that the
 * stand-in calls when one of the named tasks reaches this point.
 */
package com.telly.groundy.annotations;

import com.telly.groundy.GroundyTask;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnSuccess {
    Class<? extends GroundyTask>[] value();
}
