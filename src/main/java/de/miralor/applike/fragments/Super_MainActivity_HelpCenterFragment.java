/*
 * Abstract help-center screen: subclasses supply the basic entries through getItems, and
 * onCreateView builds a list of a Basics header, those entries, an Admin header, then one category
 * per admin key. It also serves as the adapter's host, giving it access to resources and
 * forwarding navigation to MainActivity.
 */
package de.miralor.applike.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import de.miralor.applike.R;
import de.miralor.applike.activities.MainActivity;
import de.miralor.applike.adapters.MainActivity_HelpCenterAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.NavItem;
import unnamed.ButterKnifeFragment;
import unnamed.HelpCenterHost;
import unnamed.AppLog;

public abstract class Super_MainActivity_HelpCenterFragment extends ButterKnifeFragment implements HelpCenterHost {
    @BindView(R.id.mainActivity_HelpCenter_List)
    RecyclerView list;

    /**
     * Called once per view creation; its items are placed between the Basics and Admin headers.
     */
    public abstract List<HelpCenterItem> getItems();

    @Override
    public String[] getStringArray(int id){
        return getResources().getStringArray(id);
    }

    @Override
    public int getIdentifier(String name, String defType){
        // Resolves a resource by name in this app's package; Resources.getIdentifier returns 0
        // when no resource matches.
        return getResources().getIdentifier(name, defType, getContext().getPackageName());
    }

    @Override
    public void displayView(NavItem item, Bundle args){
        ((MainActivity)getActivity()).displayView(item, args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = bindLayout(inflater, container, R.layout.fragment_mainactivity_help_center);
        try {
            //create list items
            List<HelpCenterItem> items = new ArrayList<>();

            String key = this.getString(R.string.mainActivity_HelpCenterKeyBasics);
            // Header rows carry an empty data array.
            items.add(new HelpCenterItem(key, MainActivity_HelpCenterAdapter.TYPE_HEADER, new int[]{}));
            items.addAll(this.getItems());
            key = this.getString(R.string.mainActivity_HelpCenterKeyAdmin);
            items.add(new HelpCenterItem(key, MainActivity_HelpCenterAdapter.TYPE_HEADER, new int[]{}));
            String[] adminList = this.getResources().getStringArray(R.array.adminHelpCenterCollectionKeys);
            // Each admin category carries its index in the admin key array; the third key gets
            // {2}.
            for(int i = 0; i<adminList.length; i++) items.add(new HelpCenterItem(adminList[i], MainActivity_HelpCenterAdapter.TYPE_CATEGORY, new int[]{i}));

            list.setLayoutManager(new LinearLayoutManager(getContext()));
            MainActivity_HelpCenterAdapter adapter = new MainActivity_HelpCenterAdapter(items, this);
            list.setAdapter(adapter);
        } catch (Throwable t) {
            // A failure is logged and the inflated view is still returned, possibly with an empty
            // list.
            AppLog.wtf("Fatal error: could not create view for Super_MainActivity_HelpCenterFragment: ", t, getActivity());
        }
        return v;
    }

    /**
     * One list row: viewType picks header or category, and what data means depends on that type.
     * As an inner class it needs an enclosing fragment instance.
     */
    public final class HelpCenterItem{
        public String content;
        public int viewType;
        public int[] data;
        public HelpCenterItem(String content, int type, int[] data){
            this.content = content;
            this.viewType = type;
            this.data = data;
        }
    }
}
