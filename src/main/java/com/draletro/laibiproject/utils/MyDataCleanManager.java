/*
 * Measures and empties the app's internal cache directory and, while external storage is mounted,
 * its external cache directory. Sizes add up recursively over every file. Clearing deletes
 * contents depth first but keeps the cache directories themselves.
 */
package com.draletro.laibiproject.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders.
 */
public class MyDataCleanManager {
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = size(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            size += size(context.getExternalCacheDir());
        // Units step at 1024: 3,145,728 bytes is 3072 KB, which is not under 1024, so it prints
        // "3.00MB". Locale.US keeps the decimal point a dot.
        double kb = size / 1024.0;
        if (kb < 1024)
            return String.format(Locale.US, "%.2fKB", kb);
        if (kb < 1024 * 1024)
            return String.format(Locale.US, "%.2fMB", kb / 1024);
        return String.format(Locale.US, "%.2fGB", kb / 1024 / 1024);
    }

    public static void clearAllCache(Context context) {
        delete(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            delete(context.getExternalCacheDir());
    }

    private static long size(File file) {
        if (file == null || !file.exists())
            return 0;
        if (file.isFile())
            return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null)
            for (File f : files)
                size += size(f);
        return size;
    }

    private static void delete(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null)
            for (File f : files) {
                // Children go first because File.delete fails on a non-empty directory.
                delete(f);
                f.delete();
            }
    }
}
