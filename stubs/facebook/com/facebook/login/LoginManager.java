package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAccount;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's LoginManager: a login shows nothing and signs in with
 * {@link FacebookAccount} at once; the callback gets the result on the main thread.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private LoginBehavior loginBehavior;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored, where the SDK routes login results through its
        // onActivityResult; here they are posted directly.
        this.callback = callback;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d("LoginManager", "logInWithReadPermissions " + permissions + " " + loginBehavior);
        final Set<String> granted = FacebookAccount.grantsAllPermissions ? new HashSet<>(permissions) : new HashSet<String>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // There is never a cancel or an error here, unlike a real SDK login.
                AccessToken token = new AccessToken(FacebookAccount.token());
                AccessToken.setCurrentAccessToken(token);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(granted));
                }
            }
        });
    }
}
