/*
 * Binds one friend row to its MainActivity_ProfileFriendsAdapter.ViewHolder. The constructor looks
 * up four required child views and stores them in holder fields. It also reads the coins label and
 * the default nickname from the row's resources into the holder. unbind, allowed once, nulls the
 * four view fields and leaves the two strings, which are plain values, in place.
 */
package de.miralor.applike.adapters;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.Utils;

public class MainActivity_ProfileFriendsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainActivity_ProfileFriendsAdapter.ViewHolder holder;

  @UiThread
  public MainActivity_ProfileFriendsAdapter$ViewHolder_ViewBinding(
          final MainActivity_ProfileFriendsAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    // The lookup throws if the id is missing or the view has another type, naming the field in the
    // message.
    holder.name = Utils.findRequiredViewAsType(source, R.id.friend_name, "field 'name'", TextView.class);
    holder.rewardedCoins = Utils.findRequiredViewAsType(source, R.id.friend_coin_value, "field 'rewardedCoins'", TextView.class);
    holder.profilePicture = Utils.findRequiredViewAsType(source, R.id.friend_profile_picture, "field 'profilePicture'", ImageView.class);
    holder.lastUpdated = Utils.findRequiredViewAsType(source, R.id.last_update, "field 'lastUpdated'", TextView.class);
    // Strings come from the row's context, so they match that context's configuration.
    Resources resources = source.getContext().getResources();
    holder.coinsString = resources.getString(R.string.coins);
    holder.defaultNickname = resources.getString(R.string.profile_friends_default_nickname);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity_ProfileFriendsAdapter.ViewHolder holder = this.holder;

    // A second unbind throws, since the first call cleared the holder.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.name = null;
    holder.rewardedCoins = null;
    holder.profilePicture = null;
    holder.lastUpdated = null;

  }
}
