package com.facebook.share.widget;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's AppInviteDialog: showing an invite only logs it.
 */
public class AppInviteDialog {
    public AppInviteDialog(Fragment fragment) {
    }

    public void show(AppInviteContent content) {
        Log.d("AppInviteDialog", "show " + content);
    }
}
