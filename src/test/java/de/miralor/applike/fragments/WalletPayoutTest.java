/*
 * Drives the wallet and payout screens the way a new user meets them: a fresh install registers a
 * device with a local backend server, the test books coins and payouts on that server, and then
 * loads payout types and the wallet into the local database before any screen is shown. Each test
 * then opens MainActivity on a navigation item and finds fragments by polling the fragment
 * managers while the main looper advances. The PayPal tests check the payout dialog, the balance
 * on both sides and the follow-up dialogs. The gift card test checks search and the redirect to
 * registration.
 */
package de.miralor.applike.fragments;

import static backend.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import backend.FreshInstall;
import backend.MainLooper;
import backend.ServerState;

import de.miralor.applike.R;
import de.miralor.applike.activities.MainActivity;
import de.miralor.applike.activities.SplashScreenActivity;
import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.databaseutils.PayoutCotocoProductEntity;
import de.miralor.applike.databaseutils.PayoutOptionEntity;
import de.miralor.applike.dialogfragments.PayoutFragment_PayoutDialog;
import de.miralor.applike.dialogfragments.PayoutFragment_PayPalPromotionDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AndroidBackend;
import unnamed.AuthCallback;
import unnamed.BackendLoader;
import unnamed.CoinUtils;
import unnamed.DateUtils;
import unnamed.InsufficientCoinsDialog;
import unnamed.MainActivityPayoutFragment;
import unnamed.NavItem;
import unnamed.RegistrationRequiredDialog;

