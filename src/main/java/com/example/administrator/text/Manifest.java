package com.example.administrator.text;

/**
 * This class has the same simple name as android.Manifest, so platform permissions in this package
 * must be written as android.Manifest in full.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Allows an application to call APIs that allow it to do interactions across the users on the device, using INTERACT_ACROSS_USERS_FULL. Unlike INTERACT_ACROSS_USERS, this does not allow markup of TYPE_PRIVATE_PRESENTATION, since that is only available via INTERACT_ACROSS_USERS_FULL.Not for use by third-party applications.
         */
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        /**
         * Allows an application to use JPush messaging.
         */
        public static final String JPUSH_MESSAGE = "com.example.administrator.text.permission.JPUSH_MESSAGE";
    }
}
