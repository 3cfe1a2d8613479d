/*
 * Lists the topics of one help-center category and serves as the HelpCenterHost for its adapter.
 * As host it hands the adapter resource lookups and navigation. The topics array is found by name
 * from the category position. The adapter also receives the category title and position.
 * displayView forwards to MainActivity, so the fragment must be hosted there.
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
import de.miralor.applike.adapters.MainActivity_HelpCenterTopicsAdapter;

import unnamed.AppLog;
import unnamed.ButterKnifeFragment;
import unnamed.HelpCenterHost;
import unnamed.NavItem;

/**
 * Topics of one help-center category. Arguments: "category" (shown as title) and
 * "categoryPosition", which selects the array help_center_topics_&lt;categoryPosition&gt;.
 */
public class MainActivity_HelpCenterTopicsFragment extends ButterKnifeFragment implements HelpCenterHost {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = bindLayout(inflater, container, R.layout.fragment_mainactivity_help_center_topics);
        try {
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            String category = args.getString("category", "");
            // A missing "categoryPosition" defaults to 0, so help_center_topics_0 is used.
            int categoryPosition = args.getInt("categoryPosition");

            ((TextView) view.findViewById(R.id.help_center_topics_title)).setText(category);
            // An unknown name gives id 0; getStringArray then throws into the catch below and the
            // list stays empty.
            String[] topics = getStringArray(getIdentifier("help_center_topics_" + categoryPosition, "array"));

            RecyclerView list = view.findViewById(R.id.help_center_topics_list);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            // The fragment passes itself, so the adapter reaches resources and navigation only
            // through the HelpCenterHost interface.
            list.setAdapter(new MainActivity_HelpCenterTopicsAdapter(this, category, categoryPosition, topics));
        } catch (Throwable t) {
            AppLog.wtf("Fatal error: could not create view for MainActivity_HelpCenterTopicsFragment: ", t, getActivity());
        }
        return view;
    }

    @Override
    public String[] getStringArray(int id) {
        return getResources().getStringArray(id);
    }

    @Override
    public int getIdentifier(String name, String defType) {
        // Resolves in the app's own package; returns 0 when nothing matches.
        return getResources().getIdentifier(name, defType, getContext().getPackageName());
    }

    /**
     * The cast requires MainActivity as host; any other activity throws ClassCastException here.
     */
    @Override
    public void displayView(NavItem item, Bundle args) {
        ((MainActivity) getActivity()).displayView(item, args);
    }
}
