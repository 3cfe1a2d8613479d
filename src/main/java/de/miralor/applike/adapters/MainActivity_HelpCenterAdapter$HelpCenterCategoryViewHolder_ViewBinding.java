/*
 * Binds the category row's TextView into HelpCenterCategoryViewHolder and makes a click on that
 * same view call showCategory. The TextView is both the field and the click target, so clickView
 * keeps it for unbind, which detaches the listener and nulls the field; a second unbind throws.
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

public class MainActivity_HelpCenterAdapter$HelpCenterCategoryViewHolder_ViewBinding implements Unbinder {
  private MainActivity_HelpCenterAdapter.HelpCenterCategoryViewHolder target;

  private View clickView;

  @UiThread
  public MainActivity_HelpCenterAdapter$HelpCenterCategoryViewHolder_ViewBinding(final MainActivity_HelpCenterAdapter.HelpCenterCategoryViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.help_center_row_text, "field 'textView' and method 'showCategory'");
    target.textView = Utils.castView(view, R.id.help_center_row_text, "field 'textView'", TextView.class);
    clickView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous click has been
    // handled, so a rapid double tap calls showCategory once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View view) {
        target.showCategory();
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    MainActivity_HelpCenterAdapter.HelpCenterCategoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;

    clickView.setOnClickListener(null);
    clickView = null;
  }
}
