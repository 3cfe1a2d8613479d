/*
 * Shows the account profile and lets the user edit the nickname. onCreateView only inflates and
 * binds the layout. onViewCreated then reads the backend user for the login method and email and
 * the locally stored user for the nickname, and wires up the save button. A save click sends the
 * trimmed nickname to the backend, and the callback reports the result with a toast only while the
 * fragment's UI is still active. nicknameInput is set in onViewCreated and read by saveNickname,
 * so saving depends on the view having been filled first.
 */
package de.miralor.applike.fragments.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.miralor.applike.R;
import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.databaseutils.AppUser;

import unnamed.AndroidBackend;
import unnamed.AppLog;
import unnamed.AuthCallback;
import unnamed.ButterKnifeFragment;

/**
 * Account profile shared by all login methods: the login method, the account's email and the
 * nickname, which can be changed. Subclasses may inflate a layout of their own as long as it holds
 * the views of main_activity_profile_fragment.
 */
public class MainActivity_ProfileFragment extends ButterKnifeFragment {

    /**
     * Set in onViewCreated and read on every save click; it stays null if filling the view failed
     * before this field was looked up.
     */
    private EditText nicknameInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return bindLayout(inflater, container, R.layout.main_activity_profile_fragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            AndroidUser user = AndroidBackend.getInstance(getContext()).getAndroidUser();
            // Without a login method, the text view keeps whatever text the layout gives it.
            if (user.getLoginMethod() != null) {
                ((TextView) view.findViewById(R.id.profile_login_method)).setText(
                        getString(R.string.profile_login_method, user.getLoginMethod().getName(getContext())));
            }
            ((TextView) view.findViewById(R.id.profile_account_email)).setText(user.getEmail());

            nicknameInput = view.findViewById(R.id.profile_nickname_input);
            nicknameInput.setText(AppUser.getLocalUser(getContext()).getNickname());
            view.findViewById(R.id.profile_nickname_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveNickname();
                }
            });
        } catch (Throwable t) {
            // A failure at any step is logged and stops the filling there; because the save button
            // is wired last, it then stays without a click listener.
            AppLog.wtf("Fatal error: could not fill view of MainActivity_ProfileFragment: ", t, getActivity());
        }
    }

    private void saveNickname() {
        AppLog.logUserEvent("profile_fragment_on_click_save_nickname", getContext());
        // The text is trimmed before sending: "  Max " is sent as "Max", and a field holding only
        // spaces sends an empty string.
        AndroidBackend.getInstance(getContext()).setAndroidUserNickname(getContext(),
                nicknameInput.getText().toString().trim(), new AuthCallback() {
                    @Override
                    public void onSuccess() {
                        showToast(R.string.profile_saved);
                    }

                    @Override
                    public void onError(Exception exception) {
                        AppLog.error("Could not change nickname: ", exception, getContext());
                        showToast(R.string.profile_save_error);
                    }
                });
    }

    /**
     * Shows the message only while the screen is still there.
     */
    void showToast(int messageRes) {
        // The backend callback can arrive after the user has left the screen; this check drops the
        // toast in that case.
        if (isFragmentUIActive()) {
            Toast.makeText(getContext(), messageRes, Toast.LENGTH_LONG).show();
        }
    }
}
