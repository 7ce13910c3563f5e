/*
 * Stores string values in the app's default SharedPreferences, including the current user as JSON
 * under the key "user", so being logged in means such a record exists.
 */
package com.draletro.laibiproject.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.draletro.laibiproject.model.User;

/**
 * SharedPreferences本地存储数据
 */
public class SPutils {
    private static SharedPreferences sp;

    /**
     * Caches the preferences taken from the application context; after the first call the context
     * argument is ignored.
     */
    public static synchronized SharedPreferences getInstance(Context context) {
        if (sp == null) {
            sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        return sp;
    }


    public static String getString(Context context, String key) {


        return SPutils.getInstance(context).getString(key, "");

    }


    public static boolean putString(Context context, String key, String value) {

        return SPutils.getInstance(context).edit().putString(key, value).commit();

    }

    public static boolean exists(Context context, String key) {

        // A key holding an empty string counts as absent, matching getString's "" for missing
        // keys.
        return getInstance(context).contains(key) && !TextUtils.isEmpty(getString(context, key));

    }

    public static User getCurrentUser(Context context) {
        User user = null;
        if (exists(context, "user")) {
            user = new Gson().fromJson(getString(context, "user"), User.class);
        }
        return user;
    }

    public static void setCurrentUser(Context context, User user) {
        // user must not be null. A user with an empty token is not saved, and any user stored
        // earlier stays.
        if (!TextUtils.isEmpty(user.getToken())) {
            putString(context, "user", new Gson().toJson(user));
        }

    }

    public static boolean isLogin(Context context) {
        User user = getCurrentUser(context);
        return user != null;
    }

}
