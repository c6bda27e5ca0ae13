/*
 * Stand-in for the video platform SDK's sign-in service (cn.valrerex.sdk), which no registry serves.
 * No network: the tokens it issues are kept in memory with their user and expiry, and a token is
 * accepted while it is known and has not expired. The user of a device is "dev_" + its device id.
 */
package cn.valrerex.sdk.user;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.valrerex.sdk.common.constants.ResultCode;
import cn.valrerex.sdk.common.log.LogFormat;
import cn.valrerex.sdk.common.log.Logg;
import cn.valrerex.sdk.common.util.DateUtil;
import cn.valrerex.sdk.common.util.SharedPreferUtil;
import cn.valrerex.sdk.user.auth.AuthHandler;
import cn.valrerex.sdk.user.auth.Oauth2AccessToken;
import cn.valrerex.sdk.user.bean.LoginImplicitToken;
import cn.valrerex.sdk.user.bean.UserProfile;
import cn.valrerex.sdk.user.bean.UserToken;
import cn.valrerex.sdk.user.handler.DeviceLoginHandler;
import cn.valrerex.sdk.user.handler.LoginImplicitHandler;
import cn.valrerex.sdk.user.handler.RefreshTokenHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ValreRexUserSdk {

    /** Lifetime of the SDK token from the implicit login: one day. */
    private static final long SDK_TOKEN_LIFE = 24 * 60 * 60 * 1000L;

    /** Lifetime of user and access tokens: two hours. */
    private static final long USER_TOKEN_LIFE = 2 * 60 * 60 * 1000L;

    private static final Map<String, Session> SESSIONS = new HashMap<String, Session>();

    private static final class Session {
        final String userId;
        final String usernum;
        final String loginType;
        final long expireOn;

        Session(String userId, String usernum, String loginType, long expireOn) {
            this.userId = userId;
            this.usernum = usernum;
            this.loginType = loginType;
            this.expireOn = expireOn;
        }
    }

    /** Signs the device's user in through the SIM; the user number is the SIM's line number. */
    public void loginImplicit(Context context, LoginImplicitHandler handler) {
        String deviceId = deviceId(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Session session = new Session("dev_" + deviceId, tm.getLine1Number(), "IMPLICIT",
                System.currentTimeMillis() + SDK_TOKEN_LIFE);
        String token = issue(session);
        handler.onResult(ResultCode.ACCEPTED.name(),
                new LoginImplicitToken(deviceId, token, String.valueOf(session.expireOn)));
    }

    public void loginByDevice(Context context, DeviceLoginHandler handler) {
        Session session = new Session("dev_" + deviceId(context), null, "DEVICE",
                System.currentTimeMillis() + USER_TOKEN_LIFE);
        handler.onResult(ResultCode.SUCCESS.name(), "", userToken(issue(session), session));
    }

    /** Replaces a valid user token of accountId with a new one. */
    public void refreshToken(Context context, String accountId, String accountToken, RefreshTokenHandler handler) {
        Session old = valid(accountToken);
        if (old == null || !old.userId.equals(accountId)) {
            handler.onResult(ResultCode.ERR_TOKEN.name(), "token无效或已过期", null);
            return;
        }
        SESSIONS.remove(accountToken);
        Session session = new Session(old.userId, old.usernum, old.loginType,
                System.currentTimeMillis() + USER_TOKEN_LIFE);
        handler.onResult(ResultCode.SUCCESS.name(), "", userToken(issue(session), session));
    }

    /** Issues an access token for the user of a valid SDK token (onlineToken) or user token (accountToken). */
    public void authorize(Context context, String onlineToken, String accountToken, AuthHandler handler) {
        Session owner = valid(onlineToken);
        if (owner == null) {
            owner = valid(accountToken);
        }
        if (owner == null) {
            handler.onResult(ResultCode.ERR_TOKEN.name(), "token无效或已过期", null);
            return;
        }
        Session session = new Session(owner.userId, owner.usernum, owner.loginType,
                System.currentTimeMillis() + USER_TOKEN_LIFE);
        handler.onResult(ResultCode.SUCCESS.name(), "",
                new Oauth2AccessToken(session.userId, session.usernum, issue(session)));
    }

    /** authorize answers at once and opens no screen, so a result handed back is only logged. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Logg.i(LogFormat.format("user", "authorize result", String.valueOf(requestCode), String.valueOf(resultCode)));
    }

    private static String issue(Session session) {
        String token = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(token, session);
        return token;
    }

    private static Session valid(String token) {
        Session session = token == null ? null : SESSIONS.get(token);
        if (session == null || session.expireOn <= System.currentTimeMillis()) {
            return null;
        }
        return session;
    }

    private static UserToken userToken(String token, Session session) {
        return new UserToken(new UserProfile(session.userId), token,
                DateUtil.format(new Date(session.expireOn)), session.loginType);
    }

    /** The ANDROID_ID, else an id made once and kept in the SDK's preferences. */
    private static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SharedPreferUtil.read(context, "deviceId");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                SharedPreferUtil.write(context, "deviceId", id);
            }
        }
        return id;
    }
}
