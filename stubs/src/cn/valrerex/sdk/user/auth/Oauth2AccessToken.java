/*
 * Stand-in for the video platform SDK's access token (cn.valrerex.sdk), which no registry serves.
 */
package cn.valrerex.sdk.user.auth;

public class Oauth2AccessToken {

    private final String userId;
    private final String usernum;
    private final String token;

    public Oauth2AccessToken(String userId, String usernum, String token) {
        this.userId = userId;
        this.usernum = usernum;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    /** The user's phone number, or null when it is not known. */
    public String getUsernum() {
        return usernum;
    }

    public String getToken() {
        return token;
    }
}
