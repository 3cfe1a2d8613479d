/*
 * Binds the most-asked row: the question TextView goes into HelpCenterMostAskedViewHolder's field,
 * while a separate button view gets the click listener that calls showAnswer. Only the button is
 * kept in clickView, because the text view has no listener that would need removing.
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

public class MainActivity_HelpCenterAdapter$HelpCenterMostAskedViewHolder_ViewBinding implements Unbinder {
  private MainActivity_HelpCenterAdapter.HelpCenterMostAskedViewHolder target;

  private View clickView;

  @UiThread
  public MainActivity_HelpCenterAdapter$HelpCenterMostAskedViewHolder_ViewBinding(
      final MainActivity_HelpCenterAdapter.HelpCenterMostAskedViewHolder target, View source) {
    this.target = target;

    View view;
    target.textView = Utils.findRequiredViewAsType(source, R.id.help_center_most_asked_row_question, "field 'textView'", TextView.class);
    // The button is found but neither cast nor stored on the holder; the lookup fails if the
    // layout lacks this id.
    view = Utils.findRequiredView(source, R.id.help_center_most_asked_row_question_button, "method 'showAnswer'");
    clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View view) {
        target.showAnswer();
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    MainActivity_HelpCenterAdapter.HelpCenterMostAskedViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;

    // Detaching the listener drops the anonymous class's reference to target.
    clickView.setOnClickListener(null);
    clickView = null;
  }
}
