/*
 * Holds the app's custom push-message permission name and its package name as string constants,
 * nested under a permission class.
 */
package com.ralsanex.app;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.ralsanex.app.permission.JPUSH_MESSAGE";
        public static final String app = "com.ralsanex.app";
    }
}
