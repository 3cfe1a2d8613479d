/*
 * Shows the sign-in choices during registration and reports the chosen method to the hosting
 * activity. onAttach takes the activity as the OnLoginMethodSelectedListener. Each button handler
 * logs the choice locally and to Firebase, makes every login button unclickable and then passes
 * the matching LoginMethod to that listener. onCreateView inflates the layout through bindLayout,
 * which fills the annotated view fields, and then shows the Line or Kakao option based on the
 * user's stored country. Exceptions in the handlers and in the visibility setup are logged rather
 * than thrown.
 */
package de.miralor.applike.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.facebook.FacebookSdk;

import de.miralor.applike.R;
import de.miralor.applike.androidbackendcommunication.AndroidUser;

import unnamed.AndroidBackend;
import unnamed.AppLog;
import unnamed.ButterKnifeFragment;

/**
 * Fragment, providing the login method options (email, Facebook, Google, Kakao or Line)
 */
public class RegisterActivity_LoginMethodFragment extends ButterKnifeFragment {
    /**
     * Hosting activity; stays null if it does not implement the interface, and a click then throws
     * inside the handler's try and is only logged.
     */
    OnLoginMethodSelectedListener listener;
  @BindView(R.id.registerButton)
  Button registerButton;
  @BindView(R.id.loginFacebookButton)
  Button facebookLoginButton;
  @BindView(R.id.loginGoogleButton)
  Button googleLoginButton;
  /**
   * The Kakao and Line views are optional: layouts without them leave these fields null, so every
   * use checks for null.
   */
  @BindView(R.id.loginKakaoButton)
  @Nullable
  Button kakaoLoginButton;

  @BindView(R.id.kakao_login_layout)
  @Nullable
  RelativeLayout kakaoLoginLayout;

  @BindView(R.id.loginLineButton)
  @Nullable
  Button lineLoginButton;

  @BindView(R.id.line_login_layout)
  @Nullable
  RelativeLayout lineLoginLayout;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Only an Activity context is taken as the listener; any other context leaves listener
    // unchanged.
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      try {
        listener = (OnLoginMethodSelectedListener) activity;
      } catch (ClassCastException e) {
        AppLog.error("The class " + activity.toString()
                + " must implement OnLoginMethodSelectedListener");
      }
    }
  }

  @OnClick(R.id.registerButton)
  public void onClickedEmail() {
    try {
      AppLog.logUserEvent("register_activity_login_method_fragment_on_clicked_email_user_selected_methode", getContext());
      AppLog.userEventToFirebase("login_email_method", getContext());
      // Buttons are disabled before the listener runs, so a second method cannot be picked while
      // the first is handled.
      disableLoginButtons();
      listener.onMethodSelected(AndroidUser.LoginMethod.EMAIL);
    } catch (Throwable throwable) {
      AppLog.error("Error clicking Button ", throwable, getActivity());
    }
  }

  @OnClick(R.id.loginFacebookButton)
  public void onClickedFacebook() {
    // The SDK setup runs outside the try, so a failure here is not caught by the handler's
    // logging.
    FacebookSdk.sdkInitialize(getActivity());
    FacebookSdk.setApplicationId(getActivity().getString(R.string.facebook_app_id_staging));
    try {
      AppLog.logUserEvent("register_activity_login_method_fragment_on_clicked_facebook_user_selected_methode", getContext());
      AppLog.userEventToFirebase("login_facebook_method", getContext());
      disableLoginButtons();
      listener.onMethodSelected(AndroidUser.LoginMethod.FACEBOOK);
    } catch (Throwable throwable) {
      AppLog.error("Error clicking Button ", throwable, getActivity());
    }
  }

  @OnClick(R.id.loginGoogleButton)
  public void onClickedGoogle() {
    try {
      AppLog.logUserEvent("register_activity_login_method_fragment_on_clicked_google_user_selected_methode", getContext());
      AppLog.userEventToFirebase("login_google_method", getContext());
      disableLoginButtons();
      listener.onMethodSelected(AndroidUser.LoginMethod.GOOGLE);
    } catch (Throwable throwable) {
      AppLog.error("Error clicking Button ", throwable, getActivity());
    }
  }
    @OnClick(R.id.loginKakaoButton)
    @Optional
    public void onClickedKakao() {
        try {
            AppLog.logUserEvent("register_activity_login_method_fragment_on_clicked_kakao_user_selected_methode", getContext());
            AppLog.userEventToFirebase("login_kakao_method", getContext());
            disableLoginButtons();
            listener.onMethodSelected(AndroidUser.LoginMethod.KAKAO);
        } catch (Throwable throwable) {
            AppLog.error("Error clicking Button ", throwable, getActivity());
        }
    }

    @OnClick(R.id.loginLineButton)
    @Optional
    public void onClickedLine() {
        try {
            AppLog.logUserEvent("register_activity_login_method_fragment_on_clicked_line_user_selected_methode", getContext());
            AppLog.userEventToFirebase("login_line_method", getContext());
            disableLoginButtons();
            listener.onMethodSelected(AndroidUser.LoginMethod.LINE);
        } catch (Throwable throwable) {
            AppLog.error("Error clicking Button ", throwable, getActivity());
        }
    }
  /**
   * Uses setClickable rather than setEnabled, so the buttons keep their look; nothing in this
   * class makes them clickable again.
   */
  private void disableLoginButtons(){
    registerButton.setClickable(false);
    facebookLoginButton.setClickable(false);
    googleLoginButton.setClickable(false);
    if(kakaoLoginButton != null){
      kakaoLoginButton.setClickable(false);
    }
    if(lineLoginButton != null) {
      lineLoginButton.setClickable(false);
    }
  }
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = bindLayout(inflater, container, R.layout.activity_register_login_method_fragment);

    try {
      // Keeps the fragment instance across configuration changes; onAttach runs again with the new
      // activity and refreshes listener.
      setRetainInstance(true);

      // Any exception from this lookup goes to the catch below, and the optional layouts keep the
      // visibility set in the XML.
      String country = AndroidBackend.getInstance(getContext())
              .getAndroidUser().getUserCountry();
      AppLog.debug( "User has country " + country);

      // Calling equalsIgnoreCase on the literal tolerates a null country, which falls through to
      // the last branch: "jp" shows Line, "KR" shows Kakao, and "DE" or null hides both.
      if ("JP".equalsIgnoreCase(country)) {
        // User is from Japan. Show Line Login Button instead of Kakao
        if(lineLoginLayout != null){
          lineLoginLayout.setVisibility(View.VISIBLE);
        }
        if(kakaoLoginLayout != null){
          kakaoLoginLayout.setVisibility(View.GONE);
        }
      } else if("KR".equalsIgnoreCase(country)) {
        if(lineLoginLayout != null){
          lineLoginLayout.setVisibility(View.GONE);
        }
        if(kakaoLoginLayout != null){
          kakaoLoginLayout.setVisibility(View.VISIBLE);
        }
      } else {
        if(lineLoginLayout != null){
          lineLoginLayout.setVisibility(View.GONE);
        }
        if(kakaoLoginLayout != null){
          kakaoLoginLayout.setVisibility(View.GONE);
        }
      }
    }
    catch(Exception e) {
      AppLog.error( "Error in LoginMethodFragment during onCreateView", e, getContext());
    }

    return view;
  }

  /**
   * Implemented by the hosting activity to learn which sign-in method was picked.
   */
  public interface OnLoginMethodSelectedListener {
    void onMethodSelected(AndroidUser.LoginMethod method);
  }
}
