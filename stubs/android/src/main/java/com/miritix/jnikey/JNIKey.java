// Stand-in for the maker's key library (com.miritix.jnikey): keys come from settings, not from native code.
package com.miritix.jnikey;

import android.content.pm.PackageManager;

/** Serves the keys given as the system properties headline.key and headline.umKey. */
public class JNIKey {
    private static volatile boolean initialized;

    public static void init() throws PackageManager.NameNotFoundException {
        initialized = true;
    }

    /** The request cipher key, or null when headline.key is not set. */
    public static String getKey() {
        return System.getProperty("headline.key");
    }

    /** The analytics key, or null when headline.umKey is not set. */
    public static String getUMKey() {
        return System.getProperty("headline.umKey");
    }
}
