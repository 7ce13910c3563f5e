/*
 * Builds a deep-link URI for each map app's driving route and starts it with ACTION_VIEW; the
 * installed checks look for the app's data directory by package name. A start point of exactly 0,0
 * counts as missing: the first link then sends "CurrentLocation", and the other two leave the
 * origin out. Names are URI-encoded, and null names are sent empty.
 */
package com.draletro.laibiproject.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Navigation in the map apps installed (Tencent, Gaode, Baidu); coordinates are GCJ-02.
 */
public class MapUtil {
    private static boolean installed(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    public static boolean isTencentMapInstalled() {
        return installed("com.tencent.map");
    }

    public static boolean isGdMapInstalled() {
        return installed("com.autonavi.minimap");
    }

    public static boolean isBaiduMapInstalled() {
        return installed("com.baidu.BaiduMap");
    }

    public static void openTencentMap(Context context, double slat, double slon, String sname, double dlat, double dlon, String dname) {
        open(context, "qqmap://map/routeplan?type=drive&from=" + name(sname) + "&fromcoord=" + from(slat, slon, "CurrentLocation")
                + "&to=" + name(dname) + "&tocoord=" + dlat + "," + dlon + "&referer=laibi");
    }

    public static void openGaoDeNavi(Context context, double slat, double slon, String sname, double dlat, double dlon, String dname) {
        String uri = "amapuri://route/plan/?sourceApplication=laibi&dlat=" + dlat + "&dlon=" + dlon + "&dname=" + name(dname) + "&dev=0&t=0";
        // Example: slat 0 and slon 0 send only the destination; slat 39.9 and slon 116.4 append
        // slat, slon and sname.
        if (slat != 0 || slon != 0)
            uri += "&slat=" + slat + "&slon=" + slon + "&sname=" + name(sname);
        open(context, uri);
    }

    public static void openBaiDuNavi(Context context, double slat, double slon, String sname, double dlat, double dlon, String dname) {
        String uri = "baidumap://map/direction?destination=name:" + name(dname) + "|latlng:" + dlat + "," + dlon
                + "&coord_type=gcj02&mode=driving&src=laibi";
        if (slat != 0 || slon != 0)
            uri += "&origin=name:" + name(sname) + "|latlng:" + slat + "," + slon;
        open(context, uri);
    }

    private static String from(double lat, double lon, String none) {
        return lat == 0 && lon == 0 ? none : lat + "," + lon;
    }

    private static String name(String s) {
        return s == null ? "" : Uri.encode(s);
    }

    private static void open(Context context, String uri) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the map app; startActivity
        // throws ActivityNotFoundException when no app handles the scheme.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
