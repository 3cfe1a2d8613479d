/*
 * Drives registration through a Facebook login: onCreate sets up the Facebook and AppsFlyer SDKs,
 * builds a FacebookLoginManager with this activity as its listener and starts the login at once.
 * The manager reports back through the onFacebook* callbacks, which show one of the dialogs built
 * in setupDialogs or restart the application. After a successful login the pager moves from the
 * loading page (0) to the gender/age page (1). There onAgeSelected and onGenderSelected fill the
 * inherited birthDate and gender, and updateUI enables the button only for a valid pair. The final
 * click hands both to the manager, whose result callbacks restart the application.
 */
package de.miralor.applike.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.OnClick;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import de.miralor.applike.R;
import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.dialogfragments.AppLikeDialog;
import de.miralor.applike.utils.DeviceUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import unnamed.AgeUtils;
import unnamed.AndroidBackend;
import unnamed.DateUtils;
import unnamed.FacebookLoginManager;
import unnamed.FeatureFlags;
import unnamed.FragmentListPagerAdapter;
import unnamed.LoadingFragment;
import unnamed.RegisteredAccount;
import unnamed.UserCredentialsManager;
import unnamed.AppLog;

public class RegisterFacebookActivity extends RegisterActivity implements FacebookLoginManager.FacebookLoginListener, RegisterActivity_GenderFragment.GenderListener {

    /**
     * Created in onCreate with this activity as its listener; every login, permission and
     * profile-update call in this class goes through it.
     */
    private FacebookLoginManager facebookHelper;
    /**
     * The four dialogs are built once in setupDialogs and reused; the callbacks below show them.
     */
    private AppLikeDialog permissionsDialog;
    private AppLikeDialog facebookLoginDialog;
    private AppLikeDialog facebookFailDialog;
    private AppLikeDialog facebookNotPossibleDialog;

    /**
     * Creates the Activity and its program flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // SDK setup comes before super.onCreate, so it is finished before the inherited creation
        // logic runs.
        FacebookSdk.sdkInitialize(this);
        FacebookSdk.setApplicationId(getResources().getString(R.string.facebook_app_id));

        // Tracking is sent on every onCreate, so a recreated activity sends it again.
        AppsFlyerLib.setAppsFlyerKey(getResources().getString(R.string.appsflyer_dev_key));
        AppsFlyerLib.sendTracking(getApplicationContext());

        super.onCreate(savedInstanceState);

        // Any Throwable, Errors included, is only logged, so the activity stays open but no login
        // is started if a step here fails.
        try {
            facebookHelper = new FacebookLoginManager(this);
            facebookHelper.init(this);
            facebookHelper.setUserLogPrefix("register_facebook_activity");

            // The Facebook flow starts immediately, with no user action needed.
            login();
        } catch (Throwable e){
            AppLog.wtf("Fatal error: could not create view of RegisterFacebookActivity: ", e, this);
        }

    }

    /**
     * Turns the picked age into the inherited birthDate. The device clock is checked against the
     * account's register date, or its create date when no register date is stored. If the clock is
     * judged invalid, the birthday is counted back from that trusted date instead of from now. An
     * age that AgeUtils rejects leaves birthDate unchanged, but updateUI still runs.
     */
    @Override
    public void onAgeSelected(int selectedAge){
        try {
            if(AgeUtils.isAgeAppropriate(selectedAge)){
                // Date is correctly selected compute timestamp
                Date trustedDate = AndroidBackend.getInstance(this).getAndroidUser().getRegisterDate();
                if(trustedDate == null){
                    // No register date available -> use create date.
                    trustedDate = AndroidBackend.getInstance(this).getAndroidUser().getCreateDate();
                }
                if (DeviceUtils.isLocalTimeValid(trustedDate)) {
                    birthDate = DateUtils.ageToDate(selectedAge);
                } else {
                    // Both times are logged in milliseconds, so the clock drift can be read from
                    // the log.
                    AppLog.error("Invalid time on device. Use trusted date to calculate birthday", "Device time: " + Calendar.getInstance().getTimeInMillis() + " - Trusted time: " + trustedDate.getTime(), null, this);
                    birthDate = DateUtils.ageToDate(selectedAge, trustedDate);
                }
            } // Otherwise date is not properly selected do nothing
            updateUI();
        } catch (Exception e){
            AppLog.error("Error in onAgeSelected: ", e, this);
        }
    }

