/*
 * A static init builds the single service, starts MiguSdk and makes sure an instance id gets
 * stored. It then runs login selection and a delayed charge-point lookup, both reporting to the
 * caller's ValreRexCoreHandler. Login choice depends on stored expiry times and SIM state, and
 * each successful path writes its new token values through SharedPreferUtil before calling
 * initCallback. The other public methods mostly forward to the user, pay, sales, auth and account
 * SDK objects, with serviceAuth and the goods-based subscribe assembling request beans first.
 * ChargePointHandler and PhoneNumberCallback drive the charge-point lookup, using the salesSdk
 * field and message codes matching the constants declared here.
 */
package cn.valrerex.sdk.core.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.valrerex.sdk.ValreRexSdk;
import cn.valrerex.sdk.account.ValreRexAccountSdk;
import cn.valrerex.sdk.bean.ClientInfo;
import cn.valrerex.sdk.common.ValreRexApplication;
import cn.valrerex.sdk.common.config.ExpireClock;
import cn.valrerex.sdk.common.config.MetaData;
import cn.valrerex.sdk.common.constants.NetworkType;
import cn.valrerex.sdk.common.constants.ResultCode;
import cn.valrerex.sdk.common.log.LogFormat;
import cn.valrerex.sdk.common.log.Logg;
import cn.valrerex.sdk.common.util.DateUtil;
import cn.valrerex.sdk.common.util.NetUtil;
import cn.valrerex.sdk.common.util.SharedPreferUtil;
import cn.valrerex.sdk.core.ValreRexCoreSdk;
import cn.valrerex.sdk.core.handler.ValreRexCoreHandler;
import cn.valrerex.sdk.handler.LaunchHandler;
import cn.valrerex.sdk.pay.ValreRexPaySdk;
import cn.valrerex.sdk.pay.ValreRexSalesSdk;
import cn.valrerex.sdk.pay.bean.Goods;
import cn.valrerex.sdk.pay.bean.PayInfo;
import cn.valrerex.sdk.pay.bean.SubscribeInfo;
import cn.valrerex.sdk.pay.bean.sales.GoodsService;
import cn.valrerex.sdk.pay.bean.sales.Payment;
import cn.valrerex.sdk.pay.bean.sales.QueryPriceInfo;
import cn.valrerex.sdk.pay.constants.Sort;
import cn.valrerex.sdk.pay.handler.GetOrderHandler;
import cn.valrerex.sdk.pay.handler.QueryOrdersHandler;
import cn.valrerex.sdk.pay.handler.QueryPriceHandler;
import cn.valrerex.sdk.pay.handler.SubscribeHandler;
import cn.valrerex.sdk.pay.handler.ValidateHandler;
import cn.valrerex.sdk.service.auth.ValreRexAuthSdk;
import cn.valrerex.sdk.service.auth.bean.Codec;
import cn.valrerex.sdk.service.auth.bean.PlayExtRequest;
import cn.valrerex.sdk.service.auth.handler.ServiceAuthHandler;
import cn.valrerex.sdk.user.ValreRexUserSdk;
import cn.valrerex.sdk.user.auth.AuthHandler;
import cn.valrerex.sdk.user.auth.Oauth2AccessToken;
import cn.valrerex.sdk.user.bean.LoginImplicitToken;
import cn.valrerex.sdk.user.bean.UserToken;
import cn.valrerex.sdk.user.handler.DeviceLoginHandler;
import cn.valrerex.sdk.user.handler.LoginImplicitHandler;
import cn.valrerex.sdk.user.handler.RefreshTokenHandler;

import com.migu.sdk.api.MiguSdk;

import java.text.ParseException;
import java.util.UUID;

/**
 * Single-instance entry point: init creates the one instance, and release clears it so init can
 * run again. Login results and the charge-point results both go to the ValreRexCoreHandler given to
 * init.
 */
public class ValreRexCoreService implements ValreRexCoreSdk {

    /**
     * queryChargePoint starts the phone-number lookup only while this is empty.
     */
    private static String phoneNumber = "";

    /**
     * Assigned in init before login starts. The login callbacks read this field when they run, so
     * a release before then makes them hand null to initCallback.
     */
    private static ValreRexCoreService coreService = null;

