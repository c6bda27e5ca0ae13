/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves. It keeps the activity's content, puts the side menu behind it, and shows the menu by
 * moving the content aside so that a strip of it (the behind offset) stays visible. No gestures:
 * the touch mode is only stored.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout menuFrame;
    private final FrameLayout contentFrame;
    private int mode = LEFT;
    private int behindOffset;
    private boolean fadeEnabled;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_MARGIN;

    public SlidingMenu(Context context) {
        super(context);
        // The menu lies behind the content; the content is drawn on top of it.
        menuFrame = new FrameLayout(context);
        menuFrame.setVisibility(View.GONE);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.LEFT));
        contentFrame = new FrameLayout(context);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    /** Moves the activity's content into this view and puts this view in the content's place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View child = contentParent.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            contentParent.removeViewAt(0);
            contentFrame.addView(child, params);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the layout as the menu. */
    public void setMenu(int layoutResId) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, true);
    }

    public void showMenu() {
        menuFrame.setVisibility(View.VISIBLE);
        contentFrame.setTranslationX(menuWidth());
    }

    public void showContent() {
        contentFrame.setTranslationX(0);
        menuFrame.setVisibility(View.GONE);
    }

    public boolean isMenuShowing() {
        return menuFrame.getVisibility() == View.VISIBLE;
    }

    private int menuWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - behindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        menuFrame.getLayoutParams().width = Math.max(0, width - behindOffset);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isMenuShowing()) {
            contentFrame.setTranslationX(menuWidth());
        }
    }
}
