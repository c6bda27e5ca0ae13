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
    private int behindOffset;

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

    /** The menu is always on the left. */
    public void setMode(int mode) {
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    /** No fade is drawn. */
    public void setFadeEnabled(boolean enabled) {
    }

    public void setFadeDegree(float degree) {
    }

    /** No gestures: the menu opens and closes through showMenu and showContent. */
    public void setTouchModeAbove(int mode) {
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
        return menuWidth(getWidth());
    }

    /** The menu covers the width but for the behind offset; before layout, the screen's width. */
    private int menuWidth(int width) {
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        return Math.max(0, width - behindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        menuFrame.getLayoutParams().width = menuWidth(MeasureSpec.getSize(widthMeasureSpec));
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