    /**
     * Package-visible because ChargePointHandler calls queryChargePoint on it; each instance built
     * after a release gets its own SDK objects.
     */
    ValreRexSalesSdk salesSdk = new ValreRexSalesSdk();

    private ValreRexUserSdk userSdk = new ValreRexUserSdk();

    private ValreRexPaySdk paySdk = new ValreRexPaySdk();

    private ValreRexAuthSdk authSdk = new ValreRexAuthSdk();

    private ValreRexAccountSdk accountSdk = new ValreRexAccountSdk();

    /**
     * These codes must match the msg.what cases in ChargePointHandler and PhoneNumberCallback,
     * which use the literal values 0 to 4.
     */
    private final int SDK_HANDLER_START_GET_NUMBER = 0;

    private final int SDK_HANDLER_FINISH_GET_NUMBER = 1;

    private final int SDK_HANDLER_FINISH_QUERY = 2;

    private final int SDK_HANDLER_GET_NUMBER_FAIL = 3;

    private final int SDK_HANDLER_QUERY_FAIL = 4;

    /**
     * Private so that instances come only from init.
     */
    private ValreRexCoreService() {

    }

    /**
     * Ends in one of five outcomes, each reported through initCallback. A valid SDK token succeeds
     * at once, and an expired one with a ready SIM runs implicit login. Without a ready SIM, an
     * expired user token triggers device login, a nearly expired one a refresh, and a valid one
     * succeeds at once.
     */
    private void chooseLogin(Context context, ValreRexCoreHandler coreHandler) {
        String sdkExpireOn =
                SharedPreferUtil.read(context, "sdkExpireOn");
        // A missing expiry is set to one second in the past so it counts as expired and a fresh
        // login runs. The stored text must be a decimal millisecond count, or parseLong throws
        // NumberFormatException.
        if (TextUtils.isEmpty(sdkExpireOn)) {
            sdkExpireOn = String.valueOf(System.currentTimeMillis() - 1000);
        }
        long expireTime = Long.parseLong(sdkExpireOn);
        // Example: an expiry 1000 ms before now gives -1000, which takes the login branch; any
        // future expiry skips to the success call at the end of the method.
        long currentTime = System.currentTimeMillis();
        //如果SDK的token过期了
        if (expireTime - currentTime < 0) {
            //最近一次SMACK过期了，获取SMACK
            //获取SimCard的状态
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            //如果SIM卡已就绪
            if (TelephonyManager.SIM_STATE_READY == tm.getSimState()) {
                //SIM卡就绪，隐式登录
                userSdk.loginImplicit(context, new LoginImplicitHandler() {

                    @Override
                    public void onResult(String statusCode, LoginImplicitToken token) {
                        // This path treats only ACCEPTED as success. The three values are written
                        // before initCallback so later calls already see the new token and expiry.
                        if (ResultCode.ACCEPTED.name().equals(statusCode)) {
                            try {
                                SharedPreferUtil.write(context,
                                        "deviceId",
                                        token.getDevice_id());
                                SharedPreferUtil.write(context,
                                        "sdkToken",
                                        token.getSdkToken());
                                SharedPreferUtil.write(context,
                                        "sdkExpireOn",
                                        token.getTimestamp());

                                coreHandler.initCallback(ResultCode.SUCCESS.name(), "", coreService);
                            } catch (Exception e) {
                                Logg.e(LogFormat.format("login", e.getMessage()));
                                // Any exception from the writes or the token getters, such as a
                                // null token, is reported as ERR_INIT instead of escaping the
                                // callback.
                                coreHandler.initCallback(ResultCode.ERR_INIT.name(), "sms login err=" + e.toString(), coreService);
                            }
                        } else {
                            coreHandler.initCallback(ResultCode.ERR_INIT.name(), "sms login net err", coreService);
                        }
                    }
                });
            } else {
                // SIM卡未就绪，使用设备登录或刷新用户令牌
                String userExpiredOn =
                        SharedPreferUtil.read(context, "expiredOn");
                // Same rule as sdkExpireOn: no stored value means expired, so device login runs.
                if (TextUtils.isEmpty(userExpiredOn)) {
                    userExpiredOn = String.valueOf(System.currentTimeMillis() - 1000);
                }
                long userTokenExpireOn = Long.parseLong(userExpiredOn);
                currentTime = System.currentTimeMillis();
                //如果UserToken已经过期
                if (userTokenExpireOn - currentTime < 0) {
                    loginByDevice(context, new DeviceLoginHandler() {
                        @Override
                        public void onResult(String code, String reason, UserToken userToken) {
                            // Success is decided by a non-null token, not by code. expiredOn is
                            // stored as epoch milliseconds from DateUtil.parse so that the
                            // parseLong above can read it on the next init.
                            if (userToken != null) {
                                try {
                                    SharedPreferUtil.write(context, "userId",
                                            userToken.getUserProfile().getUserId());

                                    SharedPreferUtil.write(context, "userToken",
                                            userToken.getToken());

                                    SharedPreferUtil.write(context, "expiredOn",
                                            String.valueOf(DateUtil.parse(userToken.getExpiredOn()).getTime()));

                                    SharedPreferUtil.write(context, "loginType",
                                            userToken.getLoginType());

                                    coreHandler.initCallback(ResultCode.SUCCESS.name(), "", coreService);
                                } catch (ParseException e) {
                                    Logg.e(LogFormat.format("login", e.getMessage()));
                                    coreHandler.initCallback(ResultCode.ERR_INIT.name(), "device login err=" + e.toString(), null);
                                }
                            } else {
                                Logg.w(LogFormat.format("login", "device login can not get userToken!"));
                                coreHandler.initCallback(ResultCode.ERR_INIT.name(), "device login can not get userToken", null);
                            }
                        }
                    });
                } else {
                    //如果UserToken即将过期，先刷新后使用
                    long minusTime = userTokenExpireOn - currentTime;
                    // Reached only when the token has not expired; a minusTime of exactly 0 fails
                    // the first test and counts as valid. Example: with a refresh window of 300000
                    // ms, a token expiring in 60000 ms is refreshed, and one expiring in 600000 ms
                    // is used as is.
                    if (minusTime > 0 && minusTime < ExpireClock.getReFreshTokenTime()) {

                        // The refresh reuses the id and token stored by the last device login or
                        // refresh.
                        String loginId = SharedPreferUtil.read(context, "userId");
                        String accountToken = SharedPreferUtil.read(context, "userToken");

                        refreshToken(context, loginId, accountToken, new RefreshTokenHandler() {
                            @Override
                            public void onResult(String code, String reason, UserToken userToken) {
                                if (userToken != null) {

                                    try {
                                        SharedPreferUtil.write(context, "userId",
                                                userToken.getUserProfile().getUserId());

                                        SharedPreferUtil.write(context, "userToken",
                                                userToken.getToken());

                                        SharedPreferUtil.write(context, "expiredOn",
                                                String.valueOf(DateUtil.parse(userToken.getExpiredOn()).getTime()));

                                        SharedPreferUtil.write(context, "loginType",
                                                userToken.getLoginType());

                                        coreHandler.initCallback(ResultCode.SUCCESS.name(), "", coreService);
                                    } catch (ParseException e) {
                                        Logg.e(LogFormat.format("login", e.getMessage()));
                                        coreHandler.initCallback(ResultCode.ERR_INIT.name(), "refresh token err=" + e.toString(), null);
                                    }
                                } else {
                                    Logg.w(LogFormat.format("login", "refresh token can not get userToken!"));
                                    coreHandler.initCallback(ResultCode.ERR_INIT.name(), "refresh token can not get userToken", null);
                                }
                            }
                        });
                    } else {
                        // The user token is valid beyond the refresh window, so no network call is
                        // made.
                        coreHandler.initCallback(ResultCode.SUCCESS.name(), "", coreService);
                    }
                }
            }
        } else {
            // The SDK token has not expired, so login is skipped entirely.
            coreHandler.initCallback(ResultCode.SUCCESS.name(), "", coreService);
        }
    }

