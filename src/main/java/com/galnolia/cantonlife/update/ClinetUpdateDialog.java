/*
 * Shows an in-app update dialog that downloads an APK through UpdateDowLoadAPK and mirrors the
 * download's progress in the dialog's progress bar and percent label. showDialog builds and shows
 * the dialog, then starts the download. The completion callback dismisses the dialog on success
 * and on failure. Both buttons first pause the foreground download: one only closes the dialog,
 * and the other hands the same download URL and forceUpdate flag to UpdateService.
 */
package com.galnolia.cantonlife.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnolia.cantonlife.R;
import com.galnolia.cantonlife.util.LogUtils;
import com.galnolia.cantonlife.util.Public;

public class ClinetUpdateDialog {

    private Activity activity;
    private String downloadUrl;

    private UpdateDowLoadAPK update;
    private String url;
    /**
     * When true, showDialog hides the cancel button and its divider, so the dialog can only be
     * left through the background-download button or a finished download; the flag is also passed
     * on to UpdateService.
     */
    private boolean forceUpdate;
    private ProgressBar pb;
    private AlertDialog alert;

    public ClinetUpdateDialog(Activity activity, String downloadUrl) {
        this.activity = activity;
        this.downloadUrl = downloadUrl;
    }

    public void showDialog() {
        alert = new AlertDialog.Builder(activity).create();
        //加载布局文件
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_client_update, null);
        pb = (ProgressBar) view.findViewById(R.id.progressBar);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        title.setText("更新");
        title.setPadding(0, 5, 0, 5);
        LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) title.getLayoutParams();
        // Widens the title, and with it the dialog content, to 80% of the screen width; on a
        // 1080-pixel-wide screen that is 864 pixels, truncated by the int cast.
        lp.width= (int) ((Public.getScreenWidthPixels(activity))*0.8);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(onClickListener);
        btnCancel.setPadding(0, 10, 0, 10);
        TextView btnMultithreading = (TextView) view.findViewById(R.id.btn_multithreading);
        btnMultithreading.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        btnMultithreading.setText("后台下载");
        btnMultithreading.setOnClickListener(onClickListener);
        btnMultithreading.setPadding(0, 10, 0, 10);
        TextView percent_tv = (TextView) view.findViewById(R.id.percent);
        percent_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        percent_tv.setPadding(0, 10, 0, 10);
        alert.setView(view);
        alert.show();
        View viewline = view.findViewById(R.id.view);
        if (forceUpdate) {
            btnCancel.setVisibility(View.GONE);
            viewline.setVisibility(View.GONE);
        }
        LogUtils.e("url", downloadUrl);
        update = new UpdateDowLoadAPK(activity);
        update.setApkurl(downloadUrl);
        update.setProgressBar(pb);
        update.setPercent(percent_tv);
        // Starting the download before setCompleteDown is called works because completion and
        // failure arrive as handler messages. Those messages are handled later on the thread that
        // created UpdateDowLoadAPK, here the one running showDialog, after this method has
        // returned.
        update.start();
        update.setCompleteDown(new UpdateDowLoadAPK.CompleteDown() {
            @Override
            public void complete() {
                alert.dismiss();
            }

            @Override
            public void failed() {
                alert.dismiss();
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    // pause cancels the in-flight OkHttp call, and a cancelled call deletes its
                    // partial file without reporting failure, so dismissing here is the only UI
                    // cleanup needed.
                    update.pause();
                    alert.dismiss();
                    break;
                case R.id.btn_multithreading:
                    // Cancels the dialog's own download first; the service receives only the URL
                    // and the forceUpdate flag through the Intent extras, not any bytes already
                    // downloaded.
                    update.pause();
                    Intent intent = new Intent(activity, UpdateService.class);
                    LogUtils.e("downloadUrlButon", downloadUrl);
                    intent.putExtra("downloadUrl", downloadUrl);
                    intent.putExtra("forceUpdate", forceUpdate);
                    activity.startService(intent);
                    alert.dismiss();
                    break;
            }
        }
    };
}
