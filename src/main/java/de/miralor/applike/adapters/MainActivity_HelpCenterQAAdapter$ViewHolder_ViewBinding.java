/*
 * Looks up the question and answer TextViews of a Q&A row and stores them on
 * MainActivity_HelpCenterQAAdapter.ViewHolder; unbind nulls both fields and refuses to run twice.
 * Both lookups require their views to exist, so a layout missing either id fails when the holder
 * is built.
 */
package de.miralor.applike.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.Utils;

public class MainActivity_HelpCenterQAAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainActivity_HelpCenterQAAdapter.ViewHolder target;

  @UiThread
  public MainActivity_HelpCenterQAAdapter$ViewHolder_ViewBinding(MainActivity_HelpCenterQAAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.question = Utils.findRequiredViewAsType(source, R.id.help_center_row_question_answer_question, "field 'question'", TextView.class);
    target.answer = Utils.findRequiredViewAsType(source, R.id.help_center_row_question_answer_answer, "field 'answer'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    MainActivity_HelpCenterQAAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.question = null;
    target.answer = null;
  }
}
