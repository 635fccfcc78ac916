/*
 * Measures and empties the app's internal and external cache folders. getTotalCacheSize sums file
 * lengths recursively through both folders and formats the total. clearAllCache deletes everything
 * inside both folders but keeps the folders themselves.
 */
package cn.lannonix.owl.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小计算与清理（内部与外部缓存目录）
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir may return null when external storage is unavailable; getFolderSize
        // counts null as 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * Recursive: a file contributes its length and a folder the sum of its children. When
     * listFiles returns null, for example on an unreadable folder, nothing is added.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because File.delete removes only an empty folder. A
            // failed delete is silently ignored.
            deleteContents(child);
            child.delete();
        }
    }

    /**
     * Anything under 1024 bytes gives "0K". For example, 1 572 864 bytes is 1536 KB, which is at
     * least 1024, so the result is "1.5MB". Locale.US keeps the decimal separator a dot.
     */
    private static String getFormatSize(long size) {
        double kb = size / 1024.0;
        if (kb < 1) {
            return "0K";
        }
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        return String.format(Locale.US, "%.1fGB", mb / 1024);
    }
}