    /**
     * restartOnBack is set only when the fail or not-possible dialog is shown and cleared on a
     * successful login, so in those cases back restarts the app instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if(restartOnBack){
            restartApplication();
        } else{
            super.onBackPressed();
        }
    }

    /**
     * Facebook app-event logging is activated here and deactivated in onPause; both steps are
     * skipped in develop mode.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (!FeatureFlags.DEVELOP_MODE) {
                AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
            }
        } catch (Throwable e){
            AppLog.error("Could not activate facebook-logger in onResume in SplashScreenActivity", e, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (!FeatureFlags.DEVELOP_MODE) {
                AppEventsLogger.deactivateApp(this, getResources().getString(R.string.facebook_app_id));
            }
        } catch (Throwable e){
            AppLog.error("Could not deactivate facebook-logger in onPause in SplashScreenActivity", e, this);
        }
    }

    /**
     * Calls the API to login the user with Facebook
     */
    public void login() {
        AppLog.cinfo("Login the user via facebook", this);
        // Guarded by loginInProgress, so a retry from the permissions dialog does nothing once the
        // profile step has begun; the outcome arrives through the onFacebook* callbacks.
        if(!loginInProgress) {
            facebookHelper.doFacebookLogin(this);
        }
    }

    /**
     * Advances the two-page flow. Example: on page 0 with the gender/age page needed, progress
     * goes to 50 and currentPage becomes 1. On page 1, or when isGenderAgeFragmentNeeded says the
     * page is not needed, progress goes to 100 and gender and birthDate are submitted while
     * currentPage stays as it is. Either way the pager shows currentPage and the button state is
     * refreshed.
     */
    public void nextPage(){
        try {
            if(currentPage == 0){
                // On first page close keyboard
                DeviceUtils.hideSoftKeyboard(this);
            }
            if(currentPage == 1 || !isGenderAgeFragmentNeeded(loginInProgress)){
                animateProgress(100);
                // Last fragment reached send account data to backend and restart after successful
                facebookHelper.setBirthdayAndGender(this, gender, birthDate);
            }else {
                animateProgress(50);
                currentPage = currentPage + 1;
                animateFullLayoutState();
            }
            viewPager.setCurrentItem(currentPage, true);
            if(currentPage == 1){
                // Runs on every pass through page 1, including the click that submits.
                genderFragment.setGenderOrAge();
            }
            updateUI();
        }catch (Throwable e){
            AppLog.error("An error occurred in nextPage", e, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Forwarded so the login flow started by the manager receives its activity result;
            // failures are only logged.
            facebookHelper.overriddenOnActivityResult(requestCode, resultCode, data);
        }catch (Throwable ex){
            AppLog.error("Error onActivityResult RegisterFacebookActivity ", ex, this);
        }
    }

    /**
     * An active button advances. An inactive button on page 1 asks the fragment to check age and
     * gender; on page 0 an inactive click does nothing.
     */
    @OnClick(R.id.registration_register_button)
    public void onClick(){
        try {
            if(isActive(continueButton)) {
                nextPage();
            } else if(currentPage == 1){
                genderFragment.checkAgeAndGender(true);
            }
        }catch (Throwable e){
            AppLog.error("Error clicking Button ", e, this);
        }
    }

    /**
     * Page 0 (loading) always shows the button inactive. Page 1 labels it with registerText and
     * enables it only when birthDate gives an appropriate age and gender is FEMALE or MALE. A null
     * birthDate or a null gender keeps it inactive. For example, once a valid age and MALE have
     * been picked, the button becomes active.
     */
    @Override
    public void updateUI() {
        try {
            switch (currentPage) {
                case 0:
                    setInactive(continueButton, true);
                    break;
                case 1:
                    continueButton.setText(registerText);
                    if(birthDate != null){
                        if (AgeUtils.isAgeAppropriate(DateUtils.dateToAge(birthDate))
                                && (gender == AndroidUser.Gender.FEMALE || gender == AndroidUser.Gender.MALE)) {
                            setActive(continueButton);
                        } else {
                            setInactive(continueButton, false);
                        }
                    } else {
                        setInactive(continueButton, false);
                    }
                    break;
                default:
                    AppLog.error("Wrong page in RegisterFacebookActivity", "CurrentPage: "+currentPage, null, this);
                    break;
            }
        } catch (Throwable e) {
            AppLog.error("An error occurred in updateUI", e, this);
        }
    }

    /**
     * None of these dialogs can be dismissed by a touch outside, so the user must press a button.
     */
    @Override
    public void setupDialogs(){
        try {
            permissionsDialog = AppLikeDialog.getDialog("facebook_permissions_dialog", R.layout.simple_dialog, getString(R.string.facebook_permissions_title), getString(
                    R.string.facebook_permissions_text), getString(R.string.facebook_permissions_retry), getString(R.string.cancel_btn));
            permissionsDialog.setImage(R.drawable.dialog_icon_facebook);
            permissionsDialog.setCancelOnTouchOutside(false);
            permissionsDialog.setCallback(new AppLikeDialog.Callback() {
                @Override
                public void onClick(int buttonId) {
                    // Button id 0 runs login again; every press dismisses the dialog.
                    if(buttonId == 0) login();
                    permissionsDialog.dismiss();
                }
            });

            facebookLoginDialog = AppLikeDialog.getDialog("facebook_dialog", R.layout.simple_dialog, getString(R.string.facebook), getString(
                                    R.string.facebook_register_info), getString(R.string.ok));
            facebookLoginDialog.setImage(R.drawable.dialog_icon_facebook);
            facebookLoginDialog.setCancelOnTouchOutside(false);
            facebookLoginDialog.setCallback(new AppLikeDialog.Callback() {
                @Override
                public void onClick(int buttonId) {
                    // Confirming this dialog records the registration event, requests permissions,
                    // marks the login as in progress and moves on with nextPage. loginInProgress
                    // must be set before nextPage, because nextPage passes it to
                    // isGenderAgeFragmentNeeded.
                    facebookLoginDialog.getDialog().dismiss();

                    UserCredentialsManager.logFirebaseRegistrationEventCompleted(RegisterFacebookActivity.this, "facebook");
                    facebookHelper.requestPermissions(getSupportFragmentManager(), getApplicationContext());
                    loginInProgress = true;
                    nextPage();
                }
            });


            facebookFailDialog = AppLikeDialog
                    .getDialog("facebook_fail_dialog", R.layout.simple_dialog, getString(R.string.facebook), getString(
                            R.string.facebook_register_fail_info), getString(R.string.ok));
            facebookFailDialog.setImage(R.drawable.dialog_icon_facebook);
            facebookFailDialog.setCancelOnTouchOutside(false);
            facebookFailDialog.setCallback(new AppLikeDialog.Callback() {
                @Override
                public void onClick(int buttonId) {
                    facebookFailDialog.getDialog().dismiss();
                    // Both failure dialogs end by restarting the application.
                    restartApplication();
                }
            });

            facebookNotPossibleDialog = AppLikeDialog
                    .getDialog("facebook_not_possible_dialog", R.layout.simple_dialog, getString(R.string.facebook), getString(
                            R.string.facebook_login_not_possible_info), getString(R.string.ok));
            facebookNotPossibleDialog.setImage(R.drawable.dialog_icon_facebook);
            facebookNotPossibleDialog.setCancelOnTouchOutside(false);
            facebookNotPossibleDialog.setCallback(new AppLikeDialog.Callback() {
                @Override
                public void onClick(int buttonId) {
                    facebookNotPossibleDialog.getDialog().dismiss();
                    restartApplication();
                }
            });
        }catch (Throwable e) {
            AppLog.error("An error occurred in setupDialogs", e, this);
        }
    }

    /**
     * Handles the Facebook Logins
     */
    @Override
    public void onFacebookBirthdayAndGenderSet() {
        // Success and failure of the profile update both restart the application.
        restartApplication();
    }

    @Override
    public void onFacebookBirthdayAndGenderSetError() {
        restartApplication();
    }

    /**
     * After a successful login this blocks further login calls and turns off restart-on-back. It
     * then shows the info dialog unless the activity is finishing; that dialog's button continues
     * with nextPage.
     */
    @Override
    public void onFacebookLogin() {
        loginInProgress = true;
        restartOnBack = false;
        updateUI();
        cancelLoginNotification();
        if (!isFinishing()) {
            facebookLoginDialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onFacebookLoginCancel() {
        cancelLoginNotification();
        restartApplication();
    }

    /**
     * Clears loginInProgress so login can run again. If the activity is finishing, the dialog
     * cannot be shown, so the app restarts directly. Otherwise the fail dialog is shown and back
     * also restarts.
     */
    @Override
    public void onFacebookLoginError() {
        loginInProgress = false;
        cancelLoginNotification();
        if(isFinishing()){
            AppLog.error("The FacebookFailDialog cannot be shown, because the activity doesn't exist anymore");
            restartApplication();
        }else {
            restartOnBack = true;
            facebookFailDialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Handled the same way as onFacebookLoginError, with its own dialog.
     */
    @Override
    public void onFacebookLoginNotPossible() {
        loginInProgress = false;
        cancelLoginNotification();
        if(isFinishing()){
            AppLog.error("The FacebookNotPossibleDialog cannot be shown, because the activity doesn't exist anymore", this);
            restartApplication();
        }else {
            restartOnBack = true;
            facebookNotPossibleDialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Shows the retry dialog when permissions were held back. Its retry calls login, which does
     * nothing while loginInProgress is true.
     */
    @Override
    public void onFacebookRetainedPermissions() {
        facebookHelper.userEvent(this, "on_facebook_retained_permissions");
        if (!isFinishing()) {
            permissionsDialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Built fresh on each call, unlike the dialogs from setupDialogs. Its button retries with the
     * web-only login.
     */
    @Override
    public void onFacebookWrongAccount() {
        final AppLikeDialog dialog = AppLikeDialog.getDialog("wrong_facebook_account_dialog", R.layout.simple_dialog, getString(R.string.facebook), getString(R.string.facebook_login_different_account), getString(R.string.ok));
        dialog.setImage(R.drawable.dialog_icon_facebook);
        dialog.setCallback(new AppLikeDialog.Callback() {
            @Override
            public void onClick(int buttonId) {
                dialog.getDialog().dismiss();
                AppLog.cinfo("Show user web only login", getApplicationContext());
                facebookHelper.doFacebookLoginWebOnly(RegisterFacebookActivity.this);
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onGenderSelected(@Nullable AndroidUser.Gender selectedGender) {
        // Progress 75 marks the gender as picked. A null gender is stored as it is and keeps the
        // button inactive.
        animateProgress(75);
        this.gender = selectedGender;
        updateUI();
    }

    @Override
    public void onUserAlreadyRegistered(final RegisteredAccount registeredAccount) {
        // Acts only when the existing account uses a login method other than Facebook; for a
        // Facebook account nothing happens here.
        if (registeredAccount.loginMethod != AndroidUser.LoginMethod.FACEBOOK) {
            final AppLikeDialog dialog = AppLikeDialog.getDialog("user_already_registered_dialog", R.layout.simple_dialog
                    , getString(R.string.error_registration_failed_title)
                    , String.format(getString(R.string.error_user_already_registered), registeredAccount.loginMethod.getName(this)), getString(R.string.try_again), getString(R.string.logout));
            dialog.setImage(R.drawable.dialog_icon_facebook);
            dialog.setCancelOnTouchOutside(false);
            dialog.setCallback(new AppLikeDialog.Callback() {
                @Override
                public void onClick(int buttonId) {
                    // Button 0 stores the account's email hash and login method on the local user
                    // before the restart. Any other button restarts without changing them.
                    if (buttonId == 0) {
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

    @Override
    public void onUserDisabled() {
        cancelLoginNotification();
        restartApplication();
    }

    /**
     * The list order fixes what currentPage means: index 0 is the loading fragment and index 1 the
     * gender/age fragment, matching the cases in updateUI and nextPage.
     */
    @Override
    public void initAdapter(){
        try {
            LinkedList<Fragment> fragments = new LinkedList<Fragment>();
            loadingFragment = new LoadingFragment();
            genderFragment = new RegisterActivity_GenderFragment();
            fragments.add(loadingFragment);
            fragments.add(genderFragment);
            pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);

            viewPager.setAdapter(pagerAdapter);
            viewPager.setVisibility(View.VISIBLE);
            viewPagerLayout.invalidate();
        }catch (Throwable e){
            AppLog.error("An error occurred in initAdapter", e, this);
        }
    }
}
