/*
 * Holds one account, filled from the server's JSON and then edited in place through its setters.
 * The bitmap is transient, so it never takes part in serialization and lives only in memory.
 */
package com.galnolia.cantonlife.entity;

import android.graphics.Bitmap;

/**
 * 用户信息（Gson 按服务器的键填充：isOk, msg, id, name, sex, avatar, phone）
 */
public class UserInfo {
    private boolean isOk;
    private String msg;
    /**
     * This id names the cached avatar file and goes into the avatar upload request in
     * PhotoActivity.
     */
    private long id;
    private String name;
    /**
     * Sex is kept as the raw integer the server sends.
     */
    private int sex;
    private String avatar;
    private String phone;
    /**
     * The password has only a setter here, so nothing in this class reads it back.
     */
    private String password;
    /**
     * The login flag has no server key listed above, so it is set locally through setLogin.
     */
    private boolean login;
    /** 本地头像，不参与序列化 */
    private transient Bitmap bitmap;

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean ok) {
        isOk = ok;
    }

    public String getMsg() {
        return msg;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
