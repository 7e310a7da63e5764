/*
 * Stand-in for annotatedsql's @URI (not served), with the elements FofStore uses. Nothing
 * processes it: FofSchema and FofProvider, which its processor made, are already in the source.
 */
package com.annotatedsql.annotation.provider;

public @interface URI {
    String altNotify() default "";

    Type type() default Type.DIR;

    boolean onlyQuery() default false;

    enum Type {
        DIR,
        ITEM
    }
}
