/*
 * Drives ValrerexJCActivity through ordering and playback using the SDK's static paid flag, which
 * ValreRexPaySdk.setPaid switches and which is reset before and after each test. Activities are
 * opened only through open(), which records every controller, so tearDown can destroy any left
 * alive. The one test checks the steps in order. It opens the screen with a phone line number,
 * fails to order while unpaid, then plays, pauses, resumes, enters and leaves fullscreen, and
 * replays after the end. It then checks the logged activity results, and finally releases the
 * player and shows that a new open runs a fresh SDK init.
 */
package com.galnolia.cantonlife.migu.jcplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import cn.valrerex.sdk.pay.ValreRexPaySdk;

import com.galnolia.cantonlife.AppTestSupport;
import com.galnolia.cantonlife.R;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Every controller opened by this test, in order; tearDown walks it to destroy any activity
     * not yet destroyed.
     */
    private final List<ActivityController<ValrerexJCActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        AppTestSupport.reset();
        // The paid flag is static, so it is cleared here to keep it from leaking in from another
        // test.
        ValreRexPaySdk.setPaid(false);
    }

    @After
    public void tearDown() {
        ValreRexPaySdk.setPaid(false);
        for (ActivityController<ValrerexJCActivity> c : opened) {
            if (!c.get().isDestroyed()) {
                c.destroy(); // releases the SDK even when a test failed half way
            }
        }
    }

    /**
     * Extras match what the list sends on a row tap; the controller just added, the last in the
     * list, is returned.
     */
    private ActivityController<ValrerexJCActivity> open() {
        Intent item = new Intent().putExtra("id", "1003002").putExtra("name", "粤味人生")
                .putExtra("description", "走街串巷寻访地道广府美食").putExtra("horizontalPic", "http://127.0.0.1/img/1003002.png");
        opened.add(Robolectric.buildActivity(ValrerexJCActivity.class, item).setup());
        return opened.get(opened.size() - 1);
    }

    /**
     * Reads playWhenReady from the shared JCMediaManager player: true while playback is requested,
     * false when paused or released.
     */
    private static boolean playing() {
        return JCMediaManager.instance().simpleExoPlayer.getPlayWhenReady();
    }

    @Test
    public void ordersWhenUnpaidThenPlaysPausesResumesReplaysAndReleases() {
        Context app = RuntimeEnvironment.getApplication();
        // The line number is set before open so that the SDK's delayed phone number step can store
        // it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13900001111");
        ActivityController<ValrerexJCActivity> c = open();
        ValrerexJCActivity a = c.get();
        assertEquals("粤味人生", ((TextView) a.findViewById(R.id.videoName_tv)).getText().toString());
        assertEquals("走街串巷寻访地道广府美食", ((TextView) a.findViewById(R.id.desc_tv)).getText().toString());
        SharedPreferences sdk = app.getSharedPreferences("valrerex_sdk", 0);
        String instance = sdk.getString("instanceId", null);
        assertNotNull(instance);
        assertNotNull(sdk.getString("sdkToken", null));
        // Idling the main looper for five seconds lets the delayed phone number step run and save
        // "myPhoneNumber".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("13900001111", sdk.getString("myPhoneNumber", null));

        HVideoPlayer p = a.findViewById(R.id.custom_videoplayer_standard);
        // While unpaid, the click tries to order, shows the failure toast and leaves the player in
        // state 0.
        p.startButton.performClick();
        assertEquals("订购失败：支付未完成，订购失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, p.currentState);

        ValreRexPaySdk.setPaid(true);
        p.startButton.performClick(); // asks for auth again: now authorised
        // Once authorised, this click sets the URL from the row id, here "play/1003002.m3u8", and
        // moves to state 2 with playWhenReady true.
        p.startButton.performClick();
        assertEquals("http://127.0.0.1/play/1003002.m3u8", p.url);
        assertEquals(2, p.currentState);
        assertTrue(playing());
        // A click in state 2 pauses, giving state 5 and playWhenReady false; the next click
        // returns to state 2.
        p.startButton.performClick();
        assertEquals(5, p.currentState);
        assertFalse(playing());
        p.startButton.performClick();
        assertEquals(2, p.currentState);
        assertTrue(playing());

        // In fullscreen, the first back press leaves fullscreen instead of finishing, and the
        // player's currentScreen is no longer 2.
        p.startWindowFullscreen();
        assertSame(p, a.mFullScreenPlayer);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertNotEquals(2, p.currentScreen);

        p.setUiWitStateAndScreen(6); // the video ended
        // After the ended state, the start button replays the same URL.
        p.startButton.performClick();
        assertEquals("http://127.0.0.1/play/1003002.m3u8", p.url);
        assertEquals(2, p.currentState);
        assertTrue(playing());

        // Logs are cleared so that only the two results below are searched. Request codes 10000
        // and 10001 with result -1 (RESULT_OK) must appear as the SDK's authorize and bind log
        // lines.
        ShadowLog.clear();
        a.startActivityForResult(new Intent(), 10000);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), -1, null);
        a.startActivityForResult(new Intent(), 10001);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), -1, null);
        String logs = ShadowLog.getLogsForTag("ValreRexSdk").toString();
        assertTrue(logs, logs.contains("[user] authorize result, 10000") && logs.contains("[account] bind result, 10001"));

        // With fullscreen already left, back now finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Destroying releases the player, so playWhenReady reads false. Opening again must write a
        // new instanceId, which shows the release let a new init run.
        c.pause().stop().destroy();
        assertFalse(playing());
        open(); // released: a new init runs
        assertNotEquals(instance, sdk.getString("instanceId", null));
    }
}
