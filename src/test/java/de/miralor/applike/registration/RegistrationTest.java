/*
 * Goes through e-mail, Facebook, Google, Kakao and Line registration and login as a new user
 * would, against a local backend server that each test starts and stops. newDevice simulates a
 * fresh app start on an Android ID: it drops the local user and creates the device at the backend,
 * and if the backend names a registered account for that ID, it logs in first, as the splash
 * screen does. The tests then drive the registration activities, wait on the main looper for
 * dialogs, snackbars, toasts or started activities, and check the stored user as well as whether
 * the backend accepts the stored password. Some tests stop the server partway through to reach the
 * failure dialogs.
 */
package de.miralor.applike.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import backend.FreshInstall;
import backend.MainLooper;

import com.facebook.FacebookAccount;
import com.google.android.gms.auth.api.signin.GoogleAccount;

import de.miralor.applike.R;
import de.miralor.applike.activities.SplashScreenActivity;
import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.dialogfragments.AppLikeDialog;
import de.miralor.applike.dialogfragments.RegisterActivity_EmailAlreadyUsedDialog;
import de.miralor.applike.dialogfragments.SplashScreenActivity_UsageManagerExplanationDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AndroidBackend;
import unnamed.PasswordSentDialog;
import unnamed.VerificationRequestDialog;

