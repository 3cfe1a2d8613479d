/*
 * Shows PayPal payout options (payout types whose mode is paypal) in a two-column grid and runs
 * the payout flow for a tapped tile. onResume registers a local broadcast receiver for coin
 * updates, refreshes the static verificationState and reloads the options from the ORMLite
 * database. onPause unregisters the receiver. onPayoutRequested checks coins and verification
 * before opening a payout dialog with this fragment as callback. onPayoutExecuted reloads wallet
 * data from the backend and shows either a PayPal promotion dialog or the request info dialog.
 */
package de.miralor.applike.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.j256.ormlite.stmt.QueryBuilder;

import de.miralor.applike.R;
import de.miralor.applike.activities.MainActivity;
import de.miralor.applike.activities.SplashScreenActivity;
import de.miralor.applike.adapters.MainActivity_PayoutAdapter;
import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.PayoutOptionEntity;
import de.miralor.applike.databaseutils.PayoutTypeEntity;
import de.miralor.applike.dialogfragments.PayoutFragment_PayPalPromotionDialog;
import de.miralor.applike.dialogfragments.PayoutFragment_PayoutDialog;
import de.miralor.applike.dialogfragments.PayoutFragment_RequestInfoDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.NavItem;
import unnamed.AndroidBackend;
import unnamed.AuthCallback;
import unnamed.PayoutCallback;
import unnamed.InsufficientCoinsDialog;
import unnamed.RegistrationRequiredDialog;
import unnamed.ButterKnifeFragment;
import unnamed.BackendLoader;
import unnamed.CoinUtils;
import unnamed.AppLog;

/**
 * PaypalFragment to do the payout to your Paypal account
 */

