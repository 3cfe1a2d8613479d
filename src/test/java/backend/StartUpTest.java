/*
 * Runs the start-up through SplashScreenActivity against the replacement server, the way a user
 * meets it. Each test starts as a fresh install, drives the activity with taps that idle the main
 * looper afterwards, and checks the intents the app starts in order. It also checks what the
 * server's store then holds. Some tests create the device beforehand to begin past the terms
 * consent. Others change the user's stored state, the SIM country, usage-access mode or backend
 * URL before or after starting.
 */
package backend;

import static backend.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.miralor.applike.R;
import de.miralor.applike.activities.CrashActivity;
import de.miralor.applike.activities.MainActivity;
import de.miralor.applike.activities.SplashScreenActivity;
import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.fcm.FCMJobService;
import de.miralor.applike.onboarding.RegisterActivity_SimpleOnBoardingFragment;
import de.miralor.applike.registration.RegisterEmailActivity;
import de.miralor.applike.registration.RegisterGoogleActivity;

import java.util.concurrent.Callable;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

import unnamed.AffiliateStats;
import unnamed.AndroidBackend;
import unnamed.AppPreferences;
import unnamed.AuthCallback;
import unnamed.CoinUtils;
import unnamed.CrashHandler;
import unnamed.EmailCredentialsManager;
import unnamed.FcmMessageType;
import unnamed.NavItem;
import unnamed.VerificationRequestDialog;
import unnamed.WalletSyncTask;

