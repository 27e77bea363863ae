/*
 * Measures and empties the app's internal cache directory, plus the external one when storage is
 * mounted. getCacheSize walks both trees, adds up file lengths and formats the total with a binary
 * unit. clearAllCache deletes everything inside each directory but keeps the directories
 * themselves.
 */
package com.alrenor.live.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存(内部 cache 与外部 cache 目录)的大小与清理
 */
public class CacheManager {

    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

    public static String getCacheSize(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += sizeOf(dir);
        }
        // Example: 1572864 bytes is 1536 KB; the loop divides once, giving 1.5 and unit MB, and
        // stripping zeros from 1.50 prints 1.5MB.
        double value = size / 1024.0;
        // Any total under 1024 bytes, including an empty cache, reports 0K.
        if (value < 1) {
            return "0K";
        }
        int unit = 0;
        // The unit stops at TB, so larger totals show as a large TB number.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString() + UNITS[unit];
    }

    /**
     * Only the contents are removed. listFiles gives null for a directory that is missing or
     * cannot be read, and such a directory is skipped.
     */
    public static void clearAllCache(Context context) {
        for (File dir : cacheDirs(context)) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    delete(file);
                }
            }
        }
    }

    private static File[] cacheDirs(Context context) {
        File external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalCacheDir() : null;
        // The internal directory always comes first; the external one is added only when storage
        // is mounted and the directory is not null.
        return external == null ? new File[]{context.getCacheDir()}
                : new File[]{context.getCacheDir(), external};
    }

    /**
     * Recursive: a file counts its length, a directory the sum of its children, and a missing or
     * null entry counts 0.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Depth-first: children are deleted before their parent, because File.delete fails on a
     * non-empty directory. Failed deletes are ignored.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
