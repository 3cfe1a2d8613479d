package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager. The stand-in login starts no activity, so there
 * are no activity results to hand on.
 */
public interface CallbackManager {
    /**
     * @return whether the result belonged to a Facebook login
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Creates callback managers.
     */
    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false, unlike the SDK, which returns true for results of its own
                    // login requests.
                    return false;
                }
            };
        }
    }
}
