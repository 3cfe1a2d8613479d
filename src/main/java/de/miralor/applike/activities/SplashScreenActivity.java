package de.miralor.applike.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import de.miralor.applike.R;
import de.miralor.applike.onboarding.RegisterActivity_LoginMethodFragment;

import unnamed.AndroidBackend;
import unnamed.AppLog;
import unnamed.BackendLoader;
import unnamed.SplashScreenActivity2;

public class SplashScreenActivity extends SplashScreenActivity2 {

    @BindView(R.id.tvSubtitle)
    TextView subtitle;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @Override
    protected final void onReadyToProceed() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected final void onContextAvailable(final Context context) {

        // These requests start as soon as a context exists, in parallel with the splash screen.
        // Their results are not awaited here.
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
        BackendLoader.getLoader().getWalletDataFromServer(context, false, new BackendLoader.Callback() {
            @Override
            public void finished() {
                // Coins already shown refresh, as after the update_wallet push.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("my-event").putExtra("message", "updateWalletList"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("my-event").putExtra("message", "updateCoins"));
            }

            @Override
            public void finishedWithError(String error) {
            }
        });
    }

    @Override
    protected final void onOnboardingDone() {
        subtitle.setText(getString(R.string.splashscreen_subtitle_after_onboarding));
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected final void proceedToLogin() {
        // Fragment work is skipped while paused or finishing. In that case the splash screen
        // simply closes.
        if (!paused && !isFinishing()){
            progressBar.setVisibility(View.GONE);
            subtitle.setVisibility(View.GONE);

            // Without a stored login method, the picker is shown. Otherwise login continues with
            // the stored method.
            if (AndroidBackend.getInstance(getApplicationContext()).getAndroidUser().getLoginMethod() == null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fade_in_trans, R.anim.fade_out_trans);
                fragmentTransaction.replace(R.id.content_frame, new RegisterActivity_LoginMethodFragment(), "LOGIN_METHOD_FRAGMENT");
                // State loss is allowed because this can run after the activity has saved its
                // state.
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                onMethodSelected(AndroidBackend.getInstance(getApplicationContext()).getAndroidUser().getLoginMethod());
            }
        } else {
            AppLog.warn("App is paused or finishing");
            finish();
        }
    }
}
