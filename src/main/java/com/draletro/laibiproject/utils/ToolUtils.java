package com.draletro.laibiproject.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.draletro.laibiproject.activity.LoginActivity;
import com.draletro.laibiproject.nohttp.BaseHttpIP;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * Formatting, version, image and answer helpers shared by the screens.
 */
public class ToolUtils {

    /** A money value with two decimals, e.g. "12.5" -> "12.50" (empty -> "0.00"). */
    public static String toTwoDecimals(String value) {
        if (TextUtils.isEmpty(value))
            return "0.00";
        return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Full address of a server file path; absolute http(s) addresses stay as they are. */
    public static String getUrl(String path) {
        if (path == null || path.startsWith("http"))
            return path;
        return BaseHttpIP.Base_IpIMage + path;
    }

    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** 1 when newVersion is higher than oldVersion, -1 when lower, 0 when equal (by dotted numbers). */
    public static int compareVersions(String oldVersion, String newVersion) {
        String[] a = oldVersion.split("\\."), b = newVersion.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y)
                return y > x ? 1 : -1;
        }
        return 0;
    }

    private static int number(String s) {
        s = s.replaceAll("\\D", "");
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    /** The value as JSON wrapped as {"data":...}. */
    public static String getJson(Object obj) {
        return "{\"data\":" + new Gson().toJson(obj) + "}";
    }

    /** Weekday number ("1".."7", "0" = Sunday) as its Chinese numeral. */
    public static String numToWeek(String num) {
        int i = "01234567".indexOf(num == null || num.length() != 1 ? "x" : num);
        return i < 0 ? num : "日一二三四五六日".substring(i, i + 1);
    }

    public static void setRoundedImageViewPic(Context context, ImageView view, int placeholder, String url) {
        Glide.with(context).load(getUrl(url)).apply(new RequestOptions().placeholder(placeholder).error(placeholder)).into(view);
    }

    /** A phone number with its middle four digits hidden. */
    public static String maskPhone(String mobile) {
        if (mobile == null || mobile.length() != 11)
            return mobile;
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /** A message dialog with an OK button. */
    public static void setDialog(Context context, String message, String title) {
        if (context == null)
            return;
        AlertDialog.Builder b = new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null);
        if (!TextUtils.isEmpty(title))
            b.setTitle(title);
        b.show();
    }

    /** Blocks special characters in an EditText. */
    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        final Pattern special = Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\\\\"]");
        editText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) ->
                special.matcher(source).find() ? "" : null});
    }

    /** The answer parsed into clazz when its code is "100", else null. */
    public static Object getModelS(Request<String> request, Response<String> response, Class<?> clazz) {
        try {
            if ("100".equals(new JSONObject(response.get()).optString("code")))
                return new Gson().fromJson(response.get(), clazz);
        } catch (Exception ignored) {
        }
        return null;
    }

    /** An answer with code "401" means the login ran out: the stored login is dropped and login opens. */
    public static void getOutTime(Context context, Response<String> response) {
        try {
            if (!"401".equals(new JSONObject(response.get()).optString("code")))
                return;
        } catch (Exception e) {
            return;
        }
        PreferencesUtils.putInt(context, "IsLogin", 0);
        PreferencesUtils.putString(context, "token", "");
        context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
