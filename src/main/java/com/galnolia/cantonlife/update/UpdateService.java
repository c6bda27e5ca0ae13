/*
 * Downloads a new APK for the address in the "downloadUrl" extra. A worker thread first asks for
 * the file length with a HEAD request and posts the answer to the main thread. With a positive
 * length, DownloadUtils downloads with three threads and shows progress in a notification, and on
 * completion the APK is installed and the service stops. A missing length shows a toast and stops
 * the service.
 */
package com.galnolia.cantonlife.update;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ProgressBar;

import com.galnolia.cantonlife.util.LogUtils;
import com.galnolia.cantonlife.util.Public;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本（多线程，通知栏显示进度），下载完成后安装
 */
public class UpdateService extends Service {
    /** DownloadUtils 保存为 外部存储/com.galnolia.CantonlLife + FILE_NAME + .apk */
    private static final String FILE_NAME = "_update";
    /**
     * Number of parallel download threads given to DownloadUtils.
     */
    private static final int THREAD_COUNT = 3;

    /**
     * Main-looper handler, so toasts, notification changes, installation and stopSelf all run on
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadUtils downloadUtils;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra("downloadUrl");
        LogUtils.i("后台下载", url);
        // 先在后台线程取得文件长度，DownloadUtils 的通知栏进度要用它
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getContentLength gives -1 when the length is unknown, and contentLength also
                // returns -1 when the request throws.
                final int length = contentLength(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A zero length is treated as a failure, the same as -1.
                        if (length > 0) {
                            startDownload(url, length);
                        } else {
                            Public.showToas(UpdateService.this, "获取资源失败");
                            stopSelf();
                        }
                    }
                });
            }
        }).start();
        // START_NOT_STICKY means the system does not restart the service after it is killed, so an
        // interrupted download is not resumed.
        return START_NOT_STICKY;
    }

    private int contentLength(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // HEAD fetches only the headers, which is enough to read the length.
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(10000);
            return conn.getContentLength();
        } catch (Exception e) {
            LogUtils.e("后台下载", e.getMessage());
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void startDownload(String url, int length) {
        downloadUtils = new DownloadUtils(this);
        downloadUtils.setURL(url);
        downloadUtils.setThreadCount(THREAD_COUNT);
        downloadUtils.setFileName(FILE_NAME);
        downloadUtils.setProgressBar(new ProgressBar(this));
        downloadUtils.setLenght(length);
        downloadUtils.setCompleteDown(new DownloadUtils.CompleteDown() {
            @Override
            public void complete() {
                // 在下载线程回调，切回主线程
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // changUI runs before installation starts, on the main thread.
                        downloadUtils.changUI();
                        Public.installApk(UpdateService.this,
                                Environment.getExternalStorageDirectory().getPath(),
                                "com.galnolia.CantonlLife" + FILE_NAME + ".apk");
                        stopSelf();
                    }
                });
            }
        });
        // The notification is prepared before the download threads begin.
        downloadUtils.initNotify();
        downloadUtils.start();
    }
}
