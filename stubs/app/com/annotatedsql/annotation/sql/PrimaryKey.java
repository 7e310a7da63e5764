/*
 * Stand-in for annotatedsql's @PrimaryKey (not served), with the elements FofStore uses. Nothing
 * processes it: FofSchema and FofProvider, which its processor made, are already in the source.
 */
package com.annotatedsql.annotation.sql;

public @interface PrimaryKey {
    String[] columns() default {};
}
