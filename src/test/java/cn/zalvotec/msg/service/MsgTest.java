/*
 * Robolectric tests for the message component: the message centre with its three alarm lists and
 * tab marks, the settings screen and how its choices reach the polling service, the service's
 * count broadcasts and notifications, and the per-user alarm database. Each test logs in by
 * starting StubServer with the sample data and storing a serialized User under auto_login_key.
 * Work done off the main thread is awaited by polling, which idles the main looper between sleeps.
 * Database reads go through the disk executor. The application, its notification manager and the
 * recorded broadcast and service history are shared through fields and shadows.
 */
package cn.zalvotec.msg.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.*;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.*;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.adapter.MsgPagerAdapter;
import cn.zalvotec.msg.data.local.*;
import cn.zalvotec.msg.ui.*;
import cn.zalvotec.user.ComponentUser;

import com.billy.cc.core.component.*;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MsgTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * poll() reads notification id 1 from this manager, and the agent test looks up that
     * notification's channel here.
     */
    private final NotificationManager mNm = mApp.getSystemService(NotificationManager.class);
    /**
     * Action of the refresh broadcast: the fixed prefix joined with the package name. The agent
     * test sends it to hand over the start time and warn settings.
     */
    private final String mRefresh = "action_send_refresh_time" + mApp.getPackageName();

    /**
     * Stores the user as JSON under auto_login_key; a null account stores an empty string, which
     * is the agent test's "no user" case. UserId 1001 gets role "agent" and any other id gets
     * "user". Clearing sUser makes the next lookup read the stored key instead of a cached user.
     */
    private static void login(String account, String userId) throws Exception {
        stubserver.StubServer.start(81, new File("stubs/sample-data.json"));
        User user = new User(account, "x");
        user.UserId = userId;
        user.Role = "1001".equals(userId) ? "agent" : "user";
        SPUtil.putString("auto_login_key", account == null ? "" : new Gson().toJson(user));
        ComponentUser.sUser = null;
    }

    /**
     * Tries up to 100 times with 50 ms sleeps, about 5 s in all. Idling the main looper each round
     * lets posted callbacks run. It returns silently on timeout, so callers assert afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the query on the disk executor and blocks on get, so the DAO never runs on the test's
     * main thread. A failure inside the query comes out of get wrapped in an ExecutionException.
     */
    private static <T> T onDisk(Callable<T> query) throws Exception {
        FutureTask<T> task = new FutureTask<>(query);
        new AppExecutors().diskIO().execute(task);
        return task.get();
    }

    /**
     * Builds a host activity and obtains the fragment through the CC call. commitNow attaches it
     * synchronously, so getView is ready on return; idling then lets posted start-up work begin.
     */
    private static MsgFragment centre() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MsgFragment fragment = (MsgFragment) CC.obtainBuilder("component_msg").setActionName("msg_get_msg_fragment")
                .build().call().getDataItem("msg_key_msg_fragment");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void msgCentreTabsMarkNewClearReadAndOpenSettings() throws Exception {
        // UserId 1001 makes the logged-in user an agent.
        login("demo", "1001");
        MsgFragment fragment = centre();
        AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        View root = fragment.getView();
        // Indexes 0, 1 and 2 are the pager adapter's three pages; with the sample data they fill
        // with 2, 1 and 1 rows.
        ListView[] lists = {list(fragment, 0), list(fragment, 1), list(fragment, 2)};
        await(() -> lists[0].getCount() == 2 && lists[1].getCount() == 1 && lists[2].getCount() == 1);
        assertEquals(9001, ((Alarm) lists[0].getItemAtPosition(0)).AlarmId);
        // The second list holds code LLK and the third GGG, so each page filters by alarm code.
        assertEquals("LLK GGG", ((Alarm) lists[1].getItemAtPosition(0)).AlarmCode + " " + ((Alarm) lists[2].getItemAtPosition(0)).AlarmCode);
        // A freshly fetched row shows its unread dot.
        assertEquals(View.VISIBLE, lists[0].getAdapter().getView(0, null, lists[0]).findViewById(R.id.v_unread).getVisibility());
        // The first broadcast sent carries a positive refresh_start_time, handing the fetch start
        // over to the service.
        assertTrue(shadowOf(mApp).getBroadcastIntents().get(0).getLongExtra("refresh_start_time", 0) > 0);

        TabLayout tabs = root.findViewById(R.id.tl_tab);
        // Both later tabs start marked new; selecting tab 1 clears only its own mark.
        assertTrue(newMark(fragment, 1) == View.VISIBLE && newMark(fragment, 2) == View.VISIBLE);
        tabs.getTabAt(1).select();
        assertTrue(newMark(fragment, 1) == View.GONE && newMark(fragment, 2) == View.VISIBLE);

        // The right head icon empties the current tab's list, and its LLK and LLKC rows are
        // deleted from the database as well.
        root.findViewById(R.id.iv_head_right).performClick();
        assertEquals(0, lists[1].getCount());
        AlarmDao dao = MsgDatabase.getInstance(activity, "1001").alarmDao();
        assertTrue(onDisk(() -> dao.queryAlarmListIn("LLK", "LLKC")).isEmpty());

        // Hiding the fragment marks the remaining rows read: both rows outside GGG, LLK and LLKC,
        // the first tab's two, are now stored read.
        fragment.setUserVisibleHint(false);
        List<Alarm> stored = onDisk(() -> dao.queryAlarmListNotIn("GGG", "LLK", "LLKC"));
        assertTrue(stored.size() == 2 && stored.get(0).IsRead && stored.get(1).IsRead);

        // The return control opens MessageSettingActivity.
        root.findViewById(R.id.rl_return).performClick();
        assertEquals(MessageSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reaches page i through the ViewPager's MsgPagerAdapter; that page fragment's root view is
     * the ListView itself.
     */
    private static ListView list(MsgFragment centre, int i) {
        return (ListView) ((MsgPagerAdapter) ((ViewPager) centre.getView().findViewById(R.id.vp_msg_container)).getAdapter()).getItem(i).getView();
    }

    /**
     * Visibility of v_new_alarm in the tab's custom view; VISIBLE marks rows the user has not seen
     * on that tab.
     */
    private static int newMark(MsgFragment centre, int tab) {
        return ((TabLayout) centre.getView().findViewById(R.id.tl_tab)).getTabAt(tab).getCustomView().findViewById(R.id.v_new_alarm).getVisibility();
    }

    // a notice that reaches the server now
    private static void notice(int alarmId) {
        // Appends an alarm of code GGG with terminal 501 and CreateMinutesAgo 0 to the server's
        // "alarms" array, so the third list gains it on its next fetch.
        JsonObject alarm = new JsonObject();
        alarm.addProperty("AlarmId", alarmId);
        alarm.addProperty("TerId", 501);
        alarm.addProperty("AlarmCode", "GGG");
        alarm.addProperty("CreateMinutesAgo", 0);
        stubserver.StubServer.data().getAsJsonArray("alarms").add(alarm);
    }

    @Test
    public void reshownCentreFetchesOnlyNewerAndANewCentreStartsAtTheFirstTab() throws Exception {
        // no service runs, as for a plain user
        login("demo", "1001");
        MsgDatabase.getInstance(mApp, "none");
        MsgFragment first = centre();
        TabLayout tabs = first.getView().findViewById(R.id.tl_tab);
        // Wait until the first fetch has filled all three lists.
        await(() -> list(first, 0).getCount() == 2 && list(first, 1).getCount() == 1 && list(first, 2).getCount() == 1);
        // Viewing tabs 1 and 2 clears their marks before the fragment is hidden.
        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select();
        first.setUserVisibleHint(false);
        // the server's times stay as seconds pass
        Thread.sleep(1100);
        // Tab 0 becomes current, so tab 2 is not on screen when the reshown fragment fetches, and
        // its new row shows as a mark.
        tabs.getTabAt(0).select();
        notice(9006);
        // Reshowing fetches only alarms newer than the last fetch, so the third list grows from 1
        // to 2 with 9006 alone.
        first.setUserVisibleHint(true);
        await(() -> list(first, 2).getCount() == 2);
        AlarmDao dao = MsgDatabase.getInstance(mApp, "1001").alarmDao();
        List<Alarm> stored = onDisk(dao::queryForDelete);
        // Five rows: the four from the sample data plus 9006. Every row is read except the new
        // one, which came in after the hide.
        assertEquals(5, stored.size());
        for (Alarm alarm : stored) assertEquals(alarm.AlarmId != 9006, alarm.IsRead);
        assertTrue(newMark(first, 1) == View.GONE && newMark(first, 2) == View.VISIBLE);

        // logout and login: the new centre's first list fetches, so a new notice marks its tab
        tabs.getTabAt(2).select();
        // Logging in again clears the cached user, standing for a logout followed by a login.
        login("demo", "1001");
        notice(9007);
        MsgFragment second = centre();
        // The third list of the new centre holds the sample GGG row, 9006 and 9007.
        await(() -> list(second, 2).getCount() == 3);
        assertEquals(View.VISIBLE, newMark(second, 2));
    }

    private long handedOver() {
        // Counts every broadcast carrying MSG_WARN_SET; openSettings waits for this number to
        // rise.
        return shadowOf(mApp).getBroadcastIntents().stream().filter(i -> i.hasExtra("MSG_WARN_SET")).count();
    }

    // shown once the types are listed and the warn style is handed to the service
    private MessageSettingActivity openSettings() throws InterruptedException {
        long before = handedOver();
        MessageSettingActivity a = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        // Four type checkboxes plus a new handover broadcast mean the screen has finished loading.
        await(() -> ((LinearLayout) a.findViewById(R.id.ll_types)).getChildCount() == 4 && handedOver() > before);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static boolean on(Activity a, int id) {
        // Whether the checkbox with this id is checked.
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    @Test
    public void settingsShowTheChoiceOrServerValuesAndReachTheService() throws Exception {
        // alice has nothing stored
        login("alice", "1002");
        // UserId 1002 has no stored settings, so the defaults show: sound and vibration on,
        // do-not-disturb off, all four types checked.
        MessageSettingActivity a = openSettings();
        LinearLayout types = a.findViewById(R.id.ll_types);
        assertTrue(on(a, R.id.cb_sound) && on(a, R.id.cb_vibration) && !on(a, R.id.cb_disturb));
        for (int i = 0; i < 4; i++) assertTrue(((CheckBox) types.getChildAt(i)).isChecked());

        // demo's stored warn style "1,0" and types SOS,LLK,GGG, handed to the service untapped
        login("demo", "1001");
        // The service is created before the screen opens; afterwards the handed-over warn style is
        // found stored under 1001's keys.
        Robolectric.buildService(AlarmPollingService.class).create();
        a = openSettings();
        CheckBox overspeed = (CheckBox) ((LinearLayout) a.findViewById(R.id.ll_types)).getChildAt(1);
        // Style "1,0" keeps sound on and vibration off. Overspeed, the type at index 1, is
        // unchecked because the stored types lack it.
        assertFalse(on(a, R.id.cb_vibration) || overspeed.isChecked());
        assertTrue(SPUtil.getBoolean("1001sound_toggle", false));
        assertEquals("SOS,LLK,GGG", SPUtil.getString("MSG_WARN_TYPEdemo", ""));
        // Each click flips a box: sound goes off, do-not-disturb goes on and overspeed goes on.
        a.findViewById(R.id.cb_sound).performClick();
        a.findViewById(R.id.cb_disturb).performClick();
        overspeed.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each change is written straight away under user-prefixed keys.
        assertFalse(SPUtil.getBoolean("1001sound_toggle", true) || SPUtil.getBoolean("1001vibration_switches", true));
        assertTrue(SPUtil.getBoolean("1001do_not_disturb", false));
        // The type list follows checkbox order, so OVERSPEED lands second.
        assertEquals("SOS,OVERSPEED,LLK,GGG", SPUtil.getString("MSG_WARN_TYPEdemo", ""));

        // reopened: the choice, not the server's values
        MessageSettingActivity again = openSettings();
        // The do-not-disturb box may be checked only after the load, so wait for it before the
        // checks.
        await(() -> on(again, R.id.cb_disturb));
        assertTrue(on(again, R.id.cb_disturb) && !on(again, R.id.cb_sound) && !on(again, R.id.cb_vibration));
        assertTrue(((CheckBox) ((LinearLayout) again.findViewById(R.id.ll_types)).getChildAt(1)).isChecked());
        assertEquals("SOS,OVERSPEED,LLK,GGG", SPUtil.getString("MSG_WARN_TYPEdemo", ""));
    }

    private long counts() {
        // Counts broadcasts whose new_alarm_count is 1; each poll that finds the single SOS alarm
        // adds one.
        return shadowOf(mApp).getBroadcastIntents().stream().filter(i -> i.getIntExtra("new_alarm_count", 0) == 1).count();
    }

    // an interrupt ends the loop's 30 s wait; the second poll runs under do-not-disturb
    private Notification poll(Thread loop, int count) throws Exception {
        // One thread serves all three polls, so only the first call starts it.
        if (count == 1) loop.start(); else loop.interrupt();
        // For the second poll, made under do-not-disturb, no notification is expected, so only the
        // broadcast count is awaited.
        await(() -> counts() == count && (count == 2 || shadowOf(mNm).getNotification(1) != null));
        // The sleep and idle let work posted after the count broadcast finish before notification
        // 1 is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mNm).getNotification(1);
    }

    @Test
    public void agentPollBroadcastsCountAndNotifiesPerSettings() throws Exception {
        String name = AlarmPollingService.class.getName();
        // The start and stop actions start and stop AlarmPollingService on the application.
        CC.obtainBuilder("component_msg").setActionName("msg_start_msg_service").build().call();
        assertEquals(name, shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        CC.obtainBuilder("component_msg").setActionName("msg_stop_msg_service").build().call();
        assertEquals(name, shadowOf(mApp).getNextStoppedService().getComponent().getClassName());

        ServiceController<AlarmPollingService> controller = Robolectric.buildService(AlarmPollingService.class).create();
        AlarmPollingService service = controller.get();
        // non-agent or no user: the loop ends
        for (String account : new String[]{"alice", null}) {
            login(account, "1002");
            // This runs on the test thread, so a loop that failed to end here would hang the test.
            service.onHandleIntent(null);
        }
        login("demo", "1001");
        // SOS since 45 minutes ago: 1
        long start = System.currentTimeMillis() - 45 * 60000;
        // The refresh broadcast hands over the start time, warn style "1,1" and type SOS; the
        // service stores the start time under the user-prefixed key.
        mApp.sendBroadcast(new Intent(mRefresh).putExtra("refresh_start_time", start).putExtra("MSG_WARN_SET", "1,1").putExtra("MSG_WARN_TYPE", "SOS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start, SPUtil.getLong("1001refresh_start_time", 0));

        // The agent loop keeps running, so it gets its own thread.
        Thread loop = new Thread(() -> service.onHandleIntent(null));
        Notification loud = poll(loop, 1);
        assertEquals("1 new alarm messages", shadowOf(loud).getContentText());
        // With style "1,1" the notification plays the default sound, and its channel has a sound
        // and a three-element vibration pattern.
        assertEquals(Notification.DEFAULT_SOUND, loud.defaults);
        NotificationChannel channel = mNm.getNotificationChannel(loud.getChannelId());
        assertTrue(channel.getVibrationPattern().length == 3 && channel.getSound() != null);

        // do-not-disturb: a count but no notification; no second toast
        mNm.cancelAll();
        SPUtil.putBoolean("1001do_not_disturb", true);
        assertNull(poll(loop, 2));
        // Only the first poll showed a toast.
        assertEquals(1, ShadowToast.shownToastCount());

        SPUtil.putBoolean("1001do_not_disturb", false);
        // Style "0,0" turns sound and vibration off for the next poll.
        mApp.sendBroadcast(new Intent(mRefresh).putExtra("MSG_WARN_SET", "0,0"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification quiet = poll(loop, 3);
        channel = mNm.getNotificationChannel(quiet.getChannelId());
        // The quiet notification has no defaults, and its channel has no sound and a vibration
        // pattern starting at 0.
        assertTrue(quiet.defaults == 0 && channel.getSound() == null && channel.getVibrationPattern()[0] == 0);

        // The service is destroyed first, then the interrupt wakes the loop from its wait so it
        // can end; join gives it up to 5 s.
        controller.destroy();
        loop.interrupt();
        loop.join(5000);
        assertFalse(loop.isAlive());
    }

    private List<Alarm> rows(String userId) throws Exception {
        // Each user id gets its own file, named userId + "_msg_data.db".
        MsgDatabase db = MsgDatabase.getInstance(mApp, userId);
        assertEquals(userId + "_msg_data.db", db.getOpenHelper().getDatabaseName());
        return onDisk(() -> db.alarmDao().queryForDelete());
    }

    private void createDb(String name, String... sql) {
        // Writes a raw SQLite file at the app's database path and sets version 1, so the message
        // database later opens it as an old file.
        File file = mApp.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String s : sql) db.execSQL(s);
        db.setVersion(1);
        db.close();
    }

    @Test
    public void databasePerUserCopiesOldRowsAndMigratesVersion1() throws Exception {
        // An older shared table holds rows for two user ids in one file.
        createDb("push_msg_poll.db", "create table push_msg_poll (UserId TEXT, AlarmId INTEGER, Latitude REAL, IsRead INTEGER)",
                "insert into push_msg_poll values ('2001', 1, 30.5, 1), ('2002', 2, 0, 0)");
        // Opening 2001's database copies only that user's row, keeping its latitude and read flag.
        List<Alarm> first = rows("2001");
        assertTrue(first.size() == 1 && first.get(0).Latitude == 30.5 && first.get(0).IsRead);
        List<Alarm> second = rows("2002");
        assertTrue(second.size() == 1 && second.get(0).AlarmId == 2 && !second.get(0).IsRead);
        // read, then back after another user: the old row is not copied again
        second.get(0).IsRead = true;
        onDisk(() -> { MsgDatabase.getInstance(mApp, "2002").alarmDao().updateAlarmRead(second.get(0)); return null; });
        rows("2001");
        // After switching users and coming back, the row is still read, so the shared table's
        // unread copy was not copied over it.
        assertTrue(rows("2002").get(0).IsRead);

        // The version-1 schema of tb_alarm; the row inserted into it must survive the migration.
        String table = "CREATE TABLE tb_alarm (AlarmId INTEGER NOT NULL, TerId INTEGER NOT NULL,"
                + " IMEI TEXT, AlarmCode TEXT, AlarmContent TEXT, EndTime TEXT, IntervalDesc TEXT, CreateTime TEXT, TerName TEXT,"
                + " Longitude REAL NOT NULL, Latitude REAL NOT NULL, MLongitude REAL NOT NULL, MLatitude REAL NOT NULL,"
                + " BLongitude REAL NOT NULL, BLatitude REAL NOT NULL, PushContent TEXT, IsRead INTEGER NOT NULL, PRIMARY KEY(AlarmId))";
        createDb("3001_msg_data.db", table, "insert into tb_alarm values (7, 501, '', 'SOS', 'v1', '', '', '', '', 0, 0, 0, 0, 0, 0, '', 0)");
        assertEquals("v1", rows("3001").get(0).AlarmContent);

        // 3001 alarms, the newer the higher the id: the newest 1500 stay
        createDb("3002_msg_data.db", table, "with recursive n(i) as (select 1 union all select i + 1 from n where i < 3001)"
                + " insert into tb_alarm select i, 501, '', 'SOS', '', '', '', printf('2026-01-01 %05d', i), '', 0, 0, 0, 0, 0, 0, '', 0 from n");
        List<Alarm> kept = rows("3002");
        // 3001 − 1500 = 1501 oldest rows are dropped, so ids 1502 to 3001 remain, all above 1501.
        assertTrue(kept.size() == 1500 && kept.stream().allMatch(a -> a.AlarmId > 1501));
    }
}
