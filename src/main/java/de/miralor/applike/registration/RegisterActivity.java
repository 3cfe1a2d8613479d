/*
 * Provides the shared frame of the social registration flows. onCreate binds register_activity,
 * labels the continue button and then calls the subclass hooks in a fixed order: dialogs, then the
 * pager adapter, then the UI state for the current page. The helpers let subclasses move the
 * progress bar, hide the logo, switch buttons between active, faded and hidden, remove the
 * session-lost notification and restart the app from the splash screen. The Facebook and Google
 * subclasses each keep their flow state in their own group of protected fields.
 */
package de.miralor.applike.registration;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.miralor.applike.R;
import de.miralor.applike.activities.SplashScreenActivity;
import de.miralor.applike.androidbackendcommunication.AndroidUser;

import java.util.Date;

import unnamed.AndroidBackend;
import unnamed.AppLog;
import unnamed.ButterKnifeActivity;
import unnamed.FragmentListPagerAdapter;
import unnamed.LoadingFragment;
import unnamed.NotificationHelper;

/**
 * Base of the social registration screens: a header with the logo, a progress bar, a pager the
 * user cannot swipe and a continue button. Subclasses fill the pager (initAdapter), build their
 * dialogs (setupDialogs) and set the button state for the current page (updateUI).
 */
public abstract class RegisterActivity extends ButterKnifeActivity {

    Button continueButton;
    ProgressBar progressBar;
    RegisterViewPager viewPager;
    RelativeLayout viewPagerLayout;
    RelativeLayout headerLayout;
    ImageView logoView;
    String continueText;
    String registerText;
    String loginText;

    /**
     * Index of the page on screen; it starts at the first page.
     */
    protected int currentPage = 0;
    protected FragmentListPagerAdapter pagerAdapter;
    protected LoadingFragment loadingFragment;
    protected RegisterActivity_GenderFragment genderFragment;
    /**
     * Null until the user picks one on the gender page.
     */
    protected AndroidUser.Gender gender;
    // The Facebook screen keeps its state under these names
    protected Date birthDate;
    protected boolean loginInProgress;
    protected boolean restartOnBack;
    // and the Google screen under these
    protected Date dateOfBirth;
    protected boolean googleLoginInProgress;
    protected boolean googleFailShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view fields and strings read below must hold values once bindLayout returns; a null
        // one throws and ends up in the catch.
        bindLayout(R.layout.register_activity);
        // Setup errors are logged, so the screen stays open without a started flow.
        try {
            continueButton.setText(continueText);
            // The hooks run in this order so that updateUI sees the adapter that initAdapter has
            // just built.
            setupDialogs();
            initAdapter();
            updateUI();
        } catch (Throwable t) {
            AppLog.wtf("Fatal error: could not create view of RegisterActivity: ", t, this);
        }
    }

    public abstract void initAdapter();

    public abstract void setupDialogs();

    public abstract void updateUI();

    /**
     * The gender and age page is shown only during a login to an account that lacks gender or
     * birthday.
     */
    protected boolean isGenderAgeFragmentNeeded(boolean inProgress) {
        AndroidUser user = AndroidBackend.getInstance(this).getAndroidUser();
        // Example: during a login (inProgress true) where the account has a gender but no day of
        // birth, the page is needed; when inProgress is false, it never is.
        return inProgress && (user.getGender() == null || user.getDayOfBirth() == null);
    }

    /**
     * Moves the progress bar to the given percentage.
     */
    public void animateProgress(int progress) {
        // The animation runs from the bar's current value to the given one over 300 ms, calling
        // setProgress on every frame.
        ObjectAnimator.ofInt(progressBar, "progress", progress).setDuration(300).start();
    }

    /**
     * Hides the logo so the pager gets the whole screen.
     */
    public void animateFullLayoutState() {
        // GONE, unlike INVISIBLE, also removes the logo's space from the layout.
        logoView.setVisibility(View.GONE);
    }

    /**
     * An inactive button stays clickable (a click on it may show why it is inactive), it only
     * looks faded; a hidden one is invisible.
     */
    public boolean isActive(Button button) {
        // The activated state is the only record of "active"; alpha and visibility only display
        // it.
        return button.isActivated();
    }

    public void setActive(Button button) {
        button.setActivated(true);
        button.setAlpha(1f);
        button.setVisibility(View.VISIBLE);
    }

    public void setInactive(Button button, boolean hide) {
        button.setActivated(false);
        button.setAlpha(0.5f);
        // INVISIBLE keeps the button's space, so the surrounding layout does not shift when the
        // button is hidden.
        button.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Removes the "please sign in again" notification, which a login makes obsolete.
     */
    public void cancelLoginNotification() {
        // The notification is passed here by its text, the session_lost_notification_text string.
        NotificationHelper.cancelNotification(this, getString(R.string.session_lost_notification_text));
    }

    public void restartApplication() {
        try {
            AppLog.logUserEvent("register_activity_restart_application_user_restarted_the_application", this);
            Intent intent = new Intent(this, SplashScreenActivity.class);
            // CLEAR_TOP together with NEW_TASK starts the splash screen as a task root and clears
            // any activities above an existing instance; finish then closes this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } catch (Throwable t) {
            // If the restart fails, the failure is only logged and this screen stays open.
            AppLog.error("Could not restart application", t, this);
        }
    }
}