    /**
     * 初始化
     * @param context 上下文
     * @param initHandler 初始化接口
     */
    public static void init(final Context context, String productid, final ValreRexCoreHandler initHandler) {
        // A second init while an instance exists does nothing and invokes no callback; release
        // must run first.
        if (coreService == null) {
            // The context must be an Activity and its application context a ValreRexApplication, or
            // the casts throw ClassCastException.
            Logg.i(LogFormat.format("core", "sdk start init"));
            //咪咕SDK初始化
            MiguSdk.initializeApp((Activity) context, null);

            //设置EncryptHandler
            ValreRexApplication application = (ValreRexApplication) context.getApplicationContext();
            application.setEncryptHandler(initHandler);
            String instanceId = MetaData.getValue(context, "VALREREX_INSTANCE_ID");
            // Without a VALREREX_INSTANCE_ID meta-data value, an instance id is fetched by launch.
            // A failed launch stores a random UUID instead, so some instance id is stored either
            // way.
            if (TextUtils.isEmpty(instanceId)) {
                new ValreRexSdk().launch(context, new LaunchHandler() {
                    @Override
                    public void onResult(String code, String reason, String instanceId, ClientInfo clientInfo) {
                        if (ResultCode.SUCCESS.name().equals(code)) {
                            SharedPreferUtil.write(context, "instanceId", instanceId);
                            // A successful launch without sdkInfo.channelId only logs a warning
                            // and leaves any stored channelId unchanged.
                            if (clientInfo == null || clientInfo.getSdkInfo() == null || TextUtils.isEmpty(clientInfo.getSdkInfo().get("channelId"))) {
                                Logg.w(LogFormat.format("launch", "Can't get [clientInfo.sdkInfo.channelId]"));
                            } else {
                                SharedPreferUtil.write(context, "channelId", clientInfo.getSdkInfo().get("channelId"));
                            }
                        } else {
                            Logg.w(LogFormat.format("launch", code, reason));
                            SharedPreferUtil.write(context, "instanceId", UUID.randomUUID().toString());
                        }
                    }
                });
            } else {
                // An id from meta-data is only logged here; it is not written to the instanceId
                // preference.
                Log.i("ValreRexCoreService", "instanceId=" + instanceId);
            }

            // Assigned before chooseLogin so that its synchronous success paths already pass a
            // non-null service to initCallback. Nothing here waits for the launch handler before
            // login starts.
            coreService = new ValreRexCoreService();
            //登录
            coreService.chooseLogin(context, initHandler);
            //查询计费点
            coreService.queryChargePoint(context, productid, initHandler);
        }
    }

