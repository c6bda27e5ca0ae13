/*
 * Stand-in for the carrier (Migu) SDK's phone number callback (com.migu.sdk.api), which no registry
 * serves.
 */
package com.migu.sdk.api;

public class LocalTelCallBack {

    public interface ITelCallback {

        /** result 1 with the phone number, or 0 with null when it is not known. */
        void onResult(int result, String phone);
    }
}
