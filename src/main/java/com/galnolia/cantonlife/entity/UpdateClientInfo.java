/*
 * Carries a version-update reply: version number, name, description, force flag and download
 * address. The ok flag has a setter but no getter; the other fields are read-only.
 */
package com.galnolia.cantonlife.entity;

/**
 * 版本更新信息
 */
public class UpdateClientInfo {
    private boolean isOk;
    private int version;
    private String name;
    private String content;
    private boolean forceUpdate;
    private String downloadUrl;

    public void setOk(boolean ok) {
        isOk = ok;
    }

    public int getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
