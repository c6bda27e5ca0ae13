/*
 * Stand-in for the video platform SDK's account binding (cn.valrerex.sdk), which no registry serves.
 * The stand-in opens no binding screen, so a result handed back is only logged.
 */
package cn.valrerex.sdk.account;

import android.content.Intent;

import cn.valrerex.sdk.common.log.LogFormat;
import cn.valrerex.sdk.common.log.Logg;

public class ValreRexAccountSdk {

    public void bindCallBack(int requestCode, int resultCode, Intent data) {
        Logg.i(LogFormat.format("account", "bind result", String.valueOf(requestCode), String.valueOf(resultCode)));
    }
}
