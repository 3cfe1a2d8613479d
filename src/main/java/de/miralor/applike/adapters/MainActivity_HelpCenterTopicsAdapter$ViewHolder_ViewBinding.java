/*
 * Binds the topic row's TextView into MainActivity_HelpCenterTopicsAdapter.ViewHolder as topicName
 * and routes clicks on it to showQuestionsAndAnswers. The same view serves as both field and click
 * target, so clickView holds it until unbind removes the listener.
 */
package de.miralor.applike.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_HelpCenterTopicsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainActivity_HelpCenterTopicsAdapter.ViewHolder target;

  private View clickView;

  @UiThread
  public MainActivity_HelpCenterTopicsAdapter$ViewHolder_ViewBinding(
      final MainActivity_HelpCenterTopicsAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // One required lookup serves both bindings, and castView then checks that the view is a
    // TextView.
    view = Utils.findRequiredView(source, R.id.help_center_row_text, "field 'topicName' and method 'showQuestionsAndAnswers'");
    target.topicName = Utils.castView(view, R.id.help_center_row_text, "field 'topicName'", TextView.class);
    clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View view) {
        target.showQuestionsAndAnswers();
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    MainActivity_HelpCenterTopicsAdapter.ViewHolder target = this.target;
    // Cleared bindings throw here rather than failing later on a null clickView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topicName = null;

    clickView.setOnClickListener(null);
    clickView = null;
  }
}
