// Stand-in for the Facebook SDK (com.facebook login/share/graph): AccessToken, the signed-in user's token.
package com.facebook;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The token string, the user id it belongs to and the permissions granted with it. */
public final class AccessToken {

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    /**
     * The SDK's constructor also needs an application id.
     */
    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
