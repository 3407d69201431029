/*
 * Robolectric tests for the user component: login form checks, saving accounts and refilling the
 * form, server errors, QR fill, copying an older account database, CC component actions, login
 * without a screen notifying observers, and the settings screen's actions. setUp restarts
 * StubServer with the sample data, clears ComponentUser.sUser and nulls UserDatabase's static
 * instance, so each test starts from a fresh database. Background work is awaited by polling with
 * main-looper idles between sleeps. Logout is checked as finishing screens, LoginActivity started,
 * an empty auto_login_key and no cached user.
 */
package cn.zalvotec.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.InputType;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.login.*;
import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.data.local.*;
import cn.zalvotec.user.ui.*;
import cn.zalvotec.web.WebActivity;

import com.billy.cc.core.component.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        stubserver.StubServer.start(81, new File("stubs/sample-data.json"));
        ComponentUser.sUser = null;
        // Nulls the private singleton by reflection, so getInstance builds a new database in this
        // test's application.
        Field db = UserDatabase.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        db.set(null, null);
    }

    void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Up to 100 tries of 50 ms each, idling the main looper between them; it does not assert
        // on timeout.
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<UserBean> users() throws Exception {
        // The query runs on the disk executor, and get blocks until it returns.
        FutureTask<List<UserBean>> task = new FutureTask<>(() -> UserDatabase.getInstance(app).getUsers());
        new AppExecutors().diskIO().execute(task);
        return task.get();
    }

    TextView view(Activity a, int id) {
        return a.findViewById(id);
    }

    String text(Activity a, int id) {
        return view(a, id).getText().toString();
    }

    void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    CCResult call(String action) {
        // Synchronous call to the user component with the given action.
        return CC.obtainBuilder("component_user").setActionName(action).build().call();
    }

    private void assertLoggedOut(Activity... screens) {
        for (Activity screen : screens) {
            assertTrue(screen.isFinishing());
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A logged-out key is the empty string; the "x" default tells a missing key apart from an
        // empty one.
        assertEquals("", SPUtil.getString("auto_login_key", "x"));
        assertNull(ComponentUser.sUser);
    }

    private LoginActivity login(String account, String psw) throws Exception {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        view(a, R.id.et_account).setText(account);
        view(a, R.id.password).setText(psw);
        click(a, R.id.tv_login);
        // A failed login leaves the screen open and shows a toast, so either outcome ends the
        // wait.
        waitFor(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
        return a;
    }

    @Test
    public void loginFormChecksAndControls() throws Exception {
        // With both fields empty, the account is checked first; the password prompt comes only
        // once an account is entered.
        LoginActivity a = login("", "");
        assertEquals("Please enter the account", ShadowToast.getTextOfLatestToast());
        view(a, R.id.et_account).setText("demo");
        click(a, R.id.tv_login);
        assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());
        view(a, R.id.password).setText("secret");
        click(a, R.id.cb_password_visible);
        // The visibility checkbox switches the password field to visible-password input.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, view(a, R.id.password).getInputType());
        click(a, R.id.iv_clean_psw);
        click(a, R.id.iv_clean_account);
        assertEquals("", text(a, R.id.password) + text(a, R.id.et_account));
    }

    @Test
    public void loginSavesAccountsThatThenFillTheForm() throws Exception {
        // A successful login finishes the screen and stores the user JSON with the server's UserId
        // 1001.
        assertTrue(login("demo", "123456").isFinishing());
        assertTrue(SPUtil.getString("auto_login_key", "").contains("\"UserId\":\"1001\""));
        assertEquals("com.hz.jrsm.kbzl.ui.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login("Alice", "abc123").isFinishing());
        assertEquals(2, users().size());
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        waitFor(() -> !text(a, R.id.et_account).isEmpty());
        // A new login screen prefills the last saved account, lowercased, with its password.
        assertEquals("alice abc123", text(a, R.id.et_account) + " " + text(a, R.id.password));
        view(a, R.id.et_account).setText("demo");
        // Typing a saved account fills in its stored password.
        assertEquals("123456", text(a, R.id.password));
        click(a, R.id.iv_pop);
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Deleting the second row of the account popup removes demo from the popup and from the
        // database.
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, users().size());
        assertEquals("alice", users().get(0).account);
    }

    @Test
    public void wrongPasswordToastsTheServerMsg() throws Exception {
        LoginActivity a = login("demo", "bad");
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the screen open, shows the server's message and stores no login
        // key.
        assertFalse(a.isFinishing());
        assertEquals("", SPUtil.getString("auto_login_key", ""));
    }

    @Test
    public void successWithoutUserDataStopsLoadingAndToasts() throws Exception {
        // Reads the private ENDPOINTS map by reflection to keep the real login handler.
        Field field = stubserver.StubServer.class.getDeclaredField("ENDPOINTS");
        field.setAccessible(true);
        stubserver.StubServer.Endpoint real = ((java.util.Map<String, stubserver.StubServer.Endpoint>) field.get(null)).get("api/User/Login");
        // Wraps the real handler and strips ExtraData, so the login succeeds but carries no user
        // data.
        stubserver.StubServer.register("api/User/Login", (params, data) -> {
            com.google.gson.JsonObject answer = (com.google.gson.JsonObject) real.answer(params, data);
            answer.remove("ExtraData");
            return answer;
        });
        try {
            LoginActivity a = login("demo", "123456");
            assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
            // The missing data shows a network-error toast, and the loading dialog is closed
            // rather than left spinning.
            assertFalse(a.isFinishing() || a.mLoadingDialog.isShow());
        } finally {
            // ENDPOINTS is static, so the real handler is put back even if an assert fails.
            stubserver.StubServer.register("api/User/Login", real);
        }
    }

    @Test
    public void qrCodeFillsTheAccount() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The scan result is read from scan_code.txt in the files directory; the trailing newline
        // does not reach the account field.
        Files.write(new File(app.getFilesDir(), "scan_code.txt").toPath(), "qr-7\n".getBytes());
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        click(a, R.id.iv_qrcode);
        waitFor(() -> !text(a, R.id.et_account).isEmpty());
        assertEquals("qr-7", text(a, R.id.et_account));
    }

    @Test
    public void oldDatabaseAccountsAreCopied() throws Exception {
        // An older "user" database with an account table, left by earlier installs.
        File old = app.getDatabasePath("user");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.execSQL("CREATE TABLE account (account TEXT, password TEXT)");
        db.execSQL("INSERT INTO account VALUES ('OldUser', 'pw1')");
        db.close();
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        waitFor(() -> !text(a, R.id.et_account).isEmpty());
        assertEquals("olduser pw1", text(a, R.id.et_account) + " " + text(a, R.id.password));
        // Its account is copied in lowercase and fills the form, and the old file is deleted.
        assertFalse(old.exists());
    }

    @Test
    public void componentActions() throws Exception {
        SPUtil.putString("auto_login_key", "{\"Account\":\"demo\",\"UserId\":\"1001\"}");
        assertEquals("1001", ((User) call("user_get_user").getDataItem("user_key_user")).UserId);
        assertTrue(call("user_get_main_fragment").getDataItem("user_key_main_fragment") instanceof MainFragment);
        // Opening login behaves as a logout, even with no screens to finish.
        call("user_open_login");
        assertLoggedOut();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification so the logout's cancellation of notifications can be checked.
        nm.notify(1, new Notification());
        ComponentUser.sUser = new User("demo", "1");
        call("user_logout");
        assertLoggedOut();
        assertEquals(0, shadowOf(nm).size());
        UserDatabase.getInstance(app).insertUser(new UserBean("demo", "123456", "1001", "agent"));
        UserDatabase.getInstance(app).insertUser(new UserBean("alice", "abc123", "1002", "user"));
        assertEquals(2, users().size());
        // The current user's account differs from the stored one only in case, yet it is still
        // left out of the listed login users.
        ComponentUser.sUser = new User("Demo", "123456");
        Object[] users = new Object[1];
        // The action is called on its own thread and joined before its result is read.
        Thread worker = new Thread(() -> users[0] = call("user_get_login_users").getDataItem("user_key_users"));
        worker.start();
        worker.join();
        User only = ((List<User>) users[0]).get(0);
        assertEquals("1 alice abc123", ((List<?>) users[0]).size() + " " + only.Account + " " + only.password);
    }

    private CCResult loginWithoutInterface(String key) throws Exception {
        SPUtil.putString("auto_login_key", key);
        CCResult[] result = new CCResult[1];
        // The callback runs on the main thread, so the wait's looper idles are what deliver the
        // result.
        CC.obtainBuilder("component_user").setActionName("user_login_without_interface").build()
                .callAsyncCallbackOnMainThread((cc, r) -> result[0] = r);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void loginWithoutInterfaceRefreshesObservers() throws Exception {
        User[] seen = new User[1];
        // Registers a dynamic observer that records the refreshed user on the main thread.
        new LoginObserverDyComponent(new ILoginObserver() {
            public void refreshLoginUser(User user) {
                seen[0] = user;
            }

            public boolean isRefreshLoginUserRunOnMainThread() {
                return true;
            }
        }).start();
        assertTrue(loginWithoutInterface("{\"Account\":\"Demo\",\"password\":\"123456\"}").isSuccess());
        waitFor(() -> seen[0] != null);
        assertEquals("1001", seen[0].UserId);
        // After login the stored key holds the server's data, including AgentID 1, and the account
        // is saved lowercased.
        assertTrue(SPUtil.getString("auto_login_key", "").contains("\"AgentID\":\"1\""));
        assertEquals("demo", users().get(0).account);
        assertFalse(loginWithoutInterface("{\"Account\":\"demo\",\"password\":\"bad\"}").isSuccess());
        // A failed silent login clears the stored key.
        assertEquals("", SPUtil.getString("auto_login_key", "x"));
    }

    private MainSettingActivity settings() {
        // Stores demo's credentials so the settings screen opens as a logged-in user.
        SPUtil.putString("auto_login_key", "{\"Account\":\"demo\",\"password\":\"123456\"}");
        return Robolectric.setupActivity(MainSettingActivity.class);
    }

    @Test
    public void whiteListOpensTheWebScreen() {
        click(settings(), R.id.rl_white_list);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The web screen's title and loaded page both come from the intent that the white-list
        // entry sends.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("White list", text(web, R.id.tv_title));
        assertEquals("http://www3.vendor.example:82/StaticPage/index.html", shadowOf(web.<WebView>findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void logoutLeavesNoOlderScreen() {
        // Two settings screens are open; logging out from the newer one finishes both.
        MainSettingActivity older = settings(), a = settings();
        click(a, R.id.btn_login_out);
        assertLoggedOut(older, a);
    }

    @Test
    public void passwordChangeGoesToTheServerThenLogsOut() throws Exception {
        MainSettingActivity a = settings();
        click(a, R.id.rl_modify_psw);
        ShadowActivity.IntentForResult forResult = shadowOf(a).getNextStartedActivityForResult();
        // Request code 1011 is the one passed back through receiveResult below.
        assertEquals(1011, forResult.requestCode);
        ModifyPSWActivity m = Robolectric.buildActivity(ModifyPSWActivity.class, forResult.intent).setup().get();
        click(m, R.id.tv_confirm);
        // An empty new password is rejected before the confirmation is compared.
        assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());
        view(m, R.id.et_new_psw).setText("654321");
        view(m, R.id.et_confirm_psw).setText("654320");
        click(m, R.id.tv_confirm);
        assertEquals("The two passwords differ", ShadowToast.getTextOfLatestToast());
        view(m, R.id.et_confirm_psw).setText("654321");
        // The old password sent comes from the cached user, so a wrong one gets the server's error
        // and the screen stays open.
        ComponentUser.sUser = new User("demo", "wrong");
        click(m, R.id.tv_confirm);
        waitFor(() -> "Wrong old password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(m.isFinishing());
        ComponentUser.sUser = new User("demo", "123456");
        click(m, R.id.tv_confirm);
        waitFor(m::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        // The server's first account now holds the new password.
        assertEquals("\"654321\"", stubserver.StubServer.data().getAsJsonArray("accounts").get(0).getAsJsonObject().get("Password").toString());
        // Delivering RESULT_OK back to settings logs the user out.
        shadowOf(a).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertLoggedOut(a);
    }

    @Test
    public void mapEngineChangeIsSaved() {
        MainSettingActivity a = settings();
        click(a, R.id.rl_change_map_engine);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tv_filter_type_wifi).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Choosing the wifi-labelled option and confirming stores false under is_bai_du and
        // finishes the settings screen.
        assertFalse(SPUtil.getBoolean("is_bai_du", true));
        assertTrue(a.isFinishing());
    }
}
