/*
 * Static state and helpers shared across the app. Activities write the screen-relative text sizes
 * and other screens read them. One progress dialog is shown and hidden through a static reference.
 * The class also holds a shared Gson instance, version lookups, APK installation, and a background
 * measurement of the server clock offset.
 */
package com.galnolia.cantonlife.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 公共常量与工具方法
 */
public class Public {
    /** 当前频道，PlayWebViewActivity 按页面地址设置 */
    public static String TYPE = "type_Channel_003";
    /** 登录成功广播 */
    public static final String lOGIN_SUCESS = "autologinsuccess";
    /** 保存登录信息的 SharedPreferences 名 */
    public static final String SAVE_DATA = "SAVE_DATA";
    /** 门户首页 */
    public static final String WEBVIEW_URL = "http://portal.example:8081/app_v4/";
    /** 服务器默认地址，可由系统属性 cantonlife.api.url 指定 */
    private static final String API_URL = "https://api.videoapp.example:444/";

    /**
     * Sizes in sp, 0 until some screen assigns them. HelpActivity sets the 30pt and 26pt sizes
     * before building its views.
     */
    public static float textSize_56pt;
    public static float textSize_30pt;
    public static float textSize_26pt;
    public static float textSize_24pt;
    public static float textSize_18pt;

    /** 服务器时间与本机时间之差（毫秒），同步失败为 0 */
    public static volatile long timeOffset = 0;

    /**
     * Both getGson and getGson1 return this one instance.
     */
    private static final Gson gson = new Gson();
    /**
     * At most one dialog is referenced at a time, held statically together with the context it was
     * created from.
     */
    private static ProgressDialog progressDialog;

    /**
     * 按屏幕宽度（dp）的比例得到文字大小
     */
    public static float getTextSize(Context context, float ratio) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by density give the width in dp: 1080 px at density 3 is 360 dp, and with
        // a ratio of 0.045 that gives 16.2.
        return dm.widthPixels / dm.density * ratio;
    }

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 宽度铺满、高度自适应，带外边距的 LinearLayout 布局参数
     */
    public static LinearLayout.LayoutParams setLinearLayout(Context context, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(left, top, right, bottom);
        return lp;
    }

    public static void showToas(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showDialog(Context context, String msg) {
        // Any earlier dialog is dismissed first, so its reference is not lost.
        hideDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        // The user cannot dismiss the dialog, so every path must call hideDialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Clearing the reference makes a repeated hideDialog a no-op.
            progressDialog = null;
        }
    }

    public static Gson getGson() {
        return gson;
    }

    public static Gson getGson1() {
        return gson;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("信息", e.getMessage());
            // Falls back to "" here and to 0 in getAppVersionCode.
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("信息", e.getMessage());
            return 0;
        }
    }

    /**
     * 安装 dir 目录下名为 name 的 apk
     */
    public static void installApk(Context context, String dir, String name) {
        File apk = new File(dir, name);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK allows starting the installer from a non-Activity context such as
        // UpdateService.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 后台读取服务器的 HTTP Date 头，记下与本机时间的差
     */
    public static void networkTimeSynchronous() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // The system property "cantonlife.api.url" overrides the default server
                    // address.
                    URL url = new URL(System.getProperty("cantonlife.api.url", API_URL));
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("HEAD");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // Reading the response code sends the request, so the Date header is available
                    // to getDate.
                    conn.getResponseCode();
                    long serverTime = conn.getDate();
                    // getDate gives 0 when there is no Date header, leaving the offset unchanged.
                    // A server 1000 ms ahead gives timeOffset = 1000, and adding that to the local
                    // time gives server time.
                    if (serverTime > 0) {
                        timeOffset = serverTime - System.currentTimeMillis();
                        LogUtils.i("网络时间", "时间差 " + timeOffset + "ms");
                    }
                } catch (Exception e) {
                    LogUtils.e("网络时间同步失败", e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        // As a daemon, the thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }
}
