/*
 * Drives AgentListActivity through Robolectric against the stub server's agent tree. It covers
 * browsing by expanding rows, entering levels and using breadcrumbs, choosing an agent directly or
 * through SearchActivity, and restoring the saved list, breadcrumbs and scroll position after the
 * screen is destroyed. The helpers share one pattern: wait for background work with short sleeps
 * and main-looper idling, then read mAgentList and mParentAgentList, which rows() renders as
 * comma-joined names. Every view lookup goes through rv(), which idles first so that rows changed
 * by the last click are laid out before a view holder is fetched.
 */
package cn.zalvotec.device.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.local.AgentBean;
import cn.zalvotec.device.data.local.AgentDatabase;
import cn.zalvotec.device.data.local.ParentBean;
import cn.zalvotec.device.data.remote.model.AgentModel;
import cn.zalvotec.user.ComponentUser;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class AgentListActivityTest {
    @Before
    public void setUp() throws Exception {
        stubserver.StubServer.start(81, new java.io.File("stubs/sample-data.json"));
        // Account 1001 is the user whose agent tree most tests browse; restore later swaps in
        // another account.
        ComponentUser.sUser = user("demo", "1001");
        // each test opens its own saved lists
        AgentDatabase.getInstance(RuntimeEnvironment.getApplication(), "other");
    }

    private static User user(String account, String id) {
        // Builds a test account with a fixed password x and AgentID "0"; only the account name and
        // UserId differ between callers.
        User user = new User(account, "x");
        user.UserId = id;
        user.AgentID = "0";
        return user;
    }

    private static void idle() throws InterruptedException {
        // The sleep lets background threads post their results; idleFor then runs main-looper work
        // that falls due within the next 50 ms.
        Thread.sleep(30);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static ActivityController<AgentListActivity> open() throws InterruptedException {
        // setup() takes the activity through create, start and resume. The loop then runs up to
        // 100 rounds of idle() until the first row exists and is in state 0.
        ActivityController<AgentListActivity> c = Robolectric.buildActivity(AgentListActivity.class).setup();
        List<AgentModel> rows = c.get().mAgentList;
        for (int i = 0; i < 100 && (rows.isEmpty() || rows.get(0).state != 0); i++) {
            idle();
        }
        return c;
    }

    private static String rows(List<AgentModel> list) {
        List<String> names = new ArrayList<>();
        for (AgentModel m : list) {
            // A trailing - marks a row in state 0. In the expected strings, such a row is followed
            // by its listed children, e.g. Head office- then East region.
            names.add(m.AgentName + (m.state == 0 ? "-" : ""));
        }
        return String.join(",", names);
    }

    private static RecyclerView rv(Activity a) throws InterruptedException {
        idle();
        return (RecyclerView) a.findViewById(R.id.rv_agent_branch_node);
    }

    private static void tap(Activity a, int row, int id) throws InterruptedException {
        // An id of 0 clicks the whole row, and any other id clicks that child view of the row.
        // Throws if the position is not laid out.
        View item = rv(a).findViewHolderForAdapterPosition(row).itemView;
        (id == 0 ? item : item.findViewById(id)).performClick();
    }

    private static void crumb(Activity a, int position) {
        GridView gv = (GridView) a.findViewById(R.id.gv_agent_root_node);
        // Clicks the breadcrumb at that position with no view, passing the position as both
        // position and id.
        gv.performItemClick(null, position, position);
    }

    private static int firstVisible(Activity a) throws InterruptedException {
        return ((LinearLayoutManager) rv(a).getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void browsing() throws Exception {
        AgentListActivity a = open().get();
        assertEquals("Head office-,East region,West region", rows(a.mAgentList));
        // Tapping row 1 expands East region. Row 4 is then West region, pushed down by East
        // region's two children.
        tap(a, 1, 0);
        tap(a, 4, 0);
        assertEquals("Head office-,East region-,East city A,East city B,West region-,West city A", rows(a.mAgentList));
        // Tapping East region again collapses it, removing its two children while West region
        // stays open.
        tap(a, 1, 0);
        assertEquals("Head office-,East region,West region-,West city A", rows(a.mAgentList));
        tap(a, 1, 0);
        // Collapsing and reopening the root shows its children collapsed again, including East
        // region, which was expanded just before.
        tap(a, 0, 0);
        tap(a, 0, 0);
        assertEquals("Head office-,East region,West region", rows(a.mAgentList));
        // Enters West region (row 2), then its first child, West city A. The list becomes that
        // level's 12 rows and the breadcrumb path grows to three.
        tap(a, 2, R.id.tv_agent_enter);
        tap(a, 0, R.id.tv_agent_enter);
        assertEquals(12, a.mAgentList.size());
        assertEquals("Head office,West region,West city A", rows(a.mParentAgentList));
        rv(a).scrollToPosition(11);
        assertTrue(firstVisible(a) > 0);
        a.findViewById(R.id.iv_back_to_top).performClick();
        assertEquals(0, firstVisible(a));
        // The last breadcrumb is the current level, so clicking it keeps the 12 rows. The first
        // breadcrumb returns to Head office's children, with only Head office in the path.
        crumb(a, 2);
        assertEquals(12, a.mAgentList.size());
        crumb(a, 0);
        assertEquals("East region,West region", rows(a.mAgentList));
        assertEquals("Head office", rows(a.mParentAgentList));
        tap(a, 1, R.id.tv_agent_enter);
        tap(a, 0, R.id.tv_agent_enter);
        View previous = a.findViewById(R.id.tv_return_to_previous_level);
        // Each press goes up one level: first to the level holding West city A, then twice more to
        // the top view. There, both the previous button and the breadcrumb grid are hidden.
        previous.performClick();
        assertEquals("West city A", rows(a.mAgentList));
        assertEquals("Head office,West region", rows(a.mParentAgentList));
        previous.performClick();
        previous.performClick();
        assertEquals("Head office-,East region,West region", rows(a.mAgentList));
        assertEquals(View.GONE, previous.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.gv_agent_root_node).getVisibility());
    }

    @Test
    public void choosing() throws Exception {
        AgentListActivity a = open().get();
        // Choosing row 1 finishes the screen with RESULT_OK, East region's id 2 and its name.
        tap(a, 1, R.id.tv_agent_choose);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("AgentID", 0));
        assertEquals("East region", shadowOf(a).getResultIntent().getStringExtra("AgentName"));

        a = open().get();
        a.findViewById(R.id.iv_head_right).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        // The search screen is built from the intent the list screen started, so its reply can be
        // fed back to the list screen below.
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        ListView lv = (ListView) s.findViewById(R.id.lv_search);
        EditText et = (EditText) s.findViewById(R.id.et_search);
        et.setText("store");
        // On the sample data, store matches 13 names and a blank query matches none.
        assertEquals(13, lv.getAdapter().getCount());
        et.setText(" ");
        assertEquals(0, lv.getAdapter().getCount());
        et.setText("city B");
        lv.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

        // A cancelled search leaves the list open and unchanged. An OK reply finishes it, with the
        // picked agent (East city B, id 5) as its own result.
        shadowOf(a).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
        assertEquals("Head office-,East region,West region", rows(a.mAgentList));
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertTrue(a.isFinishing());
        assertEquals(5, shadowOf(a).getResultIntent().getIntExtra("AgentID", 0));
        assertEquals("East city B", shadowOf(a).getResultIntent().getStringExtra("AgentName"));
    }

    @Test
    public void restore() throws Exception {
        ActivityController<AgentListActivity> c = open();
        AgentListActivity a = c.get();
        // Enters West region, expands West city A and scrolls. The saved state then holds a level,
        // an expanded row, breadcrumbs and a non-zero scroll position.
        tap(a, 2, R.id.tv_agent_enter);
        tap(a, 0, 0);
        rv(a).scrollToPosition(12);
        int position = firstVisible(a);
        assertTrue(position > 0);
        c.pause().stop().destroy();
        // Reopening must read what the destroyed screen saved, so the test first waits until a
        // task queued on the disk executor has run.
        CountDownLatch saved = new CountDownLatch(1);
        new AppExecutors().diskIO().execute(saved::countDown);
        saved.await();

        c = open();
        a = c.get();
        // The restored level shows West city A expanded with its children (13 rows in all), the
        // same breadcrumbs and the same first visible row.
        assertEquals(13, a.mAgentList.size());
        assertEquals("West city A-", rows(a.mAgentList.subList(0, 1)));
        assertEquals("Head office,West region", rows(a.mParentAgentList));
        assertEquals(View.VISIBLE, a.findViewById(R.id.gv_agent_root_node).getVisibility());
        assertEquals(position, firstVisible(a));
        c.pause().stop().destroy();

        // Another account does not get demo's saved state: account 1002 opens on East city A
        // expanded with its one store.
        ComponentUser.sUser = user("alice", "1002");
        assertEquals("East city A-,East A store", rows(open().get().mAgentList));
    }

    @Test
    public void reopeningAfterTheTrimShowsEachSavedRowOnce() throws Exception {
        // 3005 agents under one root, all saved as shown
        StringBuilder data = new StringBuilder("{\"accounts\": [{\"UserId\": \"1001\", \"AgentID\": \"1\"}], \"agents\": [");
        List<AgentBean> saved = new ArrayList<>();
        for (int id = 1; id <= 3005; id++) {
            // Agent 1 is the only root (ParentID 0, level 1), and agents 2 to 3005 are its level-2
            // children, so the whole tree is one list of 3005 rows under it.
            data.append(id > 1 ? "," : "").append("{\"AgentID\": ").append(id).append(", \"AgentName\": \"A").append(id)
                    .append("\", \"ParentID\": ").append(id > 1 ? 1 : 0).append(", \"AgentLevel\": ").append(id > 1 ? 2 : 1).append("}");
            saved.add(new AgentBean(id, id > 1 ? 2 : 0));
        }
        File file = File.createTempFile("agents", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        stubserver.StubServer.start(81, file);
        Context app = RuntimeEnvironment.getApplication();
        AgentDatabase.getInstance(app, "demo").insertAgentList(saved);
        // a saved breadcrumb whose agent is gone from the data
        AgentDatabase.getInstance(app, "demo").insertParentList(Collections.singletonList(new ParentBean(9999)));
        onDisk(() -> null);
        // another account, then back: reopening trims the saved rows to 1500
        AgentDatabase.getInstance(app, "other");

        ActivityController<AgentListActivity> c = open();
        List<AgentModel> rows = c.get().mAgentList;
        // Rows may arrive in steps, so the loop waits for exactly 1500 rows, for up to 100 idle
        // rounds.
        for (int i = 0; i < 100 && rows.size() != 1500; i++) {
            idle();
        }
        assertEquals(1500, rows.size());
        // The set is as large as the list, so no row appears twice. The breadcrumb for 9999
        // matches no agent and leaves the previous button hidden.
        assertEquals(1500, new HashSet<>(rows).size());
        assertEquals(View.GONE, c.get().findViewById(R.id.tv_return_to_previous_level).getVisibility());
        c.pause().stop().destroy();
        // After the screen is destroyed, the stored rows are counted on the disk executor and must
        // still be exactly 1500.
        assertEquals(1500, (int) onDisk(() -> AgentDatabase.getInstance(app, "demo").agentDao().queryForDelete().size()));
    }

    private static <T> T onDisk(Callable<T> query) throws Exception {
        // The FutureTask runs the query on the disk executor. get blocks for its result and
        // rethrows any failure wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(query);
        new AppExecutors().diskIO().execute(task);
        return task.get();
    }
}
