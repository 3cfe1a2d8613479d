/*
 * Binds the login-method fragment's buttons and optional layouts and routes their clicks to the
 * fragment's handlers. The email, Facebook and Google buttons are required, and binding fails if
 * any is absent. The Kakao and Line buttons and their layouts are looked up optionally, so a
 * layout may omit them. The views that got listeners are kept so unbind can remove them and null
 * the fragment's fields; unbind can run only once.
 */
package de.miralor.applike.onboarding;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterActivity_LoginMethodFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings were cleared.
   */
  private RegisterActivity_LoginMethodFragment target;

  private View registerView;

  private View facebookView;

  private View googleView;

  /**
   * These stay null when the Kakao or Line button is missing from the layout.
   */
  private View kakaoView;

  private View lineView;

  @UiThread
  public RegisterActivity_LoginMethodFragment_ViewBinding(
      final RegisterActivity_LoginMethodFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.registerButton, "field 'registerButton' and method 'onClickedEmail'");
    target.registerButton = Utils.castView(view, R.id.registerButton, "field 'registerButton'", Button.class);
    registerView = view;
    // The debouncing listener drops a click made before the main thread has re-enabled clicks
    // after the previous one, limiting a double tap to one handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickedEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.loginFacebookButton, "field 'facebookLoginButton' and method 'onClickedFacebook'");
    target.facebookLoginButton = Utils.castView(view, R.id.loginFacebookButton, "field 'facebookLoginButton'", Button.class);
    facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickedFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.loginGoogleButton, "field 'googleLoginButton' and method 'onClickedGoogle'");
    target.googleLoginButton = Utils.castView(view, R.id.loginGoogleButton, "field 'googleLoginButton'", Button.class);
    googleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickedGoogle();
      }
    });
    // Optional lookup: findViewById may return null, castView then leaves the field null, and no
    // listener is attached.
    view = source.findViewById(R.id.loginKakaoButton);
    target.kakaoLoginButton = Utils.castView(view, R.id.loginKakaoButton, "field 'kakaoLoginButton'", Button.class);
    if (view != null) {
      kakaoView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public final void doClick(View v) {
          target.onClickedKakao();
        }
      });
    }
    // findOptionalViewAsType returns null for a missing id but still throws if the view has
    // another type.
    target.kakaoLoginLayout = Utils.findOptionalViewAsType(source, R.id.kakao_login_layout, "field 'kakaoLoginLayout'", RelativeLayout.class);
    view = source.findViewById(R.id.loginLineButton);
    target.lineLoginButton = Utils.castView(view, R.id.loginLineButton, "field 'lineLoginButton'", Button.class);
    if (view != null) {
      lineView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public final void doClick(View v) {
          target.onClickedLine();
        }
      });
    }
    target.lineLoginLayout = Utils.findOptionalViewAsType(source, R.id.line_login_layout, "field 'lineLoginLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity_LoginMethodFragment target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.registerButton = null;
    target.facebookLoginButton = null;
    target.googleLoginButton = null;
    target.kakaoLoginButton = null;
    target.kakaoLoginLayout = null;
    target.lineLoginButton = null;
    target.lineLoginLayout = null;

    this.registerView.setOnClickListener(null);
    this.registerView = null;
    this.facebookView.setOnClickListener(null);
    this.facebookView = null;
    this.googleView.setOnClickListener(null);
    this.googleView = null;
    // These null checks mirror the optional lookup in the constructor; without them, unbinding a
    // layout that lacks Kakao or Line would throw.
    if (kakaoView != null) {
      this.kakaoView.setOnClickListener(null);
      kakaoView = null;
    }
    if (lineView != null) {
      this.lineView.setOnClickListener(null);
      lineView = null;
    }
  }
}
