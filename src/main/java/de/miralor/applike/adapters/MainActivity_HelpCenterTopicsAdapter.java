/*
 * Lists the topics of one help center category, one row per string in topics, reusing the category
 * row layout. Tapping a row sends the topic's text and position, together with the category name
 * and index fixed at construction, to the Navigator with NavItem.HELP_CENTER_QA.
 */
package de.miralor.applike.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import de.miralor.applike.R;

import unnamed.AppLog;
import unnamed.ButterKnifeViewHolder;
import unnamed.NavItem;
import unnamed.Navigator;

public final class MainActivity_HelpCenterTopicsAdapter extends RecyclerView.Adapter<MainActivity_HelpCenterTopicsAdapter.ViewHolder> {

    private String[] topics;
    private String category;
    private int categoryPosition;
    private Navigator navigator;

    public MainActivity_HelpCenterTopicsAdapter(Fragment fragment, String category, int categoryPosition, String[] topics){
        // The fragment is cast to Navigator, so it must implement that interface or construction
        // throws ClassCastException.
        this.navigator = (Navigator) fragment;
        this.topics = topics;
        this.category = category;
        this.categoryPosition = categoryPosition;
    }

    @Override
    public final int getItemCount() {
        return topics.length;
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        try{
            holder.topicName.setText(topics[position]);

        } catch(Throwable t){
            AppLog.wtf("Error during onBindViewHolder", t, holder.topicName == null ? null : holder.topicName.getContext());
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses help_center_row, the layout of the category rows, so topicName binds to
        // help_center_row_text.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_center_row, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends ButterKnifeViewHolder {
        @BindView(R.id.help_center_row_text)
        TextView topicName;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(R.id.help_center_row_text)
        public void showQuestionsAndAnswers(){
            try{
                Bundle bundle = new Bundle();
                bundle.putString("topic", topicName.getText().toString());
                bundle.putString("category", category);
                bundle.putInt("categoryPosition", categoryPosition);
                // The row's adapter position serves as the topic index, e.g. the third row sends
                // topicPosition 2; it is RecyclerView.NO_POSITION (-1) if the row was just
                // removed.
                bundle.putInt("topicPosition", getAdapterPosition());
                navigator.displayView(NavItem.HELP_CENTER_QA, bundle);
            } catch (Throwable t){
                // A failed navigation is logged and the tap is otherwise ignored.
                AppLog.wtf("Error while trying to display HelpCenterQAFragment", t, topicName == null ? null : topicName.getContext());
            }
        }
    }
}
