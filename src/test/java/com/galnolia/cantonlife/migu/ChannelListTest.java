/*
 * Tests the channel list path end to end against the local BackendServer, which is reset before
 * each test. First, the portal web view turns a list page URL into a channel type and a
 * CmMiguActivity launch. Next, the list fills from the server. Finally, tapping a row's mask
 * starts ValrerexJCActivity with that row's extras. The second test points the list at failing
 * URLs through the "cantonlife.migu.url" system property. After each property change it sets the
 * static miguHttpClient field to null, so no client built for the previous URL stays in place.
 */
package com.galnolia.cantonlife.migu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnolia.cantonlife.AppTestSupport;
import com.galnolia.cantonlife.PlayWebViewActivity;
import com.galnolia.cantonlife.R;
import com.galnolia.cantonlife.backend.BackendServer;
import com.galnolia.cantonlife.migu.jcplayer.ValrerexJCActivity;
import com.galnolia.cantonlife.util.Public;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {
    /**
     * Backend from AppTestSupport.reset(); its baseUrl() is the prefix expected in the image URLs
     * passed to the player.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.reset();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Rows can be bound before their icon arrives, so a BitmapDrawable on the icon is the sign
     * that the image download has finished.
     */
    private static boolean hasBitmap(View row) {
        return ((ImageView) row.findViewById(R.id.iv_icon)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void channelPageOpensListAndTapOpensPlayer() {
        PlayWebViewActivity portal = Robolectric.buildActivity(PlayWebViewActivity.class).setup().get();
        WebView web = portal.findViewById(R.id.video_webview);
        String page = Public.WEBVIEW_URL + "list.jsp?type_Channel_004";
        web.loadUrl(page);
        // The shadow web view does not run client callbacks on loadUrl, so the test fires
        // onPageStarted itself with the list page URL.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        // assertSame requires the very same String instance in Public.TYPE, not only equal text.
        assertSame("type_Channel_004", Public.TYPE);
        // After catching the list URL, the web view is sent back to the base page instead of
        // showing the list page.
        assertEquals(Public.WEBVIEW_URL, web.getUrl());
        Intent next = shadowOf(portal).getNextStartedActivity();
        assertEquals(CmMiguActivity.class.getName(), next.getComponent().getClassName());

        CmMiguActivity list = Robolectric.buildActivity(CmMiguActivity.class, next).setup().get();
        ListView lv = list.findViewById(R.id.migu_lv);
        // Rows and images load off the main thread, so the test waits until all three rows exist
        // and the second row (index 1) has its bitmap.
        AppTestSupport.waitFor(() -> lv.getChildCount() == 3 && hasBitmap(lv.getChildAt(1)));
        View row = lv.getChildAt(1);
        assertEquals("粤剧名段", text(row, R.id.tv_text1));
        assertEquals("经典粤剧唱段精选", text(row, R.id.tv_text2));
        row.findViewById(R.id.btn_mask).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(ValrerexJCActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1004002", play.getStringExtra("id"));
        assertEquals("粤剧名段", play.getStringExtra("name"));
        assertEquals("经典粤剧唱段精选", play.getStringExtra("description"));
        // The picture extra is the backend base URL plus "img/" plus the row id, here
        // "img/1004002.png".
        assertEquals(server.baseUrl() + "img/1004002.png", play.getStringExtra("horizontalPic"));
    }

    /**
     * The list server answers an error, or a page that is not JSON: 服务器故障; once it answers again,
     * pull to refresh fills the list.
     */
    @Test
    public void serverFailureSaysSoAndPullToRefreshReloads() throws Exception {
        // The static client field is private, so it is opened through reflection and later written
        // with a null target.
        Field client = MiguHttpClient.class.getDeclaredField("miguHttpClient");
        client.setAccessible(true);
        // The normal list URL is saved here and restored in the finally block, so later tests are
        // not left on a failing URL.
        String good = System.getProperty("cantonlife.migu.url");
        byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
        // This server answers status 200 with an HTML body, so the second failure case is a page
        // that cannot be parsed rather than an HTTP error.
        HttpServer html = AppTestSupport.serve(200, page, page.length);
        try {
            System.setProperty("cantonlife.migu.url", server.baseUrl() + "down/");
            client.set(null, null);
            CmMiguActivity list = Robolectric.buildActivity(CmMiguActivity.class).setup().get();
            ListView lv = list.findViewById(R.id.migu_lv);
            AppTestSupport.waitFor(() -> "服务器故障".equals(ShadowToast.getTextOfLatestToast()));
            // After the failure the adapter holds no items at all.
            assertEquals(0, lv.getCount());
            SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefresh);

            System.setProperty("cantonlife.migu.url", AppTestSupport.url(html));
            client.set(null, null);
            // Without this reset, the toast from the first failure would satisfy the next wait at
            // once, and the HTML case would prove nothing.
            ShadowToast.reset();
            AppTestSupport.refreshListener(swipe).onRefresh();
            AppTestSupport.waitFor(() -> "服务器故障".equals(ShadowToast.getTextOfLatestToast()));

            System.setProperty("cantonlife.migu.url", good);
            client.set(null, null);
            // The spinner is set on by hand, so the later isRefreshing() check shows that the
            // successful reload turned it off.
            swipe.setRefreshing(true);
            AppTestSupport.refreshListener(swipe).onRefresh();
            AppTestSupport.waitFor(() -> lv.getChildCount() == 3);
            assertFalse(swipe.isRefreshing());
            assertEquals("广州早晨", text(lv.getChildAt(0), R.id.tv_text1));
        } finally {
            // Runs even on failure: restores the URL, drops the client built for a test URL and
            // stops the HTML server.
            System.setProperty("cantonlife.migu.url", good);
            client.set(null, null);
            html.stop(0);
        }
    }
}
