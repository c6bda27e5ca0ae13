/*
 * Stand-in for the video platform SDK's user profile (cn.valrerex.sdk), which no registry serves.
 */
package cn.valrerex.sdk.user.bean;

public class UserProfile {

    private final String userId;

    public UserProfile(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
