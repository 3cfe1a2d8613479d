/*
 * onCreate installs the crash handler, starts background loads through onContextAvailable and then
 * branches on the stored user: support dialog, main screen, terms fragment, or createDevice.
 * Accepting the terms calls onAgbAccepted, which also leads to createDevice; every outcome of
 * createDevice except a failed creation calls proceedToLogin. proceedToLogin shows the method
 * picker or takes the stored method, and both end in onMethodSelected and startNext. The paused
 * flag, set by the lifecycle callbacks, stops fragment work and dialogs after the activity has
 * gone to the background.
 */
package de.miralor.applike.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import de.miralor.applike.R;
import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.dialogfragments.AppLikeDialog;
import de.miralor.applike.dialogfragments.SplashScreenActivity_SupportDialog;
import de.miralor.applike.onboarding.RegisterActivity_LoginMethodFragment;
import de.miralor.applike.onboarding.RegisterActivity_SimpleOnBoardingFragment;
import de.miralor.applike.registration.RegisterEmailActivity;
import de.miralor.applike.registration.RegisterFacebookActivity;
import de.miralor.applike.registration.RegisterGoogleActivity;
import de.miralor.applike.registration.RegisterKakaoActivity;
import de.miralor.applike.registration.RegisterLineActivity;

import unnamed.AndroidBackend;
import unnamed.AppLog;
import unnamed.AppPreferences;
import unnamed.AttributionManager;
import unnamed.AuthCallback;
import unnamed.BackendLoader;
import unnamed.ButterKnifeActivity;
import unnamed.CrashHandler;
import unnamed.NotificationHelper;
import unnamed.SslErrorPopup;

/**
 * Start-up flow behind the splash screen. A disabled account gets the support dialog, a registered
 * user goes on to the main screen; everyone else first accepts the terms, then the device is
 * created on the backend and the login continues with the login method (picked or stored).
 */
