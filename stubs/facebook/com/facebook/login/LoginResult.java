package com.facebook.login;

import java.util.Set;

/**
 * Stand-in for the Facebook SDK's LoginResult.
 */
public class LoginResult {
    /**
     * This result lacks the SDK's access token and denied permissions.
     */
    private final Set<String> recentlyGrantedPermissions;

    LoginResult(Set<String> recentlyGrantedPermissions) {
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }
}