/**
 * Registration and login, gone through as a new user would, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * One server per test, not per class, because several tests stop it partway through.
     */
    private BackendServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("applike.backend.url", server.url());
        context = RuntimeEnvironment.getApplication();
        // Every test starts on the device ID "android-1"; newDevice with the same ID later brings
        // back the account registered on it.
        newDevice("android-1");
        // a new user has not granted usage access yet
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_DEFAULT);
    }

    @After
    public void tearDown() throws Exception {
        MainLooper.settle();
        // Settling first lets pending background work end before its server goes away.
        server.stop();
    }

    /**
     * A fresh start of the app on a device: the local user is dropped and the device is created at
     * the backend. On a device whose account is registered the backend names that account, which
     * then needs a login.
     */
    private void newDevice(String androidId) throws Exception {
        // The Android ID is what ties a device to an account at the backend: the same ID after a
        // wipe names the account again, while a new ID such as "android-2" is a new device.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        FreshInstall.reset(context);
        // The stored user has the row id 1; removing it makes createDevice start from an empty
        // user.
        DatabaseHelper.getHelper(context).getAndroidUserDao().deleteById(1);
        // No callback is passed; completion is detected by polling isCreated.
        AndroidBackend.getInstance(context).createDevice(context, null);
        waitFor(() -> user().isCreated());
        // the create date is set before the rest of the answer is stored: let the task end
        MainLooper.settle();
        if (user().isAuthenticationAllowed()) {
            // as the splash screen does, a new device logs in before a login method is chosen
            AndroidBackend.getInstance(context).getUserDataFromBackend(context, null);
            waitFor(() -> user().getAuthenticationStatus() == AndroidUser.AuthenticationStatus.AUTHENTICATED);
        }
    }

    private AndroidUser user() {
        return AndroidBackend.getInstance(context).getAndroidUser();
    }

    /**
     * Runs the main looper until the probe gives something other than null or false.
     */
    private static <T> T waitFor(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments that were removed can still sit in the list for a moment; isAdded keeps
            // only those on screen, so waitFor keeps polling until a live one exists.
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Dialogs are found by the tag they were shown with; several flows use the empty tag "". Null
     * unless an AppLikeDialog with that tag is added.
     */
    private static AppLikeDialog shownDialog(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment instanceof AppLikeDialog && fragment.isAdded() ? (AppLikeDialog) fragment : null;
    }

    /**
     * which is the index of the button among the children of dialog_buttons; the tests click index
     * 0.
     */
    private static void clickDialogButton(Fragment dialog, int which) {
        ((ViewGroup) dialog.getView().findViewById(R.id.dialog_buttons)).getChildAt(which).performClick();
    }

    /**
     * Asserts that the dialog, drawn with real text measures, has room for every line of its title and text.
     */
    private static void assertWhollyShown(AppLikeDialog dialog) {
        // Runs pending layout before the text layout and view heights are compared.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.dialog_title, R.id.dialog_text}) {
            TextView view = dialog.getView().findViewById(id);
            // The laid-out text must fit inside the view's height minus its top and bottom
            // padding; otherwise lines are cut off.
            assertTrue(view.getText() + " is cut",
                    view.getLayout().getHeight() <= view.getHeight() - view.getTotalPaddingTop() - view.getTotalPaddingBottom());
        }
    }

    private static String snackbarText(Activity activity) throws Exception {
        return waitFor(() -> {
            // The snackbar's text view is looked up by the id from the support design library and
            // read once it appears.
            TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
            return text == null ? null : text.getText().toString();
        });
    }

    private static void assertRestartedAtSplash(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen is started and the current screen closed, so the app goes through
        // start-up again.
        assertTrue(activity.isFinishing());
    }

    /**
     * @return whether the backend lets the device log in with the password it stores
     */
    private boolean backendAcceptsStoredPassword() throws Exception {
        // Asks the backend directly, with no app code in between, whether the UUID and password
        // stored on the device log in; the password is form-encoded, and only HTTP 200 counts as
        // accepted.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/mobile-anon/auth/device").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("uuid=" + user().getUUID() + "&password=" + URLEncoder.encode(user().getPassword(), "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode() == 200;
    }

    private RegisterEmailActivity fillEmailForm(String email, String age) {
        RegisterEmailActivity activity = Robolectric.buildActivity(RegisterEmailActivity.class).setup().get();
        activity.email.setText(email);
        activity.password.setText("secret-1");
        activity.passwordConfirmation.setText("secret-1");
        activity.age.setText(age);
        // The gender spinner opens an AlertDialog; choosing item 1 gives FEMALE, as the
        // registration test asserts.
        activity.genderSpinder.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        return activity;
    }

    /**
     * Registers the address on this device; the screen then tells that a verification mail went out.
     */
    private RegisterEmailActivity registerByEmail(String email) throws Exception {
        RegisterEmailActivity activity = fillEmailForm(email, "30");
        activity.findViewById(R.id.send_registration_button).performClick();
        // The verification dialog shows that the registration request went through.
        waitFor(() -> shown(activity, VerificationRequestDialog.class));
        return activity;
    }

    @Test
    public void emailRegistrationCreatesTheAccountOnlyForAValidAge() throws Exception {
        RegisterEmailActivity young = fillEmailForm("kim@example.com", "13");
        young.findViewById(R.id.send_registration_button).performClick();
        // With age 13 the form is refused with the too-young snackbar, and no account is created.
        assertEquals(context.getString(R.string.registration_error_age_to_young), snackbarText(young));
        assertFalse(user().isRegistered());

        RegisterEmailActivity activity = registerByEmail("kim@example.com");
        assertTrue(user().isRegistered());
        assertEquals(AndroidUser.LoginMethod.EMAIL, user().getLoginMethod());
        assertEquals(AndroidUser.Gender.FEMALE, user().getGender());
        // The password the app stored after registering must be the one the backend takes.
        assertTrue(backendAcceptsStoredPassword());
        // the app asks for usage access, and acknowledging the mail restarts it at the splash screen
        assertNotNull(shown(activity, SplashScreenActivity_UsageManagerExplanationDialog.class));
        clickDialogButton(shown(activity, VerificationRequestDialog.class), 0);
        assertRestartedAtSplash(activity);
    }

    @Test
    public void takenEmailShowsItsDialogWhichSendsANewPassword() throws Exception {
        registerByEmail("kim@example.com");
        // On the new ID "android-2" the backend names no account, so the device stays unregistered
        // and can try the taken address.
        newDevice("android-2");

        RegisterEmailActivity activity = fillEmailForm("kim@example.com", "30");
        activity.findViewById(R.id.send_registration_button).performClick();
        RegisterActivity_EmailAlreadyUsedDialog dialog = waitFor(() -> shown(activity, RegisterActivity_EmailAlreadyUsedDialog.class));
        assertFalse(user().isRegistered());
        // The dialog is handed the taken address as its "email" argument and uses it to request a
        // new password.
        assertEquals("kim@example.com", dialog.getArguments().getString("email"));

        dialog.getView().findViewById(R.id.email_already_used_send_password).performClick();
        String sent = context.getString(R.string.registration_error_email_already_taken_password_sent, "kim@example.com");
        // Polling the latest toast until it exists catches the password-sent message once the
        // request is answered.
        assertEquals(sent, waitFor(ShadowToast::getTextOfLatestToast));
    }

    /**
     * The app starting afresh on a device registered by e-mail shows the login.
     */
    private RegisterEmailActivity emailLoginScreen() throws Exception {
        registerByEmail("kim@example.com");
        // Same ID as at registration: newDevice logs in the named account, so the stored login
        // method is EMAIL.
        newDevice("android-1");
        assertEquals(AndroidUser.LoginMethod.EMAIL, user().getLoginMethod());
        RegisterEmailActivity login = Robolectric.buildActivity(RegisterEmailActivity.class).setup().get();
        // In login mode the form hides age and gender.
        assertEquals(View.GONE, login.ageAndGenderLayout.getVisibility());
        return login;
    }

    @Test
    public void emailLoginRefusesAWrongPasswordAndResetOfAnUnknownAddress() throws Exception {
        RegisterEmailActivity login = emailLoginScreen();

        login.email.setText("lee@example.com");
        // Requesting a reset for an address that is not registered is refused with the
        // wrong-e-mail snackbar.
        login.forgotPasswordButton.performClick();
        assertEquals(context.getString(R.string.registration_error_wrong_email), snackbarText(login));

        login.email.setText("kim@example.com");
        login.password.setText("wrong");
        login.findViewById(R.id.send_registration_button).performClick();
        // A wrong password leaves the screen open with the dialog tagged restart_wrong_password,
        // whose title and text must fit.
        assertWhollyShown(waitFor(() -> shownDialog(login, "restart_wrong_password")));
        assertFalse(login.isFinishing());

        login.password.setText("secret-1");
        login.findViewById(R.id.send_registration_button).performClick();
        // With the right password the screen closes and the app restarts at the splash screen.
        waitFor(login::isFinishing);
        assertRestartedAtSplash(login);
    }

    /**
     * Runs the main looper until the login is sent, waits for its token without running the looper (so the
     * app has not heard of it yet), then stops the server: the user data that the login fetches next fails.
     */
    private void stopServerOnceLoggedIn() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!user().isAuthenticationAllowed()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // runOneTask runs one queued task per step, so the loop stops as soon as the login has
            // been sent; idle would also run the callbacks that follow the login.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        while (user().getAuthenticationStatus() != AndroidUser.AuthenticationStatus.AUTHENTICATED) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The looper is not run here; the status is set off the main thread, while the main
            // thread's follow-up is still pending.
            Thread.sleep(10);
        }
        // Stopped now, the user data request that follows the login fails.
        server.stop();
    }

    @Test
    public void emailLoginWhoseUserDataFailsSaysItFailed() throws Exception {
        RegisterEmailActivity login = emailLoginScreen();
        login.email.setText("kim@example.com");
        login.password.setText("secret-1");
        login.findViewById(R.id.send_registration_button).performClick();
        stopServerOnceLoggedIn();
        // The login error dialog is shown with the empty tag; its title identifies it.
        AppLikeDialog failed = waitFor(() -> shownDialog(login, ""));
        assertEquals(context.getString(R.string.login_register_error_dialog_header),
                ((TextView) failed.getView().findViewById(R.id.dialog_title)).getText().toString());
    }

    @Test
    public void failedPasswordResetSaysItFailed() throws Exception {
        RegisterEmailActivity login = emailLoginScreen();
        // With the server gone, the reset request fails, and the same PasswordSentDialog shows the
        // error title instead of a confirmation.
        server.stop();
        login.email.setText("kim@example.com");
        login.forgotPasswordButton.performClick();
        PasswordSentDialog dialog = waitFor(() -> shown(login, PasswordSentDialog.class));
        assertEquals(context.getString(R.string.activity_register_error_dialog_tv_title),
                ((TextView) dialog.getView().findViewById(R.id.dialog_title)).getText().toString());
    }

    @Test
    public void facebookRegistrationStoresTheBackendPasswordAndRefusesAYoungAge() throws Exception {
        // The Facebook account the test expects the login to yield is set through these static
        // fields before the activity is built.
        FacebookAccount.id = "100000000000042";
        FacebookAccount.email = "kim@example.com";
        RegisterFacebookActivity activity = Robolectric.buildActivity(RegisterFacebookActivity.class).setup().get();
        AppLikeDialog loggedIn = waitFor(() -> shownDialog(activity, ""));
        assertEquals(AndroidUser.LoginMethod.FACEBOOK, user().getLoginMethod());
        // The password from the backend's answer must have been stored on the device.
        assertTrue(backendAcceptsStoredPassword());

        // the new account lacks gender and age, so the gender page follows
        clickDialogButton(loggedIn, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 of the view pager is the gender page.
        assertEquals(1, activity.viewPager.getCurrentItem());
        View page = activity.genderFragment.getView();
        page.findViewById(R.id.gender_male).performClick();
        ((TextView) page.findViewById(R.id.gender_fragment_age)).setText("12");
        View button = activity.findViewById(R.id.registration_register_button);
        button.performClick();
        assertEquals(context.getString(R.string.registration_error_age_to_young),
                ((TextView) page.findViewById(R.id.gender_fragment_error)).getText().toString());
        // Age 12 is refused on the page itself and nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((TextView) page.findViewById(R.id.gender_fragment_age)).setText("30");
        // Lets the new age be taken up before the button is pressed again.
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        waitFor(activity::isFinishing);
        assertEquals(AndroidUser.Gender.MALE, user().getGender());
        assertRestartedAtSplash(activity);

        // after a data wipe the same account logs in to the same user; another account is refused
        String userId = user().getUserId();
        // A wipe on the same ID: the backend names the account again, and the same Facebook
        // account must map to the same user id.
        newDevice("android-1");
        RegisterFacebookActivity again = Robolectric.buildActivity(RegisterFacebookActivity.class).setup().get();
        clickDialogButton(waitFor(() -> shownDialog(again, "")), 0);
        waitFor(again::isFinishing);
        assertEquals(userId, user().getUserId());
        assertTrue(backendAcceptsStoredPassword());
        assertRestartedAtSplash(again);
        // A different Facebook account on a device whose account is the first one must be refused.
        FacebookAccount.id = "100000000000043";
        FacebookAccount.email = "lee@example.com";
        newDevice("android-1");
        RegisterFacebookActivity other = Robolectric.buildActivity(RegisterFacebookActivity.class).setup().get();
        AppLikeDialog wrong = waitFor(() -> shownDialog(other, ""));
        assertEquals(context.getString(R.string.facebook_login_different_account),
                ((TextView) wrong.getView().findViewById(R.id.dialog_text)).getText().toString());
        assertWhollyShown(wrong);
    }

    @Test
    public void facebookLoginWhoseUserDataFailsSaysItFailed() throws Exception {
        // Registers the default Facebook account on "android-1" first, so the next fresh start on
        // that ID is a login.
        waitFor(() -> shownDialog(Robolectric.buildActivity(RegisterFacebookActivity.class).setup().get(), ""));
        newDevice("android-1");
        RegisterFacebookActivity login = Robolectric.buildActivity(RegisterFacebookActivity.class).setup().get();
        stopServerOnceLoggedIn();
        AppLikeDialog failed = waitFor(() -> shownDialog(login, ""));
        assertEquals(context.getString(R.string.facebook_register_fail_info),
                ((TextView) failed.getView().findViewById(R.id.dialog_text)).getText().toString());
    }

    @Test
    public void googleRegistrationAndLoginStoreTheBackendPassword() throws Exception {
        GoogleAccount.email = "lee@example.com";
        RegisterGoogleActivity activity = Robolectric.buildActivity(RegisterGoogleActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // no account chosen yet: the account picker, then the sign-in
        ShadowActivity.IntentForResult picker = waitFor(shadow::getNextStartedActivityForResult);
        assertEquals(30001, picker.requestCode);
        // The picker's answer names the chosen account under KEY_ACCOUNT_NAME.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "lee@example.com"));
        ShadowActivity.IntentForResult signIn = waitFor(shadow::getNextStartedActivityForResult);
        assertEquals(30003, signIn.requestCode);
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> shownDialog(activity, "googleDialog"));
        assertTrue(user().isRegistered());
        assertEquals(AndroidUser.LoginMethod.GOOGLE, user().getLoginMethod());
        assertTrue(backendAcceptsStoredPassword());

        // the app starting afresh on this device logs in with the chosen account and takes the new password
        String registeredPassword = user().getPassword();
        newDevice("android-1");
        assertEquals(AndroidUser.LoginMethod.GOOGLE, user().getLoginMethod());
        RegisterGoogleActivity again = Robolectric.buildActivity(RegisterGoogleActivity.class).setup().get();
        // The account is already known after the fresh start, so the first request is the sign-in,
        // with no picker.
        ShadowActivity.IntentForResult signInAgain = waitFor(shadowOf(again)::getNextStartedActivityForResult);
        assertEquals(30003, signInAgain.requestCode);
        shadowOf(again).receiveResult(signInAgain.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> shownDialog(again, "googleDialog"));
        // A login via Google replaces the stored password, and the backend must accept the new
        // one.
        assertFalse(registeredPassword.equals(user().getPassword()));
        assertTrue(backendAcceptsStoredPassword());
    }

    @Test
    public void googleLoginWhoseUserDataFailsSaysItFailed() throws Exception {
        // Registers through the backend directly with the Google server auth code, without going
        // through the activity.
        AndroidBackend.getInstance(context).registerClient(context, AndroidUser.LoginMethod.GOOGLE, GoogleAccount.serverAuthCode(), null);
        waitFor(() -> user().isRegistered());
        newDevice("android-1");
        RegisterGoogleActivity login = Robolectric.buildActivity(RegisterGoogleActivity.class).setup().get();
        ShadowActivity.IntentForResult picker = waitFor(shadowOf(login)::getNextStartedActivityForResult);
        // Here the picker still comes first; it is answered with the registered account before the
        // sign-in.
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, GoogleAccount.email));
        ShadowActivity.IntentForResult signIn = waitFor(shadowOf(login)::getNextStartedActivityForResult);
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        stopServerOnceLoggedIn();
        // When the user data fails after a Google login, the dialog tagged googleFailDialog is
        // shown.
        assertNotNull(waitFor(() -> shownDialog(login, "googleFailDialog")));
    }

    @Test
    public void kakaoAndLineOnlyOpenAndClose() {
        // Both screens must open without finishing at once and close when back is pressed.
        for (Class<? extends RegisterActivity> type : new Class[]{RegisterKakaoActivity.class, RegisterLineActivity.class}) {
            RegisterActivity activity = Robolectric.buildActivity(type).setup().get();
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }
}
