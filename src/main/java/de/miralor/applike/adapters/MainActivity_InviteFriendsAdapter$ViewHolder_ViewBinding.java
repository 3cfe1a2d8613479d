/*
 * Fills the invite row holder's container, icon and name fields from its row view, and clears them
 * in unbind. Each lookup throws if the id is absent from the layout or the view there has another
 * type.
 */
package de.miralor.applike.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.Utils;

public class MainActivity_InviteFriendsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainActivity_InviteFriendsAdapter.ViewHolder target;

  @UiThread
  public MainActivity_InviteFriendsAdapter$ViewHolder_ViewBinding(MainActivity_InviteFriendsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // container is looked up as a LinearLayout, so the layout's view with that id must be one.
    target.container = Utils.findRequiredViewAsType(source, R.id.invite_app_container, "field 'container'", LinearLayout.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.list_item_icon, "field 'iconView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.list_item_name, "field 'nameView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity_InviteFriendsAdapter.ViewHolder target = this.target;
    // A binding can be unbound once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.iconView = null;
    target.nameView = null;
  }
}
