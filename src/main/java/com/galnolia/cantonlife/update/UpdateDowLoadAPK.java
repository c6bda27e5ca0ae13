/*
 * Downloads an APK with OkHttp into a fixed file on external storage and reports percent progress,
 * completion and failure on the thread that created the object. start runs downloadApk on a new
 * thread, which only enqueues the call; OkHttp's callback then streams the body to disk and posts
 * messages to the handler. The handler updates the optional progress bar and label, and calls
 * CompleteDown when the percent reaches 100 or the download fails. pause cancels the call, which
 * removes the partial file without reporting failure.
 */
package com.galnolia.cantonlife.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnolia.cantonlife.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@SuppressLint("HandlerLeak")
public class UpdateDowLoadAPK {
    /**
     * Folder and file name are fixed, so every download overwrites the same file.
     */
    private static String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/com.galnolia.CantonlLife";
    private static String apkName = "gdzbt.apk";
    private File apkFile;
    private String apkurl;
    private ProgressBar progressBar;
    private CompleteDown completeDown;
    private TextView percent;

    private Context content;

    public UpdateDowLoadAPK(Context content) {
        this.content = content;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public TextView getPercent() {
        return percent;
    }

    public void setPercent(TextView percent) {
        this.percent = percent;
    }

    public void start() {
        LogUtils.e("信息", "start");
        Thread thread = new Thread(new DownApkRunnable());
        thread.start();
    }

    /**
     * Set on the download thread when the request is enqueued; until then pause has nothing to
     * cancel.
     */
    private Call call;

    public void pause() {
        if (call != null) {
            call.cancel();
        }
    }

    class DownApkRunnable implements Runnable {

        @Override
        public void run() {
            downloadApk();
        }
    }


    private void downloadApk() {

        File apkPathFile = new File(apkPath);
        if (!apkPathFile.exists()) {
            // mkdir creates only the last folder, so the parent storage directory must already
            // exist.
            apkPathFile.mkdir();
        }
        apkFile = new File(apkPath, apkName);
        // With no URL, nothing is enqueued and neither callback ever fires.
        if (apkurl != null) {
            // 创建一个Request
            final Request request = new Request.Builder().url(apkurl).build();
            OkHttpClient client = new OkHttpClient();
            call = client.newCall(request);
            call.enqueue(new Callback() {


                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(0x02);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    FileOutputStream fos = null;
                    try {
                        long total = response.body().contentLength();
                        LogUtils.e("toal---", total + "");
                        long current = 0;
                        is = response.body().byteStream();
                        // A non-2xx response is turned into an IOException, so it takes the same
                        // delete-and-report path as a broken stream.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        fos = new FileOutputStream(apkFile);
                        while (true) {
                            int len = is.read(buf);
                            if (len == -1) {
                                break;
                            }
                            current += len;
                            fos.write(buf, 0, len);
                            // Percent of bytes so far: 1,000,000 of 2,000,000 gives 50. An unknown
                            // length (contentLength -1) keeps sending 0 until the final 100 below.
                            int progress = total > 0 ? (int) (((float) current / total) * 100) : 0;
                            if (progress <= 100) {
                                Message msg = new Message();
                                msg.what = 0x01;
                                msg.arg1 = progress;
                                handler.sendMessage(msg);
                            }
                        }
                        fos.flush();
                        // Without a length no chunk ever reached 100, so one 100 message is sent
                        // after the stream ends to trigger completion.
                        if (total <= 0) {
                            handler.obtainMessage(0x01, 100, 0).sendToTarget();
                        }
                    } catch (IOException e) {
                        LogUtils.e("e---", e.toString() + "");
                        apkFile.delete();
                        // A cancel from pause also ends in an IOException; checking isCanceled
                        // keeps that case from reporting failure.
                        if (!call.isCanceled()) {
                            handler.sendEmptyMessage(0x02);
                        }
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            LogUtils.e("e---", e.toString() + "");
                        }
                    }
                }
            });
        }
    }

    /**
     * Created with the instance, so the object must be built on a thread with a looper, and its
     * messages are handled there.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01:
                    int progress = msg.arg1;
                    if (progress <= 100) {
                        if (progressBar != null)
                            progressBar.setProgress(progress);
                        if (percent != null)
                            percent.setText(progress + "%");
                        // Completion is signalled by the first message carrying 100 percent.
                        if (progress == 100) {
                            if (completeDown != null) {
                                completeDown.complete();
                            }
                        }
                    }
                    break;
                case 0x02:
                    // failed is called without a null check, so a callback must be set before any
                    // failure is reported.
                    completeDown.failed();
                    break;
            }
        }
    };

    public void setCompleteDown(CompleteDown completeDown) {
        this.completeDown = completeDown;
    }

    public interface CompleteDown {
        void complete();

        void failed();
    }
}
