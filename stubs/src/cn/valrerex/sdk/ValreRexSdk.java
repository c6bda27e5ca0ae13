/*
 * Stand-in for the video platform SDK's launch service (cn.valrerex.sdk), which no registry serves.
 * No network: launch registers this app installation with a new instance id. The client info names
 * the channel when the manifest has a VALREREX_CHANNEL_ID meta-data value.
 */
package cn.valrerex.sdk;

import android.content.Context;

import cn.valrerex.sdk.bean.ClientInfo;
import cn.valrerex.sdk.common.config.MetaData;
import cn.valrerex.sdk.common.constants.ResultCode;
import cn.valrerex.sdk.handler.LaunchHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ValreRexSdk {

    public void launch(Context context, LaunchHandler handler) {
        Map<String, String> sdkInfo = new HashMap<String, String>();
        String channelId = MetaData.getValue(context, "VALREREX_CHANNEL_ID");
        if (channelId != null) {
            sdkInfo.put("channelId", channelId);
        }
        handler.onResult(ResultCode.SUCCESS.name(), "", UUID.randomUUID().toString(), new ClientInfo(sdkInfo));
    }
}
