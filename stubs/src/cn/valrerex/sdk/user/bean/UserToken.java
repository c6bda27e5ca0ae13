/*
 * Stand-in for the video platform SDK's user token (cn.valrerex.sdk), which no registry serves.
 */
package cn.valrerex.sdk.user.bean;

public class UserToken {

    private final UserProfile userProfile;
    private final String token;
    private final String expiredOn;
    private final String loginType;

    public UserToken(UserProfile userProfile, String token, String expiredOn, String loginType) {
        this.userProfile = userProfile;
        this.token = token;
        this.expiredOn = expiredOn;
        this.loginType = loginType;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public String getToken() {
        return token;
    }

    /** When the token expires, in the format DateUtil.parse reads. */
    public String getExpiredOn() {
        return expiredOn;
    }

    public String getLoginType() {
        return loginType;
    }
}
