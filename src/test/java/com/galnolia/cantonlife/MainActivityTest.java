/*
 * Robolectric tests for MainActivity that reuse PortalTest's constants and helpers (text, vis,
 * started, login). The first test covers startup state, each menu item, cache cleaning with a
 * 2048-byte file, and login then logout from the side panel. The second covers leaving full-screen
 * video with back, forwarding resume to the WebView, and a retry while offline.
 */
package com.galnolia.cantonlife;

import static com.galnolia.cantonlife.AppTestSupport.waitFor;
import static com.galnolia.cantonlife.PortalTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.galnolia.cantonlife.backend.BackendServer;
import com.galnolia.cantonlife.manager.UserManager;
import com.galnolia.cantonlife.util.Public;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensAndItsMenuWorks() throws Exception {
        BackendServer server = AppTestSupport.reset();
        // A 2048-byte file in this external-storage folder shows up as (2.0KB) in the size label,
        // and as (0KB) once it has been cleaned.
        File dir = new File(Environment.getExternalStorageDirectory(), "com.galnolia.CantonlLife");
        dir.mkdirs();
        File f = new File(dir, "img.bin");
        Files.write(f.toPath(), new byte[2048]);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        assertEquals("广东直播台", text(a, R.id.title_tv));
        assertEquals(Public.WEBVIEW_URL, shadowOf((WebView) a.findViewById(R.id.video_webview)).getLastLoadedUrl());
        assertEquals(OUT, text(a, R.id.userName_tv));
        assertEquals("(2.0KB)", text(a, R.id.fileSize_tv));

        a.findViewById(R.id.ordering_layout).performClick();
        // The ordering item toasts at once. An update screen follows later, once an answer from
        // the server arrives.
        assertEquals("该功能正在开发中...", ShadowToast.getTextOfLatestToast());
        Intent[] update = {null};
        // The assignment inside the condition keeps the intent, because getNextStartedActivity
        // removes it from the queue.
        waitFor(() -> (update[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(".update.ClientUpdateActivity", update[0].getComponent().getShortClassName());
        // The update screen gets its download URL from the server base plus apk/update.apk.
        assertEquals(server.baseUrl() + "apk/update.apk", update[0].getStringExtra("downloadUrl"));

        a.findViewById(R.id.userIcon_cir).performClick();
        assertEquals(".MyLoginActivity", started(a));
        a.findViewById(R.id.help_layout).performClick();
        assertEquals(".HelpActivity", started(a));
        a.findViewById(R.id.aboutUs_layout).performClick();
        assertEquals(".AboutUsActivity", started(a));

        a.findViewById(R.id.clean_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The clean work is posted to the main looper, so it is run before the toast and label are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertEquals("(0KB)", text(a, R.id.fileSize_tv));
        assertFalse(f.exists());

        // PortalTest.login waits for the login broadcast, so the side-panel name has changed by
        // the next line.
        login(a, "13800138000");
        assertEquals(NAME, text(a, R.id.userName_tv));
        a.findViewById(R.id.userIcon_cir).performClick();
        assertEquals(".PersonInfoActivitiy", started(a));
        a.findViewById(R.id.cancel_layout).performClick();
        // showedToast matches any toast shown so far, not only the latest one.
        assertTrue(ShadowToast.showedToast("注销成功"));
        assertNull(UserManager.getInstance().getLastLoginUserInfo());
        assertEquals(OUT, text(a, R.id.userName_tv));
    }

    /** Full-screen video and back, leaving and coming back, and a retry while still offline. */
    @Test
    public void webViewFollowsFullScreenResumeAndOfflineRetry() {
        AppTestSupport.reset();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity a = c.get();
        WebView w = a.findViewById(R.id.video_webview);
        View video = new View(a);
        boolean[] hidden = {false};
        // Enters full screen with a callback that records when the page is told the custom view
        // was hidden.
        shadowOf(w).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        a.onBackPressed();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        // Back ends full screen, detaches the video view and puts the WebView back inside
        // video_view.
        assertSame(a.findViewById(R.id.video_view), w.getParent());
        c.pause().resume();
        // Pausing and resuming the activity must forward onResume to the WebView.
        assertTrue(shadowOf(w).wasOnResumeCalled());

        // A null active network reads as offline, so the retry shows the error panel and hides the
        // loading view.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.reload_agein_btn).performClick();
        assertEquals(View.VISIBLE, vis(a, R.id.online_error_btn_retry));
        assertEquals(View.INVISIBLE, vis(a, R.id.loading_over));
    }
}
