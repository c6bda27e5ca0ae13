/*
 * Runs the charge-point lookup as a chain of messages on one Handler. State 0 asks MiguSdk for the
 * local phone number, and PhoneNumberCallback answers with state 1 (number in obj) or state 3.
 * State 1 queries charge points through the service's salesSdk and posts state 2 (serialized list)
 * or state 4 (error text). States 2, 3 and 4 end the chain with a finishQueryChargePoint call on
 * coreHandler, and every step posts back here, so each state runs on this handler's Looper thread.
 */
package cn.valrerex.sdk.core.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.valrerex.sdk.common.constants.ResultCode;
import cn.valrerex.sdk.common.util.ParseUtil;
import cn.valrerex.sdk.core.handler.ValreRexCoreHandler;
import cn.valrerex.sdk.pay.bean.sales.ChargePoint;
import cn.valrerex.sdk.pay.handler.QueryChargePointHandler;

import com.migu.sdk.api.MiguSdk;

import java.util.List;

class ChargePointHandler extends Handler {

    /**
     * Package-visible so PhoneNumberCallback can read the context for its stored-number fallback.
     */
    final Context context;
    final String productid;
    final ValreRexCoreHandler coreHandler;
    final ValreRexCoreService coreService;

    ChargePointHandler(ValreRexCoreService service, Context context, String productid, ValreRexCoreHandler coreHandler) {
        coreService = service;
        this.context = context;
        this.productid = productid;
        this.coreHandler = coreHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                //开始获取手机号
                MiguSdk.queryLocalTel(context, new PhoneNumberCallback(this));
                break;
            case 1:
                //获取手机号流程结束，开始查询计费点
                coreService.salesSdk.queryChargePoint(context, msg.obj.toString(), productid, new QueryChargePointHandler() {
                    @Override
                    public void onResult(String resultCode, String resultMessage,
                                          List<ChargePoint> list, String phoneNumber) {
                        Message msg = ChargePointHandler.this.obtainMessage();
                        if (ResultCode.SUCCESS.name().equals(resultCode)) {
                            //查询计费点成功
                            msg.what = 2;
                            // The list is turned into a string because state 2 passes
                            // msg.obj.toString() straight on to coreHandler.
                            msg.obj = ParseUtil.objToStr(list);
                        } else {
                            //查询计费点失败
                            msg.what = 4;
                            msg.obj = resultMessage;
                        }
                        msg.sendToTarget();
                    }
                });
                break;
            case 2:
                //查询计费点流程结束
                coreHandler.finishQueryChargePoint(ResultCode.SUCCESS.name(), msg.obj.toString());
                break;
            case 3:
                // State 3 carries no obj, so a fixed message is used; both failure states report
                // ERR_INIT.
                coreHandler.finishQueryChargePoint(ResultCode.ERR_INIT.name(), "获取手机号码失败！");
                break;
            case 4:
                coreHandler.finishQueryChargePoint(ResultCode.ERR_INIT.name(), msg.obj.toString());
                break;
            default:
                break;
        }
    }
}
