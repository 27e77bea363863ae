/*
 * Wraps one private preferences file for string reads and writes; each getInstance call builds a
 * new wrapper over the same file.
 */
package alvirix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
    private final SharedPreferences preferences;

    private PreferencesUtil(Context context) {
        preferences = context.getSharedPreferences("alvirix_preferences", Context.MODE_PRIVATE);
    }

    public static PreferencesUtil getInstance(Context context) {
        // The application context is used so the wrapper never holds on to an activity.
        return new PreferencesUtil(context.getApplicationContext());
    }

    public String getString(String key) {
        // Returns null for a key that was never written.
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply() writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        preferences.edit().putString(key, value).apply();
    }
}
