/*
 * Wires the invite fragment's layout to its fields and click handlers. The constructor looks up
 * the description text, the WhatsApp, Kakao, Line and more buttons and the more-apps list in the
 * given root view, stores them on the fragment and attaches a click listener to each button. The
 * button views are also kept here, so unbind can detach those listeners and null both the
 * fragment's fields and its own, after which the binding cannot be reused.
 */
package de.miralor.applike.fragments.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_UserInviteFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views; unbind sets it to null, which marks the binding as cleared.
   */
  private MainActivity_UserInviteFragment target;

  private View moreView;

  private View whatsappView;

  private View kakaoView;

  private View lineView;

  @UiThread
  public MainActivity_UserInviteFragment_ViewBinding(MainActivity_UserInviteFragment target,
      View source) {
    this.target = target;

    // Reused for each button: findRequiredView throws an IllegalStateException naming the field
    // when the id is absent, and castView throws if the view is not a Button.
    View view;
    target.description = Utils.findRequiredViewAsType(source, R.id.invite_description, "field 'description'", TextView.class);
    view = Utils.findRequiredView(source, R.id.invite_over_whatsapp, "field 'whatsappButton' and method 'inviteOverWhatsapp'");
    target.whatsappButton = Utils.castView(view, R.id.invite_over_whatsapp, "field 'whatsappButton'", Button.class);
    whatsappView = view;
    // The debouncing listener drops a click made before the main thread has re-enabled clicks
    // after the previous one, so a quick double tap starts one invite.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.inviteOverWhatsapp();
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_over_kakao, "field 'kakaoButton' and method 'inviteOverKakao'");
    target.kakaoButton = Utils.castView(view, R.id.invite_over_kakao, "field 'kakaoButton'", Button.class);
    kakaoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.inviteOverKakao();
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_over_line, "field 'lineButton' and method 'inviteOverLine'");
    target.lineButton = Utils.castView(view, R.id.invite_over_line, "field 'lineButton'", Button.class);
    lineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.inviteOverLine();
      }
    });
    target.moreAppsList = Utils.findRequiredViewAsType(source, R.id.more_apps_list, "field 'moreAppsList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.more_button, "field 'moreButton' and method 'showMore'");
    target.moreButton = Utils.castView(view, R.id.more_button, "field 'moreButton'", Button.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        // castParam casts the clicked view to Button so showMore receives it typed.
        target.showMore(Utils.castParam(v, "doClick", 0, "showMore", 0, Button.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity_UserInviteFragment target = this.target;
    // A second unbind throws instead of passing silently, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.description = null;
    target.whatsappButton = null;
    target.kakaoButton = null;
    target.lineButton = null;
    target.moreAppsList = null;
    target.moreButton = null;

    this.whatsappView.setOnClickListener(null);
    this.whatsappView = null;
    this.kakaoView.setOnClickListener(null);
    this.kakaoView = null;
    this.lineView.setOnClickListener(null);
    this.lineView = null;
    this.moreView.setOnClickListener(null);
    this.moreView = null;
  }
}