/**
 * The start-up as a user meets it, through the launcher activity against the backend replacement:
 * terms consent, device account, login-method choice, the registered user's way on, the support
 * request of a disabled account, usage access, the crash screen, session loss and TLS failure.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private BackendServer server;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void setUp() throws Exception {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        server = BackendServer.start(0);
        System.setProperty("applike.backend.url", server.url());
        context = RuntimeEnvironment.getApplication();
        FreshInstall.reset(context);
        // ButterKnife's debounce disables clicks until a posted runnable turns them back on.
        // Forcing it on keeps a click left over from an earlier test from swallowing the first tap
        // here.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() throws Exception {
        MainLooper.settle();
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }


    private AndroidUser user() {
        return AndroidBackend.getInstance(context).getAndroidUser();
    }

    /** A device that accepted the terms and exists on the backend, as after a first start. */
    private void createDevice() throws Exception {
        // Setting service allowed stands for the accepted terms, so the splash does not show the
        // consent.
        AppPreferences.setServiceAllowed(context, true);
        final boolean[] done = {false};
        AndroidBackend.getInstance(context).createDevice(context, new AuthCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        await(() -> done[0]);
    }

    private SplashScreenActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    /** A tap; the looper then runs, as between two taps of a user. */
    private static void tap(View view, int id) {
        view.findViewById(id).performClick();
        // Idling after each click runs what the click posted, so the next step sees its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Removes the intent it returns from the queue of started activities, and returns null
        // when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Fragment picker(SplashScreenActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("LOGIN_METHOD_FRAGMENT");
    }

    @Test
    public void firstStartAsksConsentCreatesTheDeviceAndOffersTheLoginMethods() throws Exception {
        final SplashScreenActivity activity = start(new Intent());
        Fragment consent = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(consent instanceof RegisterActivity_SimpleOnBoardingFragment);

        tap(consent.getView(), R.id.accept);
        // Both the fragment and its view must exist before it is inspected. Device creation runs
        // in the background after the tap.
        await(() -> picker(activity) != null && picker(activity).getView() != null);

        assertTrue(AppPreferences.getServiceAllowed(context, false));
        assertTrue(user().isCreated());
        // The uuid the app holds matches a device record on the server.
        assertEquals(user().getUUID(), server.store.devices.values().iterator().next().uuid);
        View view = picker(activity).getView();
        // With no SIM country set, both regional login options stay hidden.
        assertEquals(View.GONE, view.findViewById(R.id.kakao_login_layout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.line_login_layout).getVisibility());

        tap(view, R.id.registerButton);
        assertEquals(RegisterEmailActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Opening registration also finishes the splash.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void decliningTheTermsClosesTheApp() {
        SplashScreenActivity activity = start(new Intent());
        tap(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView(), R.id.deny);

        assertTrue(activity.isFinishing());
        assertFalse(AppPreferences.getServiceAllowed(context, false));
        // Declining never reached device creation.
        assertTrue(server.store.devices.isEmpty());
    }

    @Test
    public void aKoreanDeviceIsOfferedKakaoLogin() throws Exception {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("kr");
        final SplashScreenActivity activity = start(new Intent());
        tap(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView(), R.id.accept);
        await(() -> picker(activity) != null && picker(activity).getView() != null);

        // The SIM country "kr" is stored upper-cased as the user's country, which shows the first
        // regional option only.
        assertEquals("KR", user().getUserCountry());
        assertEquals(View.VISIBLE, picker(activity).getView().findViewById(R.id.kakao_login_layout).getVisibility());
        assertEquals(View.GONE, picker(activity).getView().findViewById(R.id.line_login_layout).getVisibility());
    }

    @Test
    public void aStoredLoginMethodSkipsThePicker() throws Exception {
        createDevice();
        // A stored method makes the splash go straight to that registration screen.
        user().setLoginMethod(AndroidUser.LoginMethod.GOOGLE);

        SplashScreenActivity activity = start(new Intent());

        assertNull(picker(activity));
        assertEquals(RegisterGoogleActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aRegisteredUserGoesOnToTheMainScreenAfterThePreload() throws Exception {
        // a fresh install: the terms consent comes before the device exists, then e-mail registration
        final SplashScreenActivity first = start(new Intent());
        tap(first.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView(), R.id.accept);
        await(() -> picker(first) != null && picker(first).getView() != null);
        tap(picker(first).getView(), R.id.registerButton);
        RegisterEmailActivity register = Robolectric.buildActivity(RegisterEmailActivity.class, nextStarted()).setup().get();
        ((TextView) register.findViewById(R.id.email)).setText("anna@example.com");
        ((TextView) register.findViewById(R.id.password)).setText("secret-1");
        ((TextView) register.findViewById(R.id.password_confirmation)).setText("secret-1");
        ((TextView) register.findViewById(R.id.age)).setText("30");
        // The gender field opens a list dialog, and item 1 is picked from it.
        register.findViewById(R.id.gender_spinner).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        tap(register.getWindow().getDecorView(), R.id.send_registration_button);
        final Fragment[] sent = {null};
        // The dialog counts as shown once its view exists. The assignment inside the lambda keeps
        // the found fragment for the click below.
        await(() -> (sent[0] = register.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VerificationRequestDialog && f.getView() != null).findFirst().orElse(null)) != null);
        ((ViewGroup) sent[0].getView().findViewById(R.id.dialog_buttons)).getChildAt(0).performClick();

        // the app restarts in the same process
        start(nextStarted().putExtra("display_fragment", "WALLET").putExtra("user_event", "notification_start_bonus"));

        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("WALLET", main.getStringExtra("display_fragment"));
        assertEquals("notification_start_bonus", main.getStringExtra("user_event"));
        // Payout types in the local database show the preload has run.
        await(() -> DatabaseHelper.getHelper(context).getPayoutTypeDao().countOf() > 0);
        // the wallet page sets its balance line when it is made: the main screen comes once the start's wallet load has ended
        await(() -> !WalletSyncTask.isTaskRunning && CoinUtils.getCurrentCoins(context) == ServerState.balance(server, user().getUUID()));

        // the main screen shows the start bonus, on the wallet page too
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TextView coins = activity.findViewById(R.id.unitsInHeader);
        await(() -> "100".equals(coins.getText().toString()));
        // The recruitment coins read "50"; "0" is passed as the default.
        assertEquals("50", AffiliateStats.getAffiliateCoinsRecruitment(context, "0"));
        activity.displayView(NavItem.WALLET, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100 Coins", ((TextView) activity.findViewById(R.id.walleName)).getText().toString());
        // Each server wallet entry has one row in the list.
        assertEquals(ServerState.entries(server, user().getUUID()), ((RecyclerView) activity.findViewById(R.id.walletlist)).getAdapter().getItemCount());
        // a deposit reaches the header through the server's update_wallet push
        ServerState.deposit(server, user().getUUID(), 250);
        PushAndUsageTest.push("{'type':'update_wallet'}");
        PushAndUsageTest.runJob(FCMJobService.class, FcmMessageType.UPDATE_WALLET.hashCode());
        // 350 coins reach the next user level, whose reward the server books as well
        await(() -> String.valueOf(ServerState.balance(server, user().getUUID())).equals(coins.getText().toString()));
        assertTrue(ServerState.balance(server, user().getUUID()) >= 350);
    }

    @Test
    public void aDisabledUserCanOnlySendASupportRequest() throws Exception {
        createDevice();
        // A disabled user gets the support dialog at start and nothing else.
        user().setDisabled(true);
        SplashScreenActivity activity = start(new Intent());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("support_dialog");
        View view = dialog.getView();

        ((TextView) view.findViewById(R.id.dialogfragment_support_mail_input)).setText("");
        ((TextView) view.findViewById(R.id.dialogfragment_support_text_input)).setText("My coins are gone");
        tap(view, R.id.dialogfragment_support_send_button);
        // An empty e-mail field sets an error on its layout, and nothing is sent.
        assertNotNull(((TextInputLayout) view.findViewById(R.id.dialogfragment_support_mail_input_layout)).getError());
        assertFalse(activity.isFinishing());

        ((TextView) view.findViewById(R.id.dialogfragment_support_mail_input)).setText("anna@example.com");
        tap(view, R.id.dialogfragment_support_send_button);
        // Sending is asynchronous, and the activity finishes once it is done. The stored feedback
        // is checked after that.
        await(activity::isFinishing);
        assertEquals("anna@example.com", server.store.feedback.get(0).getString("email"));
        assertEquals("My coins are gone", server.store.feedback.get(0).getString("message"));
    }

    @Test
    public void usageAccessIsExplainedAndTheSplashRestartsOnceGranted() throws Exception {
        createDevice();
        SplashScreenActivity activity = start(new Intent());
        // Drains the intent the splash starts at launch, so later nextStarted calls see only what
        // this test causes.
        nextStarted();

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Mode default means usage access is not granted, so requestPermissions shows the
        // explanation dialog.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_DEFAULT);
        new EmailCredentialsManager(null, null, null).requestPermissions(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("");
        assertNotNull("usage access dialog shown", dialog);

        // a second tap before the settings page shows
        for (int i = 0; i < 2; i++) {
            tap(dialog.getView(), R.id.usage_manager_settings_explanation_dialog_ok);
            // Each tap starts the usage access settings page, including a second tap made before
            // the page shows.
            assertEquals("android.settings.USAGE_ACCESS_SETTINGS", nextStarted().getAction());
        }
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        final Intent[] restart = {null};
        // Granting access makes the app's poll start the splash again. The assignment keeps the
        // intent found.
        await(() -> (restart[0] = nextStarted()) != null);
        assertEquals(SplashScreenActivity.class.getName(), restart[0].getComponent().getClassName());
        // the splash restarts once: no poll is left (they run every 750 ms)
        Thread.sleep(2000);
        assertNull(nextStarted());
    }

    @Test
    public void anUncaughtExceptionOpensTheCrashScreen() {
        start(new Intent());
        // Starting the splash installs the app's handler as the default. tearDown restores the one
        // saved in setUp.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);

        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        assertEquals(CrashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aRejectedLoginPostsTheSessionLostNotificationThatOpensTheSplash() throws Exception {
        createDevice();
        // A wrong password and an expired token force a fresh login, which the server rejects.
        user().setPassword("not-the-password");
        user().setTokenExpires(0L);
        final boolean[] done = {false};
        AndroidBackend.getInstance(context).getUserDataFromBackend(context, new AuthCallback() {
            @Override
            public void onError(Exception exception) {
                done[0] = true;
            }
        });
        await(() -> done[0]);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(context.getString(2131558468), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // After the rejection the user no longer allows authentication.
        assertFalse(user().isAuthenticationAllowed());
    }

    @Test
    public void aFailedTlsHandshakeAsksForAnUpdate() throws Exception {
        createDevice();
        SplashScreenActivity activity = start(new Intent());
        nextStarted();
        // a TLS server without a key: every handshake fails
        final SSLServerSocket tls = (SSLServerSocket) SSLServerSocketFactory.getDefault().createServerSocket(0);
        // Accepts connections until the server socket is closed. Each handshake fails and its
        // socket is closed; the exception from accept on a closed socket ends the thread.
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    SSLSocket socket = (SSLSocket) tls.accept();
                    try {
                        socket.startHandshake();
                    } catch (Exception expected) {
                        socket.close();
                    }
                }
            } catch (Exception closed) {
                // server closed
            }
        });
        acceptor.start();
        System.setProperty("applike.backend.url", "https://127.0.0.1:" + tls.getLocalPort());
        // An expired token makes the user data fetch log in first, which needs a TLS connection to
        // the server above.
        user().setTokenExpires(0L);
        try {
            AndroidBackend.getInstance(context).getUserDataFromBackend(context, null);
            await(() -> activity.getSupportFragmentManager().findFragmentByTag("sslError") != null);
        } finally {
            // Closed in finally so the acceptor thread also ends when the await times out.
            tls.close();
        }
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sslError");
        assertEquals(context.getString(R.string.app_ssl_error), ((TextView) popup.getView().findViewById(R.id.dialog_title)).getText().toString());

        // Cancelling the update dialog finishes the splash once the looper runs.
        popup.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