public class SplashScreenActivity extends ButterKnifeActivity
        implements RegisterActivity_LoginMethodFragment.OnLoginMethodSelectedListener,
        RegisterActivity_SimpleOnBoardingFragment.OnAgbAcceptedListener {

    @BindView(R.id.tvSubtitle)
    TextView subtitle;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * True between onPause and onResume; fragment work is skipped then.
     */
    protected boolean paused;

    /**
     * Called when the device account is ready and the login follows.
     */
    protected final void onReadyToProceed() {
        // The progress bar is hidden before proceedToLogin decides between the picker and the
        // stored method.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called once the activity has a context, before the start-up flow is decided.
     */
    protected final void onContextAvailable(final Context context) {

        // The loads run without waiting; null callbacks mean none of their results hold up the
        // start-up decision below.
        BackendLoader.getLoader().getPayoutTypes(context, null);
        AndroidBackend.getInstance(context).getUserDataFromBackend(context, null);
        BackendLoader.getLoader().getAppUserLevels(context);
        BackendLoader.getLoader().getFriendsFromServer(context);
        BackendLoader.getLoader().loadPromotionalVideo(context);
        BackendLoader.getLoader().loadBackendConfigurations(context, null);
        // Before the user may authenticate, the backend is not asked and the wallet sync would stay marked running.
        if (!AndroidBackend.getInstance(context).getAndroidUser().isAuthenticationAllowed()) {
            return;
        }
        // false is passed straight to the loader; both broadcasts go out on the "my-event" action,
        // one with message updateWalletList and one with updateCoins.
        BackendLoader.getLoader().getWalletDataFromServer(context, false, new BackendLoader.Callback() {
            @Override
            public void finished() {
                // Coins already shown refresh, as after the update_wallet push.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("my-event").putExtra("message", "updateWalletList"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("my-event").putExtra("message", "updateCoins"));
            }

            // A failed wallet load is ignored and the start-up continues unchanged.
            @Override
            public void finishedWithError(String error) {
            }
        });
    }

    /**
     * Called when the terms were accepted.
     */
    protected final void onOnboardingDone() {
        subtitle.setText(getString(R.string.splashscreen_subtitle_after_onboarding));
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the login-method picker, or continues with the stored login method.
     */
    protected final void proceedToLogin() {
        // Past onPause a fragment change or a new screen is no longer wanted, so the splash screen
        // simply closes instead.
        if (!paused && !isFinishing()){
            progressBar.setVisibility(View.GONE);
            subtitle.setVisibility(View.GONE);

            if (AndroidBackend.getInstance(getApplicationContext()).getAndroidUser().getLoginMethod() == null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fade_in_trans, R.anim.fade_out_trans);
                // The tag lets the picker fragment be found again later.
                fragmentTransaction.replace(R.id.content_frame, new RegisterActivity_LoginMethodFragment(), "LOGIN_METHOD_FRAGMENT");
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                // A stored method skips the picker and goes the same way as a tap in it.
                onMethodSelected(AndroidBackend.getInstance(getApplicationContext()).getAndroidUser().getLoginMethod());
            }
        } else {
            AppLog.warn("App is paused or finishing");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crash handler is set first so any failure later in start-up reaches it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        bindLayout(R.layout.activity_splashscreen);
        try {
            SslErrorPopup.getInstance().resetInstance(this);
            // Notification channels are created only on Android O and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.createNotificationChannels(this);
            }
            new AttributionManager(this).activateNetworkAppStart(this);

            Context context = getApplicationContext();
            onContextAvailable(context);

            AndroidUser user = AndroidBackend.getInstance(context).getAndroidUser();
            // A disabled account is checked first, so it gets the support dialog even when it is
            // registered.
            if (user.isDisabled()) {
                AppLog.logUserEvent("splash_screen_on_create_user_is_disabled", context);
                new SplashScreenActivity_SupportDialog().show(getSupportFragmentManager(), "support_dialog");
            } else if (user.isRegistered() && user.isAuthenticationAllowed()) {
                startNext(MainActivity.class);
            } else if (!AppPreferences.getServiceAllowed(context, false)) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new RegisterActivity_SimpleOnBoardingFragment(), "ONBOARDING_FRAGMENT")
                        .commitAllowingStateLoss();
            } else {
                createDevice();
            }
        } catch (Throwable t) {
            AppLog.wtf("Fatal error: could not start SplashScreenActivity: ", t, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The popup is reset again on every return to the foreground, not only at creation.
        SslErrorPopup.getInstance().resetInstance(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * The terms fragment is removed by its tag before the device is created, and the subtitle
     * changes at the same time.
     */
    @Override
    public void onAgbAccepted() {
        getSupportFragmentManager().beginTransaction()
                .remove(getSupportFragmentManager().findFragmentByTag("ONBOARDING_FRAGMENT"))
                .commitAllowingStateLoss();
        onOnboardingDone();
        createDevice();
    }

    @Override
    public void onMethodSelected(AndroidUser.LoginMethod method) {
        // The event name ends with the lower-case method name, for example
        // splash_screen_on_method_selected_email for EMAIL.
        AppLog.logUserEvent("splash_screen_on_method_selected_" + method.name().toLowerCase(), getApplicationContext());
        // A method outside these five cases starts nothing and leaves the splash screen open.
        switch (method) {
            case EMAIL:
                startNext(RegisterEmailActivity.class);
                break;
            case FACEBOOK:
                startNext(RegisterFacebookActivity.class);
                break;
            case GOOGLE:
                startNext(RegisterGoogleActivity.class);
                break;
            case KAKAO:
                startNext(RegisterKakaoActivity.class);
                break;
            case LINE:
                startNext(RegisterLineActivity.class);
                break;
        }
    }

    /**
     * Creates the device on the backend unless it exists, loads the user data (the picker depends
     * on the user's country) and then proceeds to the login.
     */
    private void createDevice() {
        final Context context = getApplicationContext();
        final AndroidBackend backend = AndroidBackend.getInstance(context);
        // All three outcomes lead to the login, so neither an error nor a needs-login answer stops
        // the start-up here.
        final AuthCallback proceed = new AuthCallback() {
            @Override
            public void onSuccess() {
                onReadyToProceed();
                proceedToLogin();
            }

            @Override
            public void onError(Exception exception) {
                onSuccess();
            }

            @Override
            public void onNeedsLogin(String message) {
                onSuccess();
            }
        };
        // A device already created on the backend goes straight to the login without another
        // request.
        if (backend.getAndroidUser().isCreated()) {
            proceed.onSuccess();
            return;
        }
        backend.createDevice(context, new AuthCallback() {
            @Override
            public void onSuccess() {
                AppLog.cinfo("Device created", context);
                // The login waits for the user data, passing proceed as the callback of this
                // second request.
                backend.getUserDataFromBackend(context, proceed);
            }

            @Override
            public void onNeedsLogin(String message) {
                // The backend knows this device already; the login continues with its method.
                proceed.onSuccess();
            }

            @Override
            public void onError(Exception exception) {
                AppLog.error("Could not create device: ", exception, context);
                // Only a failed creation stops the flow, and the user decides in the dialog
                // whether to try again.
                showCreateDeviceError();
            }
        });
    }

    /**
     * Offers a retry; leaving the dialog closes the app.
     */
    private void showCreateDeviceError() {
        if (paused || isFinishing()) {
            // A dialog cannot be shown once the activity is paused or finishing, so it closes
            // instead.
            finish();
            return;
        }
        final AppLikeDialog dialog = AppLikeDialog.getDialog("create_device_error_dialog", R.layout.simple_dialog,
                getString(R.string.splashscreen_create_device_error_title),
                getString(R.string.splashscreen_create_device_error_text),
                getString(R.string.splashscreen_retry));
        // Touching outside must not dismiss it, so the user has to pick one of the buttons.
        dialog.setCancelOnTouchOutside(false);
        dialog.setCallback(new AppLikeDialog.Callback() {
            @Override
            public void onClick(int which) {
                dialog.dismiss();
                // 0 is the index of the retry button; any other value closes the splash screen.
                if (which == 0) {
                    createDevice();
                } else {
                    finish();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "create_device_error_dialog");
    }

    /**
     * Starts the next screen with this intent's extras ("display_fragment", "user_event",
     * "user_forced_to_register_payout") and closes the splash screen.
     */
    private void startNext(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        // The incoming extras are copied only when there are any.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // The splash screen finishes so that back from the next screen does not return to it.
        finish();
    }
}
