// Stand-in for the Facebook SDK's AccessToken: no Facebook service here, so there is no current
// token (not signed in) until a test builds one and sets it.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private static AccessToken currentAccessToken = null;
    private final String token;
    private final String applicationId;
    private final String userId;
    private final Date expirationTime;

    public AccessToken(String token, String applicationId, String userId, Date expirationTime) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.expirationTime = expirationTime;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expirationTime);
    }
}
