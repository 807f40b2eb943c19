/*
 * Exposes one custom permission name as a compile-time string constant, prefixed with the
 * application package.
 */
package com.ralvador.photogenic;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ralvador.photogenic.permission.JPUSH_MESSAGE";
    }
}
