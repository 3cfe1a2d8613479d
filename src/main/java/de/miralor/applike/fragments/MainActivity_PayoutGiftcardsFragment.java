/*
 * Shows gift card payout options (payout types whose mode is amazon, voucher or tango) in a
 * two-column grid, filters them from a search field, and runs the payout flow when a tile is
 * tapped. onResume registers a local broadcast receiver, refreshes the static verificationState
 * and reloads the options from the ORMLite database into a new adapter. onPause unregisters the
 * receiver. The adapter gets this fragment as its listener, so a tap reaches onPayoutRequested,
 * which checks coins and verification before opening a payout dialog with this fragment as
 * callback. onPayoutExecuted reports the outcome through the request info dialog created during
 * loading.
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
import android.view.inputmethod.EditorInfo;

import butterknife.BindView;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.j256.ormlite.stmt.QueryBuilder;

import de.miralor.applike.R;
import de.miralor.applike.activities.MainActivity;
import de.miralor.applike.activities.SplashScreenActivity;
import de.miralor.applike.adapters.MainActivity_PayoutPayPalAdapter;
import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.PayoutOptionEntity;
import de.miralor.applike.databaseutils.PayoutTypeEntity;
import de.miralor.applike.dialogfragments.PayoutFragment_PayoutDialog;
import de.miralor.applike.dialogfragments.PayoutFragment_RequestInfoDialog;
import de.miralor.applike.utils.DeviceUtils;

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
import unnamed.CoinUtils;
import unnamed.NullActivityException;
import unnamed.AppLog;

public class MainActivity_PayoutGiftcardsFragment extends ButterKnifeFragment implements PayoutCallback, MainActivity_PayoutPayPalAdapter.PayPalRequestListener {

    /**
     * ------------------------------------------------------------------------------------
     * Members
     * ------------------------------------------------------------------------------------
     */

    @BindView(R.id.voucherGrid)
    RecyclerView voucherGrid;
    /**
     * Static, so every instance of this fragment class shares the value and it survives recreation
     * of the fragment. 1 means the user counts as verified, and 0 or -1 make
     * updateVerificationState ask the backend again. The AuthCallback writes it asynchronously, so
     * a check started in onResume may still be running when a tile is tapped.
     */
    private static int verificationState = 0;
    /**
     * Created anew on each loadPayoutOptions call and reused by onPayoutExecuted, so it exists
     * only after onResume has loaded the options.
     */
    private PayoutFragment_RequestInfoDialog requestInfoDialog;
    private MainActivity_PayoutPayPalAdapter adapter;
    /**
     * Starts as an empty list, so onResume can clear it before the first load has run.
     */
    private List<PayoutOptionEntity> payoutOptions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return bindLayout(inflater, container, R.layout.main_activity_payout_giftcards_fragment);
    }

    @Override
    public void onDisplayHelpCenter() {
        ((MainActivity) getActivity()).displayView(NavItem.HELP_CENTER, null);
    }

    @OnTextChanged(R.id.search)
    public void onTextChangedSearch(CharSequence s, int start, int before) {
        try {
            if (!isFragmentUIActive()) {
                return;
            }
            // A fresh adapter over the full list is built when text is inserted at position 0 with
            // nothing removed, or when no adapter exists yet. For example, typing the first letter
            // into an empty field gives start 0 and before 0. A second letter gives start 1 and
            // before 0, so the current adapter is reused and only refiltered.
            if ((start == 0 && before == 0) || adapter == null) {
                AppLog.logUserEvent("payout_giftcard_fragment_user_wants_to_search_for_giftcard", getContext());
                adapter = new MainActivity_PayoutPayPalAdapter(getContext(), payoutOptions, this);
                voucherGrid.setAdapter(adapter);
            }
            adapter.getFilter().filter(s);
        } catch (Exception e) {
            AppLog.error("Error while user tries to search: " + e.getMessage(), e, getContext());
        }
    }

    @OnEditorAction(R.id.search)
    public boolean searchEditorAction(int actionId) {
        // Returning true consumes the search key after hiding the keyboard; any other IME action
        // returns false so default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            DeviceUtils.hideSoftKeyboard(getActivity());
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered here and unregistered in onPause, so coin updates reach the
        // grid only while the fragment is resumed.
        try {
            // register to receive messages
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(coinsUpdateReceiver,
                    new IntentFilter("my-event"));
            updateVerificationState();
            // Emptying the old list and notifying the current adapter blanks the grid before
            // loadPayoutOptions swaps in a new list and adapter.
            if (adapter != null) {
                payoutOptions.clear();
                adapter.notifyDataSetChanged();
            }
            loadPayoutOptions();
        } catch (Exception e) {
            AppLog.error("Error in onResume of PayoutGiftcardsFragment " + e.getMessage(), e, getContext());
        }
    }

    /**
     * Loads every payout type, then queries each type's options sorted by ascending units. The
     * grid therefore follows the type order of queryForAll, with units rising inside each type. A
     * database error is logged and leaves the previous adapter in place, but requestInfoDialog is
     * still recreated.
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
                        // The type must be attached first, because the mode check reads it back
                        // through getTempType; modes match in any letter case.
                        entity.setTempType(type);
                        if (entity.getTempType().getMode().equalsIgnoreCase("amazon") ||
                                entity.getTempType().getMode().equalsIgnoreCase("voucher") ||
                                entity.getTempType().getMode().equalsIgnoreCase("tango")
                                ) {
                            payoutOptions.add(entity);
                        }
                    }
                }

                voucherGrid.setLayoutManager(new GridLayoutManager(getContext(), 2));
                adapter = new MainActivity_PayoutPayPalAdapter(getContext(), payoutOptions, this);
                voucherGrid.setAdapter(adapter);
            } catch (SQLException e) {
                AppLog.error("Could not load data for payout grid view: ", e, getContext());
            } catch (Exception e) {
                AppLog.error("Something goes wrong with the PayoutEntityAdapter: ", e, getContext());
            }
            requestInfoDialog = new PayoutFragment_RequestInfoDialog();
        } catch (Throwable e) {
            AppLog.wtf("Fatal error: could not create view of MainActivity_PayoutGiftcardsFragment: ", e, getContext());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(coinsUpdateReceiver);
        } catch (Exception e) {
            AppLog.error("Error in onPause of PayoutGiftcardsFragment " + e.getMessage(), e, getContext());
        }
    }

    // Handler for "my-event" broadcasts; refreshes the coin sum of the grid on "updateCoins".
    private BroadcastReceiver coinsUpdateReceiver = new BroadcastReceiver() {
        // The intent's "message" extra selects the action, and only "updateCoins" does anything,
        // and only while the fragment UI is active. A missing extra gives null, and switching on a
        // null String throws NullPointerException, which the catch logs.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String message = intent.getStringExtra("message");
                switch (message) {
                    case "updateCoins":
                        if (!isFragmentUIActive()) {
                            return;
                        }

                        // The adapter is read from the grid rather than the field, so the coin sum
                        // goes to whichever adapter is displayed, including one built by a search.
                        if (voucherGrid.getAdapter() != null) {
                            MainActivity_PayoutPayPalAdapter adapter = (MainActivity_PayoutPayPalAdapter) voucherGrid.getAdapter();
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
            // With success and an attached activity, the options menu is rebuilt and the grid
            // redrawn. A null activity is only logged, whatever the outcome.
            if (success && getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
                adapter.notifyDataSetChanged();
            } else if (getActivity() == null) {
                AppLog.error("AppLikeActivityNullException", new NullActivityException());
            }
            Bundle bundle = new Bundle();
            // In both branches the dialog shows this fragment's result: email_verified is true
            // only in state 1, success passes through, and paypal is false.
            switch (verificationState) {
                case 1:

                    bundle.putBoolean("email_verified", true);
                    bundle.putBoolean("success", success);
                    bundle.putBoolean("paypal", false);
                    requestInfoDialog.setArguments(bundle);
                    requestInfoDialog.show(getChildFragmentManager(), "");
                    break;
                default:
                    bundle.putBoolean("email_verified", false);
                    bundle.putBoolean("success", success);
                    bundle.putBoolean("paypal", false);
                    requestInfoDialog.setArguments(bundle);
                    requestInfoDialog.show(getChildFragmentManager(), "");
                    break;
            }
        } catch (Throwable e) {
            AppLog.wtf("Fatal error: could not execute method onPayoutExecuted in PayoutFragment: ", e, getContext());
        }
    }

    @Override
    public void onPayoutRequested(PayoutOptionEntity payoutOptionEntity) {
        // Enough coins means current coins of at least the option's units. With 500 coins, a
        // 500-unit card passes and a 501-unit card opens InsufficientCoinsDialog. In state 1 the
        // payout dialog opens. Otherwise, if isRegistered() returns true and an activity exists,
        // RegistrationRequiredDialog is shown. If not, SplashScreenActivity restarts with
        // CLEAR_TOP, NEW_TASK and the user_forced_to_register_payout flag.
        AppLog.logUserEvent("payout_giftcards_fragment_on_item_click_user_clicked_" +
                payoutOptionEntity.getName(), getContext());
        // check if the user has enough coins for the gift card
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
    }

    /*
        verificationState: 1 = email verified or social login, -1 = verification failed, 0 = not checked yet
    */
    private void updateVerificationState() {
        // EMAIL logins ask the backend, and only while the state is 0 or -1, so once it is 1 this
        // class never checks again. FACEBOOK and GOOGLE logins count as verified at once. Any
        // other login method leaves the state unchanged.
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
        } else if (AndroidBackend.getInstance(getContext()).getAndroidUser()
                .getLoginMethod() == AndroidUser.LoginMethod.FACEBOOK ||
                AndroidBackend.getInstance(getContext()).getAndroidUser()
                        .getLoginMethod() == AndroidUser.LoginMethod.GOOGLE) {
            verificationState = 1;
        }
    }
}
