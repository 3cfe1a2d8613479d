/*
 * Shows the terms-of-service screen during registration and acts on the user's answer. Accepting
 * logs the event, stores that the service is allowed, sends the installed app list and then
 * notifies the hosting activity through OnAgbAcceptedListener, which onAttach takes from the
 * activity. Denying finishes the activity. Errors in either handler are logged, not rethrown.
 */
package de.miralor.applike.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import de.miralor.applike.R;

import unnamed.AppLog;
import unnamed.AppManager;
import unnamed.AppPreferences;
import unnamed.ButterKnifeFragment;

/**
 * Displays an on boarding fragment where the terms of service have to be agreed
  */

public class RegisterActivity_SimpleOnBoardingFragment extends ButterKnifeFragment {
    private OnAgbAcceptedListener listener;
    @OnClick(R.id.accept)
    public void accept(){
        try {
            AppLog.logUserEvent("simple_on_boarding_fragment_accept_user_accepted_agb", getContext());
            AppLog.userEventToFirebase("accepted_agb", getContext());
            // The permission is stored before the app list is sent and before the activity is
            // told, so the listener sees it already set.
            AppPreferences.setServiceAllowed(getActivity(), true);
            AppManager.APPMANAGER.sendInstalledAppList(false,getActivity(), null);
            listener.onAgbAccepted();
        } catch(Throwable throwable) {
            AppLog.error("Error clicking Button " , throwable, getActivity());
        }
    }
    @OnClick(R.id.deny)
    public void deny(){
        try {
            AppLog.logUserEvent("simple_on_boarding_fragment_deny_user_denied_agb", getContext());
            AppLog.verbose("AGBs denied");
        // Closing the activity ends registration here; deny makes no listener call.
        getActivity().finish();
        } catch(Throwable throwable) {
            AppLog.error("Error clicking Button " , throwable, getActivity());
        }
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                // If the activity does not implement the interface, listener stays null; accept
                // then throws after its earlier steps, and the error is logged.
                listener = (OnAgbAcceptedListener) activity;
            } catch (ClassCastException e) {
                AppLog.error("The class " + activity.toString() + " must implement OnLoginMethodSelectedListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view =  bindLayout(inflater, container, R.layout.activity_register_agb_dialog);
        AppLog.logUserEvent("simple_on_boarding_fragment_show_agb_view_user_sees_agb", getActivity());
       return view;
    }

    public interface OnAgbAcceptedListener{
        void onAgbAccepted();
    }

}
