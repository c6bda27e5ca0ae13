/*
 * Extends JCVideoPlayer with a thumbnail view that sits under the controls, loaded through the
 * Universal Image Loader. It is hidden while a video is playing or paused and shown in every other
 * state. After a switch to full screen, an optional listener receives this player.
 */
package com.galnolia.cantonlife.migu.jcplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * 视频播放器: 显示缩略图, 进入全屏时通知监听者
 */
public class HVideoPlayer extends JCVideoPlayer {

    public interface OnFullScreenListener {
        void onFullScreen(HVideoPlayer hVideoPlayer);
    }

    private ImageView thumb;
    private OnFullScreenListener onFullScreenListener;

    public HVideoPlayer(Context context) {
        super(context);
        initThumb(context);
    }

    public HVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThumb(context);
    }

    private void initThumb(Context context) {
        thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 缩略图在开始按钮下面
        addView(thumb, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Sets the initial visibility from whatever state the player is already in.
        showThumb();
    }

    public void setOnFullScreenListener(OnFullScreenListener listener) {
        this.onFullScreenListener = listener;
    }

    /**
     * 用 ImageLoader 显示缩略图
     */
    public void setThumUrl(String url) {
        ImageLoader.getInstance().displayImage(url, thumb);
    }

    @Override
    public void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        // Every UI state change reruns showThumb, so the thumbnail follows the player state.
        showThumb();
    }

    @Override
    public void startWindowFullscreen() {
        super.startWindowFullscreen();
        // The screen mode is checked after the superclass call, so the listener fires only when
        // the switch really ended in full screen.
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN && onFullScreenListener != null) {
            onFullScreenListener.onFullScreen(this);
        }
    }

    /**
     * 播放和暂停时不显示缩略图
     */
    private void showThumb() {
        // The thumbnail is null until initThumb has run, so calls that arrive earlier change
        // nothing.
        if (thumb != null) {
            // Only the playing and paused states hide the thumbnail; every other state shows it.
            boolean playing = currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE;
            thumb.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
    }
}
