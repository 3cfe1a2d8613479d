/*
 * Drives the help center's main list, a RecyclerView of header, category and most-asked question
 * rows, each item choosing its row through its viewType. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it from the item's content text or its data index array;
 * most-asked rows resolve their category, topic and question strings from string arrays looked up
 * by name through the Navigator. Clicks on category and question rows build a Bundle of names and
 * positions and pass it to navigator.displayView to show the topics or question-and-answer screen.
 */
package de.miralor.applike.adapters;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import de.miralor.applike.R;
import de.miralor.applike.fragments.Super_MainActivity_HelpCenterFragment;

import java.util.List;

import unnamed.AppLog;
import unnamed.ButterKnifeViewHolder;
import unnamed.NavItem;
import unnamed.Navigator;

public final class MainActivity_HelpCenterAdapter
  extends RecyclerView.Adapter<ButterKnifeViewHolder> {

  /**
   * Indexes into HelpCenterItem.data: a category item carries one entry, a most-asked item three,
   * in category, topic, question order.
   */
  public static final int DATA_CATEGORY = 0x000;

  public static final int DATA_TOPIC = 0x001;

  public static final int DATA_QUESTION = 0x002;

  /**
   * View types, matched against HelpCenterItem.viewType in onCreateViewHolder; they share values
   * with the DATA_ constants but are unrelated to them.
   */
  public static final int TYPE_HEADER = 0x000;

  public static final int TYPE_CATEGORY = 0x001;

  public static final int TYPE_MOST_ASKED = 0x002;

  private List<Super_MainActivity_HelpCenterFragment.HelpCenterItem> items;

  /**
   * Used both to resolve resource arrays while binding and to navigate on clicks.
   */
  private Navigator navigator;

  public MainActivity_HelpCenterAdapter(List<Super_MainActivity_HelpCenterFragment.HelpCenterItem> items, Navigator navigator){
      this.items = items;
      this.navigator = navigator;
  }

  @Override
  public final int getItemCount() {
      return items.size();
  }

  @Override
  public final int getItemViewType(int position) {
      return items.get(position).viewType;
  }

  @Override
  public final void onBindViewHolder(ButterKnifeViewHolder holder, int position) {
      try{
          Super_MainActivity_HelpCenterFragment.HelpCenterItem item = items.get(position);
          // The holder's class picks the branch; a category or most-asked item whose data array
          // has the wrong length falls through to the error log, and a recycled row keeps whatever
          // it showed before.
          if(holder instanceof HelpCenterHeaderViewHolder){
              ((HelpCenterHeaderViewHolder) holder).textView.setText(item.content);
          } else if(holder instanceof HelpCenterCategoryViewHolder && item.data.length == 1){
              HelpCenterCategoryViewHolder categoryHolder = (HelpCenterCategoryViewHolder) holder;
              categoryHolder.position = item.data[DATA_CATEGORY];
              categoryHolder.textView.setText(item.content);
          } else if(holder instanceof HelpCenterMostAskedViewHolder && item.data.length == 3){
              HelpCenterMostAskedViewHolder mostAskedHolder = (HelpCenterMostAskedViewHolder) holder;
              // Array names are built from the indexes, e.g. data {2, 1, 4} shows the fifth entry
              // of help_center_questions_2_1 and stores the third category and the second topic of
              // help_center_topics_2.
              String[] categoryValues = navigator.getStringArray(navigator.getIdentifier("help_center_categories", "array")),
                      topicValues = navigator.getStringArray(navigator.getIdentifier("help_center_topics_" + item.data[DATA_CATEGORY], "array")),
                      questionValues = navigator.getStringArray(navigator.getIdentifier("help_center_questions_" + item.data[DATA_CATEGORY] + "_" + item.data[DATA_TOPIC], "array"));
              mostAskedHolder.questionPosition = item.data[DATA_QUESTION];
              mostAskedHolder.categoryPosition = item.data[DATA_CATEGORY];
              mostAskedHolder.topicPosition = item.data[DATA_TOPIC];
              mostAskedHolder.topic = topicValues[item.data[DATA_TOPIC]];
              mostAskedHolder.category = categoryValues[item.data[DATA_CATEGORY]];
              mostAskedHolder.textView.setText(questionValues[item.data[DATA_QUESTION]]);
          }  else {
              AppLog.error("Unknown ViewHolder in HelpCenterAdapter");
          }
      } catch (Exception e){
          // Any failure, such as an index past an array's end, is only logged, so that row stays
          // unfilled.
          AppLog.error("Error while trying to bind ViewHolder in HelpCenterAdapter: " + e.getMessage(), e, null);
      }
  }

  @Override
  public final ButterKnifeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      ButterKnifeViewHolder res = null;
      View view;

      switch(viewType){
          case TYPE_HEADER:
              view = inflater.inflate(R.layout.help_center_row_header, parent, false);
              res = new HelpCenterHeaderViewHolder(view);
              break;
          case TYPE_CATEGORY:
              view = inflater.inflate(R.layout.help_center_row, parent, false);
              res = new HelpCenterCategoryViewHolder(view);
              break;
          case TYPE_MOST_ASKED:
              view = inflater.inflate(R.layout.help_center_row_most_asked, parent, false);
              res = new HelpCenterMostAskedViewHolder(view);
              break;
          default:
              AppLog.error("Non existing view type in HelpCenterAdapter", parent.getContext());
      }
      return res;
  }

  class HelpCenterHeaderViewHolder extends ButterKnifeViewHolder {

      @BindView(R.id.help_center_row_header_text)
      TextView textView;

      public HelpCenterHeaderViewHolder(View itemView) {
          super(itemView);
      }

  }

  class HelpCenterCategoryViewHolder extends ButterKnifeViewHolder {

      @BindView(R.id.help_center_row_text)
      TextView textView;

      /**
       * Category index copied from data[DATA_CATEGORY] at bind time and sent on as
       * categoryPosition.
       */
      int position;

      public HelpCenterCategoryViewHolder(View itemView) {
          super(itemView);
      }

      @OnClick(R.id.help_center_row_text)
      public void showCategory(){
          try{
              // getAdapterPosition is only logged; the Bundle carries the stored category index
              // instead.
              AppLog.debug("User wants to display topics for: " + getAdapterPosition());
              Bundle bundle = new Bundle();
              // The category name is read back from the displayed text rather than stored on the
              // holder.
              bundle.putString("category", textView.getText().toString());
              bundle.putInt("categoryPosition", position);
              // Reaches the outer adapter's navigator, which is why this holder is an inner,
              // non-static class.
              MainActivity_HelpCenterAdapter.this.navigator.displayView(NavItem.HELP_CENTER_TOPICS, bundle);
          } catch (Throwable t){
              AppLog.wtf("Error while trying to display the HelpCenterTopicsFragment", t, textView == null ? null : textView.getContext());
          }
      }
  }

  class HelpCenterMostAskedViewHolder extends ButterKnifeViewHolder {

      @BindView(R.id.help_center_most_asked_row_question)
      TextView textView;

      /**
       * Positions and names are copied from the item in onBindViewHolder, and showAnswer forwards
       * all five in its Bundle; questionPosition stays -1 until the holder is bound.
       */
      int questionPosition = -1;
      int categoryPosition;
      int topicPosition;
      String category;
      String topic;

      public HelpCenterMostAskedViewHolder(View itemView) {
          super(itemView);
      }

      @OnClick(R.id.help_center_most_asked_row_question_button)
      public void showAnswer(){
          try{
              AppLog.debug("User wants to display answer for: " + getAdapterPosition());
              Bundle bundle = new Bundle();
              bundle.putInt("categoryPosition", categoryPosition);
              bundle.putInt("topicPosition", topicPosition);
              bundle.putInt("questionPosition", questionPosition);
              bundle.putString("topic", topic);
              bundle.putString("category", category);
              MainActivity_HelpCenterAdapter.this.navigator.displayView(NavItem.HELP_CENTER_QA, bundle);
          } catch (Throwable t){
              AppLog.wtf("Error while trying to display HelpCenterQAFragment", t, textView == null ? null : textView.getContext());
          }
      }
  }
}
