// Stand-in for the Facebook SDK (com.facebook login/share/graph): LoginResult, the outcome of a successful login.
package com.facebook.login;

import com.facebook.AccessToken;

/** The access token the login produced. */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
