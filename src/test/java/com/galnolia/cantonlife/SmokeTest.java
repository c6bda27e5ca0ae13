package com.galnolia.cantonlife;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.galnolia.cantonlife.util.Public;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        PlayWebViewActivity a = Robolectric.buildActivity(PlayWebViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广东直播台", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(Public.WEBVIEW_URL, shadowOf((WebView) a.findViewById(R.id.video_webview)).getLastLoadedUrl());
        assertEquals("登录/注册", ((TextView) a.findViewById(R.id.userName_tv)).getText().toString());
    }
}
