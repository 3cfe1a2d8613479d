/*
 * Runs the profile, invite, help center, contact and imprint screens of MainActivity end to end,
 * against a fresh BackendServer in each test. Backend calls go straight through AndroidBackend
 * using the local await, which turns each callback answer into an assertion. show() then builds
 * MainActivity on a NavItem given by name. withText() finds views by their visible text, and
 * click() presses them and then idles, so layout and posted work finish before the next check.
 * Some tests also send raw HTTP to the server, or read its stored data through reflection, to
 * check what the app actually sent.
 */
package de.miralor.applike.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;
import backend.FreshInstall;
import backend.MainLooper;

import de.miralor.applike.R;
import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.databaseutils.AppUser;
import de.miralor.applike.fragments.profile.MainActivity_ProfileEmailFragment;
import de.miralor.applike.fragments.profile.MainActivity_UserFriendsFragment;
import de.miralor.applike.utils.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AndroidBackend;
import unnamed.AuthCallback;
import unnamed.BackendLoader;
import unnamed.NavItem;
import unnamed.ProfileContainerFragment;
import unnamed.ProfilePictureManager;

/**
 * The profile, invite, account profile, help center, contact and imprint screens in the main
 * screen, for a user registered with email against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class UserScreensTest {
    private BackendServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("applike.backend.url", server.url());
        context = RuntimeEnvironment.getApplication();
        FreshInstall.reset(context);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that the URL of this test's stopped server is not left behind for later
        // tests.
        System.clearProperty("applike.backend.url");
    }

    /** Runs what is due on the main looper, including the next frame (layout). */
    private static void idle() {
        // idle() alone runs only what is due at the current time. The 20 ms step also covers work
        // scheduled slightly later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Lets await take lambdas that pass the callback on to a single backend method.
     */
    private interface Call {
        void run(AuthCallback callback);
    }

    /** Runs one backend call and waits for its answer, which must be a success. */
    private static void await(Call call) throws Exception {
        // Stays null until an answer arrives: "ok" on success, or the exception on error.
        final Object[] result = new Object[1];
        call.run(new AuthCallback() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onError(Exception exception) {
                result[0] = exception;
            }
        });
        MainLooper.await(() -> result[0] != null);
        // String.valueOf turns an error into the exception's text, so a failed call fails this
        // assertion and shows the cause.
        assertEquals("ok", String.valueOf(result[0]));
    }

    /** As start-up and email registration do: device and its login, email account, user data. */
    private AndroidBackend registerEmailUser() throws Exception {
        AndroidBackend backend = AndroidBackend.getInstance(context);
        // The user data fetch right after device creation comes before registration, in the same
        // order start-up uses.
        await(callback -> backend.createDevice(context, callback));
        await(callback -> backend.getUserDataFromBackend(context, callback));
        // The birth date is set on the local user before registerClient runs.
        backend.getAndroidUser().setDayOfBirth(new Date(0));
        await(callback -> backend.registerClient(context, AndroidUser.LoginMethod.EMAIL, "kim@example.org", "secret-1", callback));
        await(callback -> backend.getUserDataFromBackend(context, callback));
        return backend;
    }

    /** Loads levels, friends and wallet as the start-up does. */
    private void loadUserData() throws Exception {
        final int[] done = new int[1];
        // One counter is shared by both callbacks. The levels call takes no callback and is not
        // waited for here.
        BackendLoader.Callback count = new BackendLoader.Callback() {
            @Override
            public void finished() {
                done[0]++;
            }

            @Override
            public void finishedWithError(String error) {
                fail(error);
            }
        };
        BackendLoader.getLoader().getAppUserLevels(context);
        BackendLoader.getLoader().getFriendsFromServer(context, count);
        BackendLoader.getLoader().getWalletDataFromServer(context, false, count);
        // The wait ends after two finished calls, friends and wallet. An error fails the test
        // through finishedWithError.
        MainLooper.await(() -> done[0] == 2);
    }

    private String http(String method, String path, String json) throws Exception {
        // Sends raw HTTP to the backend replacement, bypassing the app's own client.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            // Output must be enabled before the body stream is opened. This happens only when json
            // is given; otherwise the request has no body.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException for error statuses, so any answer that is not a
        // success fails the caller.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A second device joins with the user's invite link: its referrer names the user's affiliate hash. */
    private void friendJoins(String affiliateLink) throws Exception {
        // Redirects are turned off so the Location header of the invite link can be read instead
        // of followed.
        HttpURLConnection invite = (HttpURLConnection) new URL(affiliateLink + "com.whatsapp").openConnection();
        invite.setInstanceFollowRedirects(false);
        // The pattern drops everything up to and including the last "&referrer=", so
        // "...?id=x&referrer=abc" gives "abc".
        String referrer = invite.getHeaderField("Location").replaceAll(".*&referrer=", "");
        // A fresh challenge from the server is signed with DeviceUtils.registerToken for the new
        // device.
        String challenge = new JSONObject(http("GET", "/api/mobile-anon/user/register-challenge", null)).getString("challenge");
        JSONObject device = new JSONObject().put("androidId", "friend").put("password", "pw")
                .put("registerTokenChallenge", challenge).put("registerToken", DeviceUtils.registerToken(context, challenge));
        // Creates a second device whose campaign referrer came from the user's link. The profile
        // test then counts it as the user's friend.
        http("POST", "/api/mobile-anon/user/create", new JSONObject().put("user", new JSONObject().put("device", device))
                .put("campaign", new JSONObject().put("referrer", referrer)).toString());
    }

    private MainActivity show(String navItem) {
        Intent intent = new Intent(context, MainActivity.class).putExtra("display_fragment", navItem);
        // display_fragment holds the name of the NavItem the activity opens on. The idle
        // afterwards lets the first layout happen before views are looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        // Throws if the id is missing or is not a TextView, which fails the test at that lookup.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first shown view under root whose text is the given one. */
    private static View withText(View root, String text) {
        // contentEquals compares against the CharSequence without needing a String. isShown also
        // rejects views inside a hidden ancestor.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        // Searches depth-first in child order, so the first match in layout order wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        // The text is used as the failure message, naming what was not found.
        assertNotNull(text, view);
        view.performClick();
        // Idles so the click's effects are laid out before the next lookup.
        idle();
    }

    @Test
    public void profileShowsLevelCoinsAndFriendsFromTheServer() throws Exception {
        AndroidBackend backend = registerEmailUser();
        // The friend joins before the second fetch, so the user data fetched afterwards includes
        // the friend's bonus.
        friendJoins(backend.getAndroidUser().getAffiliateLink());
        await(callback -> backend.getUserDataFromBackend(context, callback));
        loadUserData();

        MainActivity activity = show("USER");

        // start bonus 100 + 50 for the recruited friend: still level 1 (level 2 from 300)
        assertEquals("1", text(activity, R.id.profile_level_grade_value));
        assertEquals("150", text(activity, R.id.profile_level_coins_value));
        assertEquals("1", text(activity, R.id.profile_level_friends_value));
        // the friends tab lists the friend, who has no nickname yet
        assertEquals(context.getString(R.string.profile_friends_default_nickname), text(activity, R.id.friend_name));
        assertEquals("100 " + context.getString(R.string.coins), text(activity, R.id.friend_coin_value));

        // leaving the profile for the wallet ends its tabs; back again, the profile shows them anew
        activity.displayView(NavItem.WALLET, null);
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment.toString(), fragment instanceof MainActivity_UserFriendsFragment);
        }
        activity.displayView(NavItem.USER, null);
        idle();
        assertEquals(context.getString(R.string.profile_friends_default_nickname), text(activity, R.id.friend_name));
    }

    @Test
    public void inviteSharesTheShortLinkFromTheServer() throws Exception {
        registerEmailUser();
        loadUserData();
        // Installs a package named com.whatsapp so the share can target it as an installed app.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(context.getPackageManager()).installPackage(whatsapp);

        MainActivity activity = show("USER");
        // without friends the friends tab shows the invite screen too
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.profile_list_view).getVisibility());
        click(activity, context.getString(R.string.invite_screen_button_whatsapp));

        // The share intent is started after an asynchronous step, hence the wait. peek does not
        // consume the intent, so the next line can still take it.
        MainLooper.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // (?s) lets .* span line breaks in the share text. The text must end with the server URL,
        // then /s/, then a code of lowercase letters and digits.
        assertTrue(text, text.matches("(?s).* 100 coins .*" + server.url() + "/s/[0-9a-z]+$"));
    }

    @Test
    public void accountProfileIsTheEmailScreenAndChangesNicknameAndEmail() throws Exception {
        AndroidBackend backend = registerEmailUser();
        MainActivity activity = show("USER");
        Fragment container = null;
        Fragment profile = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Searches the profile fragment's children; if several ProfileContainerFragments are
        // found, the last one wins.
        for (Fragment fragment : profile.getChildFragmentManager().getFragments()) {
            if (fragment instanceof ProfileContainerFragment) {
                container = fragment;
            }
        }
        assertNotNull(container);
        // For an email login, the container's first child is the email fragment.
        assertTrue(container.getChildFragmentManager().getFragments().get(0) instanceof MainActivity_ProfileEmailFragment);
        assertEquals(context.getString(R.string.profile_login_method, AndroidUser.LoginMethod.EMAIL.getName(context)),
                text(activity, R.id.profile_login_method));

        ((EditText) activity.findViewById(R.id.profile_nickname_input)).setText("Kim");
        click(activity, context.getString(R.string.profile_nickname_save));
        // The save goes through the backend, and waiting on the local user shows that the nickname
        // was stored.
        MainLooper.await(() -> "Kim".equals(localNickname()));

        // an address that is not new is refused before it is sent
        EditText email = activity.findViewById(R.id.profile_email_input);
        // Clicked before the field is edited, so it still holds the registered address.
        click(activity, context.getString(R.string.profile_email_save));
        // String.valueOf turns a missing error into "null", so the test fails with a readable
        // message.
        assertEquals(context.getString(R.string.profile_email_invalid), String.valueOf(email.getError()));
        email.setText("kim.new@example.org");
        click(activity, context.getString(R.string.profile_email_save));
        MainLooper.await(() -> "kim.new@example.org".equals(backend.getAndroidUser().getEmail()));
        assertEquals(context.getString(R.string.profile_saved), ShadowToast.getTextOfLatestToast());
    }

    private String localNickname() {
        // Wraps any exception in AssertionError, so the helper works inside await conditions and
        // still fails the test with the cause.
        try {
            return AppUser.getLocalUser(context).getNickname();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void profilePictureIsPickedAndUploaded() throws Exception {
        registerEmailUser();
        // Granted up front so the picture click goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = show("USER");

        activity.findViewById(R.id.profile_picture).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProfilePictureManager.REQUEST_IMAGE_PICKER, started.requestCode);
        Intent picker = started.intent;
        // The picker is started as a chooser for a result, under
        // ProfilePictureManager.REQUEST_IMAGE_PICKER.
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());

        // A 600x400 PNG in the app's files directory is the image returned to the picker result
        // below.
        File picture = new File(context.getFilesDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNull(AppUser.getLocalUser(context).getProfilePicture());
        // Kept so the new drawable can be told apart from the old one by identity.
        Drawable before = ((ImageView) activity.findViewById(R.id.profile_picture)).getDrawable();
        // Delivers RESULT_OK with a file URI to the activity's result handling.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        MainLooper.await(() -> {
            try {
                return AppUser.getLocalUser(context).getProfilePicture() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // the profile screen shows the new picture
        ImageView shown = activity.findViewById(R.id.profile_picture);
        // Both checks are needed: the picture must be a bitmap, and a different object from the
        // one shown before.
        MainLooper.await(() -> shown.getDrawable() instanceof BitmapDrawable && shown.getDrawable() != before);
    }

    @Test
    public void aPictureFromTheDeviceStorageIsUploadedAndAMissingOneIsTold() throws Exception {
        registerEmailUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // the system's storage documents, offered by the picker
        ProviderInfo storage = new ProviderInfo();
        storage.authority = "com.android.externalstorage.documents";
        storage.packageName = "com.android.externalstorage";
        storage.name = "com.android.externalstorage.ExternalStorageProvider";
        // Registering the provider together with its PROVIDER_INTERFACE filter lets
        // DocumentsContract recognise URIs of that authority as documents.
        shadowOf(context.getPackageManager()).addOrUpdateProvider(storage);
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(new ComponentName(storage.packageName, storage.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // The document id "primary:Pictures/picked.png" used below names this file on the primary
        // storage volume.
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/picked.png");
        picture.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity activity = show("USER");
        activity.findViewById(R.id.profile_picture).performClick();
        // The same picker intent is reused for both results below.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(storage.authority, "primary:Pictures/picked.png")));
        MainLooper.await(() -> {
            try {
                return AppUser.getLocalUser(context).getProfilePicture() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Names a document whose file does not exist. The error toast is checked right away,
        // without waiting.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(storage.authority, "primary:Pictures/deleted.png")));
        assertEquals(context.getString(R.string.error_send_profile_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpCenterOpensCategoryTopicAndAnswer() throws Exception {
        registerEmailUser();
        MainActivity activity = show("HELP_CENTER");
        // Used in pairs below: topics_2 holds the topics shown after opening category index 2, and
        // answers_2_0 the answers of its topic 0.
        String[] categories = context.getResources().getStringArray(R.array.help_center_categories);
        String[] topics = context.getResources().getStringArray(R.array.help_center_topics_2);
        String[] answers = context.getResources().getStringArray(R.array.help_center_answers_2_0);

        click(activity, categories[2]);
        assertEquals(categories[2], text(activity, R.id.help_center_topics_title));
        click(activity, topics[0]);
        assertEquals(topics[0], text(activity, R.id.help_center_qa_title));
        assertNotNull(withText(activity.getWindow().getDecorView(), answers[0]));

        // a most asked question opens its topic at the question
        activity.onBackPressed();
        idle();
        ArrayList<View> buttons = new ArrayList<>();
        activity.findViewById(R.id.mainActivity_HelpCenter_List).findViewsWithText(buttons,
                context.getString(R.string.help_center_show_answer), View.FIND_VIEWS_WITH_TEXT);
        // The third show-answer button is expected to open topic 0 of category 2 at the question
        // whose answer is answers[3].
        buttons.get(2).performClick();
        idle();
        assertEquals(topics[0], text(activity, R.id.help_center_qa_title));
        assertNotNull(withText(activity.getWindow().getDecorView(), answers[3]));
    }

    @Test
    public void contactSendsTheMessageAndRefusesAnEmptyOne() throws Exception {
        registerEmailUser();
        MainActivity activity = show("HELP_CENTER");
        click(activity, context.getResources().getStringArray(R.array.help_center_categories)[0]);
        click(activity, context.getResources().getStringArray(R.array.help_center_topics_0)[0]);
        // The contact form is opened from inside a topic.
        click(activity, context.getString(R.string.help_center_contact));

        EditText message = activity.findViewById(R.id.contact_message_input);
        // Sending an empty message is refused on the field itself, before anything is sent.
        click(activity, context.getString(R.string.contact_send));
        assertEquals(context.getString(R.string.contact_message_empty), String.valueOf(message.getError()));

        message.setText("Where are my coins?");
        click(activity, context.getString(R.string.contact_send));
        // The sent toast marks the end of the round trip, so the server's store can be read next.
        MainLooper.await(() -> context.getString(R.string.contact_message_sent).equals(ShadowToast.getTextOfLatestToast()));
        List<?> stored = serverFeedback();
        assertEquals(1, stored.size());
        JSONObject feedback = (JSONObject) stored.get(0);
        assertEquals("Where are my coins?", feedback.getString("message"));
        assertEquals("How it works", feedback.getString("topic"));
        // The input is emptied after a successful send.
        assertEquals("", message.getText().toString());
    }

    /** The feedback the backend replacement stored. */
    private List<?> serverFeedback() throws Exception {
        // Reads the server's private store field, then that object's feedback field, by
        // reflection; renaming either field breaks this helper.
        Field store = BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Object value = store.get(server);
        Field feedback = value.getClass().getDeclaredField("feedback");
        feedback.setAccessible(true);
        return (List<?>) feedback.get(value);
    }

    @Test
    public void imprintOpensTheLicencesDialog() throws Exception {
        // No registration happens first: the imprint screen opens without a backend user.
        MainActivity activity = show("IMPRINT");
        click(activity, context.getString(R.string.imprint_licenses_button));
        // The latest dialog is the one the licences button opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(withText(dialog.getWindow().getDecorView(), context.getString(R.string.open_source_licenses)));
    }
}
