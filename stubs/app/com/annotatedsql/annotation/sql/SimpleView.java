/*
 * Stand-in for annotatedsql's @SimpleView (not served), with the elements FofStore uses. Nothing
 * processes it: FofSchema and FofProvider, which its processor made, are already in the source.
 */
package com.annotatedsql.annotation.sql;

public @interface SimpleView {
    String value();
}