    /**
     * ChargePointHandler uses the no-argument Handler constructor, which binds it to the calling
     * thread's Looper. init must therefore run on a thread that has one, such as the main thread.
     */
    @SuppressLint("HandlerLeak")
    private void queryChargePoint(final Context context, final String productid,
                                  final ValreRexCoreHandler coreHandler) {

        final Handler getPhoneNumberHandler = new ChargePointHandler(this, context, productid, coreHandler);

        if (TextUtils.isEmpty(phoneNumber)) {
            Message msg = getPhoneNumberHandler.obtainMessage();
            msg.what = SDK_HANDLER_START_GET_NUMBER;
            // Message 0 is delivered after 5000 ms. When phoneNumber is already set nothing is
            // sent, so no finishQueryChargePoint call follows.
            getPhoneNumberHandler.sendMessageDelayed(msg, 5000L);
        }


    }

    @Override
    public void authorize(Context context, String onlineToken, String accountToken, AuthHandler handler) {
        userSdk.authorize(context, onlineToken, accountToken, handler);
    }

    @Override
    public void getOrder(Context context, String phoneNumber, String amount,
                         String extData, String accessToken, GetOrderHandler handler) {
        paySdk.getOrder(context, phoneNumber, amount, extData, accessToken, handler);
    }


    public void loginByDevice(Context context, DeviceLoginHandler handler) {
        userSdk.loginByDevice(context, handler);
    }

