/*
 * Shows a video player screen whose title, description and thumbnail come from the launching
 * intent. Tapping the player's start button first asks ValreRexUtils whether playback is allowed;
 * if so, it fetches a play URL and moves the player through start, pause, resume or replay
 * according to its current state. Otherwise it registers a callback that calls order() when the
 * result is true. The accelerometer listener is registered in onResume and removed in onPause,
 * which also releases all videos. onDestroy releases the SDK and clears the static user-action
 * callback, and activity results are forwarded to the SDK object.
 */
package com.galnolia.cantonlife.migu.jcplayer;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.cantonlife.R;
import com.galnolia.cantonlife.manager.Listener;
import com.galnolia.cantonlife.migu.valrerex.util.ValreRexUtils;
import com.galnolia.cantonlife.util.Public;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class ValrerexJCActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView videoName_tv;
    private TextView desc_tv;
    private String thume_url;
    /**
     * Written only by onFullScreenListener, which stores the player instance it is handed.
     */
    public HVideoPlayer mFullScreenPlayer;
    private String name;
    private SensorManager sensorManager;
    private JCVideoPlayer.JCAutoFullscreenListener sensorEventListener;
    private ValreRexUtils valreRexUtils;
    private String source_url;
    private HVideoPlayer hvideoPlayer;
    private HVideoPlayer.OnFullScreenListener onFullScreenListener = new HVideoPlayer.OnFullScreenListener() {
        @Override
        public void onFullScreen(HVideoPlayer hVideoPlayer) {
            mFullScreenPlayer = hVideoPlayer;
        }
    };

    /**
     * Registered statically on HVideoPlayer in initDate and cleared in onDestroy, so the static
     * field stops pointing at this activity's callback once it is gone. Only ON_PLAY_ERROR is
     * handled; every other event type falls through the switch untouched.
     */
    private JCUserAction  jcUserAction=new JCUserAction() {
        @Override
        public void onEvent(int type, String url, int screen, Object... objects) {
            switch (type){
                case JCUserAction.ON_PLAY_ERROR://播放失败，重新准备
                    // Prepares the same player again so the next attempt can start from a prepared
                    // state, then tells the user playback failed.
                    hvideoPlayer.prepareVideo();
                    Toast.makeText(ValrerexJCActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_valrerex);
        // initView runs first because initDate writes into the text views and the player that
        // initView looks up.
        initView();
        initDate();
    }


    private void initView() {


        int width = Public.getScreenWidthPixels(this);

        //视频感应传感器
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorEventListener = new JCVideoPlayer.JCAutoFullscreenListener();

        // Initialises the global ImageLoader singleton with a default configuration each time this
        // activity is created.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
        hvideoPlayer = (HVideoPlayer) findViewById(R.id.custom_videoplayer_standard);
        // Fixes the player height at 0.5625 of the screen width, a 16:9 box. For example, a width
        // of 1080 gives 607.5, which the int cast truncates to 607.
        hvideoPlayer.getLayoutParams().height= (int) (width*0.5625);
        videoName_tv = (TextView) findViewById(R.id.videoName_tv);
        desc_tv = (TextView) findViewById(R.id.desc_tv);

        // Replaces the player's own start handling with this activity's onClick, so every tap goes
        // through startPlay and its permission check.
        hvideoPlayer.startButton.setOnClickListener(this);

    }


    private void initDate() {

        Intent intent = getIntent();
        // The id is passed only to ValreRexUtils; name is reused later as the player title in
        // setUp.
        String id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        String description = intent.getStringExtra("description");
        thume_url = intent.getStringExtra("horizontalPic");

        videoName_tv.setText(name);
        desc_tv.setText(description);

        //添加全屏事件
        hvideoPlayer.setOnFullScreenListener(onFullScreenListener);
        //用户事件回调 播放失败时重新准备
        HVideoPlayer.setJcUserAction(jcUserAction);
        hvideoPlayer.setThumUrl(thume_url);


        // Created last, after the views are wired. startPlay, onDestroy and onActivityResult all
        // dereference valreRexUtils and so depend on initDate having run.
        valreRexUtils = new ValreRexUtils(this, id, Public.TYPE);
        valreRexUtils.InitSdk();

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.start:

                startPlay();

                break;
        }
    }


    private void startPlay() {

        // The boolean decides between playing now and registering the order callback further down.
        boolean isService = valreRexUtils.serviceAuth();
        Log.i("信息", "isService" + isService);
        if (isService) {

            source_url = valreRexUtils.getPlayUrl();

            // With a null URL, setUp is skipped and the state switch below acts on whatever the
            // player was set up with before.
            if (source_url != null) {
                hvideoPlayer.setUp(source_url,
                         JCVideoPlayer.SCREEN_LAYOUT_NORMAL, name);
            }


            // State machine for the single start button. NORMAL or ERROR prepares the video and
            // reports a start event, with ON_CLICK_START_ERROR used only when coming from ERROR.
            // PLAYING pauses, PAUSE resumes, and AUTO_COMPLETE tears down and replays. Any other
            // state leaves the player as it is.
            if (hvideoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_NORMAL || hvideoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_ERROR) {
                //如果是正常或者错误状态播放 则执行此方法
                hvideoPlayer.prepareVideo();
                //判断是否是错误状态
                hvideoPlayer.onEvent(hvideoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_ERROR ? JCUserAction.ON_CLICK_START_ERROR : JCUserAction.ON_CLICK_START_ICON);
            } else if (hvideoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                //暂停回调
                hvideoPlayer.onEvent(JCUserAction.ON_CLICK_PAUSE);
                //暂停播放
                JCMediaManager.instance().simpleExoPlayer.setPlayWhenReady(false);
                // The shared ExoPlayer is paused first, and then the UI state is set to PAUSE so
                // the controls match the player.
                hvideoPlayer.setUiWitStateAndScreen(JCVideoPlayer.CURRENT_STATE_PAUSE);
            } else if (hvideoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_PAUSE) {
                //继续播放
                hvideoPlayer.onEvent(JCUserAction.ON_CLICK_RESUME);
                //播放
                JCMediaManager.instance().simpleExoPlayer.setPlayWhenReady(true);
                // Mirrors the pause branch: the shared player resumes, then the UI is switched to
                // PLAYING.
                hvideoPlayer.setUiWitStateAndScreen(JCVideoPlayer.CURRENT_STATE_PLAYING);
            } else if (hvideoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_AUTO_COMPLETE) {
                //释放所有播放内容
                JCVideoPlayer.releaseAllVideos();
                //设置状态为正常态
                hvideoPlayer.setUiWitStateAndScreen(JCVideoPlayer.CURRENT_STATE_NORMAL);
                //重新设置数据
                hvideoPlayer.setUp(source_url, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, name);
                //开始播放
                hvideoPlayer.prepareVideo();
                hvideoPlayer.onEvent(JCUserAction.ON_CLICK_START_AUTO_COMPLETE);
            }

        } else {
            // Playback does not start here. When the callback reports true, order() is called;
            // when it reports false, nothing happens.
            valreRexUtils.isServiceAuthListener(new Listener<Boolean, String>() {
                @Override
                public void onCallBack(Boolean aBoolean, String reply) {
                    if (aBoolean) {
                        valreRexUtils.order();
                    }
                }
            });
        }
    }


    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {

        // When backPress() returns true, the player has consumed the press and the activity stays
        // open; only a false result lets the activity handle it normally.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    /**
     * 启动视频感应
     */
    @Override
    protected void onResume() {
        super.onResume();
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Paired with unregisterListener in onPause, so auto-fullscreen sensing runs only while
        // the activity is in the foreground.
        sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 关闭视频感应并且释放所有播放内容
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Every pause, including moving to another screen, releases all playback, so nothing keeps
        // playing while the activity is hidden.
        JCVideoPlayer.releaseAllVideos();
        sensorManager.unregisterListener(sensorEventListener);

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        valreRexUtils.releaseSdk();
        HVideoPlayer.setJcUserAction(null);

    }


    //将结果交给SDK处理

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The SDK object is only called when getSdk() returns non-null; otherwise the result is
        // dropped after the superclass handles it.
        if (valreRexUtils.getSdk() != null) {
            valreRexUtils.getSdk().onActivityCallBack(requestCode, resultCode, data);
        }

    }
}
