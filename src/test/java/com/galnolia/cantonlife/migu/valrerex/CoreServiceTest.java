/*
 * Calls ValreRexCoreService directly from a bare activity and reads results through the handler
 * rec. rec stores the init code and SDK in got[0] and got[1], and the charge point code and
 * message in got[2] and got[3]. Later callbacks reuse got[2] to got[4]. Login state lives in the
 * "valrerex_sdk" preferences and carries across init calls within a test. Because of this, each
 * test is an ordered sequence, and cycle() releases between inits so that the next init runs.
 * tearDown releases the last SDK returned by init, even after a failed assertion.
 */
package com.galnolia.cantonlife.migu.valrerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.valrerex.sdk.core.ValreRexCoreSdk;
import cn.valrerex.sdk.core.handler.ValreRexCoreHandler;
import cn.valrerex.sdk.core.service.ValreRexCoreService;
import cn.valrerex.sdk.pay.ValreRexPaySdk;
import cn.valrerex.sdk.pay.bean.Goods;
import cn.valrerex.sdk.pay.bean.SubscribeInfo;
import cn.valrerex.sdk.pay.bean.sales.GoodsService;
import cn.valrerex.sdk.pay.bean.sales.Payment;
import cn.valrerex.sdk.pay.bean.sales.QueryPriceInfo;
import cn.valrerex.sdk.pay.bean.sales.ServiceInfo;
import cn.valrerex.sdk.pay.constants.Sort;
import cn.valrerex.sdk.service.auth.ValreRexAuthSdk;
import cn.valrerex.sdk.service.auth.bean.Codec;
import cn.valrerex.sdk.service.auth.bean.PlayExtRequest;
import cn.valrerex.sdk.service.auth.handler.ServiceAuthHandler;
import cn.valrerex.sdk.user.auth.Oauth2AccessToken;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
    private Activity act;
    private SharedPreferences prefs;
    private TelephonyManager tm;
    /**
     * Result slots shared by all callbacks. Slots are overwritten, not appended, so each assertion
     * reads the latest answer.
     */
    private final Object[] got = new Object[5];
    private ValreRexCoreSdk last;

    /**
     * Handler passed to every init. initCallback must run before init() returns, because init()
     * asserts on got[0] right away.
     */
    private final ValreRexCoreHandler rec = new ValreRexCoreHandler() {
        @Override
        public void initCallback(String code, String message, ValreRexCoreSdk sdk) {
            got[0] = code;
            got[1] = sdk;
        }

        @Override
        public void finishQueryChargePoint(String code, String message) {
            got[2] = code;
            got[3] = message;
        }
    };

    @Before
    public void setUp() {
        // A plain Activity is enough to supply the preferences, telephony and connectivity
        // services the SDK reads.
        act = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = act.getSharedPreferences("valrerex_sdk", 0);
        tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        ValreRexPaySdk.setPaid(false);
    }

    @After
    public void tearDown() {
        ValreRexPaySdk.setPaid(false);
        if (last != null) {
            last.release(act); // even when a test failed half way
        }
    }

    private ValreRexCoreSdk init() {
        // Clearing the slots keeps a previous init's "SUCCESS" from passing this one's assertion.
        Arrays.fill(got, null);
        ValreRexCoreService.init(act, "type_Channel_004", rec);
        assertEquals("SUCCESS", got[0]);
        return last = (ValreRexCoreSdk) got[1];
    }

    /** init, then release so that the next init runs. */
    private void cycle() {
        init().release(act);
    }

    private String pref(String key) {
        return prefs.getString(key, null);
    }

    /**
     * Expiries are stored as strings of epoch milliseconds, the same form the test reads back with
     * Long.parseLong.
     */
    private void put(String key, long value) {
        prefs.edit().putString(key, String.valueOf(value)).commit();
    }

    @Test
    public void loginPathFollowsSimStateAndStoredExpiries() {
        // Taken before the first login, so every expiry below is compared with a time no later
        // than its creation.
        long now = System.currentTimeMillis();
        cycle(); // SIM ready: implicit login
        String sdkToken = pref("sdkToken");
        // 3600_000 ms is one hour, so the new SDK token must expire more than an hour from now.
        assertTrue(Long.parseLong(pref("sdkExpireOn")) > now + 3600_000);
        assertNotNull(sdkToken);

        // With the SIM absent but the SDK token still valid, init keeps the stored token and never
        // creates a user token.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        cycle(); // SDK token still valid: no login
        assertEquals(sdkToken, pref("sdkToken"));
        assertNull(pref("userToken"));

        // Setting sdkExpireOn to now - 1 puts it 1 ms in the past, so the next init has to log in
        // again.
        put("sdkExpireOn", now - 1);
        cycle(); // no SIM, no user token: device login
        String userToken = pref("userToken");
        assertNotNull(userToken);
        assertEquals("DEVICE", pref("loginType"));
        assertTrue(Long.parseLong(pref("expiredOn")) > now + 3600_000);
        cycle(); // user token valid beyond the refresh window: used as is
        assertEquals(userToken, pref("userToken"));

        // An expiry 300_000 ms (five minutes) ahead lies inside the refresh window, while one over
        // an hour ahead lies outside. The token must therefore change, and its expiry move past an
        // hour again.
        put("expiredOn", now + 300_000);
        cycle(); // inside the refresh window: refreshed
        assertNotEquals(userToken, pref("userToken"));
        assertTrue(Long.parseLong(pref("expiredOn")) > now + 3600_000);
    }

    @Test
    public void chargePointsFromLineNumberElseSavedNumberElseFail() {
        shadowOf(tm).setLine1Number("13900002222");
        ValreRexCoreSdk sdk = init();
        // The charge point query fires 5000 ms after init: at 4900 ms got[2] is still null, and
        // the extra 100 ms delivers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(got[2]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("SUCCESS", got[2]);
        // The message names the channel's monthly charge point, the type passed to init plus
        // "_month".
        assertTrue(((String) got[3]).contains("type_Channel_004_month"));
        assertEquals("13900002222", pref("myPhoneNumber"));
        sdk.release(act);

        // With no line number, the query uses the "myPhoneNumber" saved in the first round and
        // still succeeds.
        shadowOf(tm).setLine1Number(null);
        sdk = init();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("SUCCESS", got[2]); // the saved number
        sdk.release(act);

        // With neither a line number nor a saved number, the query ends with "ERR_INIT" and the
        // phone number failure message.
        prefs.edit().remove("myPhoneNumber").commit();
        sdk = init();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("ERR_INIT", got[2]);
        assertEquals("获取手机号码失败！", got[3]);
        sdk.release(act);
    }

    /**
     * Reads a private field of the captured request by name through reflection.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void serviceAuthSendsNetworkKindAndCarrier() throws Exception {
        ValreRexCoreSdk sdk = init();
        // The private authSdk field is replaced by a subclass that stores each PlayExtRequest in
        // got[4] and then delegates, so the real auth path still runs.
        Field auth = ValreRexCoreService.class.getDeclaredField("authSdk");
        auth.setAccessible(true);
        auth.set(sdk, new ValreRexAuthSdk() {
            @Override
            public void auth(Context c, String n, String id, String t, String code, PlayExtRequest r, ServiceAuthHandler h) {
                got[4] = r;
                super.auth(c, n, id, t, code, r, h);
            }
        });
        shadowOf(tm).setNetworkOperatorName("中国移动");
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Each case pairs a network to set with the expected networkType. The first case sets
        // nothing and uses Robolectric's default active network, expecting "CARRIER_NETWORK". Wifi
        // gives "WIFI", and no active network gives "UNKNOWN".
        Object[][] cases = {{null, "CARRIER_NETWORK"}, {wifi, "WIFI"}, {null, "UNKNOWN"}};
        for (int i = 0; i < cases.length; i++) {
            if (i > 0) {
                shadowOf(cm).setActiveNetworkInfo((NetworkInfo) cases[i][0]);
            }
            // The paid flag is still false, so every auth answers "NEED_ORDER" while the request
            // fields are checked.
            sdk.serviceAuth(act, "x", "s", "VOD", "1004001", Codec.H264, (code, reason, url) -> got[2] = code);
            assertEquals("NEED_ORDER", got[2]);
            // String.valueOf lets the check pass whether networkType is held as a string or as an
            // enum constant.
            assertEquals(cases[i][1], String.valueOf(field(got[4], "networkType")));
            assertEquals("中国移动", field(got[4], "carrier"));
        }
        sdk.release(act);
    }

    @Test
    public void subscribeAssemblesOrderAndHandedOnCallsAnswer() {
        // Paid must be set before init so that subscribing and the order queries succeed.
        ValreRexPaySdk.setPaid(true);
        ValreRexCoreSdk sdk = init();
        // Authorizing with the stored SDK token yields the access token used for every order
        // below.
        sdk.authorize(act, pref("sdkToken"), null, (code, reason, token) -> got[4] = token);
        Oauth2AccessToken token = (Oauth2AccessToken) got[4];
        sdk.querySalesPrice(act, new QueryPriceInfo(), (code, reason, list) -> got[2] = code);
        assertEquals("SUCCESS", got[2]);

        Payment first = new Payment("p1", "BILL", 800, false);
        Payment chosen = new Payment("p2", "BILL", 300, true);
        Payment noAmount = new Payment("p3", "BILL", -1, true);
        ServiceInfo auto = new ServiceInfo("s1", "月包", false, true);
        ServiceInfo manual = new ServiceInfo("s2", "单片", false, false);
        // Each case holds a service, a payment, the expected auto-subscription flag and the
        // expected amount. Auto with the chosen payment (300, true) gives true and 800. Auto with
        // the first payment gives false and 800. Manual with the -1 payment gives false and 1000,
        // matching the 1000 given to GoodsService.
        Object[][] cases = {{auto, chosen, true, 800}, {auto, first, false, 800}, {manual, noAmount, false, 1000}};
        for (Object[] c : cases) {
            GoodsService gs = new GoodsService((ServiceInfo) c[0], Arrays.asList(first, chosen), 1000, null, new ArrayList<>());
            Goods goods = new Goods();
            // The old name is set so the check below shows that subscribe replaced it with the
            // service name.
            goods.setName("旧名");
            sdk.subscribe(act, gs, (Payment) c[1], token, goods, (code, reason, id) -> got[3] = id);
            // Querying newest first with a page size of one makes list.get(0) the order just
            // placed.
            sdk.queryOrders(act, null, null, null, null, Sort.DESC, 1, 1, null, token.getToken(),
                    (code, reason, list) -> got[4] = list.get(0));
            SubscribeInfo order = (SubscribeInfo) got[4];
            assertEquals(c[2], order.isAutoSubscription());
            assertEquals(c[3], order.getPayInfo().getAmount());
            assertEquals(((ServiceInfo) c[0]).getName(), order.getGoods().getName());
            assertEquals(token.getUserId(), order.getUserId());
        }
        // got[3] still holds the id from the last subscribe case. The cast reaches validate on the
        // service class with that id.
        sdk.getOrder(act, "13900003333", "500", null, token.getToken(), (code, reason, id) -> got[2] = code);
        assertEquals("SUCCESS", got[2]);
        ((ValreRexCoreService) sdk).validate(act, (String) got[3], token.getUserId(), token.getToken(), null, (code, reason) -> got[2] = code);
        assertEquals("SUCCESS", got[2]);
        sdk.release(act);
    }
}
