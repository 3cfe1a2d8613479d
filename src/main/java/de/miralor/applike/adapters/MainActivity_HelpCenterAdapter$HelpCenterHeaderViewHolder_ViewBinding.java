/*
 * Looks up the header row's TextView, stores it on HelpCenterHeaderViewHolder and clears it again
 * on unbind; the header row has no click handling.
 */
package de.miralor.applike.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.Utils;

public class MainActivity_HelpCenterAdapter$HelpCenterHeaderViewHolder_ViewBinding implements Unbinder {
  private MainActivity_HelpCenterAdapter.HelpCenterHeaderViewHolder target;

  @UiThread
  public MainActivity_HelpCenterAdapter$HelpCenterHeaderViewHolder_ViewBinding(MainActivity_HelpCenterAdapter.HelpCenterHeaderViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.help_center_row_header_text, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    MainActivity_HelpCenterAdapter.HelpCenterHeaderViewHolder target = this.target;
    // target doubles as the bound flag: null means unbind already ran, and a repeated call throws
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
