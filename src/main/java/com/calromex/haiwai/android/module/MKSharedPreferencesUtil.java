/*
 * Stores and reads single values in the private preferences file mk_share_data. setParam picks the
 * typed put from the value's runtime type, and getParam picks the typed get from the default's
 * runtime type. A read must therefore use a default of the type the value was written with.
 */
package com.calromex.haiwai.android.module;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's small values in one preferences file. A value is stored under its own type and
 * read back as the type of the default given.
 */
public class MKSharedPreferencesUtil {

    private static final String FILE_NAME = "mk_share_data";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        // Integer, Boolean, Float and Long keep their type. Anything else, such as a Double 2.5,
        // is stored as its string, "2.5".
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A null value is put as a null string, which SharedPreferences treats as removing the
            // key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background, so an
        // immediate getParam already sees the new value.
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultValue) {
        SharedPreferences sp = preferences(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A null or String default reads a string. Reading a key stored with another type makes
        // SharedPreferences throw ClassCastException; e.g. setParam(ctx, "k", 5) followed by
        // getParam(ctx, "k", "") throws.
        return sp.getString(key, (String) defaultValue);
    }
}
