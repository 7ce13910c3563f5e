/*
 * Reads and writes single values in the default shared preferences, and advert lists as Gson JSON
 * in a separate file. Every write uses commit, so the value is on disk before the method returns
 * and the boolean reports success; the calling thread blocks meanwhile.
 */
package com.draletro.laibiproject.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.laibiproject.model.GetAdvertModel;

import java.util.List;

/**
 * Stored values of the app. Unset strings read "", unset ints -1. Advert lists are kept apart
 * (file "lists") so a list and an int may share a key.
 */
public class PreferencesUtils {
    private static SharedPreferences sp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static boolean putString(Context context, String key, String value) {
        return sp(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, -1);
    }

    /**
     * Reading a key stored as another type throws ClassCastException, for example getInt on a key
     * written by putString.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return sp(context).getInt(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        return sp(context).edit().putInt(key, value).commit();
    }

    public static List<GetAdvertModel.DataBean> getList2(Context context, String key) {
        String json = context.getSharedPreferences("lists", Context.MODE_PRIVATE).getString(key, null);
        // null means the key was never stored, while a stored empty list comes back empty. The
        // TypeToken keeps the element type so Gson builds DataBean objects rather than maps.
        return json == null ? null : new Gson().fromJson(json, new TypeToken<List<GetAdvertModel.DataBean>>() {
        }.getType());
    }

    public static boolean putList2(Context context, String key, List<GetAdvertModel.DataBean> list) {
        return context.getSharedPreferences("lists", Context.MODE_PRIVATE).edit()
                .putString(key, new Gson().toJson(list)).commit();
    }
}
