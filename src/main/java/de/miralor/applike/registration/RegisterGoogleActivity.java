/*
 * Runs registration through a Google account on a two-page pager: a loading page first, then a
 * gender/age page. onCreate builds the presenter and calls login. The presenter answers through
 * the Listener callbacks below, which pick an account, start the permission request or show
 * dialogs. Results from the sign-in, the account picker and the permission screen come back
 * through onActivityResult and lead to login again or to the presenter's loginUser and
 * registerUser. The flags googleLoginInProgress and googleFailShown come from the parent class.
 * The first stops repeated logins, and the second makes Back restart the app after a failure.
 */
package de.miralor.applike.registration;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.OnClick;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;

import de.miralor.applike.R;
import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.dialogfragments.AppLikeDialog;
import de.miralor.applike.utils.DeviceUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import unnamed.AgeUtils;
import unnamed.AndroidBackend;
import unnamed.AppLog;
import unnamed.DateUtils;
import unnamed.EmailHashUtils;
import unnamed.FragmentListPagerAdapter;
import unnamed.GoogleAccountUtils;
import unnamed.GoogleLoginPresenter;
import unnamed.LoadingFragment;
import unnamed.RegisteredAccount;
import unnamed.UserCredentialsManager;

public class RegisterGoogleActivity extends RegisterActivity implements GoogleLoginPresenter.Listener, RegisterActivity_GenderFragment.GenderListener{

  /**
   * Read from the stored AndroidUser on the first call to requiredChooseGoogleAccount. It stays
   * null while the user has no hash, so later calls read it again.
   */
  private String cachedEmailHash = null;
  /**
   * Set in onCreate before the first login. Every login, registration and birthday/gender call
   * goes through it, and it calls back into this activity as its Listener.
   */
  private GoogleLoginPresenter presenter;
  /**
   * Shown after a successful Google login. Its OK button starts the permission request and moves
   * the pager on.
   */
  private AppLikeDialog googleDialog;
  /**
   * Shown when login fails, the API connection fails or the permission is refused. Its OK button
   * restarts the app, and so does Back while googleFailShown is set.
   */
  private AppLikeDialog googleFailDialog;

