/*
 * Adds a Facebook invite button to the shared profile screen. The view comes from its own layout
 * through bindLayout, but the inherited onViewCreated still fills in the login method, email and
 * nickname, so this layout must contain those views as well. A click logs a user event and then
 * opens the Facebook app invite with this fragment as its host.
 */
package de.miralor.applike.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.miralor.applike.R;

import unnamed.AppLog;
import unnamed.InviteSharing;

/**
 * Profile of a user logged in with Facebook: the shared profile screen plus a button that invites
 * Facebook friends through Facebook's app-invite dialog.
 */
public class MainActivity_ProfileFacebookFragment extends MainActivity_ProfileFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = bindLayout(inflater, container, R.layout.main_activity_profile_facebook_fragment);
        view.findViewById(R.id.profile_facebook_invite_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anything thrown while logging or opening the invite is logged, so a click never
                // crashes the screen.
                try {
                    AppLog.logUserEvent("profile_facebook_fragment_on_click_invite_facebook_friends", getContext());
                    InviteSharing.facebookAppInviteRequest(MainActivity_ProfileFacebookFragment.this);
                } catch (Throwable t) {
                    AppLog.error("Error opening the Facebook app invite", t, getContext());
                }
            }
        });
        return view;
    }
}
