/*
 * Robolectric tests that drive the login, registration, password-reset, personal-info and avatar
 * screens against BackendServer. They check toasts, finishing, started activities, saved
 * preferences and UserManager's current user. Answers arrive on other threads, so each test waits
 * with AppTestSupport.waitFor, usually for the login-success broadcast counter to pass a snapshot
 * taken earlier. setUp logs out through AppTestSupport.reset, so each test starts with no user.
 * Phone numbers built from the clock give every registration a number the shared server has not
 * yet seen.
 */
package com.galnolia.cantonlife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.galnolia.cantonlife.backend.BackendServer;
import com.galnolia.cantonlife.entity.UserInfo;
import com.galnolia.cantonlife.manager.UserManager;
import com.galnolia.cantonlife.net.HttpNetClient;
import com.galnolia.cantonlife.util.MD5;
import com.galnolia.cantonlife.util.Public;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private BackendServer server;
    /**
     * Number of Public.lOGIN_SUCESS broadcasts since setUp. Tests compare it with an earlier
     * snapshot to see that a new login has completed.
     */
    private int broadcasts;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts++;
        }
    };

    @Before
    public void setUp() {
        server = AppTestSupport.reset();
        // Registered anew for each test and removed in tearDown.
        LocalBroadcastManager.getInstance(app()).registerReceiver(receiver, new IntentFilter(Public.lOGIN_SUCESS));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app()).unregisterReceiver(receiver);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T start(Class<T> cls) {
        // setup() drives the activity through create, start and resume, so its views and listeners
        // are ready to use.
        return Robolectric.buildActivity(cls, new Intent(app(), cls)).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // The toast record is reset before each click, so toast() can only match a toast raised by
        // this click, not an earlier one with the same text.
        ShadowToast.reset();
        a.findViewById(id).performClick();
    }

    private static void toast(String text) {
        // Polls because many toasts follow a server answer delivered to the main looper later.
        AppTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static UserInfo user() {
        return UserManager.getInstance().getLastLoginUserInfo();
    }

    private static String next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // launches.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static String phone(String prefix) {
        // Eight digits from the clock, zero-padded. For example, nanoTime 123456789012345 gives
        // 123456789012 after /1000, then 56789012 after the modulo, so phone("139") returns
        // 13956789012.
        return prefix + String.format("%08d", System.nanoTime() / 1000 % 100000000L);
    }

    /** Registers a fresh user through UserManager and waits until it is logged in with its info. */
    private String newUser(String password) {
        String phone = phone("139");
        int before = broadcasts;
        // The password is sent MD5-encoded, the same form loginLogsIn finds stored in preferences.
        // The callback is ignored; the broadcast is what marks completion.
        UserManager.getInstance().Regist(app(), phone, MD5.encode(password.getBytes()), (c, u) -> { });
        AppTestSupport.waitFor(() -> broadcasts > before);
        return phone;
    }

    private static Field staticField(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Answers PhotoActivity's gallery pick with a content Uri of a small PNG; returns the pick intent. */
    private static Intent pick(PhotoActivity photo) {
        // Takes the for-result intent PhotoActivity started, serves an 8×8 PNG for a content Uri
        // through the shadow resolver, and delivers RESULT_OK with that Uri.
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(photo.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return pick;
    }

    @Test
    public void loginLogsIn() {
        MyLoginActivity a = start(MyLoginActivity.class);
        // This account already exists on BackendServer, with the user name asserted below.
        type(a, R.id.login_number_et, "13800138000");
        type(a, R.id.password_et, "123456");
        click(a, R.id.login_finish_btn);
        toast("登录成功");
        assertTrue(a.isFinishing());
        // The broadcast can arrive after the toast and the finish, so it is awaited separately.
        AppTestSupport.waitFor(() -> broadcasts > 0);
        SharedPreferences p = app().getSharedPreferences(Public.SAVE_DATA, Context.MODE_PRIVATE);
        assertEquals("13800138000", p.getString("phone", null));
        assertEquals(MD5.encode("123456".getBytes()), p.getString("password", null));
        assertEquals("测试用户", user().getName());
        assertTrue(user().isLogin());
    }

    @Test
    public void loginRefusalsAndLinks() {
        MyLoginActivity a = start(MyLoginActivity.class);
        // Each click hits one check, in order: empty phone, a five-digit number, missing password,
        // then a password the server rejects.
        click(a, R.id.login_finish_btn);
        toast("请输入手机号码");
        type(a, R.id.login_number_et, "12345");
        click(a, R.id.login_finish_btn);
        toast("请输入正确手机号");
        type(a, R.id.login_number_et, "13800138000");
        click(a, R.id.login_finish_btn);
        toast("请输入密码");
        type(a, R.id.password_et, "654321");
        click(a, R.id.login_finish_btn);
        toast("用户名或密码错误");
        // A rejected login keeps the screen open and leaves no user logged in.
        assertFalse(a.isFinishing());
        assertNull(user());
        click(a, R.id.forget_tv);
        assertEquals(ForgetPassWordActivity.class.getName(), next(a));
        // After the register link the login screen is finishing; the forgot-password link is only
        // checked for the screen it opens.
        click(a, R.id.login__regist_tv);
        assertEquals(RegistActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void registerRegistersAndLogsIn() {
        RegistActivity a = start(RegistActivity.class);
        // The agreement link opens RegistAgreeActivity, and its back view finishes that screen.
        click(a, R.id.agreement_tv);
        Intent agree = shadowOf(a).getNextStartedActivity();
        RegistAgreeActivity ag = Robolectric.buildActivity(RegistAgreeActivity.class, agree).setup().get();
        ag.findViewById(R.id.regist_argee__back).performClick();
        assertTrue(ag.isFinishing());
        String phone = phone("139");
        type(a, R.id.regist_number_et, phone);
        type(a, R.id.regist_password_et, "abc123");
        ((CheckBox) a.findViewById(R.id.agreement_cb)).setChecked(true);
        click(a, R.id.regist_finish_btn);
        toast("注册成功");
        assertTrue(a.isFinishing());
        // A successful registration finishes the screen, opens the personal-info screen, then logs
        // the new user in and saves the phone.
        assertEquals(PersonInfoActivitiy.class.getName(), next(a));
        AppTestSupport.waitFor(() -> broadcasts > 0);
        assertEquals(phone, user().getPhone());
        assertEquals(phone, app().getSharedPreferences(Public.SAVE_DATA, 0).getString("phone", null));
    }

    @Test
    public void registerRefusals() {
        RegistActivity a = start(RegistActivity.class);
        // Rows of phone, password and expected toast. A ten-digit number and an eleven-digit
        // number starting with 12 are both refused as malformed. The last row fails only because
        // the agreement box is unchecked.
        String[][] cases = {{"", "x", "请输入手机号码"}, {"1380013800", "x", "请输入正确手机号"},
                {"12345678901", "x", "请输入正确手机号"}, {"13800138000", "", "请输入密码"},
                {"13800138000", "x", "请阅读注册协议并勾选"}};
        for (String[] c : cases) {
            type(a, R.id.regist_number_et, c[0]);
            type(a, R.id.regist_password_et, c[1]);
            click(a, R.id.regist_finish_btn);
            toast(c[2]);
        }
        ((CheckBox) a.findViewById(R.id.agreement_cb)).setChecked(true);
        // With every local check passed, the server refuses the known number, and nothing is
        // logged in.
        click(a, R.id.regist_finish_btn);
        toast("该手机号已注册");
        assertFalse(a.isFinishing());
        assertNull(user());
    }

    @Test
    public void resetPasswordThenLogsIn() throws Exception {
        String phone = newUser("old111");
        UserManager.getInstance().logout();
        // The app started anew: the user who forgot the password has not logged in in this process.
        staticField(UserManager.class, "usermanager").set(null, null);
        int before = broadcasts;
        ForgetPassWordActivity a = start(ForgetPassWordActivity.class);
        type(a, R.id.forget_number_et, phone);
        type(a, R.id.newPass_et, "new222");
        type(a, R.id.newAginst_pass_et, "new222");
        click(a, R.id.forget_finish_btn);
        toast("修改成功");
        assertTrue(a.isFinishing());
        // A successful reset also logs the user in. The broadcast count and the stored MD5 of the
        // new password show this.
        AppTestSupport.waitFor(() -> broadcasts > before);
        assertEquals(phone, user().getPhone());
        SharedPreferences p = app().getSharedPreferences(Public.SAVE_DATA, Context.MODE_PRIVATE);
        assertEquals(MD5.encode("new222".getBytes()), p.getString("password", null));
        UserManager.getInstance().logout();
        assertNull(user());
    }

    @Test
    public void resetPasswordRefusals() {
        ForgetPassWordActivity a = start(ForgetPassWordActivity.class);
        // Rows of phone, new password, repeated password and expected toast, covering each local
        // check in order. The last row uses a fresh 150 number that the server has never
        // registered.
        String[][] cases = {{"", "a", "a", "请输入手机号码"}, {"1380013800", "a", "a", "请输入正确手机号"},
                {"12345678901", "a", "a", "请输入正确手机号"}, {"13800138000", "", "a", "请输入密码"},
                {"13800138000", "a", "", "请再次输入密码"}, {"13800138000", "a", "b", "2次输入密码不一致"},
                {phone("150"), "a", "a", "该手机号未注册"}};
        for (String[] c : cases) {
            type(a, R.id.forget_number_et, c[0]);
            type(a, R.id.newPass_et, c[1]);
            type(a, R.id.newAginst_pass_et, c[2]);
            click(a, R.id.forget_finish_btn);
            toast(c[3]);
        }
        assertFalse(a.isFinishing());
        assertNull(user());
    }

    @Test
    public void personInfoSavesNicknameAndSex() throws Exception {
        newUser("pw7");
        long id = user().getId();
        PersonInfoActivitiy a = start(PersonInfoActivitiy.class);
        // The selected sex button shows white text and the other shows gray.
        int white = app().getColor(R.color.white);
        int gray = app().getColor(R.color.gray);
        click(a, R.id.regsucc_man);
        assertEquals(white, ((Button) a.findViewById(R.id.regsucc_man)).getCurrentTextColor());
        assertEquals(gray, ((Button) a.findViewById(R.id.regsucc_girl)).getCurrentTextColor());
        click(a, R.id.regsucc_girl);
        type(a, R.id.personNickName_et, "小明");
        click(a, R.id.info_finish_btn);
        toast("修改成功");
        assertTrue(a.isFinishing());
        // Reads the user record straight from the server, so the check does not depend on what the
        // app caches. The female button gives sex 2.
        String info = new String(get(server.baseUrl() + "user/info?id=" + id), "UTF-8");
        assertTrue(info, info.contains("\"name\":\"小明\"") && info.contains("\"sex\":2"));

        PersonInfoActivitiy b = start(PersonInfoActivitiy.class);
        // A new screen shows the saved nickname as a hint and preselects the saved sex.
        assertEquals("小明", ((EditText) b.findViewById(R.id.personNickName_et)).getHint().toString());
        assertEquals(white, ((Button) b.findViewById(R.id.regsucc_girl)).getCurrentTextColor());
        assertEquals(gray, ((Button) b.findViewById(R.id.regsucc_man)).getCurrentTextColor());
        // Only the nickname is changed here, so sex 2 must come from the preselected button.
        type(b, R.id.personNickName_et, "小红"); // the sex shown is the one saved
        click(b, R.id.info_finish_btn);
        toast("修改成功");
        info = new String(get(server.baseUrl() + "user/info?id=" + id), "UTF-8");
        assertTrue(info, info.contains("\"name\":\"小红\"") && info.contains("\"sex\":2"));

        PersonInfoActivitiy d = start(PersonInfoActivitiy.class);
        click(d, R.id.logout_btn);
        toast("退出登录成功");
        assertTrue(d.isFinishing());
        assertNull(user());
        // Logging out also removes the saved phone from preferences.
        assertNull(app().getSharedPreferences(Public.SAVE_DATA, 0).getString("phone", null));
    }

    @Test
    public void avatarUploadShowsAndIsKept() throws Exception {
        newUser("pw8");
        long id = user().getId();
        PersonInfoActivitiy info = start(PersonInfoActivitiy.class);
        click(info, R.id.icon_layout);
        ShadowActivity.IntentForResult req = shadowOf(info).getNextStartedActivityForResult();
        // The avatar row starts PhotoActivity for a result with request code 3, and PhotoActivity
        // reports result code 3 after the upload.
        assertEquals(3, req.requestCode);
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, req.intent).setup().get();
        assertEquals(Intent.ACTION_PICK, pick(photo).getAction());
        AppTestSupport.waitFor(photo::isFinishing);
        assertEquals(3, shadowOf(photo).getResultCode());
        // The photo result is passed back by hand, because Robolectric does not route it between
        // the two activities.
        shadowOf(info).receiveResult(req.intent, 3, shadowOf(photo).getResultIntent());
        ImageView icon = info.findViewById(R.id.Circu_icon);
        // The icon shows the exact Bitmap instance held by the current user.
        assertSame(user().getBitmap(), ((BitmapDrawable) icon.getDrawable()).getBitmap());
        String url = server.baseUrl() + "avatar/" + id + ".jpg";
        assertEquals(url, user().getAvatar());
        File saved = new File(photo.getCacheDir(), "avatar_" + id + ".jpg");
        // The image kept in the cache as avatar_<id>.jpg matches byte for byte what the server
        // serves at the user's avatar URL.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), get(url));
        int[] code = {-1}; // the user logs out while an upload is on its way
        // An upload started just before logout must still report code 2 to its callback.
        UserManager.getInstance().upLoad(id, saved.getPath(), "a.jpg", (c, r) -> code[0] = c);
        UserManager.getInstance().logout();
        AppTestSupport.waitFor(() -> code[0] == 2);
    }

    /**
     * UserManager's answer 0, given once: the server cannot be reached (the URL setting points at a
     * closed port), or it answers an error status (a path it does not have).
     */
    @Test
    public void unreachableServerIsReported() throws Exception {
        newUser("pw0");
        Field f = staticField(HttpNetClient.class, "httpNetClient");
        // The live client is kept so the finally block can restore it for later tests.
        Object live = f.get(null);
        int port;
        // Binding port 0 and closing the socket yields a port that nothing listens on.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        try {
            // Two failing bases: the closed port, and the real server under a path it does not
            // serve.
            for (String bad : new String[]{"http://127.0.0.1:" + port + "/", server.baseUrl() + "none/"}) {
                System.setProperty("cantonlife.api.url", bad);
                // The static client is cleared after the property changes, so the next requests
                // use the bad base.
                f.set(null, null);
                MyLoginActivity l = start(MyLoginActivity.class);
                type(l, R.id.login_number_et, "13800138000");
                type(l, R.id.password_et, "123456");
                click(l, R.id.login_finish_btn);
                toast("登录失败,服务端故障");
                RegistActivity r = start(RegistActivity.class);
                type(r, R.id.regist_number_et, phone("139"));
                type(r, R.id.regist_password_et, "x");
                ((CheckBox) r.findViewById(R.id.agreement_cb)).setChecked(true);
                click(r, R.id.regist_finish_btn);
                toast("注册失败,服务端故障");
                ForgetPassWordActivity fp = start(ForgetPassWordActivity.class);
                type(fp, R.id.forget_number_et, "13800138000");
                type(fp, R.id.newPass_et, "x");
                type(fp, R.id.newAginst_pass_et, "x");
                click(fp, R.id.forget_finish_btn);
                toast("修改失败,服务端故障");
                click(start(PersonInfoActivitiy.class), R.id.info_finish_btn);
                toast("修改失败,服务端故障");
                PhotoActivity photo = start(PhotoActivity.class);
                // This path has no click(), so the toast record is reset by hand before the pick.
                ShadowToast.reset();
                pick(photo);
                toast("上传失败");
                assertTrue(photo.isFinishing());
                // A failed upload still finishes PhotoActivity, but not with result code 3.
                assertNotEquals(3, shadowOf(photo).getResultCode());
            }
        } finally {
            // Restores the client and URL even when an assertion fails, so later tests reach
            // BackendServer again.
            f.set(null, live);
            System.setProperty("cantonlife.api.url", server.baseUrl());
        }
    }
}
