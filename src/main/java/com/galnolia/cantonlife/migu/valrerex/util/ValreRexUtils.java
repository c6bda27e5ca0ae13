/*
 * Connects a play page to the platform SDK. InitSdk starts initialization, and its success
 * callback stores the SDK and sends the first content authorisation. Each authorisation answer
 * overwrites the shared authAnswered, authorised and playUrl fields, which serviceAuth and
 * getPlayUrl read. order chains authorize, price query and subscribe, then authorises again on
 * success. InitSdk has to come first: until its callback succeeds, and again after releaseSdk,
 * authorisation and ordering only report that the SDK is not initialised.
 */
package com.galnolia.cantonlife.migu.valrerex.util;

import android.app.Activity;
import android.util.Log;

import com.galnolia.cantonlife.manager.Listener;
import com.galnolia.cantonlife.util.Public;

import java.util.List;
import java.util.UUID;

import cn.valrerex.sdk.common.constants.ResultCode;
import cn.valrerex.sdk.common.util.NetUtil;
import cn.valrerex.sdk.common.util.SharedPreferUtil;
import cn.valrerex.sdk.core.ValreRexCoreSdk;
import cn.valrerex.sdk.core.handler.ValreRexCoreHandler;
import cn.valrerex.sdk.core.service.ValreRexCoreService;
import cn.valrerex.sdk.pay.bean.Goods;
import cn.valrerex.sdk.pay.bean.sales.GoodsService;
import cn.valrerex.sdk.pay.bean.sales.QueryPriceInfo;
import cn.valrerex.sdk.pay.handler.QueryPriceHandler;
import cn.valrerex.sdk.pay.handler.SubscribeHandler;
import cn.valrerex.sdk.service.auth.bean.Codec;
import cn.valrerex.sdk.service.auth.handler.ServiceAuthHandler;
import cn.valrerex.sdk.user.auth.AuthHandler;
import cn.valrerex.sdk.user.auth.Oauth2AccessToken;

/**
 * 播放页与视频平台SDK之间的桥：初始化SDK、内容鉴权、订购、释放。
 */
public class ValreRexUtils implements ValreRexCoreHandler {

    private static final String TAG = "ValreRexUtils";

    private final Activity activity;
    private final String contentId;
    private final String type;
    /**
     * One random session id per instance, sent with every authorisation request.
     */
    private final String sessionId = UUID.randomUUID().toString();

    private ValreRexCoreSdk sdk;
    //计费点（JSON）
    private String chargePoints;
    //最近一次鉴权结果
    private boolean authAnswered;
    /**
     * True only when the latest authorisation code was SUCCESS.
     */
    private boolean authorised;
    /**
     * Holds the play address only while authorised, and null otherwise.
     */
    private String playUrl;

    public ValreRexUtils(Activity activity, String contentId, String type) {
        this.activity = activity;
        this.contentId = contentId;
        this.type = type;
    }

    /**
     * 初始化SDK，产品id为频道类型
     */
    public void InitSdk() {
        // The result arrives in initCallback rather than being returned here.
        ValreRexCoreService.init(activity, type, this);
    }

    @Override
    public void initCallback(String code, String message, ValreRexCoreSdk sdk) {
        // Result codes arrive as strings and are compared with the enum constant names.
        if (ResultCode.SUCCESS.name().equals(code)) {
            this.sdk = sdk;
            // Authorising right after init means an answer may already be stored when serviceAuth
            // is first asked.
            requestAuth(null);
        } else {
            Log.e(TAG, "init " + code + " " + message);
            Public.showToas(activity, "SDK初始化失败：" + message);
        }
    }

    @Override
    public void finishQueryChargePoint(String code, String message) {
        if (ResultCode.SUCCESS.name().equals(code)) {
            // On success, the message text itself is kept as the charge-point data.
            chargePoints = message;
        } else {
            Log.e(TAG, "queryChargePoint " + code + " " + message);
        }
    }

