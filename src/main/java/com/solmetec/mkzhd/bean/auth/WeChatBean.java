/*
 * Holds the WeChat profile and the OAuth access token, refresh token, scope and expiry that
 * callers set before sending it on. Of the profile, only the nickname is read back.
 */
package com.solmetec.mkzhd.bean.auth;

import android.support.annotation.Keep;

/**
 * The WeChat user-info JSON, completed with the OAuth token fields before it is sent to the server.
 */
@Keep
public class WeChatBean {

    private String nickname;
    /**
     * Only the setters below touch the token fields; nothing in this class reads them back.
     */
    private String access_token;
    private String refresh_token;
    private String scope;
    private long expires_in;

    public String getNickname() {
        return nickname;
    }

    public void setAccessToken(String accessToken) {
        this.access_token = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refresh_token = refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setExpiresIn(long expiresIn) {
        this.expires_in = expiresIn;
    }
}
