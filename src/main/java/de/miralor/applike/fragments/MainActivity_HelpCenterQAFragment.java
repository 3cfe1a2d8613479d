/*
 * Resolves its arrays by name at run time, so each topic needs a questions array and an answers
 * array with the same suffix. An unknown name gives id 0, and getStringArray then throws. The
 * catch logs that and an empty screen is shown. The contact button only works inside MainActivity
 * because of the cast.
 */
package de.miralor.applike.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.miralor.applike.R;
import de.miralor.applike.activities.MainActivity;
import de.miralor.applike.adapters.MainActivity_HelpCenterQAAdapter;

import unnamed.AppLog;
import unnamed.ButterKnifeFragment;
import unnamed.NavItem;

/**
 * Questions and answers of one help-center topic, read from the arrays
 * help_center_questions_&lt;c&gt;_&lt;t&gt; and help_center_answers_&lt;c&gt;_&lt;t&gt; for the arguments
 * "categoryPosition" and "topicPosition". A "questionPosition" (from the most asked list) is
 * scrolled into view. The contact button passes category and topic on to the contact form.
 */
public class MainActivity_HelpCenterQAFragment extends ButterKnifeFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = bindLayout(inflater, container, R.layout.fragment_mainactivity_help_center_qa);
        try {
            final Bundle args = getArguments() != null ? getArguments() : new Bundle();
            // Missing ints default to 0, so no arguments give "0_0"; categoryPosition 2 with
            // topicPosition 1 gives "2_1".
            String suffix = args.getInt("categoryPosition") + "_" + args.getInt("topicPosition");
            String[] questions = getResources().getStringArray(getArrayId("help_center_questions_" + suffix));
            String[] answers = getResources().getStringArray(getArrayId("help_center_answers_" + suffix));

            ((TextView) view.findViewById(R.id.help_center_qa_title)).setText(args.getString("topic", ""));

            RecyclerView list = view.findViewById(R.id.help_center_qa_list);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(new MainActivity_HelpCenterQAAdapter(questions, answers));
            // -1 means no question was chosen; values outside the questions array are ignored
            // rather than scrolled to.
            int questionPosition = args.getInt("questionPosition", -1);
            if (questionPosition >= 0 && questionPosition < questions.length) {
                list.scrollToPosition(questionPosition);
            }

            view.findViewById(R.id.help_center_qa_contact_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.logUserEvent("help_center_qa_fragment_on_click_contact", getContext());
                    // A fresh bundle, so only category and topic reach the contact form, where
                    // they replace its "contact" defaults.
                    Bundle contactArgs = new Bundle();
                    contactArgs.putString("category", args.getString("category"));
                    contactArgs.putString("topic", args.getString("topic"));
                    ((MainActivity) getActivity()).displayView(NavItem.CONTACT, contactArgs);
                }
            });
        } catch (Throwable t) {
            AppLog.wtf("Fatal error: could not create view for MainActivity_HelpCenterQAFragment: ", t, getActivity());
        }
        return view;
    }

    private int getArrayId(String name) {
        // Looks the name up among the app's own array resources; returns 0 when none has that
        // name.
        return getResources().getIdentifier(name, "array", getContext().getPackageName());
    }
}