/**
 * Wallet and payouts as a new user meets them, against the backend replacement on loopback: the
 * device is created, the server books coins, the start-up preload fills the database, and the
 * screens are shown in MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletPayoutTest {
    /**
     * One server serves every test of the class and keeps its bookings per device UUID, so each
     * test reads balances for its own freshly created device.
     */
    private static BackendServer server;
    private Context context;
    private String uuid;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test; its URL goes into the system property applike.backend.url,
        // so backend calls made during the tests reach this server.
        server = BackendServer.start(0);
        System.setProperty("applike.backend.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Wraps a flag for await: success sets it, and an error throws an AssertionError carrying the
     * response code, so a failed request fails the test instead of leaving await to wait on a flag
     * that never flips.
     */
    private static AuthCallback done(final AtomicBoolean done) {
        return new AuthCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onError(int code, Exception e) {
                throw new AssertionError("request failed: " + code, e);
            }
        };
    }

    /**
     * Same contract as done, for loader callbacks; the error text becomes the assertion message.
     */
    private static BackendLoader.Callback loaded(final AtomicBoolean done) {
        return new BackendLoader.Callback() {
            @Override
            public void finished() {
                done.set(true);
            }

            @Override
            public void finishedWithError(String error) {
                throw new AssertionError(error);
            }
        };
    }

    /** The start-up preload: payout types, then the wallet, which links payouts to their types. */
    private void preload() throws Exception {
        AtomicBoolean types = new AtomicBoolean();
        BackendLoader.getLoader().getPayoutTypes(context, loaded(types));
        await(types::get);
        AtomicBoolean wallet = new AtomicBoolean();
        BackendLoader.getLoader().getWalletDataFromServer(context, false, loaded(wallet));
        await(wallet::get);
        // After both loads the locally stored coin count must match the server balance; every test
        // that reads coins from the screens relies on this.
        assertEquals(ServerState.balance(server, uuid), CoinUtils.getCurrentCoins(context));
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Clears what earlier tests left behind on the shared application context, so each test
        // starts as a new install.
        FreshInstall.reset(context);
        // With the SIM country set to "de", the hub shows exactly the PayPal and Gift cards tabs
        // that payoutHubHasATabPerPayoutMode expects.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        // These static fields outlive a test, so they are set back to 0 here; otherwise a state
        // reached in one test would change how the payout screens behave in the next.
        ReflectionHelpers.setStaticField(MainActivity_PayoutPaypalFragment.class, "verificationState", 0);
        ReflectionHelpers.setStaticField(MainActivity_PayoutGiftcardsFragment.class, "verificationState", 0);
        AtomicBoolean created = new AtomicBoolean();
        AndroidBackend.getInstance(context).createDevice(context, done(created));
        await(created::get);
        // The UUID is what the server keys coins and entries by; every ServerState call in the
        // tests passes it.
        uuid = AndroidBackend.getInstance(context).getAndroidUser().getUUID();
    }

    /** Ends the screen, so that nothing of it runs on in the next test. */
    @After
    public void tearDown() throws Exception {
        // Null when the test never opened a screen; destroying the activity and then idling lets
        // its destroy callbacks run before the next test.
        if (controller != null) {
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Also waits for main-looper work that is still pending, so nothing of this test leaks
        // into the next one.
        MainLooper.settle();
    }

    private <T extends Fragment> T show(NavItem item, Class<T> type) throws Exception {
        // The activity is built only on the first call of a test; later calls switch the
        // navigation item inside the same activity, and tearDown destroys it.
        if (activity == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
        }
        activity.displayView(item, null);
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) throws Exception {
        // Polls up to 1500 times, each round moving the looper clock on by 20 ms and sleeping 10
        // ms of real time, so background answers can land; that is at least 15 s of real time and
        // 30 s of looper time before it gives up. The first fragment of the type wins.
        for (int i = 0; i < 1500; i++) {
            for (Fragment fragment : manager.getFragments()) {
                if (type.isInstance(fragment)) {
                    return type.cast(fragment);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + manager.getFragments());
    }

    private static void click(View view) {
        // performClick returns false when no click listener is set, so a button that is not wired
        // up fails here instead of silently doing nothing.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The payout button of the option tile whose name or value contains the text. */
    private static View payoutButton(RecyclerView grid, String name) {
        // Only tiles that the grid has laid out are searched, so a tile scrolled out of view is
        // not found. The label is "name amount", so "5.00" matches on the euro amount and "Book
        // shop" on the name; the first tile that contains the text wins.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            String shown = ((TextView) tile.findViewById(R.id.payoutName)).getText() + " "
                    + ((TextView) tile.findViewById(R.id.payoutEuroAmount)).getText();
            if (shown.contains(name)) {
                return tile.findViewById(R.id.payoutButton);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void walletListsTheServersEntriesAndTheBalance() throws Exception {
        // Three bookings of different kinds, so the wallet holds rows of several view types,
        // including a payout.
        ServerState.deposit(server, uuid, 10000);
        ServerState.payout(server, uuid, 12);
        ServerState.book(server, uuid, "reward-survey", 30);
        preload();

        MainActivity_WalletFragment wallet = show(NavItem.WALLET, MainActivity_WalletFragment.class);
        int balance = ServerState.balance(server, uuid);
        // The header shows the server balance formatted by DateUtils.formatUnits plus " Coins".
        assertEquals(DateUtils.formatUnits(balance) + " Coins", wallet.unitsSum.getText().toString());
        assertEquals(ServerState.entries(server, uuid), wallet.walletList.getAdapter().getItemCount());
        // every entry renders in the layout of its type; the payout shows its status and opens the hub
        RecyclerView.Adapter adapter = wallet.walletList.getAdapter();
        View payout = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created and bound directly through the adapter, because the RecyclerView
            // lays out only the rows that fit on the screen; this way every position is rendered,
            // whether visible or not.
            RecyclerView.ViewHolder row = adapter.createViewHolder(wallet.walletList, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            assertTrue(((TextView) row.itemView.findViewById(R.id.units_amount)).getText().toString().endsWith(" Coins"));
            // A row of view type 3 is taken as the payout row; if there are several, the last one
            // is kept.
            if (adapter.getItemViewType(i) == 3) {
                payout = row.itemView;
            }
        }
        assertEquals("In progress", ((TextView) payout.findViewById(R.id.status)).getText().toString());
        // Tapping the payout row must switch the activity to the payouts hub.
        click(payout.findViewById(R.id.container));
        assertEquals(NavItem.PAYOUTS, activity.getCurrentNavItem());
    }

    @Test
    public void payoutHubHasATabPerPayoutMode() throws Exception {
        preload();
        Super_MainActivity_PayoutFragment hub = show(NavItem.PAYOUTS, MainActivityPayoutFragment.class);
        // The tabs are checked only once the hub has at least one tab, so their titles are read
        // after the tabs exist.
        await(() -> hub.tabHost.getTabCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < hub.tabHost.getTabCount(); i++) {
            titles.add(hub.tabHost.getTabAt(i).getText().toString());
        }
        // the promoted PayPal first; the qpcon and cotoco types are for Japanese and Korean users only
        assertEquals("[PayPal, Gift cards]", titles.toString());
    }

    @Test
    public void paypalPayoutIsBookedAndLowersTheBalance() throws Exception {
        MainActivity_PayoutPaypalFragment paypal = paypalScreenWithCoins();
        int before = ServerState.balance(server, uuid);

        requestPaypalPayout(paypal, "kim@example.org");
        // The promotion dialog shows up after the payout request; only after it does the test wait
        // for the local coin count to fall.
        find(paypal.getChildFragmentManager(), PayoutFragment_PayPalPromotionDialog.class);
        // The 5 EUR option costs 5000 coins here: from a balance of 10000, local and server
        // balance both drop to 5000.
        await(() -> CoinUtils.getCurrentCoins(context) == before - 5000);
        assertEquals(before - 5000, ServerState.balance(server, uuid));

        // another address within the payout period is refused (406) in the dialog
        PayoutFragment_PayoutDialog dialog = requestPaypalPayout(paypal, "lee@example.org");
        // The positive button is checked again only once the second request has been answered, so
        // the error text is read after the reply.
        await(() -> dialog.getView().findViewById(R.id.positive_button).isEnabled());
        assertEquals(context.getString(R.string.dialog_fragment_payout_email_error_payout_period),
                String.valueOf(((TextInputLayout) dialog.getView().findViewById(R.id.email_layout)).getError()));
        assertEquals(before - 5000, ServerState.balance(server, uuid));
        click(dialog.getView().findViewById(R.id.cancel_button));

        // an option above the balance
        click(payoutButton(paypal.cashGrid, "10.00"));
        find(paypal.getChildFragmentManager(), InsufficientCoinsDialog.class);
    }

    @Test
    public void payoutAboveTheServersBalanceClosesTheDialog() throws Exception {
        // Preloaded with 10000 coins, so the app offers the 5 EUR option before the server balance
        // is lowered.
        MainActivity_PayoutPaypalFragment paypal = paypalScreenWithCoins();
        // a payout booked on another phone leaves too little for the 5 EUR option on the server
        ServerState.payout(server, uuid, 12);

        PayoutFragment_PayoutDialog dialog = requestPaypalPayout(paypal, "kim@example.org");
        find(paypal.getChildFragmentManager(), InsufficientCoinsDialog.class);
        // The payout dialog must have been removed when the insufficient-coins dialog replaced it.
        assertFalse(paypal.getChildFragmentManager().getFragments().contains(dialog));
    }

    @Test
    public void payoutOptionsAndProductsHashAlikeWhenEqual() {
        // an option without name and currency, products without a description
        assertEquals(new PayoutOptionEntity().hashCode(), new PayoutOptionEntity().hashCode());
        // currency and option id are no part of a product's equality
        PayoutCotocoProductEntity product = new PayoutCotocoProductEntity();
        product.setName("Snack pack");
        product.setCurrency("KRW");
        product.setIdOption(41);
        PayoutCotocoProductEntity same = new PayoutCotocoProductEntity();
        same.setName("Snack pack");
        // Only the name is set on both products; currency and option id differ, yet equals and
        // hashCode still agree.
        assertEquals(product, same);
        assertEquals(product.hashCode(), same.hashCode());
    }

    /** The PayPal payout screen of a user who has 10000 coins on the server. */
    private MainActivity_PayoutPaypalFragment paypalScreenWithCoins() throws Exception {
        ServerState.deposit(server, uuid, 10000);
        preload();
        MainActivityPayoutFragment hub = show(NavItem.PAYOUTS, MainActivityPayoutFragment.class);
        // The PayPal screen is a child fragment of the hub, so it is looked up in the hub's child
        // fragment manager.
        return find(hub.getChildFragmentManager(), MainActivity_PayoutPaypalFragment.class);
    }

    /** Requests a payout of the 5 EUR option to the address, typed twice. */
    private PayoutFragment_PayoutDialog requestPaypalPayout(MainActivity_PayoutPaypalFragment paypal, String email) throws Exception {
        // Picks the 5 EUR tile by its amount text and waits for the dialog in the PayPal screen's
        // child fragment manager.
        click(payoutButton(paypal.cashGrid, "5.00"));
        PayoutFragment_PayoutDialog dialog = find(paypal.getChildFragmentManager(), PayoutFragment_PayoutDialog.class);
        // click asserts that the field handles the click before the address is typed into it and
        // into the repeat field.
        click(dialog.getView().findViewById(R.id.edit_email));
        ((EditText) dialog.getView().findViewById(R.id.edit_email)).setText(email);
        ((EditText) dialog.getView().findViewById(R.id.edit_repeat_email)).setText(email);
        // Sends the request; callers wait for its outcome themselves.
        click(dialog.getView().findViewById(R.id.positive_button));
        return dialog;
    }

    @Test
    public void unverifiedEmailUserIsAskedToVerifyBeforeAPayout() throws Exception {
        ServerState.deposit(server, uuid, 10000);
        preload();
        AtomicBoolean registered = new AtomicBoolean();
        // Registers by e-mail without verifying it, so the user counts as registered but
        // unverified.
        AndroidBackend.getInstance(context).registerClient(context, AndroidUser.LoginMethod.EMAIL,
                "kim@example.org", "secret-12", done(registered));
        await(registered::get);
        MainActivityPayoutFragment hub = show(NavItem.PAYOUTS, MainActivityPayoutFragment.class);
        MainActivity_PayoutPaypalFragment paypal = find(hub.getChildFragmentManager(), MainActivity_PayoutPaypalFragment.class);

        click(payoutButton(paypal.cashGrid, "5.00"));
        // The registration-required dialog is attached to the activity, not to the PayPal screen.
        find(activity.getSupportFragmentManager(), RegistrationRequiredDialog.class);
        // No payout dialog was opened in the PayPal screen.
        assertEquals(0, paypal.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void giftCardSearchNarrowsTheList() throws Exception {
        ServerState.deposit(server, uuid, 10000);
        preload();
        MainActivityPayoutFragment hub = show(NavItem.PAYOUTS, MainActivityPayoutFragment.class);
        MainActivity_PayoutGiftcardsFragment giftcards = find(hub.getChildFragmentManager(), MainActivity_PayoutGiftcardsFragment.class);
        // Two gift cards are offered before the search.
        assertEquals(2, giftcards.voucherGrid.getAdapter().getItemCount());

        ((EditText) giftcards.getView().findViewById(R.id.search)).setText("BOOK");
        await(() -> giftcards.voucherGrid.getAdapter().getItemCount() == 1);
        // The adapter filters first and the grid lays out later; waiting for one laid-out child
        // lets payoutButton find the tile.
        await(() -> giftcards.voucherGrid.getChildCount() == 1);
        // a device-only user is sent to register before the payout
        click(payoutButton(giftcards.voucherGrid, "Book shop"));
        // A user with only a device is sent to the splash screen with the flag
        // user_forced_to_register_payout set, not to a payout dialog.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("user_forced_to_register_payout", false));
    }
}
