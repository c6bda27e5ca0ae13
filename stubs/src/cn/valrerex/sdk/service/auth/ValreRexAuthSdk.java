/*
 * Stand-in for the video platform SDK's playback authorisation service (cn.valrerex.sdk), which no
 * registry serves. No network: while the user is unpaid (see ValreRexPaySdk.setPaid) the content
 * must be ordered (NEED_ORDER); once paid it is authorised with a play URL made from its service
 * code. The player in this build is a stand-in too, so the URL is never fetched.
 */
package cn.valrerex.sdk.service.auth;

import android.content.Context;

import cn.valrerex.sdk.common.constants.ResultCode;
import cn.valrerex.sdk.pay.ValreRexPaySdk;
import cn.valrerex.sdk.service.auth.bean.PlayExtRequest;
import cn.valrerex.sdk.service.auth.handler.ServiceAuthHandler;

public class ValreRexAuthSdk {

    public void auth(Context context, String netType, String sessionid, String sessiontype,
                     String servicecode, PlayExtRequest playExtRequest, ServiceAuthHandler handler) {
        if (ValreRexPaySdk.isPaid()) {
            handler.onResult(ResultCode.SUCCESS.name(), "鉴权成功", "http://127.0.0.1/play/" + servicecode + ".m3u8");
        } else {
            handler.onResult(ResultCode.NEED_ORDER.name(), "该内容需要订购后观看", null);
        }
    }
}
