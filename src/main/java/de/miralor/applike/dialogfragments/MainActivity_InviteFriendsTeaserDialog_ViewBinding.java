/*
 * Wires the invite teaser dialog to its inflated layout in the ButterKnife style. The constructor
 * looks up every required view by id, stores it in the dialog's fields and attaches click
 * listeners that call the dialog's handlers. The four clickable views are also kept here, so
 * unbind can detach their listeners after clearing the dialog's fields. Construction must come
 * before any use of the dialog's view fields, and unbind may run only once.
 */
package de.miralor.applike.dialogfragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_InviteFriendsTeaserDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also makes it the marker that bindings are already cleared.
   */
  private MainActivity_InviteFriendsTeaserDialog target;

  private View lineShareView;

  private View whatsappShareView;

  private View kakaoShareView;

  private View inviteButtonView;

  @UiThread
  public MainActivity_InviteFriendsTeaserDialog_ViewBinding(
      final MainActivity_InviteFriendsTeaserDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // mismatch shows up at bind time rather than as a later null.
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
    target.coinText = Utils.findRequiredViewAsType(source, R.id.tv_earned_coins, "field 'coinText'", TextView.class);
    target.percentageText = Utils.findRequiredViewAsType(source, R.id.tv_percentage, "field 'percentageText'", TextView.class);
    // A clickable view is fetched once, cast into the dialog's field, kept here and given a
    // listener; the same four steps repeat for each share row and the invite button.
    view = Utils.findRequiredView(source, R.id.whatsapp_share, "field 'whatsappButton' and method 'inviteOverWhatsapp'");
    target.whatsappButton = Utils.castView(view, R.id.whatsapp_share, "field 'whatsappButton'", LinearLayout.class);
    whatsappShareView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before the first has been handled,
    // so a double tap starts one share, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inviteOverWhatsapp();
      }
    });
    view = Utils.findRequiredView(source, R.id.kakao_share, "field 'kakaoButton' and method 'inviteOverKakao'");
    target.kakaoButton = Utils.castView(view, R.id.kakao_share, "field 'kakaoButton'", LinearLayout.class);
    kakaoShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inviteOverKakao();
      }
    });
    view = Utils.findRequiredView(source, R.id.line_share, "field 'lineButton' and method 'inviteOverLine'");
    target.lineButton = Utils.castView(view, R.id.line_share, "field 'lineButton'", LinearLayout.class);
    lineShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inviteOverLine();
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_button, "field 'inviteButton' and method 'inviteDefault'");
    target.inviteButton = Utils.castView(view, R.id.invite_button, "field 'inviteButton'", Button.class);
    inviteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inviteDefault();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity_InviteFriendsTeaserDialog target = this.target;
    // A second call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeLayout = null;
    target.coinText = null;
    target.percentageText = null;
    target.whatsappButton = null;
    target.kakaoButton = null;
    target.lineButton = null;
    target.inviteButton = null;

    // Listeners are removed so the views no longer hold references to the dialog's handlers once
    // it is unbound.
    whatsappShareView.setOnClickListener(null);
    whatsappShareView = null;
    kakaoShareView.setOnClickListener(null);
    kakaoShareView = null;
    lineShareView.setOnClickListener(null);
    lineShareView = null;
    inviteButtonView.setOnClickListener(null);
    inviteButtonView = null;
  }
}
