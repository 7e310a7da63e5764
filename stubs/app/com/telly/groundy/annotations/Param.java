/*
 * Stand-in for Groundy's @Param (Groundy 1.x is not served): the result key whose value fills
 * this callback argument.
 */
package com.telly.groundy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Param {
    String value();
}
