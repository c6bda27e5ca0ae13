/*
 * Downloads a file over HTTP in several parallel byte ranges, writing each range into one
 * preallocated file on external storage. Per-thread progress files let an interrupted download
 * resume where it stopped. start leads to createFile, which learns the total length (given, or
 * read from a GET response), sizes the file, then posts a message whose handler calls downLoadFile
 * to launch one MyThread per range. Every worker adds to the shared progress counter and posts
 * progress messages that update the bar, the label and the optional notification; the last worker
 * to finish deletes the progress files and fires CompleteDown. URL, thread count, file name and
 * progress bar must be set before start.
 */
package com.galnolia.cantonlife.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.galnolia.cantonlife.R;
import com.galnolia.cantonlife.util.LogUtils;
import com.galnolia.cantonlife.util.Public;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtils {
    private String URL;

    private int threadCount;
    /**
     * Total file length in bytes, either set up front with setLenght or filled in from the
     * response's Content-Length.
     */
    private int lenght;
    /**
     * Bytes per range, lenght / threadCount; the last range also takes the remainder.
     */
    private int size;
    private String fileName;
    private int pro;
    private ProgressBar progressBar;
    private TextView percent;
    /**
     * Bytes written by all workers together, including bytes restored from progress files; it is
     * updated under the lock on the URL string.
     */
    private int progress;
    /**
     * Polled by every worker after each chunk; volatile so that a change made on another thread is
     * seen.
     */
    private volatile boolean stop;
    private int mode = 0;
    private MyThread myThread;
    private Context context;
    public static final String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";
    private NotificationManager nm;
    /**
     * Number of workers that reached the end of their stream; the worker that makes it equal
     * threadCount runs the final cleanup.
     */
    private int number;

    private Notification nitify;

    public ButtonBroadcastReceiver bReceiver;

    public DownloadUtils(Context context) {
        this.context = context;
    }

    public int getPro() {
        return pro;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setPercent(TextView percent) {
        this.percent = percent;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public void setLenght(int lenght) {
        this.lenght = lenght;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void start() {
        Log.d("Builder", "start");
        createFile();
    }

    private void createFile() {
        // A known length skips the network request and preallocates the file directly; if that
        // throws an IOException, the code falls through to the request below.
        if (lenght > 0) {

            try {
                size = lenght / threadCount;
                Log.d("MTBPutils", "size:" + size);
                File file = new File(Environment.getExternalStorageDirectory() + "/com.galnolia.CantonlLife" + fileName
                        + ".apk");
                // Mode rwd writes content synchronously, and setLength reserves the full size so
                // every worker can seek to its own offset.
                RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                raf.setLength(lenght);
                raf.close();
                handler.sendEmptyMessage(0x10);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("MTBPutils", e.getMessage());
            }
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    URL url = new URL(URL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("GET");
                    // Only a 200 response starts the download; any other code, or an IOException,
                    // ends the thread with nothing posted, so downLoadFile is never reached.
                    if (conn.getResponseCode() == 200) {
                        lenght = conn.getContentLength();
                        System.out.println("总长度" + lenght);
                        size = lenght / threadCount;

                        File file = new File(Environment.getExternalStorageDirectory() + "/com.galnolia.CantonlLife"
                                + fileName + ".apk");
                        RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                        raf.setLength(lenght);
                        raf.close();
                        handler.sendEmptyMessage(0x10);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x10:
                    downLoadFile();
                    break;
                case 0x12:
                    // Percent in integer steps: for lenght 10,485,760 and progress 5,242,880,
                    // lenght / 1024 is 10240, 5,242,880 / 10240 is 512, times 100 is 51200, and /
                    // 1024 gives 50.
                    pro = progress / (lenght / 1024) * 100 / 1024;
                    if (progressBar != null)
                        progressBar.setProgress(progress / (lenght / 1024) * 100 / 1024);
                    if (percent != null)
                        percent.setText(progress / (lenght / 1024) * 100 / 1024 + "%");

                    // The notification is updated only after initNotify has created the remote
                    // views.
                    if (mRemoteViews != null) {
                        mRemoteViews.setProgressBar(R.id.progressBar1, 100, progress / (lenght / 1024) * 100 / 1024, false);
                        mRemoteViews.setViewVisibility(R.id.progressBar1, View.VISIBLE);
                        mRemoteViews.setTextViewText(R.id.bartext, progress / (lenght / 1024) * 100 / 1024 + "%");
                        nm.notify(0, nitify);
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };
    NotificationCompat.Builder mBuilder;
    private RemoteViews mRemoteViews;


    private void downLoadFile() {
        // progressBar must be set before start, since it is used here without a null check.
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);

        for (int i = 0; i < threadCount; i++) {

            int start = i * size;
            int end = (i + 1) * size;
            // Ranges for lenght 1000 and three threads: size is 333, so threads 0, 1 and 2 request
            // 0-333, 333-666 and 666-999. The last end is lenght - 1, so the last thread takes the
            // remainder.
            if (i == threadCount - 1) {
                end = lenght - 1;
            }
            System.out.println("线程" + i + "---" + start + "-----" + end);

            // Only the last thread started stays referenced in myThread.
            myThread = new MyThread(start, end, i);
            myThread.start();
        }
    }

    class MyThread extends Thread {
        int start;
        int end;
        int threadId;
        /**
         * Bytes this worker has written for its range, restored from its progress file and saved
         * back after each chunk.
         */
        int total;

        public MyThread(int start, int end, int threadId) {
            this.start = start;
            this.end = end;
            this.threadId = threadId;
        }

        @Override
        public void run() {
            File file = new File(Environment.getExternalStorageDirectory() + "/com.galnolia.CantonlLife" + fileName
                    + ".apk");
            LogUtils.e("file", file.getAbsolutePath());
            // 记录本线程已下载字节数，用于断点续传
            File progressFile = new File(Environment.getExternalStorageDirectory() + "/com.galnolia.CantonlLife"
                    + fileName + threadId + ".txt");
            if (progressFile.exists()) {
                try {
                    BufferedReader bis = new BufferedReader(new InputStreamReader(new FileInputStream(progressFile)));
                    int lastPrecess = Integer.parseInt(bis.readLine());
                    System.out.println(lastPrecess);
                    // Resumes after the bytes already saved, counted from the range's original
                    // start; min keeps the start from passing the end.
                    start = Math.min(threadId * size + lastPrecess, end);
                    // The lock object is the URL string field, shared by every worker; it guards
                    // progress and number.
                    synchronized (URL) {
                        progress = progress + lastPrecess;
                    }
                    total = total + lastPrecess;
                    bis.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                raf.seek(start);
                URL url = new URL(URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(5000);
                Log.d("MyThread", "Rangebytes=" + start + "-" + end);
                // The Range header asks only for this worker's bytes. A server that honours it
                // answers 206; any other status skips the loop and ends the worker without
                // counting it as finished.
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);

                if (conn.getResponseCode() == 206) {

                    InputStream is = conn.getInputStream();
                    byte[] b = new byte[1024];
                    int len;
                    while ((len = is.read(b)) != -1) {// 将数据读到buffer中

                        raf.write(b, 0, len);
                        total = total + len;
                        synchronized (URL) {
                            progress = progress + len;
                        }
                        // Rewrites the worker's byte count at the start of its progress file after
                        // every buffer read. total only grows, so each new text is at least as
                        // long as the old one and fully covers it.
                        RandomAccessFile progerss = new RandomAccessFile(progressFile, "rwd");
                        progerss.write((total + "").getBytes());
                        handler.sendEmptyMessage(0x12);
                        progerss.close();
                        // A stop request returns before number is incremented, leaving the
                        // progress files in place so the next start resumes from them.
                        if (stop) {
                            is.close();
                            raf.close();
                            return;
                        }
                    }
                    synchronized (URL) {
                        number++;
                        // Only the last worker to finish deletes every progress file and resets
                        // number; complete is then called on that worker thread, not on the
                        // handler's thread.
                        if (number == threadCount) {
                            for (int i = 0; i < number; i++) {
                                File f = new File(Environment.getExternalStorageDirectory() + "/com.galnolia.CantonlLife"
                                        + fileName + i + ".txt");
                                f.delete();

                            }
                            number = 0;
                            if (completeDown != null)
                                completeDown.complete();

                        }
                    }


                }
                raf.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public interface CompleteDown {
        void complete();
    }

    private CompleteDown completeDown;

    public void setCompleteDown(CompleteDown completeDown) {
        this.completeDown = completeDown;
    }

    /**
     * Creates notification id 0, which the handler and changUI reuse to update it in place; the
     * remote views show the same percent formula as the handler.
     */
    public void initNotify() {
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        // 设置该通知优先级
                .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.logo);

        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_bar);
        mRemoteViews.setProgressBar(R.id.progressBar1, 100, progress / (lenght / 1024) * 100 / 1024, false);
        mRemoteViews.setViewVisibility(R.id.progressBar1, View.VISIBLE);
        mRemoteViews.setTextViewText(R.id.bartext, progress / (lenght / 1024) * 100 / 1024 + "%");
        mBuilder.setContent(mRemoteViews)
                .setTicker("广东直播台正在下载");
        nitify = mBuilder.build();

        // The remote views are also set on the built notification, and the handler changes these
        // same views before re-posting it.
        nitify.contentView = mRemoteViews;
        nm.notify(0, nitify);
    }

    /**
     * Replaces the bar with a finished text. It needs initNotify to have run first, since it uses
     * the views and the manager made there.
     */
    public void changUI() {

        mRemoteViews.setProgressBar(R.id.progressBar1, 0, 0, false);
        mRemoteViews.setViewVisibility(R.id.progressBar1, View.GONE);
        mRemoteViews.setTextViewText(R.id.bartext, "下载完成");
        nm.notify(0, nitify);
    }

    /**
     * Sets a broadcast with ACTION_BUTTON and button id 1 as the builder's content intent, then
     * registers the receiver that listens for it; FLAG_UPDATE_CURRENT replaces the extras of an
     * existing matching pending intent.
     */
    public void sendBr() {
        Intent buttonIntent = new Intent(ACTION_BUTTON);

        buttonIntent.putExtra("INTENT_BUTTONID_TAG", 1);
        PendingIntent intent_previous = PendingIntent.getBroadcast(context, 1, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(intent_previous);
        initButtonReceiver();
    }

    public void initButtonReceiver() {
        bReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BUTTON);
        // The receiver stays registered on the given context until it is unregistered through
        // bReceiver.
        context.registerReceiver(bReceiver, intentFilter);
    }

    public class ButtonBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Shows a toast for every broadcast received, and a second one when the action matches
            // ACTION_BUTTON.
            Public.showToas(context, "555");
            String action = intent.getAction();
            if (action.equals(ACTION_BUTTON)) {
                Public.showToas(context, "124");

            }

        }

    }
}