    /**
     * 内容是否已鉴权通过（还没有鉴权结果时先鉴权）
     */
    public boolean serviceAuth() {
        // Returns authorised without waiting for the handler. Once any answer has arrived no new
        // request is made here, so refreshing needs isServiceAuthListener.
        if (!authAnswered) {
            requestAuth(null);
        }
        return authorised;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    /**
     * 重新鉴权：需要订购时回调 (true, 信息)，否则 (false, 信息)
     */
    public void isServiceAuthListener(Listener<Boolean, String> listener) {
        requestAuth(listener);
    }

    private void requestAuth(final Listener<Boolean, String> listener) {
        // Without an SDK, the listener gets (false, "SDK未初始化") and the stored answer stays
        // unchanged.
        if (sdk == null) {
            if (listener != null) {
                listener.onCallBack(false, "SDK未初始化");
            }
            return;
        }
        // The content is always requested as "VOD" with H.264 and this instance's session id.
        sdk.serviceAuth(activity, NetUtil.getNetType(activity), sessionId, "VOD", contentId, Codec.H264,
                new ServiceAuthHandler() {
                    @Override
                    public void onResult(String code, String reason, String url) {
                        authAnswered = true;
                        // A SUCCESS code sets authorised and keeps the url. A NEED_ORDER code
                        // clears both and gives the listener true.
                        authorised = ResultCode.SUCCESS.name().equals(code);
                        playUrl = authorised ? url : null;
                        if (listener != null) {
                            // The flag is true only for NEED_ORDER, so success and other failures
                            // both report false. Callers tell them apart with serviceAuth or the
                            // reason text.
                            listener.onCallBack(ResultCode.NEED_ORDER.name().equals(code), reason);
                        }
                    }
                });
    }

    /**
     * 订购：授权 -> 查询价格 -> 订购，成功后重新鉴权
     */
    public void order() {
        if (sdk == null) {
            Public.showToas(activity, "SDK未初始化");
            return;
        }
        // Both tokens are read from shared preferences under these keys; nothing in this class
        // writes them.
        String sdkToken = SharedPreferUtil.read(activity, "sdkToken");
        String userToken = SharedPreferUtil.read(activity, "userToken");
        sdk.authorize(activity, sdkToken, userToken, new AuthHandler() {
            @Override
            public void onResult(String code, String reason, final Oauth2AccessToken token) {
                if (!ResultCode.SUCCESS.name().equals(code)) {
                    Public.showToas(activity, "订购失败：" + reason);
                    return;
                }
                QueryPriceInfo queryPriceInfo = new QueryPriceInfo();
                // The price is queried with the same type that was used as the product id during
                // init.
                queryPriceInfo.setProductId(type);
                sdk.querySalesPrice(activity, queryPriceInfo, new QueryPriceHandler() {
                    @Override
                    public void onResult(String code, String reason, List<GoodsService> goodsServices) {
                        // The conditions short-circuit, so get(0) runs only on a non-empty list.
                        // Only the first goods service and its first payment are ever used.
                        if (!ResultCode.SUCCESS.name().equals(code) || goodsServices == null || goodsServices.isEmpty()
                                || goodsServices.get(0).getPayments().isEmpty()) {
                            Public.showToas(activity, "订购失败：" + reason);
                            return;
                        }
                        GoodsService goodsService = goodsServices.get(0);
                        Goods goods = new Goods();
                        goods.setId(contentId);
                        // The subscription uses the access token from the authorize step and goods
                        // identified by this content id.
                        sdk.subscribe(activity, goodsService, goodsService.getPayments().get(0), token, goods,
                                new SubscribeHandler() {
                                    @Override
                                    public void onResult(String code, String reason, String orderId) {
                                        if (ResultCode.SUCCESS.name().equals(code)) {
                                            Public.showToas(activity, "订购成功");
                                            // Authorising again refreshes authorised and playUrl.
                                            // No listener is passed, so only the stored fields
                                            // change.
                                            requestAuth(null);
                                        } else {
                                            Public.showToas(activity, "订购失败：" + reason);
                                        }
                                    }
                                });
                    }
                });
            }
        });
    }

    public void releaseSdk() {
        if (sdk != null) {
            // Clearing the field makes later calls report an uninitialised SDK and turns a
            // repeated release into a no-op.
            sdk.release(activity);
            sdk = null;
        }
    }

    /**
     * Null before init succeeds and after releaseSdk.
     */
    public ValreRexCoreSdk getSdk() {
        return sdk;
    }
}
