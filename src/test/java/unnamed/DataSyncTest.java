/*
 * Feeds backend-shaped JSON through the sync tasks into a Robolectric database and checks what the
 * entities, DAOs and helpers read back. The tests build the JSON inline with single quotes, then
 * swap them for double quotes. `run` drives each task synchronously and then drains the main
 * looper, so every assertion sees a finished sync. The syncs depend on earlier syncs: payout types
 * before wallet entries, and games before usage bookings. `setUp` and `tearDown` swap the backend
 * user's id for "u-1" and then restore it, because the backend instance is shared across tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import de.miralor.applike.databaseutils.AppLikeLevelEntity;
import de.miralor.applike.databaseutils.AppUser;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.GameEntity;
import de.miralor.applike.databaseutils.PayoutCategoryEntity;
import de.miralor.applike.databaseutils.PayoutCotocoCategoryEntity;
import de.miralor.applike.databaseutils.WalletEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Backend JSON (shaped as the server sends it) goes through the sync tasks into the database and
 * is read back through the entities and helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    private Context context;
    /**
     * Keeps the user id from before the test so that `tearDown` can put it back on the shared
     * backend instance.
     */
    private String userId;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Rebinds the database helper to this test's application context, so every DAO below works
        // on the same database.
        DatabaseHelper.reloadHelper(context);
        userId = AndroidBackend.getInstance(context).getAndroidUser().getUserId();
        // The local user and the usage data are checked under this id;
        // `friendsAndLevelsBelongToTheLocalUser` asserts it as the local user's id.
        AndroidBackend.getInstance(context).getAndroidUser().setUserId("u-1");
    }

    @After
    public void tearDown() {
        AndroidBackend.getInstance(context).getAndroidUser().setUserId(userId);
    }

    @SafeVarargs
    private static <P> void run(AsyncTask<P, ?, ?> task, P... params) {
        // `Runnable::run` as the executor runs the background work on the test thread, so the call
        // returns only after it is done.
        task.executeOnExecutor(Runnable::run, params);
        // Whatever the task posted back to the main looper, such as its completion callback, runs
        // here, before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONArray array(String json) throws Exception {
        // Lets JSON be written with single quotes; no value passed here may contain an apostrophe,
        // or the parse breaks.
        return new JSONArray(json.replace('\'', '"'));
    }

    /**
     * The XP table sets level 1 at 60 s worth 10 units and level 2 at 150 s worth 25 units. An
     * empty `installedAt` marks a game the app did not install. The image URLs end in file names
     * that the entity keeps.
     */
    private static JSONObject game(String appId, String installedAt, int level, int seconds) throws Exception {
        return new JSONObject(("{'app_id':'" + appId + "','created':'2024-01-15T09:00:00+0000',"
                + "'listed_at':'2024-02-01T09:00:00+0000','name':'" + appId + "','description_short':'s',"
                + "'description_long':'l','rating':4.5,'downloads':10,'active':true,'highlight':false,"
                + "'status':{'level':" + level + ",'seconds':" + seconds + "},'installed_at':'" + installedAt + "',"
                + "'images':{'small':['http://h/img/s-" + appId + ".png'],'big':['http://h/img/b-" + appId + ".png']},"
                + "'usage_booking_data':[{'seconds':60,'level':1,'units':10},{'seconds':150,'level':2,'units':25}]}")
                .replace('\'', '"'));
    }

    private void syncGames(JSONObject... games) {
        JSONArray apps = new JSONArray();
        for (JSONObject game : games) {
            apps.put(game);
        }
        // All games travel as one array in one parameter, with no callback.
        run(new GameSyncTask(context, null), apps);
    }

    private List<String> storedAppIds() throws Exception {
        List<String> ids = new ArrayList<>();
        // Sorting by the stored position column makes the returned list show the order in which
        // the sync stored the games.
        for (GameEntity game : DatabaseHelper.getHelper(context).getGameDao().queryBuilder().orderBy("position", true).query()) {
            ids.add(game.getAppId());
        }
        return ids;
    }

    @Test
    public void gamesAreStoredInBackendOrderWithTheirLevelProgress() throws Exception {
        // Only com.a carries an install time; it stands at level 2 with 45 seconds played.
        syncGames(game("com.b", "", 1, 0), game("com.a", "2024-03-01T10:00:00+0000", 2, 45), game("com.c", "", 1, 0));

        assertEquals("[com.b, com.a, com.c]", storedAppIds().toString());
        GameEntity game = DatabaseHelper.getHelper(context).getGameDao().queryForEq("appId", "com.a").get(0);
        // level 2 lasts 150 - 60 = 90 seconds, 45 of them are played
        assertEquals(50f, game.levelProgress(), 0.01f);
        // The 45 remaining seconds are the 90 seconds of level 2 minus the 45 played.
        assertEquals(45, game.remainingSeconds());
        assertEquals(2, game.getMaxLevel());
        // The current table entry is the level 2 row, which is worth 25 units.
        assertEquals(25, game.getCurrentTableEntry().getUnits());
        // Only the last path segment of the image URL is stored.
        assertEquals("s-com.a.png", game.getSmallImage());
        // only the game installed through the app is tracked, through the usage content provider
        assertEquals(GameEntity.InstallSource.WE, game.getInstallSource());
        assertNotNull(UsageDatabaseHelper.getHelper(context).getDataForCurrentApp(context, "com.a"));
        // com.b has an empty install time, so it gets no usage row.
        assertNull(UsageDatabaseHelper.getHelper(context).getDataForCurrentApp(context, "com.b"));

        // a single game received changes nothing else; a full list drops the games it no longer has
        syncGames(game("com.a", "", 3, 0));
        // A one-game answer is handled as partial, so no game is removed and the count stays at 3.
        assertEquals(3, storedAppIds().size());
        syncGames(game("com.c", "", 1, 0), game("com.a", "", 2, 80));
        // com.b is missing from this full list, so it is deleted, and the stored order follows the
        // new list.
        assertEquals("[com.c, com.a]", storedAppIds().toString());
        game = DatabaseHelper.getHelper(context).getGameDao().queryForEq("appId", "com.a").get(0);
        assertEquals("install source is kept", GameEntity.InstallSource.WE, game.getInstallSource());
        // 90 seconds for level 2 minus the 80 played leaves 10.
        assertEquals(10, game.remainingSeconds());
        // The XP table is replaced rather than appended to: after three syncs it still has its two
        // rows.
        assertEquals(2, game.getXpTable().size());

        // a listed game whose entry cannot be read this time is kept
        JSONObject unreadable = game("com.c", "", 1, 0);
        // Without its rating this entry fails to parse, but com.c stays listed in the same answer
        // and so must survive.
        unreadable.remove("rating");
        syncGames(unreadable, game("com.a", "", 2, 80));
        assertEquals("[com.c, com.a]", storedAppIds().toString());
    }

    @Test
    public void walletEntriesOfEveryTypeMakeTheBalance() throws Exception {
        // Payout types and options are stored first, so the payout wallet entry can link type 1
        // and option 11.
        run(new PayoutTypeSyncTask(context, null), new JSONObject(("{'types':[{'id':1,'name':'PayPal','description':'d',"
                + "'mode':'paypal','image':'http://h/t.png','promotion_active':true}],'options':[{'id':11,'type_id':1,"
                + "'name':'PayPal 5 EUR','units':50,'value':5.0,'currency':'EUR','image':'http://h/o.png'}]}").replace('\'', '"')));
        // The games must exist before the usage-booking entries, which point at com.a.
        syncGames(game("com.a", "", 2, 0), game("com.b", "", 1, 0));
        run(new WalletSyncTask(context, null), new JSONObject(("{'entries':["
                + "{'id':1,'created':'2024-03-01T10:00:00+0000','units':100,'type':'reward-create'},"
                + "{'id':2,'created':'2024-03-02T10:00:00+0000','units':10,'type':'usage-booking','context':{'level':1,'app_id':'com.a'}},"
                + "{'id':3,'created':'2024-03-03T10:00:00+0000','units':25,'type':'usage-booking','context':{'level':2,'app_id':'com.a'}},"
                + "{'id':4,'created':'2024-03-04T10:00:00+0000','units':7,'type':'reward-affiliate','context':{'user_nickname':'Kim','user_id':'f-1','user_image':'http://h/k.png'}},"
                + "{'id':5,'created':'2024-03-05T10:00:00+0000','units':30,'type':'reward-user-level','context':{'level':2}},"
                + "{'id':6,'created':'2024-03-06T10:00:00+0000','units':-50,'type':'payout','payout':{'id':9,'status':'pending','type':{'id':1,'name':'PayPal'},'option':{'id':11}}},"
                + "{'id':7,'created':'2024-03-07T10:00:00+0000','units':3,'type':'mystery'}]}").replace('\'', '"')));

        // 100 + 10 + 25 + 7 + 30 − 50 + 3 = 125: every entry counts, the unknown "mystery" type
        // and the negative payout included.
        assertEquals(125, CoinUtils.getCurrentCoins(context));
        GameEntity game = DatabaseHelper.getHelper(context).getGameDao().queryForEq("appId", "com.a").get(0);
        // The two usage bookings of com.a: 10 + 25 = 35.
        assertEquals(35, CoinUtils.getCoinsForGame(context, game));
        assertEquals(2, game.getWalletEntries().size());
        WalletEntity payout = DatabaseHelper.getHelper(context).getWalletDao().queryForEq("itemid", 6).get(0);
        assertEquals(3, payout.getWalletType());
        assertEquals("paypal", payout.getPayoutTypeEntity().getMode());
        // The payout entry resolves option 11, which was stored with 50 units.
        assertEquals(50, payout.getPayoutOptionEntity().getUnits());
        WalletEntity affiliate = DatabaseHelper.getHelper(context).getWalletDao().queryForEq("itemid", 4).get(0);
        assertEquals("Kim", affiliate.getAffiliateUser().getNickname());
        // The affiliate's picture is stored as the file name taken from the URL.
        assertEquals("k.png", affiliate.getAffiliateUser().getProfilePicture());
        // The default passed in is false, so a true result means the wallet sync wrote the flag.
        assertTrue(AppPreferences.getShowStartBonusDialog(context, false));

        // the next page only adds; entries are matched by their backend id
        run(new WalletSyncTask(context, null), new JSONObject(("{'entries':["
                + "{'id':5,'created':'2024-03-05T10:00:00+0000','units':30,'type':'reward-user-level','context':{'level':2}},"
                + "{'id':8,'created':'2024-03-08T10:00:00+0000','units':100,'type':'deposit-manual'}]}").replace('\'', '"')));
        // Entry 5 is already stored and is not counted again; only entry 8 adds to the total: 125
        // + 100 = 225.
        assertEquals(225, CoinUtils.getCurrentCoins(context));

        // the friend's new picture replaces the stored one and its file
        File oldPicture = new File(context.getFilesDir(), "k.png");
        // `createNewFile` must return true, so the file exists only because of this line, and its
        // deletion can be observed.
        assertTrue(oldPicture.createNewFile());
        run(new WalletSyncTask(context, null), new JSONObject(("{'entries':[{'id':9,'created':'2024-03-09T10:00:00+0000','units':7,"
                + "'type':'reward-affiliate','context':{'user_nickname':'Kim','user_id':'f-1','user_image':'http://h/k2.png'}}]}").replace('\'', '"')));
        assertEquals("k2.png", DatabaseHelper.getHelper(context).getAppUserDao().queryForEq("userId", "f-1").get(0).getProfilePicture());
        assertFalse(oldPicture.exists());

        // an answer without entries is reported once
        List<String> calls = new ArrayList<>();
        // Records each callback invocation so the test can check that exactly one report arrives
        // and that it is not an error.
        run(new WalletSyncTask(context, new BackendLoader.Callback() {
            @Override
            public void finished() {
                calls.add("finished");
            }

            @Override
            public void finishedWithError(String error) {
                calls.add(error);
            }
        }), new JSONObject());
        // An object with no "entries" key still finishes normally, exactly once.
        assertEquals("[finished]", calls.toString());
    }

    @Test
    public void friendsAndLevelsBelongToTheLocalUser() throws Exception {
        // The levels arrive out of order on purpose.
        run(new UserLevelSaveTask(context), array("[{'level':2,'units_threshold':300,'units_reward':30},"
                + "{'level':1,'units_threshold':0,'units_reward':0},{'level':3,'units_threshold':1000,'units_reward':80}]"));
        run(new FriendsSyncTask(context, null), array("[{'id':'f-1','nickname':'Kim','units':500,'image':'http://h/k.png'},"
                + "{'id':'f-2','nickname':'Lee','units':20,'image':'http://h/l.png'}]"));

        AppUser local = AppUser.getLocalUser(context);
        assertEquals("u-1", local.getUserId());
        List<AppLikeLevelEntity> levels = local.getLevelList();
        // The stored list is sorted by level, so index 1 is level 2 with its threshold of 300.
        assertEquals(3, levels.size());
        assertEquals(300, levels.get(1).getUnitsThreshold());
        // The local user plus the two friends makes 3.
        assertEquals(3, DatabaseHelper.getHelper(context).getAppUserDao().countOf());

        // a friend no longer listed is removed, the local user stays; an unchanged level list stays
        run(new FriendsSyncTask(context, null), array("[{'id':'f-2','nickname':'Lee','units':40,'image':'http://h/l.png'}]"));
        // The same three levels, this time in order.
        run(new UserLevelSaveTask(context), array("[{'level':1,'units_threshold':0,'units_reward':0},"
                + "{'level':2,'units_threshold':300,'units_reward':30},{'level':3,'units_threshold':1000,'units_reward':80}]"));
        // Sorted by id, "f-2" comes before "u-1", which fixes the indexes checked below.
        List<AppUser> users = DatabaseHelper.getHelper(context).getAppUserDao().queryBuilder().orderBy("userId", true).query();
        assertEquals(2, users.size());
        // The friend's units are updated from 20 to 40 rather than added as a second row.
        assertEquals(40, users.get(0).getTotalUnits());
        assertEquals("u-1", users.get(1).getUserId());
        assertEquals(3, AppUser.getLocalUser(context).getLevelList().size());
    }

    @Test
    public void giftCardProductsAreGroupedInCategories() throws Exception {
        run(new PayoutProductSyncTask(context, null), array("[{'id':301,'payout_option_id':31,'legal_text':'30 days',"
                + "'units':3000,'value':300,'name':'Coffee','currency':'JPY','image':'http://h/c.png',"
                + "'company':{'name':'Corner Coffee'},'category':{'id':1,'name':'Cafe','image':'http://h/cafe.png'}}]"));
        // Unlike the products above, which carry one category object, these products carry a list
        // of categories.
        run(new CotocoProductsSyncTask(context, null), array("[{'id':401,'payout_option_id':41,'units':2000,'value':2000,"
                + "'name':'Snack','description':'d','currency':'KRW','image':'http://h/s.png',"
                + "'categories':[{'id':7,'name':'Food','image':'http://h/f.png'}]}]"));

        PayoutCategoryEntity cafe = DatabaseHelper.getHelper(context).getPayoutCategoryDao().queryForAll().get(0);
        assertEquals("Corner Coffee", cafe.getPayoutProducts().get(0).getCompanyName());
        PayoutCotocoCategoryEntity food = DatabaseHelper.getHelper(context).getPayoutCotocoCategoryDao().queryForAll().get(0);
        assertEquals("Snack", food.getPayoutCotocoProducts().get(0).getName());

        // products no longer sent are removed, and so are the categories left empty
        run(new PayoutProductSyncTask(context, null), new JSONArray());
        assertEquals(0, DatabaseHelper.getHelper(context).getPayoutCategoryDao().countOf());
    }
}
