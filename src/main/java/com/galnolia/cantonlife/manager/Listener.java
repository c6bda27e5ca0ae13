/*
 * Two-argument callback for asynchronous results, such as an upload status with its reply, or a
 * need-to-order flag with a message.
 */
package com.galnolia.cantonlife.manager;

/**
 * 通用回调
 */
public interface Listener<A, B> {
    void onCallBack(A a, B b);
}
