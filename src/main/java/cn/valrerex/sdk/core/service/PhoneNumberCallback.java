/*
 * Turns the MiguSdk phone-number result into the next ChargePointHandler message. Result 1 posts
 * state 1 with the number and saves it under myPhoneNumber; any other result reuses the saved
 * number, or posts state 3 when none exists.
 */
package cn.valrerex.sdk.core.service;

import android.os.Message;
import android.text.TextUtils;

import cn.valrerex.sdk.common.util.SharedPreferUtil;

import com.migu.sdk.api.LocalTelCallBack;

class PhoneNumberCallback implements LocalTelCallBack.ITelCallback {

    final ChargePointHandler handler;

    PhoneNumberCallback(ChargePointHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(int result, String phone) {

        Message msg = handler.obtainMessage();
        if (result == 1) {
            msg.what = 1;
            msg.obj = phone;
            // 将手机号写入 sp
            SharedPreferUtil.write(handler.context, "myPhoneNumber", phone);
            msg.sendToTarget();
        } else {
            //获取失败时使用上次保存的手机号
            final String emergencyNumber = SharedPreferUtil.read(handler.context, "myPhoneNumber");
            if (!TextUtils.isEmpty(emergencyNumber)) {
                msg.what = 1;
                msg.obj = emergencyNumber;
                msg.sendToTarget();
            } else {
                msg.what = 3;
                msg.sendToTarget();
            }
        }

    }
}
