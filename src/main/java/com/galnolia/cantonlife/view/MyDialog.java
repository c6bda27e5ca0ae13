/*
 * Dialog that shows a given layout with a given theme and optionally overrides its window width
 * and height.
 */
package com.galnolia.cantonlife.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义对话框: 用给定的样式显示给定的布局, 宽高为 0 时不改变窗口大小
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Zero keeps the window's current value. Any other value, including negative layout
        // constants such as MATCH_PARENT, is written into the window attributes.
        if (width != 0) {
            params.width = width;
        }
        if (height != 0) {
            params.height = height;
        }
        window.setAttributes(params);
    }
}
