/*
 * Stand-in for annotatedsql's @Provider (not served), with the elements FofStore uses. Nothing
 * processes it: FofSchema and FofProvider, which its processor made, are already in the source.
 */
package com.annotatedsql.annotation.provider;

public @interface Provider {
    String schemaClass();

    String name();

    String authority();
}
