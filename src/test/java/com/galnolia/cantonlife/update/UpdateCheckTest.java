/*
 * Tests the update check against the backend's update info, which setUpdateInfo(int, boolean) sets
 * and which setUp and tearDown both set to 2 and false. The checks come from tapping the About
 * screen's update row and from ClientUpdate.upDateInfo. Each check answers asynchronously with a
 * dialog or a toast. The dialog shows the optional layout or the forced layout, and its buttons
 * start ClientUpdateActivity with the served APK URL and the force flag. Setting the info to 1 and
 * true makes the check answer with the "当前已是最新版本" toast instead.
 */
package com.galnolia.cantonlife.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galnolia.cantonlife.AboutUsActivity;
import com.galnolia.cantonlife.AppTestSupport;
import com.galnolia.cantonlife.R;
import com.galnolia.cantonlife.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.reset();
        server.setUpdateInfo(2, false);
    }

    @After
    public void tearDown() {
        server.setUpdateInfo(2, false);
    }

    /**
     * The latest dialog is recorded before the check, and the wait ends only when a different one
     * appears. This way a dialog left from an earlier check in the same test cannot satisfy it.
     */
    private static Dialog dialogAfter(Runnable check) {
        Dialog before = ShadowDialog.getLatestDialog();
        check.run();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private static int shown(Dialog d, int id) {
        return d.findViewById(id).getVisibility();
    }

    /** Clicks the button; the download screen must start with the served URL and the force flag. */
    private void startsDownload(Activity a, Dialog d, int button, boolean force) {
        d.findViewById(button).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ClientUpdateActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(server.baseUrl() + "apk/update.apk", i.getStringExtra("downloadUrl"));
        // The default is the opposite of the expected flag, so a missing "forceUpdate" extra fails
        // instead of passing.
        assertEquals(force, i.getBooleanExtra("forceUpdate", !force));
        // The dialog must be dismissed once the download screen starts.
        assertTrue(!d.isShowing());
    }

    private void saysLatest(Runnable check) {
        // With the info set to 1 and true, the check shows the toast rather than a dialog.
        server.setUpdateInfo(1, true);
        check.run();
        AppTestSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutChecksOptionalForcedAndSameVersion() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        View row = about.findViewById(R.id.chForUp_layout);
        Dialog d = dialogAfter(row::performClick);
        assertTrue(d.isShowing());
        assertEquals("广东直播台 2.0", ((TextView) d.findViewById(R.id.tite)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.news_list)).getText().toString().startsWith("1. 新增频道"));
        // With the default info (2, false), only the optional layout is visible and its button
        // starts a non-forced download.
        assertEquals(View.VISIBLE, shown(d, R.id.update_layout));
        assertEquals(View.GONE, shown(d, R.id.must_update_layout));
        startsDownload(about, d, R.id.btn_multithreading, false);

        // The same served number with the force flag switches the dialog to the forced layout.
        server.setUpdateInfo(2, true);
        d = dialogAfter(row::performClick);
        assertEquals(View.GONE, shown(d, R.id.update_layout));
        assertEquals(View.VISIBLE, shown(d, R.id.must_update_layout));
        d.onBackPressed(); // a forced update is not skipped with back
        assertTrue(d.isShowing());
        startsDownload(about, d, R.id.must_update_btn, true);

        saysLatest(row::performClick);
    }

    @Test
    public void clientUpdateShowsForcedAlertAndSameVersion() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // ClientUpdate runs on a bare Activity here, so the forced dialog is tested without the
        // About screen.
        ClientUpdate update = new ClientUpdate(a);
        // Info 3 and true also gives a dialog titled "广东直播台 2.0", with the forced layout shown.
        server.setUpdateInfo(3, true);
        Dialog d = dialogAfter(update::upDateInfo);
        assertEquals("广东直播台 2.0", ((TextView) d.findViewById(R.id.tite)).getText().toString());
        assertEquals(View.GONE, shown(d, R.id.update_layout));
        assertEquals(View.VISIBLE, shown(d, R.id.must_update_layout));
        d.onBackPressed();
        assertTrue(d.isShowing());
        startsDownload(a, d, R.id.must_update_btn, true);

        saysLatest(update::upDateInfo);
    }
}
