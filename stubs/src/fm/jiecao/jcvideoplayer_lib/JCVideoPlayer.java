/*
 * Stand-in for the JieCao video player library's player view (fm.jiecao.jcvideoplayer_lib), which
 * no registry serves. A renderer that plays nothing: it keeps the URL and the player state, drives
 * the shared JCMediaManager player, reports user events and moves itself to full screen.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * prepareVideo sets the playing state at once, where the library's player first passes through a
 * preparing state while the media loads. startWindowFullscreen moves this same view into the
 * window's content and quitFullscreen puts it back in its old place, where the library builds a
 * second player instance for full screen.
 */
public class JCVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    public static final int SCREEN_LAYOUT_NORMAL = 0;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    private static JCUserAction jcUserAction;
    /** The player that was last prepared. */
    private static JCVideoPlayer currentPlayer;
    /** The player shown full screen, or null. */
    private static JCVideoPlayer fullscreenPlayer;

    public ImageView startButton;
    public int currentState = CURRENT_STATE_NORMAL;
    public int currentScreen = SCREEN_LAYOUT_NORMAL;
    public String url;
    public Object[] objects;

    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    public JCVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        startButton = new ImageView(context);
        int id = getResources().getIdentifier("start", "id", context.getPackageName());
        if (id != 0) {
            startButton.setId(id);
        }
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
    }

    public static void setJcUserAction(JCUserAction action) {
        jcUserAction = action;
    }

    /** Keeps the URL; a player already busy with the same URL keeps its state. */
    public void setUp(String url, int screen, Object... objects) {
        if (TextUtils.equals(this.url, url) && currentState != CURRENT_STATE_NORMAL) {
            return;
        }
        this.url = url;
        this.objects = objects;
        if (currentScreen != SCREEN_WINDOW_FULLSCREEN) {
            currentScreen = screen;
        }
        setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
    }

    /** Starts "playing" the URL: nothing is rendered, the shared player is told to play. */
    public void prepareVideo() {
        if (currentPlayer != null && currentPlayer != this) {
            releaseAllVideos();
        }
        if (TextUtils.isEmpty(url)) {
            setUiWitStateAndScreen(CURRENT_STATE_ERROR);
            return;
        }
        currentPlayer = this;
        JCMediaManager.instance().simpleExoPlayer.setPlayWhenReady(true);
        setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
    }

    public void onEvent(int type) {
        if (jcUserAction != null) {
            jcUserAction.onEvent(type, url, currentScreen, objects);
        }
    }

    public void setUiWitStateAndScreen(int state) {
        currentState = state;
        startButton.setImageResource(state == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public static void releaseAllVideos() {
        JCMediaManager.instance().simpleExoPlayer.setPlayWhenReady(false);
        if (fullscreenPlayer != null) {
            fullscreenPlayer.quitFullscreen();
        }
        if (currentPlayer != null) {
            currentPlayer.setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
            currentPlayer = null;
        }
    }

    /** Leaves full screen when a player is full screen; true when it did. */
    public static boolean backPress() {
        if (fullscreenPlayer != null) {
            fullscreenPlayer.quitFullscreen();
            return true;
        }
        return false;
    }

    /** Moves this player over the whole content area of its window. */
    public void startWindowFullscreen() {
        if (fullscreenPlayer == this || !(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = (ViewGroup) getRootView().findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        if (fullscreenPlayer != null) {
            fullscreenPlayer.quitFullscreen();
        }
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalParent.removeView(this);
        content.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        currentScreen = SCREEN_WINDOW_FULLSCREEN;
        fullscreenPlayer = this;
    }

    private void quitFullscreen() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        normalParent.addView(this, normalIndex, normalParams);
        normalParent = null;
        normalParams = null;
        currentScreen = SCREEN_LAYOUT_NORMAL;
        fullscreenPlayer = null;
    }

    /** Accelerometer listener: tilting the device to landscape puts the playing player full screen. */
    public static class JCAutoFullscreenListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.values.length < 2) {
                return;
            }
            float x = event.values[0];
            float y = event.values[1];
            boolean landscape = Math.abs(x) > 6f && Math.abs(x) > Math.abs(y);
            if (landscape && currentPlayer != null
                    && currentPlayer.currentState == CURRENT_STATE_PLAYING) {
                currentPlayer.startWindowFullscreen();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
