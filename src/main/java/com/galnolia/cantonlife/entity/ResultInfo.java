/*
 * Holds the server's reply to an update request. It has getters only, so its fields are set by
 * reflection-based parsing.
 */
package com.galnolia.cantonlife.entity;

/**
 * 修改信息、修改密码、上传头像的返回结果
 */
public class ResultInfo {
    private boolean isOk;
    private String msg;
    private String url;

    public boolean isOk() {
        return isOk;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }
}
