/*
 * Fills and clears the eight view fields of a game row holder. The constructor finds each view by
 * id in source and casts every one but bottomLine to its field's type. unbind nulls all of them
 * and throws on a second call. levelAnimator is not a view and is left to the adapter.
 */
package de.miralor.applike.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.Utils;

/**
 * Binds the eight views of a game row (R.id.container is the design library's id); they must match
 * the ViewHolder.
 */
public class MainActivity_MyGamesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainActivity_MyGamesAdapter.ViewHolder target;

  @UiThread
  public MainActivity_MyGamesAdapter$ViewHolder_ViewBinding(MainActivity_MyGamesAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each typed lookup throws with the quoted field name when the id is absent or its view is of
    // another class, so layout and field types must agree.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.list_item_icon, "field 'iconView'", ImageView.class);
    target.levelProgressView = Utils.findRequiredViewAsType(source, R.id.level_progress_bar, "field 'levelProgressView'", ProgressBar.class);
    target.gameNameView = Utils.findRequiredViewAsType(source, R.id.game_name, "field 'gameNameView'", TextView.class);
    target.teaserText = Utils.findRequiredViewAsType(source, R.id.my_game_teaser, "field 'teaserText'", TextView.class);
    target.infoIcon = Utils.findRequiredViewAsType(source, R.id.info_icon, "field 'infoIcon'", LinearLayout.class);
    target.contentContainer = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'contentContainer'", LinearLayout.class);
    // bottomLine is a plain View, so any view type is accepted here; the adapter only changes its
    // visibility.
    target.bottomLine = Utils.findRequiredView(source, R.id.bottom_line, "field 'bottomLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity_MyGamesAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeated unbind fail at the check above instead of
    // nulling again.
    this.target = null;

    target.container = null;
    target.iconView = null;
    target.levelProgressView = null;
    target.gameNameView = null;
    target.teaserText = null;
    target.infoIcon = null;
    target.contentContainer = null;
    target.bottomLine = null;
  }
}
