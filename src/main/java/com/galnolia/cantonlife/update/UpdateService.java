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
    private static final int THREAD_COUNT = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadUtils downloadUtils;
    private boolean downloading;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("downloadUrl");
        if (url == null) {
            if (!downloading) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        if (downloading) {
            Public.showToas(this, "正在后台下载");
            return START_NOT_STICKY;
        }
        downloading = true;
        LogUtils.i("后台下载", url);
        fetchLength(url);
        return START_NOT_STICKY;
    }

    /**
     * 先在后台线程取得文件长度，DownloadUtils 的通知栏进度要用它
     */
    private void fetchLength(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int length = contentLength(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (length > 0) {
                            startDownload(url, length);
                        } else {
                            Public.showToas(UpdateService.this, "获取资源失败");
                            downloading = false;
                            stopSelf();
                        }
                    }
                });
            }
        }).start();
    }

    private int contentLength(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Range", "bytes=0-0");
            int code = conn.getResponseCode();
            if (code == 206) {
                // Content-Range: bytes 0-0/总长度
                String range = conn.getHeaderField("Content-Range");
                if (range != null && range.lastIndexOf('/') >= 0) {
                    return Integer.parseInt(range.substring(range.lastIndexOf('/') + 1).trim());
                }
            } else if (code == 200) {
                return conn.getContentLength();
            }
            LogUtils.e("后台下载", "响应码 " + code);
        } catch (Exception e) {
            LogUtils.e("后台下载", e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return -1;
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
                        downloadUtils.changUI();
                        Public.installApk(UpdateService.this,
                                Environment.getExternalStorageDirectory().getPath(),
                                "com.galnolia.CantonlLife" + FILE_NAME + ".apk");
                        downloading = false;
                        stopSelf();
                    }
                });
            }
        });
        downloadUtils.initNotify();
        downloadUtils.start();
    }
}
