/*
 * Form that sends a trimmed message with category and topic to the backend feedback endpoint.
 * onCreateView shows an optional custom heading and binds the send button to sendMessage.
 * sendMessage validates the input, disables the button during the request and restores it in
 * either callback. Callbacks touch views only while the fragment UI is active.
 */
package de.miralor.applike.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.miralor.applike.R;

import unnamed.AndroidBackend;
import unnamed.AppLog;
import unnamed.AuthCallback;
import unnamed.ButterKnifeFragment;
import unnamed.RequestParams;

/**
 * Contact form of a logged-in user. The argument "display_text" replaces the default text above
 * the form; "category" and "topic" (from the help center) are sent along with the message.
 */
public class MainActivity_ContactFragment extends ButterKnifeFragment {

    /**
     * Set in onCreateView and read in sendMessage, so it stays null if setup threw before reaching
     * it.
     */
    private EditText messageInput;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = bindLayout(inflater, container, R.layout.fragment_mainactivity_contact);
        try {
            // An empty bundle instead of null lets the lookups fall back to their defaults; the
            // click listener captures this same bundle.
            final Bundle args = getArguments() != null ? getArguments() : new Bundle();
            String displayText = args.getString("display_text");
            // Without a "display_text" argument the layout's own text stays.
            if (displayText != null) {
                ((TextView) view.findViewById(R.id.contact_display_text)).setText(displayText);
            }
            messageInput = view.findViewById(R.id.contact_message_input);
            view.findViewById(R.id.contact_send_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast holds because this listener sits on the send button; passing it
                    // lets sendMessage disable and re-enable it.
                    sendMessage((Button) v, args);
                }
            });
        } catch (Throwable t) {
            AppLog.wtf("Fatal error: could not create view for MainActivity_ContactFragment: ", t, getActivity());
        }
        return view;
    }

    /**
     * An empty message is refused with an error on the field; otherwise the button stays disabled
     * until the backend has answered.
     */
    private void sendMessage(final Button button, Bundle args) {
        AppLog.logUserEvent("contact_fragment_on_click_send_user_sends_message", getContext());
        // Trimmed, so whitespace-only input counts as empty: "   " becomes "" and is refused.
        String message = messageInput.getText().toString().trim();
        if (message.isEmpty()) {
            messageInput.setError(getString(R.string.contact_message_empty));
            return;
        }
        // Disabled before the request so repeated taps do not send duplicates.
        button.setEnabled(false);

        RequestParams params = new RequestParams();
        params.put("message", message);
        // Missing keys or null values fall back to "contact", so the plain contact entry sends
        // category=contact and topic=contact.
        params.put("category", args.getString("category", "contact"));
        params.put("topic", args.getString("topic", "contact"));

        AndroidBackend.getInstance(getContext()).sendData(getContext(), AndroidBackend.LINK_MOBILE_USER_FEEDBACK, params, new AuthCallback() {
            @Override
            public void onSuccess() {
                AppLog.cinfo("Successfully sent contact message", getContext());
                // The answer can arrive after the view is gone; the log line is still written, but
                // the views are then left alone.
                if (isFragmentUIActive()) {
                    // The text is cleared only on success; on error it stays so the same message
                    // can be sent again.
                    messageInput.setText("");
                    button.setEnabled(true);
                    Toast.makeText(getContext(), R.string.contact_message_sent, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Exception exception) {
                AppLog.error("Could not send contact message: ", exception, getContext());
                if (isFragmentUIActive()) {
                    button.setEnabled(true);
                    Toast.makeText(getContext(), R.string.contact_message_error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
