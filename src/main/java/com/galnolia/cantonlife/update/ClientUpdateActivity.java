/*
 * Download screen for the new APK. It reads the download URL and force flag from the intent, gives
 * the URL, progress bar and percent text to UpdateDowLoadAPK, and starts it. On completion it
 * installs from apkPath and apkName and then finishes. Cancel pauses the download and closes the
 * screen; background download pauses it here and passes the same URL and flag to UpdateService.
 * With forceUpdate set, the cancel button and its neighbouring view are hidden, leaving only the
 * background option.
 */
package com.galnolia.cantonlife.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnolia.cantonlife.R;
import com.galnolia.cantonlife.util.LogUtils;
import com.galnolia.cantonlife.util.Public;

public class ClientUpdateActivity extends Activity {

    private String url;
    /**
     * complete() installs from this directory plus apkName. The downloader is given only the URL
     * here, not this path.
     */
    private static String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.galnolia.CantonlLife";
    private static String apkName = "gdzbt.apk";
    private UpdateDowLoadAPK updateDowLoadAPK;
    private boolean forceUpdate;

    private ProgressBar pb;
    private TextView percent_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, because window features must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_update);

        initUI();
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        // Dim amount ranges from 0, meaning no dimming, to 1, meaning fully dark.
        getWindow().getAttributes().dimAmount = 0.3f;

        pb = (ProgressBar) this.findViewById(R.id.progressBar);
        TextView title= (TextView) findViewById(R.id.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
            title.setText("软件更新");
            title.setPadding(0, 5, 0, 5);


        LinearLayout.LayoutParams titlelp = (LinearLayout.LayoutParams)                 title.getLayoutParams();

        // The title takes 80% of the screen width; for example, 1080 pixels gives 864.
        titlelp.width= (int) (Public.getScreenWidthPixels(this)*0.8);


        TextView btnCancel= (TextView) findViewById(R.id.btn_cancel);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(onClickListener);
        btnCancel.setPadding(0, 10,0, 10);



        TextView btnMultithreading= (TextView) findViewById(R.id.btn_multithreading);
        btnMultithreading.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
        btnMultithreading.setText("后台下载");
        btnMultithreading.setOnClickListener(onClickListener);
        btnMultithreading.setPadding(0, 10, 0, 10);





        percent_tv = (TextView) findViewById(R.id.percent);
        percent_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
        percent_tv.setPadding(0, 10, 0, 10);

        View view= findViewById(R.id.view);

        Intent intent = getIntent();

        url= intent.getStringExtra("downloadUrl");
        // Defaults to false when the extra is missing, so the cancel button stays visible.
        forceUpdate = intent.getBooleanExtra("forceUpdate",false);

        if (forceUpdate){
            btnCancel.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }

        LogUtils.e("url",url);

        updateDowLoadAPK = new UpdateDowLoadAPK(ClientUpdateActivity.this);
        updateDowLoadAPK.setApkurl(url);

        updateDowLoadAPK.setProgressBar(pb);
        updateDowLoadAPK.setPercent(percent_tv);
        // The progress bar and percent view are handed over before start(), so progress has
        // somewhere to be shown from the first update.
        updateDowLoadAPK.start();

        updateDowLoadAPK.setCompleteDown(new UpdateDowLoadAPK.CompleteDown() {
            @Override
            public void complete() {
                // Installs, then finishes this screen. failed() only shows a toast and leaves the
                // screen open.
                Public.installApk(ClientUpdateActivity.this,apkPath,apkName);
                finish();
            }

            @Override
            public void failed() {
                Public.showToas(ClientUpdateActivity.this,"获取资源失败");
            }
        });





    }

    private View.OnClickListener onClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_cancel:
                    // The download is paused before finishing, so leaving this screen does not
                    // leave it running here.
                    updateDowLoadAPK.pause();
                    finish();
                    break;
                case R.id.btn_multithreading:
                    // The download pauses here, and the same URL and force flag go to
                    // UpdateService before this screen closes.
                    updateDowLoadAPK.pause();
                    Intent intent = new Intent(ClientUpdateActivity.this,UpdateService.class);
                    LogUtils.e("信息",url);
                    intent.putExtra("downloadUrl", url);
                    intent.putExtra("forceUpdate", forceUpdate);
                    startService(intent);
                    finish();

                    break;

                default:
                    break;
            }
        }

    };
}
