/*
 * Gives Robolectric tests a shared base for driving the app's screens and its database. Before
 * each test it sets ukm.jdbc.url to a new URL and makes AsyncTasks run inline on the calling
 * thread. The helpers act as a user would: start and next build activities from intents, and click
 * and press fire views and dialog buttons. Each of these idles the main looper, so posted work
 * finishes before the test asserts. sql and rows reach the same database through ConnGuffy, so a
 * test can seed rows before opening a screen and read back what the screen wrote.
 */
package com.valtatia.ukmmarketing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Shared set-up: a fresh SQL Server stand-in database per test and AsyncTasks run in order. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The account email: account() stores it locally and as the client row, and subclasses use it
     * as the client column of seeded rows and as the expected pe_email extra.
     */
    protected static final String EMAIL = "toko@example.com";

    @Before
    public void freshServer() {
        // The random UUID makes each test's URL new, so no two tests share one database name.
        System.setProperty("ukm.jdbc.url", "jdbc:sqlserverstub:" + UUID.randomUUID());
        // Running each AsyncTask inline makes background work finish inside the call that starts
        // it; hold() swaps this executor out and release() puts it back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Stores the local account and registers its email as a client on the server; returns the client id. */
    protected String account() throws Exception {
        // Writes the account into the app's local store; tests that skip this call see screens
        // with no account.
        new Db_Account(RuntimeEnvironment.getApplication()).insertData(EMAIL, "Budi", "Toko Budi", "Jl. Pasar 1", "0811", "Budi", "0812");
        sql("insert into client (email, namausaha) values (?, ?)", EMAIL, "Toko Budi");
        // The id comes back as text; get(0) throws IndexOutOfBoundsException if the insert
        // produced no matching row.
        return rows("select id from client where email = ?", EMAIL).get(0)[0];
    }

    protected static void idle() {
        // Runs every task queued on the paused main looper, so UI updates posted by clicks or
        // finished tasks are visible before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the AsyncTasks started from now on, unrun; release runs them in order. */
    protected static List<Runnable> hold() {
        List<Runnable> held = new ArrayList<>();
        // Each started task is appended instead of run, so the list keeps start order.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    protected static void release(List<Runnable> held) {
        // The inline executor is restored before the held tasks run, so any task they start runs
        // at once instead of being appended to the list during iteration.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable r : held) r.run();
        idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idle then flushes
        // what those callbacks posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity the given one started last, as Android would. */
    protected static Activity next(Activity from) throws Exception {
        // An intent with no component, or no intent at all, makes the getComponent call below
        // fail; otherwise the class is resolved from its name, so any screen can be started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The row views of a list, laid out tall enough to bind every row. */
    protected static List<View> items(RecyclerView rv) {
        // EXACTLY specs of 1080 by 20000 pixels give the list room to lay out every row at once,
        // since a RecyclerView only creates child views for rows that fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses a button of the dialog shown last. */
    protected static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** An amount as the app shows rupiah. */
    protected static String rp(double v) {
        return NumberFormat.getCurrencyInstance(new Locale("in", "ID")).format(v);
    }

    protected static void sql(String sql, Object... args) throws Exception {
        // Each call opens its own connection; try-with-resources closes the statement and
        // connection even when the update throws.
        try (Connection con = new ConnGuffy().CONN_G(); PreparedStatement ps = con.prepareStatement(sql)) {
            // JDBC parameters are 1-based, hence i + 1.
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ps.executeUpdate();
        }
    }

    protected static List<String[]> rows(String sql, Object... args) throws Exception {
        List<String[]> out = new ArrayList<>();
        try (Connection con = new ConnGuffy().CONN_G(); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Each value is taken with getString, so numbers and dates come back as text and
                // SQL nulls as null.
                String[] row = new String[rs.getMetaData().getColumnCount()];
                for (int c = 0; c < row.length; c++) row[c] = rs.getString(c + 1);
                out.add(row);
            }
        }
        return out;
    }

    /** From MainActivity (which loads HomeFragment.stIdClient): the Customer entry, then the sheet's row titled label; returns the screen it opens. */
    protected static Activity customerEntry(String label) throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_customer);
        // Selecting the Customer nav item should show a fragment tagged customer; idle lets that
        // transaction commit before the lookup.
        idle();
        androidx.fragment.app.Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("customer");
        for (View row : items((RecyclerView) sheet.getView().findViewById(R.id.rv_bottom_customer)))
            if (text(row, R.id.tmenu).equals(label)) row.performClick();
        // Every row whose tmenu text equals label is clicked; next then opens the screen the click
        // started.
        return next(main);
    }

    /** Pulls the SwipeRefreshLayout with that id down, as a swipe does. */
    protected static void pullDown(Activity a, int id) throws Exception {
        // The listener is read from the private mListener field because setRefreshing does not
        // call it; getDeclaredField throws NoSuchFieldException if that field is absent.
        java.lang.reflect.Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(id))).onRefresh();
        idle();
    }
}
