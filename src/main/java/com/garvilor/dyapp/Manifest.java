/*
 * Holds the app-defined permission name for JPush messages as a constant.
 */
package com.garvilor.dyapp;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.garvilor.dyapp.permission.JPUSH_MESSAGE";
    }
}
