/*
 * Robolectric tests that open the help, about and user check screens with an empty intent, check
 * their fixed texts, and check that the screen's own back view finishes it. start gives a fully
 * inflated activity. backBy then taps the back view and checks that the activity goes from not
 * finishing to finishing.
 */
package com.galnolia.cantonlife;

import static com.galnolia.cantonlife.PortalTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * setup() runs the activity through create, start and resume, so findViewById works on the
     * returned instance.
     */
    private static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c, new Intent()).setup().get();
    }

    private static void backBy(Activity a, int id) {
        // Checking first ensures the finishing state seen after the click comes from the click and
        // was not already set.
        assertFalse(a.isFinishing());
        a.findViewById(id).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void helpShowsTextAndGoesBack() {
        HelpActivity a = start(HelpActivity.class);
        assertEquals("帮助", text(a, R.id.help__title));
        assertEquals(a.getString(R.string.help_text), text(a, R.id.help_text_tv));
        backBy(a, R.id.help__back);
    }

    @Test
    public void aboutShowsNameLogoVersionAndGoesBack() {
        AboutUsActivity a = start(AboutUsActivity.class);
        assertEquals("关于我们", text(a, R.id.about__title));
        assertEquals("广东直播台", text(a, R.id.versionName_tv));
        assertEquals("1.0", text(a, R.id.version_tv));
        ImageView logo = a.findViewById(R.id.app_iv);
        // The drawable is matched by the resource id it was built from, which the Robolectric
        // shadow records; two separately loaded drawables would not compare equal.
        assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        backBy(a, R.id.about__back);
    }

    @Test
    public void userCheckOpensAndGoesBack() {
        UserCheckActivity a = start(UserCheckActivity.class);
        assertEquals("用户效验", text(a, R.id.usercheck_title));
        assertEquals("手机号码", text(a, R.id.phoneNum_tv));
        backBy(a, R.id.usercheck_back);
    }
}
