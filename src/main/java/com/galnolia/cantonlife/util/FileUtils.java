/*
 * Measures and empties directory trees by recursion over listFiles, and formats byte counts in
 * 1024 steps from B to GB.
 */
package com.galnolia.cantonlife.util;

import java.io.File;
import java.util.Locale;

/**
 * 文件夹大小统计与清理
 */
public class FileUtils {

    /**
     * 文件或文件夹的总字节数
     */
    public static long getFolderSize(File file) {
        // A null or missing path counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null when the directory cannot be read, so that directory adds 0.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 文件夹大小，格式化为 B/KB/MB/GB
     */
    public static String getFileSize(File file) {
        return formatSize(getFolderSize(file));
    }

    /**
     * 删除文件夹里的全部内容，保留文件夹本身
     */
    public static void cleanCache(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Subdirectories are emptied first because File.delete removes only empty
                    // directories.
                    cleanCache(child);
                }
                // The delete result is ignored, so files that cannot be deleted stay in place.
                child.delete();
            }
        }
    }

    static String formatSize(double size) {
        // Zero or negative sizes give "0KB", while 1 to 1023 bytes give whole bytes, such as
        // "500B".
        if (size <= 0) {
            return "0KB";
        }
        if (size < 1024) {
            return (long) size + "B";
        }
        double kb = size / 1024;
        if (kb < 1024) {
            // For example, 1536 bytes gives "1.5KB" and 5242880 gives "5.0MB". Locale.US keeps the
            // decimal point as ".".
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        // GB is the largest unit, so 2 TB prints as "2048.0GB".
        return String.format(Locale.US, "%.1fGB", mb / 1024);
    }
}
