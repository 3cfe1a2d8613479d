/*
 * Fills the three view fields of the installed-app row holder from its row view, and clears them
 * again. The constructor finds each view by id in source and casts it to the field's type; unbind
 * nulls the same fields.
 */
package de.miralor.applike.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.Utils;

public class MainActivity_InstalledAppAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainActivity_InstalledAppAdapter.ViewHolder target;

  @UiThread
  public MainActivity_InstalledAppAdapter$ViewHolder_ViewBinding(MainActivity_InstalledAppAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // An id absent from the layout, or a view of another type, throws with the quoted field name
    // in the message.
    target.iconView = Utils.findRequiredViewAsType(source, R.id.list_item_icon, "field 'iconView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.list_item_name, "field 'nameView'", TextView.class);
    target.badge = Utils.findRequiredViewAsType(source, R.id.completed_badge, "field 'badge'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity_InstalledAppAdapter.ViewHolder target = this.target;
    // The first unbind nulls target, so a second call on the same binding throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.nameView = null;
    target.badge = null;
  }
}
