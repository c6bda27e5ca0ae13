/*
 * Launching glue for the README's start command: it plays the phone's part and no more. It brings up
 * the backend stand-in (which points the app at 127.0.0.1), launches the manifest's launcher activity
 * under Robolectric, and prints what the screen shows: its visible texts, the side menu's texts once
 * the menu button opens it, and the URL the portal WebView loaded.
 */
package com.galnolia.cantonlife.backend;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galnolia.cantonlife.PlayWebViewActivity;
import com.galnolia.cantonlife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartPortal {

    @Test
    public void start() {
        // The phone's VM name: libraries that ask it (Retrofit) hand answers to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        BackendServer backend = BackendServer.shared();
        PlayWebViewActivity activity = Robolectric.buildActivity(PlayWebViewActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        View menu = activity.findViewById(R.id.slidmun_layout);
        System.out.println("后端 (backend stand-in): " + backend.baseUrl());
        System.out.println("== 屏幕 (screen) ==");
        printTexts(decor, menu);

        activity.findViewById(R.id.toSlidmun_iv).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== 侧边菜单 (side menu) ==");
        printTexts(menu, null);

        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("== 提示 (toast) ==");
            System.out.println(toast);
        }
        WebView web = (WebView) activity.findViewById(R.id.video_webview);
        System.out.println("== 门户网页 (portal WebView URL) ==");
        System.out.println(Shadows.shadowOf(web).getLastLoadedUrl());
    }

    /** Prints the text of every shown TextView under root, leaving out the subtree skip. */
    private static void printTexts(View root, View skip) {
        if (root == null || root == skip) {
            return;
        }
        if (root instanceof TextView && shown(root)) {
            CharSequence text = ((TextView) root).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text);
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), skip);
            }
        }
    }

    private static boolean shown(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }
}
