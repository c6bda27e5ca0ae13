/*
 * Totals and clears the app's internal and external cache directories through FileUtils. The
 * external directory is skipped when getExternalCacheDir returns null, as it does when shared
 * storage is unavailable.
 */
package com.galnolia.cantonlife.util;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存（内部缓存目录与外部缓存目录）的统计与清理
 */
public class DataCleanManager {

    public static long getTotalCacheSize(Context context) throws Exception {
        long size = FileUtils.getFolderSize(context.getCacheDir());
        File externalCache = context.getExternalCacheDir();
        if (externalCache != null) {
            size += FileUtils.getFolderSize(externalCache);
        }
        return size;
    }

    /**
     * Delegates to FileUtils, so 1536 becomes "1.5KB".
     */
    public static String getFormatSize(double size) {
        return FileUtils.formatSize(size);
    }

    /**
     * Only the contents are deleted; both cache directories themselves remain.
     */
    public static void clearAllCache(Context context) {
        FileUtils.cleanCache(context.getCacheDir());
        File externalCache = context.getExternalCacheDir();
        if (externalCache != null) {
            FileUtils.cleanCache(externalCache);
        }
    }
}
