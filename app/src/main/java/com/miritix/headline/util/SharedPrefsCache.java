/*
 * Stores values as strings in a private SharedPreferences file named after the app's package and
 * reads them back as Objects. Both fields are set when the class loads, so App.instance must
 * already exist before first use.
 */
package com.miritix.headline.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.miritix.headline.application.App;

public final class SharedPrefsCache {

    private static final String SP_FILE_NAME = DeviceInfoUtil.getPackageName(App.instance.getApplicationContext());
    private static SharedPreferences sharedPreferences = App.instance.getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);

    public static void put(String key, Object data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Null data does nothing, so any existing value under the key is kept.
        if (data == null) {
            return;
        } else if (data instanceof String) {
            editor.putString(key, (String) data);
        } else {
            // Non-string values are stored via toString, so get always returns a String or null.
            editor.putString(key, data.toString());
        }
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    public static Object get(String key) {
        return sharedPreferences.getString(key, null);
    }
}
