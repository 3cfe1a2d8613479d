/*
 * Shows the imprint string parsed as HTML with clickable links, plus a button that opens the
 * licences dialog. Setup errors are logged and the bare layout is returned.
 */
package de.miralor.applike.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.miralor.applike.R;

import unnamed.AppLog;
import unnamed.ButterKnifeFragment;
import unnamed.LicensesDialog;

/**
 * Imprint text (HTML) with a button that opens the open-source licences dialog.
 */
public class MainActivity_ImprintFragment extends ButterKnifeFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = bindLayout(inflater, container, R.layout.fragment_mainactivity_imprint);
        try {
            TextView text = view.findViewById(R.id.imprint_text);
            // Html.fromHtml turns the markup of the string resource into styled text, including
            // link spans.
            text.setText(Html.fromHtml(getString(R.string.html_imprint_text)));
            // Without LinkMovementMethod the links would be drawn but taps on them would do
            // nothing.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            view.findViewById(R.id.imprint_licenses_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.logUserEvent("imprint_fragment_on_click_licenses", getContext());
                    // A new dialog instance is created for each tap and shown over the hosting
                    // activity.
                    new LicensesDialog().show(getActivity());
                }
            });
        } catch (Throwable t) {
            AppLog.wtf("Fatal error: could not create view for MainActivity_ImprintFragment: ", t, getActivity());
        }
        return view;
    }
}