  /**
   * onActivityResult restarts the app on any result carrying this request code, whatever its
   * resultCode.
   */
  public static final int GOOGLE_PLAY_ERROR_REQUEST_CODE = 1900;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      // The presenter has to exist and have its log prefix set before login runs, because login
      // calls presenter.doGoogleLogin straight away.
      presenter = new GoogleLoginPresenter(this);
      presenter.init(this);
      presenter.setUserLogPrefix("register_google_activity");
      login();
    } catch (Throwable t) {
      AppLog.wtf("Fatal error: could not create view of RegisterGoogleActivity: ", t, this);
    }
  }

  /**
   * When the button is inactive on page 1, a click does not advance. It asks the gender fragment
   * to check age and gender, passing true. On page 0 an inactive button does nothing.
   */
  @OnClick(R.id.continue_button) public void onClick() {
    try {
      if (isActive(continueButton)) {
        nextPage();
      } else {
        if (currentPage == 1) {
          genderFragment.checkAgeAndGender(true);
        }
      }
    } catch (Throwable t) {
      AppLog.error("Error clicking Button ", t, this);
    }
  }

  /**
   * Page 0 is the loading fragment and page 1 is the gender/age fragment. currentPage indexes this
   * list, and updateUI handles only these two pages.
   */
  @Override public void initAdapter() {
    try {
      LinkedList<Fragment> fragmentList = new LinkedList<Fragment>();
      loadingFragment = new LoadingFragment();
      genderFragment = new RegisterActivity_GenderFragment();
      fragmentList.add(loadingFragment);
      fragmentList.add(genderFragment);
      pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragmentList);
      viewPager.setAdapter(pagerAdapter);
      viewPager.setVisibility(View.VISIBLE);
      viewPagerLayout.invalidate();
    } catch (Throwable t) {
      AppLog.error("An error occurred in initAdapter", t, this);
    }
  }

  /**
   * On page 1, or when isGenderAgeFragmentNeeded says the extra page isn't needed, progress goes
   * to 100 and the presenter stores the birthday and gender. Otherwise the activity moves one page
   * on at 50. Example: on page 0 with the page needed, currentPage becomes 1, the pager scrolls
   * there and setGenderOrAge primes the fragment.
   */
  public void nextPage() {
    try {
      if (currentPage == 0) {
        // The keyboard is hidden whenever the flow leaves page 0, before the page changes.
        DeviceUtils.hideSoftKeyboard(this);
      }

      if (currentPage == 1 || !isGenderAgeFragmentNeeded(googleLoginInProgress)) {
        animateProgress(100);
        presenter.setBirthdayAndGender(this, gender, dateOfBirth);
      } else {
        animateProgress(50);
        currentPage++;
        animateFullLayoutState();
      }
      // This runs on both branches. On the storing branch currentPage is unchanged, so the pager
      // stays where it is.
      viewPager.setCurrentItem(currentPage, true);
      if (currentPage == 1) {
        // The fragment is primed each time page 1 is current, including after the final submit.
        genderFragment.setGenderOrAge();
      }
      updateUI();
    } catch (Throwable t) {
      AppLog.error("An error occurred in nextPage", t, this);
    }
  }

  // Handles the results of the sign-in, the account picker and the permission request
  @Override public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    try {
      // The sign-in result: its server auth code logs in an already registered user
      // and otherwise registers one. A failed result, or one without an account, restarts the app.
      if (requestCode == GoogleLoginPresenter.REQUEST_CODE_SIGN_IN) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result.isSuccess() && result.getSignInAccount() != null) {
          AppLog.logUserEvent("register_google_activity_user_chose_google_account_to_login", this);
          String code = result.getSignInAccount().getServerAuthCode();
          // The stored user's registered flag decides between logging in and registering.
          // Registration passes an empty string as its second argument.
          if (AndroidBackend.getInstance(this).getAndroidUser().isRegistered()) {
            presenter.loginUser(this, code);
          } else {
            presenter.registerUser(this, "", code);
          }
        } else {
          AppLog.error("Login unsuccessful", "isSuccess: " + result.isSuccess() + ", status: " + result.getStatus().toString(), null, this);
          restartApplication();
        }
      } else if (requestCode == 30001) {
        if (resultCode == RESULT_OK) {
          String selectedAccount = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
          AndroidUser user = AndroidBackend.getInstance(this).getAndroidUser();
          if (EmailHashUtils.areHashedEqual(user.getEmailHash(), selectedAccount) || user.getEmailHash() == null) {
            GoogleAccountUtils.chooseGoogleAccount(this, data);
            login();
          } else {
            onGoogleWrongAccount();
          }
        } else {
          restartApplication();
        }
      } else if (requestCode == 30002) {
        if (resultCode == RESULT_OK) {
          // if the user granted the permission, try to login again
          login();
        } else {
          // The user didn't allow us to gain the necessary permission, we can't proceed
          if (googleFailDialog != null && !googleFailDialog.isAdded() && !isFinishing()) {
            googleFailDialog.show(getSupportFragmentManager(), "");
          } else restartApplication();
        }
      } else if (requestCode == GOOGLE_PLAY_ERROR_REQUEST_CODE) {
        // If the user didn't install the GooglePlayApi properly, just restart the app
        restartApplication();
      }
    } catch (Throwable t) {
      AppLog.error("An error occurred in onActivityResult", t, this);
    }
  }

  /**
   * Both dialogs ignore taps outside them, so only their buttons close them. If building
   * googleDialog throws, the catch leaves googleFailDialog null.
   */
  @Override public void setupDialogs() {
    try {
      googleDialog = AppLikeDialog.getDialog("google_dialog", R.layout.simple_dialog, getString(R.string.google), getString(R.string.register_google_info), getString(R.string.ok));
      googleDialog.setImage(R.drawable.applike_logo_detailed_red);
      googleDialog.setCancelOnTouchOutside(false);
      googleDialog.setCallback(new AppLikeDialog.Callback() {
        @Override public void onClick(int which) {
          // googleLoginInProgress is set before nextPage, so isGenderAgeFragmentNeeded sees an
          // active login. While it stays true, login and loginWithPicker skip the presenter.
          googleDialog.getDialog().dismiss();
          UserCredentialsManager.logFirebaseRegistrationEventCompleted(RegisterGoogleActivity.this, "google");
          presenter.requestPermissions(getSupportFragmentManager(), getApplicationContext());
          googleLoginInProgress = true;
          nextPage();
        }
      });
      googleFailDialog = AppLikeDialog.getDialog("google_fail_dialog", R.layout.simple_dialog, getString(R.string.google), getString(R.string.register_google_fail_info), getString(R.string.ok));
      googleFailDialog.setImage(R.drawable.applike_logo_detailed_red);
      googleFailDialog.setCancelOnTouchOutside(false);
      googleFailDialog.setCallback(new AppLikeDialog.Callback() {
        @Override public void onClick(int which) {
          googleFailDialog.getDialog().dismiss();
          restartApplication();
        }
      });
    } catch (Throwable t) {
      AppLog.error("An error occurred in setupDialogs", t, this);
    }
  }

  /**
   * Page 0 always keeps the continue button inactive. Page 1 shows registerText and enables the
   * button only when a birth date is set, its age passes isAgeAppropriate, and the gender is
   * FEMALE or MALE. Example: with a birth date set and a null gender, the button stays inactive.
   */
  @Override public void updateUI() {
    try {
      switch (currentPage) {
        case 0:
          setInactive(continueButton, true);
          break;
        case 1:
          continueButton.setText(registerText);
          if (dateOfBirth != null) {
            if (!AgeUtils.isAgeAppropriate(DateUtils.dateToAge(dateOfBirth))
                || (gender != AndroidUser.Gender.FEMALE && gender != AndroidUser.Gender.MALE)) {
              setInactive(continueButton, false);
            } else {
              setActive(continueButton);
            }
          } else {
            setInactive(continueButton, false);
          }
          break;
        default:
          // A currentPage outside 0 and 1 is only logged, and the button keeps its state.
          AppLog.error("Wrong page in RegisterGoogleActivity", "CurrentPage: " + currentPage, null, this);
          break;
      }
    } catch (Throwable t) {
      AppLog.error("An error occurred in updateUI", t, this);
    }
  }

  /**
   * The presenter calls this when an account must be chosen. If a device account matches the
   * stored hash, it is chosen without asking. Otherwise the result of the Play services check
   * decides what happens. OK opens the picker, OUTDATED only logs an event, and FAILED takes the
   * login error path.
   */
  @Override public void requiredChooseGoogleAccount() {
    try {
      presenter.userEvent(this, "required_choose_google_account_user_chooses_google_account");
      if (cachedEmailHash == null) {
        cachedEmailHash = AndroidBackend.getInstance(this).getAndroidUser().getEmailHash();
      }

      // If a google account on the device matches the stored email hash, that account has to be used
      if (cachedEmailHash != null && EmailHashUtils.getGoogleAccountBasedOnHash(cachedEmailHash, this) != null) {
        GoogleAccountUtils.chooseGoogleAccount(this, EmailHashUtils.getGoogleAccountBasedOnHash(cachedEmailHash, this));
        login();
      } else {
        // Otherwise just let the user choose one of the google accounts on the device
        switch (GoogleAccountUtils.isGoogleApiAvailabe(this)) {
          case OK:
            // The picker's answer comes back in onActivityResult under request code 30001.
            startActivityForResult(GoogleAccountUtils.getAccountPicker(getString(R.string.choose_your_google_account), false),
                30001);
            break;
          case OUTDATED:
            AppLog.logUserEvent("register_google_activity_user_needs_to_update_playservices", this);
            break;
          case FAILED:
            onGoogleLoginError();
            break;
        }
      }
    } catch (Throwable t) {
      AppLog.error("An error occurred in requiredChooseGoogleAccount", t, this);
    }
  }

  /**
   * Clearing the in-progress flag lets login run again. Setting googleFailShown makes Back restart
   * the app while the fail dialog is up.
   */
  @Override public void onGoogleLoginError() {
    googleLoginInProgress = false;
    cancelLoginNotification();

    // The googleFailDialog cannot be shown while the activity is finishing, so restart the app
    if (isFinishing()) {
      AppLog.error("The GoogleFailDialog cannot be shown, because the activity doesn't exist anymore");
      restartApplication();
    } else {
      googleFailShown = true;
      googleFailDialog.show(getSupportFragmentManager(), "googleFailDialog");
    }
  }

  /**
   * Marks the login as active and clears an earlier failure, so Back behaves normally again.
   * googleDialog then carries the flow on, and it is not shown while the activity is finishing.
   */
  @Override public void onGoogleLogin() {
    googleLoginInProgress = true;
    googleFailShown = false;
    updateUI();
    cancelLoginNotification();
    if (!isFinishing()) {
      googleDialog.show(getSupportFragmentManager(), "googleDialog");
    }
  }

  @Override public void onUserDisabled() {
    cancelLoginNotification();
    restartApplication();
  }

  /**
   * This only acts when the existing account used a login method other than Google; for a Google
   * account nothing happens. A click with which equal to 0 copies the account's email hash and
   * login method into the stored user before the restart. Any other button restarts without
   * copying them.
   */
  @Override public void onUserAlreadyRegistered(final RegisteredAccount registeredAccount) {
    if (registeredAccount.loginMethod != AndroidUser.LoginMethod.GOOGLE) {
      AppLikeDialog dialog =
          AppLikeDialog.getDialog("user_already_registered_dialog", R.layout.simple_dialog, getString(R.string.error_registration_failed_title),
              String.format(getString(R.string.error_user_already_registered), registeredAccount.loginMethod.getName(this)),
              getString(R.string.try_again), getString(R.string.logout));
      dialog.setImage(R.drawable.applike_logo_detailed_red);
      dialog.setCancelOnTouchOutside(false);
      dialog.setCallback(new AppLikeDialog.Callback() {
        @Override public void onClick(int which) {
          if (which == 0) {
            AndroidBackend.getInstance(getApplicationContext()).getAndroidUser().setEmailHash(registeredAccount.emailHash);
            AndroidBackend.getInstance(getApplicationContext()).getAndroidUser().setLoginMethod(registeredAccount.loginMethod);
          }
          dialog.dismiss();
          restartApplication();
        }
      });
      dialog.show(getSupportFragmentManager(), "");
    }
  }

  /**
   * Once the API connects, login runs in its picker variant, and only if no login is already in
   * progress.
   */
  @Override public void onGoogleApiConnected() {
    loginWithPicker();
    AppLog.cinfo("Successfully connected to Google Api", this);
  }

  @Override public void onGoogleApiConnectionSuspended() {
    restartApplication();
  }

  /**
   * After logging the connection result, this takes the same reset and dialog path as
   * onGoogleLoginError.
   */
  @Override public void onGoogleApiConnectionFailed(ConnectionResult connectionResult) {
    AppLog.error("onConnectionFailed: " + connectionResult, this);
    googleLoginInProgress = false;
    cancelLoginNotification();
    if (isFinishing()) {
      AppLog.error("The GoogleFailDialog cannot be shown, because the activity doesn't exist anymore");
      restartApplication();
    } else {
      googleFailShown = true;
      googleFailDialog.show(getSupportFragmentManager(), "googleFailDialog");
    }
  }

  /**
   * The result arrives in onActivityResult under request code 30002.
   */
  @Override public void requiredPermissionRequest(Intent intent) {
    startActivityForResult(intent, 30002);
  }

  /**
   * Storing the birthday and gender ends in a restart whether it succeeds or fails.
   */
  @Override public void onGoogleBirthdayAndGenderSet() {
    restartApplication();
  }

  @Override public void onGoogleBirthdayAndGenderSetError() {
    restartApplication();
  }

  /**
   * Asks the user to sign in with a different account. OK checks Play services again and, when
   * they are OK, reopens login with the picker. Unlike the other dialogs, this one leaves
   * cancel-on-outside-touch unchanged.
   */
  @Override public void onGoogleWrongAccount() {
    AppLikeDialog dialog = AppLikeDialog.getDialog("not_allowed_dialog", R.layout.simple_dialog, getString(R.string.google),
        getString(R.string.login_different_account), getString(R.string.ok));
    dialog.setImage(R.drawable.applike_logo_detailed_red);
    dialog.setCallback(new AppLikeDialog.Callback() {
      @Override public void onClick(int which) {
        dialog.getDialog().dismiss();
        switch (GoogleAccountUtils.isGoogleApiAvailabe(RegisterGoogleActivity.this)) {
          case OK:
            loginWithPicker();
            break;
          case OUTDATED:
            AppLog.logUserEvent("register_google_activity_user_needs_to_update_playservices", RegisterGoogleActivity.this);
            break;
          case FAILED:
            onGoogleLoginError();
            break;
        }
      }
    });
    if (!isFinishing()) dialog.show(getSupportFragmentManager(), "");
  }

  /**
   * Neither entry point does anything while googleLoginInProgress is true. They differ only in the
   * flag passed to doGoogleLogin: false here, true for loginWithPicker.
   */
  public void login() {
    AppLog.cinfo("Login the user via google", this);
    if (!googleLoginInProgress) {
      presenter.doGoogleLogin(this, false);
    }
  }

  public void loginWithPicker() {
    AppLog.cinfo("Login the user via google", this);
    if (!googleLoginInProgress) {
      presenter.doGoogleLogin(this, true);
    }
  }

  /**
   * Progress moves to 75 on any gender choice, including null. updateUI then decides whether the
   * button becomes active.
   */
  @Override public void onGenderSelected(@Nullable AndroidUser.Gender gender) {
    animateProgress(75);
    this.gender = gender;
    updateUI();
  }

  /**
   * Only an appropriate age sets dateOfBirth; otherwise the earlier value stays and updateUI still
   * runs. The reference date is the user's register date, or the create date when none is set.
   * When isLocalTimeValid accepts the device clock against it, the birthday comes from
   * ageToDate(age). Otherwise the stored date is passed in as the base.
   */
  @Override public void onAgeSelected(int age) {
    try {
      if (AgeUtils.isAgeAppropriate(age)) {
        Date date = AndroidBackend.getInstance(this).getAndroidUser().getRegisterDate();
        if (date == null) {
          date = AndroidBackend.getInstance(this).getAndroidUser().getCreateDate();
        }
        if (DeviceUtils.isLocalTimeValid(date)) {
          dateOfBirth = DateUtils.ageToDate(age);
        } else {
          AppLog.error("Invalid time on device. Use trusted date to calculate birthday",
              "Device time: " + Calendar.getInstance().getTimeInMillis() + " - Trusted time: " + date.getTime(), null, this);
          dateOfBirth = DateUtils.ageToDate(age, date);
        }
      }
      updateUI();
    } catch (Exception exc) {
      AppLog.error("Error in onAgeSelected: ", exc, this);
    }
  }

  /**
   * After a failure dialog, Back restarts the app instead of leaving the activity.
   */
  @Override public void onBackPressed() {
    if (googleFailShown) {
      restartApplication();
    } else {
      super.onBackPressed();
    }
  }
}