public class MainActivity_PayoutPaypalFragment extends ButterKnifeFragment implements PayoutCallback,
        MainActivity_PayoutAdapter.ViewHolder.PayoutRequestListener {

    /**
     * ------------------------------------------------------------------------------------
     * Members
     * ------------------------------------------------------------------------------------
     */

    @BindView(R.id.cashGrid)
    RecyclerView cashGrid;
    /**
     * Static, so every instance of this class shares it. 1 means verified, and 0 or -1 trigger a
     * new backend check. It is set asynchronously from the AuthCallback, so a tap can read a value
     * whose check has not finished.
     */
    private static int verificationState = 0;
    /**
     * Null until the first loadPayoutOptions, which is why onResume checks it before clearing.
     */
    private List<PayoutOptionEntity> payoutOptions;
    /**
     * Built by loadPayoutOptions; onPayoutExecuted shows it for every result except a verified,
     * promoted payout.
     */
    private PayoutFragment_RequestInfoDialog requestInfoDialog;
    private MainActivity_PayoutAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return bindLayout(inflater, container, R.layout.main_activity_payout_paypal_fragment);
    }

    @Override
    public void onDisplayHelpCenter() {
        ((MainActivity) getActivity()).displayView(NavItem.HELP_CENTER, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // register to receive messages
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(coinsUpdateReceiver,
                    new IntentFilter("my-event"));
            updateVerificationState();
            // Blanks the grid from the previous load before a new list and adapter replace it.
            if (payoutOptions != null && adapter != null) {
                payoutOptions.clear();
                adapter.notifyDataSetChanged();
            }
            loadPayoutOptions();
        } catch (Exception e) {
            AppLog.error("Error in onResume of PayoutPaypalFragment " + e.getMessage(), e, getContext());
        }
    }

    /**
     * Queries every payout type, then each type's options by ascending units, and keeps only
     * options whose type mode equals paypal in any letter case. Order follows queryForAll for
     * types and units within a type. A database error is logged, the old adapter stays, and
     * requestInfoDialog is still recreated.
     */
    private void loadPayoutOptions() {
        try {
            updateVerificationState();
            payoutOptions = new ArrayList<>();
            try {
                List<PayoutTypeEntity> payoutTypeEntities = DatabaseHelper.getHelper(getContext())
                        .getPayoutTypeDao().queryForAll();
                for (PayoutTypeEntity type : payoutTypeEntities) {
                    QueryBuilder<PayoutOptionEntity, Integer> builder = DatabaseHelper.getHelper(getContext())
                            .getPayoutOptionDao().queryBuilder();
                    builder.where().eq("type", type.getIdType());
                    builder.orderBy("units", true);
                    List<PayoutOptionEntity> entities = builder.query();
                    for (PayoutOptionEntity entity : entities) {
                        // The type must be attached before the mode check, since the check reads
                        // it back through getTempType.
                        entity.setTempType(type);
                        if (entity.getTempType().getMode().equalsIgnoreCase("paypal")) {
                            payoutOptions.add(entity);
                        }
                    }
                }

                cashGrid.setLayoutManager(new GridLayoutManager(getContext(), 2));
                adapter = new MainActivity_PayoutAdapter(getContext(), payoutOptions, this);
                cashGrid.setAdapter(adapter);
            } catch (SQLException e) {
                AppLog.error("Could not load data for payout grid view: ", e, getContext());
            } catch (Exception e) {
                AppLog.error("Something goes wrong with the PayoutEntityAdapter: ", e, getContext());
            }
            requestInfoDialog = new PayoutFragment_RequestInfoDialog();
        } catch (Throwable e) {
            AppLog.wtf("Fatal error: could not create view of MainActivity_PayoutPaypalFragment: ", e, getContext());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(coinsUpdateReceiver);
        } catch (Exception e) {
            AppLog.error("Error in onPause of PayoutPaypalFragment " + e.getMessage(), e, getContext());
        }
    }

    // Handler for "my-event" broadcasts; refreshes the coin sum of the grid on "updateCoins".
    private BroadcastReceiver coinsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String message = intent.getStringExtra("message");
                switch (message) {
                    case "updateCoins":
                        if (!isFragmentUIActive()) {
                            return;
                        }

                        // Reading the adapter from the grid means nothing happens if loading
                        // failed before any adapter was set.
                        if (cashGrid.getAdapter() != null) {
                            MainActivity_PayoutAdapter adapter = (MainActivity_PayoutAdapter) cashGrid.getAdapter();
                            adapter.setUnitsSum(CoinUtils.getCurrentCoins(getContext()));
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                AppLog.error("Could not update coins: " + e.getMessage(), e, getContext());
            }
        }
    };

    @Override
    public void onPayoutExecuted(boolean success, boolean promoted) {
        try {

            // The wallet reload runs only after a successful payout with an attached activity. The
            // dialog code below runs as soon as getWalletDataFromServer returns, without waiting
            // for this callback.
            if (success && getActivity() != null) {
                BackendLoader.getLoader().getWalletDataFromServer(getContext(), false, new BackendLoader.Callback() {
                    @Override
                    public void finished() {
                        // The success path skips the toolbar update and the adapter refresh when
                        // the UI is gone; the error path shows a toast and refreshes without that
                        // check.
                        if (!isFragmentUIActive()) {
                            return;
                        }

                        ((MainActivity) getActivity()).updateToolbarHeader();
                        refreshAdapterAfterPayout();
                    }

                    @Override
                    public void finishedWithError(String errorString) {
                        Toast.makeText(getContext(), errorString, Toast.LENGTH_LONG).show();
                        refreshAdapterAfterPayout();
                    }

                    // Puts the current coin count into the adapter and redraws; a failure is only
                    // logged.
                    private void refreshAdapterAfterPayout() {
                        try {
                            adapter.setUnitsSum(CoinUtils.getCurrentCoins(getContext()));
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            AppLog.error("Could not update paypal list after payout: " + e.getMessage
                                    (), getContext());
                        }
                    }
                });
            }

            Bundle bundle = new Bundle();
            // email_verified is true only in state 1, success passes through, and paypal is true
            // in both branches.
            switch (verificationState) {
                case 1:

                    bundle.putBoolean("email_verified", true);
                    bundle.putBoolean("success", success);
                    bundle.putBoolean("paypal", true);

                    // Only verified users get the PayPal promotion dialog, and only when the
                    // payout type is promoted; all other results use the request info dialog
                    // with "paypal" true.
                    if (promoted) {
                        PayoutFragment_PayPalPromotionDialog dialog = new PayoutFragment_PayPalPromotionDialog();
                        dialog.setArguments(bundle);
                        dialog.show(getChildFragmentManager(), "");
                    } else {

                        requestInfoDialog.setArguments(bundle);
                        requestInfoDialog.show(getChildFragmentManager(), "");
                    }
                    break;
                default:
                    bundle.putBoolean("email_verified", false);
                    bundle.putBoolean("success", success);
                    bundle.putBoolean("paypal", true);
                    requestInfoDialog.setArguments(bundle);
                    requestInfoDialog.show(getChildFragmentManager(), "");
                    break;
            }
        } catch (Throwable e) {
            AppLog.wtf("Fatal error: could not execute method onPayoutExecuted in MainActivity_PayoutPaypalFragment: ", e, getContext());
        }
    }

    @Override
    public void onPayoutRequested(PayoutOptionEntity payoutOptionEntity) {
        try {
            AppLog.logUserEvent("payout_paypal_fragment_on_item_click_item_clicked_" +
                    payoutOptionEntity.getName(), getContext());

            // check if user has enough coins
            if (CoinUtils.getCurrentCoins(getContext()) >= payoutOptionEntity.getUnits()) {
                switch (verificationState) {
                    case 1:
                        if (isAdded()) {
                            PayoutFragment_PayoutDialog dialog = PayoutFragment_PayoutDialog
                                    .newInstance(payoutOptionEntity);
                            dialog.setCallback(this);
                            dialog.show(getChildFragmentManager(), "");
                        }
                        break;
                    default:
                        if (isAdded()) {
                            if (AndroidBackend.getInstance(getContext()).getAndroidUser().isRegistered()
                                    && getActivity() != null) {
                                RegistrationRequiredDialog dialog = new RegistrationRequiredDialog();
                                dialog.show(getActivity().getSupportFragmentManager(), "");
                                return;
                            }

                            Intent intent = new Intent(getContext(), SplashScreenActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("user_forced_to_register_payout", true);
                            startActivity(intent);
                        }
                        break;
                }
            } else {
                // not enough coins for this payout option
                InsufficientCoinsDialog dialog = InsufficientCoinsDialog.newInstance(payoutOptionEntity, getContext());
                dialog.show(getChildFragmentManager(), "");
            }
        } catch (Exception e) {
            AppLog.wtf("Fatal error: could not execute method onPayoutRequested in " +
                    "MainActivity_PayoutPaypalFragment: ", e, getContext());
        }
    }

    /**
     * Only EMAIL logins ask the backend, and only while the state is 0 or -1. Every other login
     * method counts as verified at once, which is broader than the gift card fragment's FACEBOOK
     * and GOOGLE check.
     */
    private void updateVerificationState() {
        if (AndroidBackend.getInstance(getContext()).getAndroidUser()
                .getLoginMethod() == AndroidUser.LoginMethod.EMAIL) {

            if (verificationState == 0 || verificationState == -1) {
                AndroidBackend.getInstance(getContext()).isEmailVerified(getContext(), new AuthCallback() {
                    @Override
                    public void onSuccess() {
                        verificationState = 1;
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        verificationState = -1;
                    }
                });
            }
        } else {
            verificationState = 1;
        }
    }
}
