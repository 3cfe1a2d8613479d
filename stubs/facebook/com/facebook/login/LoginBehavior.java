package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's LoginBehavior: how the login is shown (the stand-in shows none).
 */
public enum LoginBehavior {
    /**
     * This stub has only this value, where the SDK's enum has several.
     */
    WEB_ONLY
}
