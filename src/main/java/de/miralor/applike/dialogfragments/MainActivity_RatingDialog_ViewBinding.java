/*
 * Binds the rating dialog's description and negative-answer fields, and attaches debounced click
 * handlers for both answers in the ButterKnife style. The positive-answer view is not stored in a
 * dialog field; it is passed to ratePositive on each click instead. unbind clears the fields and
 * detaches both listeners, and may run only once.
 */
package de.miralor.applike.dialogfragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_RatingDialog_ViewBinding implements Unbinder {
  private MainActivity_RatingDialog target;

  private View negativeAnswerView;

  private View positiveRatingView;

  @UiThread
  public MainActivity_RatingDialog_ViewBinding(final MainActivity_RatingDialog target, View source
  ) {
    this.target = target;

    View view;
    target.description = Utils.findRequiredViewAsType(source, R.id.tv_rating_description, "field 'description'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_rating_negative_answer, "field 'negative' and method 'rateNegative'");
    target.negative = Utils.castView(view, R.id.tv_rating_negative_answer, "field 'negative'", TextView.class);
    negativeAnswerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.rateNegative();
      }
    });
    // This view is looked up only for its listener; the clicked view is handed to ratePositive,
    // which may then install a listener of its own.
    view = Utils.findRequiredView(source, R.id.tv_positive_rating, "method 'ratePositive'");
    positiveRatingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.ratePositive(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity_RatingDialog target = this.target;
    // Throws on a second call, since target is set to null before anything else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.description = null;
    target.negative = null;

    negativeAnswerView.setOnClickListener(null);
    negativeAnswerView = null;
    // This clears whatever listener the view holds at that point, including one set by
    // ratePositive.
    positiveRatingView.setOnClickListener(null);
    positiveRatingView = null;
  }
}