    @Override
    public void onActivityCallBack(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10000:
                userSdk.authorizeCallBack(requestCode, resultCode, data);
                break;
            case 10001:
                accountSdk.bindCallBack(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }


    @Override
    public void queryOrders(Context context, String phoneNumber, String beginTime, String endTime,
                            String status, Sort sort, int pageNo, int pageSize, String[] includes,
                            String accessToken, QueryOrdersHandler handler) {
        paySdk.queryOrders(context, phoneNumber, beginTime, endTime, status, sort, pageNo,
                pageSize, includes, accessToken, handler);
    }

    @Override
    public void querySalesPrice(Context context, QueryPriceInfo queryPriceInfo,
                                QueryPriceHandler handler) {
        salesSdk.querySalesPrice(context, queryPriceInfo, handler);
    }

    public void refreshToken(Context context, String accountId, String accountToken, RefreshTokenHandler refreshTokenHandler) {
        userSdk.refreshToken(context, accountId, accountToken, refreshTokenHandler);
    }


    @Override
    public void release(Context context) {
        MiguSdk.exitApp(context);
        coreService = null;
    }

    @Override
    public void serviceAuth(Context context,
                            String netType, String sessionid, String sessiontype,
                            String servicecode, Codec preferredCodec,
                            ServiceAuthHandler handler) {

        // Only network type, carrier and codec are filled into the extra request; netType is
        // passed on to authSdk separately, as given.
        PlayExtRequest playExtRequest = new PlayExtRequest();
        //初始化
        String netTypeS = NetUtil.getNetType(context);
        // Any string other than the WIFI or UNKNOWN names, including null, maps to
        // CARRIER_NETWORK.
        if (NetworkType.WIFI.name().equals(netTypeS)) {
            playExtRequest.setNetworkType(NetworkType.WIFI);
        } else if (NetworkType.UNKNOWN.name().equals(netTypeS)) {
            playExtRequest.setNetworkType(NetworkType.UNKNOWN);
        } else {
            playExtRequest.setNetworkType(NetworkType.CARRIER_NETWORK);
        }
        playExtRequest.setCarrier(NetUtil.getCarrier(context));
        playExtRequest.setPreferredCodec(preferredCodec);

        authSdk.auth(context, netType, sessionid, sessiontype, servicecode, playExtRequest, handler);
    }

    /**
     * Used by the goods-based overload below; it forwards unchanged to paySdk, which reports to
     * handler.
     */
    public void subscribe(Context context, SubscribeInfo subscribeInfo, SubscribeHandler handler) {
        paySdk.subscribe(context, subscribeInfo, handler);
    }

    /**
     * Builds a SubscribeInfo from the access token, goods service and payment, then hands it to
     * the SubscribeInfo overload. goods is changed in place: its name is overwritten with the
     * service name.
     */
    @Override
    public void subscribe(Context context, GoodsService goodsService, Payment payment,
                          Oauth2AccessToken oauth2AccessToken, Goods goods, SubscribeHandler handler) {
        SubscribeInfo subscribeInfo = new SubscribeInfo();
        subscribeInfo.setUserId(oauth2AccessToken.getUserId());
        subscribeInfo.setUsernum(oauth2AccessToken.getUsernum());
        subscribeInfo.setAccessToken(oauth2AccessToken.getToken());

        subscribeInfo.setServiceInfo(goodsService.getServiceInfo());
        subscribeInfo.setProlongAuthSupport(goodsService.getServiceInfo().isSupportProlongAuth());
        // Auto subscription is set only when both the service and the chosen payment support it.
        if (goodsService.getServiceInfo().isAutoSubscriptionSupport()
                && payment.isAutoSubscriptionSupport()) {
            subscribeInfo.setAutoSubscription(true);
        } else {
            subscribeInfo.setAutoSubscription(false);
        }
        PayInfo payInfo = new PayInfo();
        payInfo.setCharge(payment.getCharge());
        payInfo.setPaymentCode(payment.getCode());
        // Example: a payment amount of 0 takes the amount from the first entry of
        // goodsService.getPayments(), which must then be non-empty, while an amount of -1 falls
        // back to getLastPrice().
        if (payment.getAmount() > -1) {
            payInfo.setAmount(goodsService.getPayments().get(0).getAmount());
        } else {
            payInfo.setAmount(goodsService.getLastPrice());
        }
        subscribeInfo.setPayInfo(payInfo);

        subscribeInfo.setMainDeliveryItem(goodsService.getMainDeliveryItem());
        subscribeInfo.setExtDeliveryItems(goodsService.getExtDeliveryItems());
        goods.setName(goodsService.getServiceInfo().getName());
        subscribeInfo.setGoods(goods);
        subscribe(context, subscribeInfo, handler);
    }

    public void validate(Context context, String ssid, String userId,
                         String accessToken, String dcId, ValidateHandler handler) {
        paySdk.validate(context, ssid, userId, accessToken, dcId, handler);
    }

}
