/*
 * Robolectric tests for PlayWebViewActivity: title and side menu, the error panel with retry,
 * starting offline, pull-to-refresh, back-key handling, the user panel, avatar display and cache
 * cleaning. setUp logs out before each test through AppTestSupport.reset. The package-level
 * constants and the helpers text, vis, started and login are shared with MainActivityTest. Server
 * answers arrive on other threads, so panel changes that depend on them are awaited with waitFor.
 */
package com.galnolia.cantonlife;

import static com.galnolia.cantonlife.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolia.cantonlife.application.*;
import com.galnolia.cantonlife.manager.UserManager;
import com.galnolia.cantonlife.util.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    /**
     * NAME is the user name BackendServer returns for 13800138000, and OUT is the user label while
     * logged out.
     */
    static final String NAME = "测试用户", OUT = "登录/注册";
    static final String FAIL = "加载失败,请检查网络数据再重新尝试！";

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @Test
    public void opensPortalWithTitleMenuAndPage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(AndroidFactory.getApplicationContext());
        PlayWebViewActivity a = start();
        assertEquals("广东直播台", text(a, R.id.title_tv));
        assertEquals(OUT, text(a, R.id.userName_tv));
        // The four menu labels are compared as one joined string.
        assertEquals("订购清理缓存帮助关于我们", text(a, R.id.order_tv) + text(a, R.id.clean_tv)
                + text(a, R.id.help_tv) + text(a, R.id.about));
        assertEquals(Public.WEBVIEW_URL, shadowOf(web(a)).getLastLoadedUrl());
        // The toggle icon opens the side menu and a second click closes it.
        assertFalse(a.findViewById(R.id.slidmun_layout).isShown());
        a.findViewById(R.id.toSlidmun_iv).performClick();
        assertTrue(a.findViewById(R.id.slidmun_layout).isShown());
        a.findViewById(R.id.toSlidmun_iv).performClick();
        assertFalse(a.findViewById(R.id.slidmun_layout).isShown());
    }

    @Test
    public void failedLoadShowsErrorPanelAndRetryReloadsFailedPage() throws Exception {
        PlayWebViewActivity a = start();
        WebView w = web(a);
        WebViewClient client = shadowOf(w).getWebViewClient();
        String page = Public.WEBVIEW_URL + "live.html";
        // -2 is the value of WebViewClient.ERROR_HOST_LOOKUP. The error shows the panel, hides the
        // WebView and shows the FAIL toast.
        client.onReceivedError(w, -2, "host lookup", page);
        assertEquals(View.VISIBLE, vis(a, R.id.online_error_btn));
        assertEquals(View.GONE, w.getVisibility());
        assertEquals(FAIL, ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.reload_agein_btn).performClick();
        assertEquals(View.GONE, vis(a, R.id.online_error_btn));
        // Retry reloads the page that failed, not Public.WEBVIEW_URL.
        assertEquals(page, shadowOf(w).getLastLoadedUrl());
        client.onPageFinished(w, page);
        assertEquals(View.VISIBLE, w.getVisibility());
        // Once the reloaded page finishes, the WebView is shown again and a refresh listener is
        // installed.
        assertNotNull(refresher(a));
    }

    @Test
    public void offlineAtStartLogsOutAndShowsErrorPanel() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        login(app, "13800138000");
        // Offline before the screen starts: the earlier login is dropped and no refresh listener
        // is set.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PlayWebViewActivity a = start();
        assertNull(UserManager.getInstance().getLastLoginUserInfo());
        assertEquals(OUT, text(a, R.id.userName_tv));
        assertEquals(View.VISIBLE, vis(a, R.id.online_error_btn));
        assertEquals(FAIL, ShadowToast.getTextOfLatestToast());
        assertNull(refresher(a));
    }

    @Test
    public void pullToRefreshReloadsPageAndUserPanel() throws Exception {
        PlayWebViewActivity a = start();
        login(a, "13800138000");
        assertEquals(NAME, text(a, R.id.userName_tv));
        assertEquals(View.VISIBLE, vis(a, R.id.cancel_layout));
        // 2048 bytes in the cache directory show as (2.0KB) after the refresh.
        Files.write(new File(a.getCacheDir(), "page.bin").toPath(), new byte[2048]);
        // Logging out behind the screen's back leaves the panel stale until the refresh rebuilds
        // it.
        UserManager.getInstance().logout();
        String page = Public.WEBVIEW_URL + "news.html";
        // Recording news.html as the finished page makes it the page the refresh reloads.
        shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), page);
        refresher(a).onRefresh();
        assertEquals(page, shadowOf(web(a)).getLastLoadedUrl());
        assertEquals(OUT, text(a, R.id.userName_tv));
        assertEquals(View.GONE, vis(a, R.id.cancel_layout));
        assertEquals("(2.0KB)", text(a, R.id.fileSize_tv));
    }

    @Test
    public void backLeavesFullScreenThenHistoryThenAsksTwice() {
        PlayWebViewActivity a = start();
        WebView w = web(a);
        View video = new View(a);
        boolean[] hidden = {false};
        // Full screen hides the title bar, shows video_view and asks for landscape.
        shadowOf(w).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.GONE, vis(a, R.id.title_layout));
        assertEquals(View.VISIBLE, vis(a, R.id.video_view));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // The first back only leaves full screen and returns to portrait; the WebView history is
        // not touched.
        back(a);
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, vis(a, R.id.title_layout));
        assertEquals(View.VISIBLE, w.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(0, shadowOf(w).getGoBackInvocations());
        shadowOf(w).setCanGoBack(true);
        // With history, back navigates the WebView and shows no exit prompt.
        back(a);
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());
        shadowOf(w).setCanGoBack(false);
        back(a);
        // With no history, the first back only shows the exit prompt and the screen stays open.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // a second press within two seconds finishes and exits; the exit is stopped here
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(a);
            fail("no exit");
        } catch (SecurityException e) {
            // The second back exits with status 0, and the activity has already been finished
            // before the exit.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void sideMenuFollowsLoginAndOpensScreens() {
        PlayWebViewActivity a = start();
        assertEquals(View.GONE, vis(a, R.id.cancel_layout));
        a.findViewById(R.id.userIcon_cir).performClick();
        assertEquals(".MyLoginActivity", started(a));
        a.findViewById(R.id.ordering_layout).performClick();
        // This screen's ordering toast differs from MainActivity's.
        assertEquals("该功能正在开发中,请期待...", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.help_layout).performClick();
        assertEquals(".HelpActivity", started(a));
        a.findViewById(R.id.aboutUs_layout).performClick();
        assertEquals(".AboutUsActivity", started(a));
        login(a, "13800138000");
        // The name is awaited because the panel updates after the login broadcast.
        waitFor(() -> NAME.equals(text(a, R.id.userName_tv)));
        a.findViewById(R.id.userIcon_cir).performClick();
        assertEquals(".PersonInfoActivitiy", started(a));
        a.findViewById(R.id.cancel_layout).performClick();
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertNull(UserManager.getInstance().getLastLoginUserInfo());
        assertEquals(OUT, text(a, R.id.userName_tv));
        assertEquals(View.GONE, vis(a, R.id.cancel_layout));
    }

    @Test
    public void unnamedUserShowsPhoneThenUploadedAvatar() throws Exception {
        PlayWebViewActivity a = start();
        // Adding 100000000 before dropping the first digit zero-pads to eight digits. For example,
        // 4521 becomes 100004521, then 00004521, giving 13900004521.
        String phone = "139" + String.valueOf(System.nanoTime() % 100_000_000L + 100_000_000L).substring(1);
        boolean[] done = {false};
        UserManager.getInstance().Regist(a, phone, MD5.encode("123456".getBytes()), (c, u) -> { });
        // A new user without a name shows the phone number as the panel label.
        waitFor(() -> phone.equals(text(a, R.id.userName_tv)));
        File img = new File(a.getCacheDir(), "face.png");
        // A 20×10 PNG with a width the default icon would not have.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", img);
        UserManager.getInstance().upLoad(UserManager.getInstance().getLastLoginUserInfo().getId(),
                img.getPath(), "face.png", (c, r) -> done[0] = c == 2);
        waitFor(() -> done[0]);
        // Logging in again makes the panel reload the user, now with the uploaded avatar.
        login(a, phone);
        ImageView icon = a.findViewById(R.id.userIcon_cir);
        // Width 20 proves the icon shows the uploaded image.
        waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 20);
    }

    @Test
    public void clearCacheConfirmsThenEmptiesCache() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin");
        Files.write(f.toPath(), new byte[3072]);
        PlayWebViewActivity a = start();
        // 3072 bytes show as (3.0KB).
        assertEquals("(3.0KB)", text(a, R.id.fileSize_tv));
        a.findViewById(R.id.clean_layout).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定清除缓存？", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertFalse(f.exists());
        // After cleaning, the size label holds a single space.
        assertEquals(" ", text(a, R.id.fileSize_tv));
        // nothing left to clear: no second dialog
        a.findViewById(R.id.clean_layout).performClick();
        // An empty cache opens no new dialog, so the latest dialog is still the dismissed one.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
    }

    /** Logs a user in (password 123456) and waits for the login broadcast. */
    static void login(Context c, String phone) {
        boolean[] got = {false};
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = true;
            }
        };
        // The receiver is registered before login() is called, so a quick broadcast cannot be
        // missed.
        LocalBroadcastManager.getInstance(c).registerReceiver(r, new IntentFilter(Public.lOGIN_SUCESS));
        UserManager.getInstance().login(c, phone, MD5.encode("123456".getBytes()), (code, u) -> { });
        waitFor(() -> got[0]);
        LocalBroadcastManager.getInstance(c).unregisterReceiver(r);
    }

    private static PlayWebViewActivity start() {
        return Robolectric.buildActivity(PlayWebViewActivity.class, new Intent()).setup().get();
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.video_webview);
    }

    private static SwipeRefreshLayout.OnRefreshListener refresher(Activity a) throws Exception {
        return AppTestSupport.refreshListener((SwipeRefreshLayout) a.findViewById(R.id.swipe_container));
    }

    private static void back(Activity a) {
        // Back is sent through onKeyDown, so the activity's key handling is what gets exercised.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
