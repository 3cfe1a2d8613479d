/*
 * Runs the app's backend, loader and log code under Robolectric against an in-process test server,
 * whose store the tests read and change under its lock. setUp starts a fresh server and install,
 * then creates and logs in a device, so every test begins with a registered device whose user
 * exists on the server. Requests are asynchronous: call passes a recording callback, waits until
 * it has at least one entry and returns the entries as text such as "[success]". Some tests point
 * the app at a second loopback server for answers the main server does not give.
 */
package backend;

import static backend.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.miralor.applike.R;
import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.databaseutils.AppUser;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.GameEntity;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AndroidBackend;
import unnamed.AppLog;
import unnamed.AppPreferences;
import unnamed.AuthCallback;
import unnamed.BackendLoader;
import unnamed.BackendResponseHandler;
import unnamed.BackendResult;
import unnamed.CoinUtils;
import unnamed.ForecastDates;
import unnamed.HttpHeaders;
import unnamed.LogSender;
import unnamed.UsageDatabaseHelper;
import unnamed.VideoStorage;

/**
 * A new device against the backend replacement, through AndroidBackend, BackendLoader and AppLog:
 * creation with the native register token, the start-up loads into the database, the error answers
 * of the e-mail account calls and the log upload.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendCoreTest {
    /**
     * App id of the game whose usage and levels the first test checks and the second loads.
     */
    private static final String GAME = "com.example.gemcrush";

    private BackendServer server;
    private Context context;
    private AndroidBackend backend;

    /** Records the callback methods the app calls. */
    private static final class Calls extends AuthCallback implements BackendLoader.NoContentCallback {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess() {
            calls.add("success");
        }

        @Override
        public void onError(Exception e) {
            calls.add("error " + e.getMessage());
        }

        @Override
        public void onNeedsLogin(String message) {
            calls.add("needs login");
        }

        @Override
        public void onEmailAlreadyTaken() {
            calls.add("email taken");
        }

        @Override
        public void onEmailWrong() {
            calls.add("email wrong");
        }

        @Override
        public void finished() {
            calls.add("success");
        }

        @Override
        public void finishedWithNoContent() {
            calls.add("no content");
        }

        @Override
        public void finishedWithError(String error) {
            calls.add("error " + error);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port for each test.
        server = BackendServer.start(0);
        System.setProperty("applike.backend.url", server.url());
        context = RuntimeEnvironment.getApplication();
        FreshInstall.reset(context);
        // The UsageDatabaseHelper singleton is cleared so it is not carried over from an earlier
        // test.
        ReflectionHelpers.setStaticField(UsageDatabaseHelper.class, "instance", null);
        backend = AndroidBackend.getInstance(context);
        // a new device is created and logged in, as the start-up does it
        assertEquals("[success]", call(c -> backend.createDevice(context, c)));
        assertEquals("[success]", call(c -> backend.getUserDataFromBackend(context, c)));
    }

    @After
    public void tearDown() {
        // Stops the main server only; servers from otherServer are stopped by their own tests.
        server.stop();
    }


    /** The log entries the server stored. */
    private String logs() {
        // The server's handler threads write the store, so reads take its lock.
        synchronized (server.store) {
            return server.store.logs.toString();
        }
    }

    /** Another server on loopback, for answers the backend replacement does not give. */
    private static HttpServer otherServer(HttpHandler handler) throws Exception {
        // Bound to loopback on a free port. The cached thread pool lets one handler block, as in
        // the last test, while other requests are still answered.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.setExecutor(Executors.newCachedThreadPool());
        other.createContext("/", handler);
        other.start();
        // From here on the app talks to this server until the property is set back to
        // server.url().
        System.setProperty("applike.backend.url", "http://127.0.0.1:" + other.getAddress().getPort());
        return other;
    }

    /** Starts a request and returns the callbacks it got. */
    private static String call(Consumer<Calls> request) throws Exception {
        Calls calls = new Calls();
        request.accept(calls);
        // Returns after the first callback; a second callback arriving later would not be in the
        // result.
        await(() -> !calls.calls.isEmpty());
        return calls.calls.toString();
    }

    @Test
    public void theNewDeviceLoadsItsDataIntoTheDatabase() throws Exception {
        // the server took the native register token: the device and its user exist there
        Store.User kim;
        // Store changes are made under its lock, as the handler threads use it too.
        synchronized (server.store) {
            Store.Device device = server.store.devices.get(backend.getAndroidUser().getUUID());
            assertEquals(device.user.id, backend.getAndroidUser().getUserId());
            // on the server, the user played the game two minutes after its tracked install link, and recruited Kim
            server.store.appState(device.user, GAME).clicked = System.currentTimeMillis();
            server.store.addUsage(device.user, GAME, 120, System.currentTimeMillis());
            kim = server.store.newUser();
            kim.nickname = "Kim";
            server.store.applyReferrer(kim, Store.inviteReferrer(device.user.affiliateHash));
        }

        BackendLoader loader = BackendLoader.getLoader();
        // Loads the user again after the store changes above.
        assertEquals("[success]", call(c -> backend.getUserDataFromBackend(context, c)));
        assertEquals("[success]", call(c -> loader.getPayoutTypes(context, c)));
        assertEquals("[success]", call(c -> loader.getPayoutQpconProducts(context, c)));
        assertEquals("[success]", call(c -> loader.getFriendsFromServer(context, c)));
        assertEquals("[success]", call(c -> loader.getGameDataFromServer(context, c)));
        assertEquals("[success]", call(c -> loader.getWalletDataFromServer(context, false, c)));
        assertEquals("[success]", call(c -> loader.loadBackendConfigurations(context, c)));
        // These two loads take no callback, so the awaits below poll for their results: five
        // levels and one promotional video of 2048 bytes.
        loader.getAppUserLevels(context);
        loader.loadPromotionalVideo(context);
        await(() -> AppUser.getLocalUser(context).getLevelList().size() == 5);
        await(() -> {
            File[] videos = VideoStorage.getVideos(context, VideoStorage.VideoFolder.PROMOTIONAL);
            return videos != null && videos.length == 1 && videos[0].length() == 2048;
        });

        // start bonus 100, level 1 of the game 10, recruitment 50
        AppUser local = AppUser.getLocalUser(context);
        // 100 + 10 + 50 = 160, the same total in the user record and in the coin count.
        assertEquals(160, local.getTotalUnits());
        assertEquals(160, CoinUtils.getCurrentCoins(context));
        assertEquals(1, local.getLevel());
        assertEquals("Kim", DatabaseHelper.getHelper(context).getAppUserDao().queryForEq("userId", kim.id).get(0).getNickname());
        assertEquals(2, DatabaseHelper.getHelper(context).getPayoutTypeDao().countOf());
        assertEquals(1, DatabaseHelper.getHelper(context).getPayoutProductDao().countOf());
        assertEquals(4, DatabaseHelper.getHelper(context).getGameDao().countOf());
        // level 1 (60 s) is booked; level 2 (240 s more) is played for 60 s
        GameEntity game = DatabaseHelper.getHelper(context).getGameDao().queryForEq("appId", GAME).get(0);
        // 120 s played minus 60 s for level 1 leaves 60 s in level 2, so 240 − 60 = 180 s remain.
        assertEquals(2, game.getCurrentLevel());
        assertEquals(180, game.remainingSeconds());
        assertEquals(10, CoinUtils.getCoinsForGame(context, game));
        // the games list grows at the configured time of day
        Calendar forecast = Calendar.getInstance();
        forecast.setTime(ForecastDates.calculateForecastDate(context));
        assertEquals(3, forecast.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void gameAndWalletLoadsWithoutAUsableAnswerEndWithAnError() throws Exception {
        // 200 without a body, then an object without version and apps
        String[] body = {""};
        HttpServer other = otherServer(exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Length −1 tells HttpServer there is no body, which the empty case relies on.
            exchange.sendResponseHeaders(200, body[0].isEmpty() ? -1 : body[0].length());
            exchange.getResponseBody().write(body[0].getBytes());
            exchange.close();
        });
        BackendLoader loader = BackendLoader.getLoader();
        GameEntity game = new GameEntity();
        game.setAppId(GAME);
        // Each failed load must end with the client-side fetch error text from the app resources.
        String error = "[error " + context.getString(R.string.fetch_error_client_side) + "]";
        assertEquals(error, call(c -> loader.getGameDataFromServer(context, c)));
        assertEquals(error, call(c -> loader.getGameDataFromServer(context, game, c)));
        assertEquals(error, call(c -> loader.getWalletDataFromServer(context, false, c)));
        body[0] = "{}";
        assertEquals(error, call(c -> loader.getGameDataFromServer(context, c)));
        other.stop(0);

        // the next load runs
        System.setProperty("applike.backend.url", server.url());
        // Back on the main server, a normal load succeeds again and fills the four games.
        assertEquals("[success]", call(c -> loader.getGameDataFromServer(context, c)));
        assertEquals(4, DatabaseHelper.getHelper(context).getGameDao().countOf());

        // a registered user whose login was rejected: nothing is sent
        backend.getAndroidUser().setRegisterDate(new Date());
        backend.getAndroidUser().setAuthenticationAllowed(false);
        backend.getAndroidUser().setTokenExpires(0L);
        assertEquals(error, call(c -> loader.getGameDataFromServer(context, c)));
        assertEquals(error, call(c -> loader.getGameDataFromServer(context, game, c)));
        assertEquals(error, call(c -> loader.getWalletDataFromServer(context, false, c)));
    }

    @Test
    public void emailAccountErrorsReachTheCaller() throws Exception {
        synchronized (server.store) {
            // Stored in lower case while the registration below uses a capital first letter, so
            // the taken check must not depend on case.
            server.store.newUser().email = "kim@example.org";
        }

        assertEquals("[email taken]", call(c -> backend.registerClient(context, AndroidUser.LoginMethod.EMAIL, "Kim@example.org", "pw", c)));
        // An unknown address in a password reset reports a wrong e-mail.
        assertEquals("[email wrong]", call(c -> backend.resetPassword(context, "nobody@example.org", c)));
        // A new address registers normally.
        assertEquals("[success]", call(c -> backend.registerClient(context, AndroidUser.LoginMethod.EMAIL, "ann@example.org", "secret", c)));

    }

    @Test
    public void failuresWithoutABackendCodeFailAndADuplicateWithoutUuidKeepsTheUuid() throws Exception {
        AndroidUser user = backend.getAndroidUser();
        String uuid = user.getUUID();
        BackendResult text = new BackendResult();
        // A text body and a JSON body without a backend code must both leave an exception in their
        // result.
        new BackendResponseHandler(AndroidBackend.LINK_MOBILE_USER, text, user).onFailure(400, new HttpHeaders(), "Bad Request", new IOException("HTTP 400"));
        BackendResult json = new BackendResult();
        new BackendResponseHandler(AndroidBackend.LINK_MOBILE_USER, json, user).onFailure(400, new HttpHeaders(), new JSONObject().put("message", "Bad Request"), new IOException("HTTP 400"));
        assertTrue(text.hasException() && json.hasException());

        // Code 201 with a null uuid in details must not overwrite the device's uuid.
        new BackendResponseHandler(AndroidBackend.LINK_MOBILE_USER_CREATE, new BackendResult(), user).onFailure(400, new HttpHeaders(),
                new JSONObject("{\"code\": 201, \"details\": {\"type\": \"email\", \"uuid\": null}}"), new IOException("HTTP 400"));
        assertEquals(uuid, user.getUUID());
    }

    @Test
    public void userEventsAndRawErrorsReachTheServerLog() throws Exception {
        AppLog.logUserEvent("payout_button_clicked", context);
        // A user event is logged before the upload starts and a raw error right after, so the wait
        // below needs both to reach the server.
        new LogSender(context).startSendingLogs();
        AppLog.errorRaw("certificate does not match", null, context);

        // until the upload's callbacks ran, so the next upload is not taken for a running one
        await(() -> logs().contains("certificate does not match") && logs().contains("payout_button_clicked")
                && !ReflectionHelpers.<Boolean>getStaticField(AppLog.class, "sendingLogs"));
        synchronized (server.store) {
            for (Object entry : server.store.logs) {
                // The user event must be filed under the user channel.
                if (((JSONObject) entry).optString("message").equals("payout_button_clicked")) {
                    assertEquals("user", ((JSONObject) entry).getString("channel"));
                }
            }
        }
    }

    @Test
    public void theLogFileIsKeptForTheSystemLogsThatFailedAndSentOnceBothSendsEnded() throws Exception {
        // A system entry at warning level sits in the log file next to a user event.
        AppLog.log("system entry to keep", Log.WARN, false, true, context);
        AppLog.logUserEvent("payout_button_clicked", context);
        // the user events are taken at once; the system logs fail once the test lets them
        CountDownLatch systemAnswer = new CountDownLatch(1);
        HttpServer other = otherServer(exchange -> {
            // Only the system-log path waits for the latch and then answers 500; every other
            // request gets 200 at once.
            boolean system = exchange.getRequestURI().getPath().endsWith("/log-system");
            if (system) {
                try {
                    systemAnswer.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Length 2 matches the "{}" body written next.
            exchange.sendResponseHeaders(system ? 500 : 200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });

        AppLog.sendLogFileToBackend(AppLog.getLogCacheFile(), context);
        // the user events' callback has ended, the system send has not
        await(() -> ReflectionHelpers.<Integer>getStaticField(AppLog.class, "pendingLogSends") == 1);
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(AppLog.class, "sendingLogs"));
        // Releasing the latch lets the system send fail with 500.
        systemAnswer.countDown();
        await(() -> !ReflectionHelpers.<Boolean>getStaticField(AppLog.class, "sendingLogs"));
        // After both sends ended, the file still holds the system entry whose send failed.
        assertTrue(new String(Files.readAllBytes(AppLog.getLogCacheFile().toPath())).contains("system entry to keep"));
        other.stop(0);
    }
}
