/*
 * Stand-in for the video platform SDK's application base class (cn.valrerex.sdk), which no registry
 * serves. It keeps the handler the SDK hands encryption requests to.
 */
package cn.valrerex.sdk.common;

import android.app.Application;

import cn.valrerex.sdk.core.handler.ValreRexCoreHandler;

public class ValreRexApplication extends Application {

    private ValreRexCoreHandler encryptHandler;

    public void setEncryptHandler(ValreRexCoreHandler encryptHandler) {
        this.encryptHandler = encryptHandler;
    }
}
