// Stand-in for the encrypted preferences library (not served here): values are kept, unencrypted, in the
// shared preferences file named by the caller.
package com.a.a;

import android.content.Context;
import android.content.SharedPreferences;

public class a_2 {
    private final SharedPreferences preferences;

    public a_2(Context context, String fileName, String key, boolean encrypt) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public boolean a(String key, boolean defaultValue) {
        return Boolean.parseBoolean(preferences.getString(key, String.valueOf(defaultValue)));
    }

    public void a(String key, Object value) {
        preferences.edit().putString(key, String.valueOf(value)).apply();
    }
}
