package de.adorsys.android.securestoragelibrary;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for adorsys Secure Storage's SecurePreferences (not served by any registry): the values
 * live in the private SharedPreferences file "SecurePreferences" of the running application. Unlike
 * the library it does not encrypt them with a key-store key pair.
 */
public final class SecurePreferences {
    private static final String FILE = "SecurePreferences";

    private SecurePreferences() {
    }

    private static SharedPreferences preferences() {
        return AppGlobals.getInitialApplication().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getStringValue(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static boolean contains(String key) {
        return preferences().contains(key);
    }

    public static void setValue(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void removeValue(String key) {
        preferences().edit().remove(key).apply();
    }

    public static void clearAllValues() {
        preferences().edit().clear().apply();
    }
}
