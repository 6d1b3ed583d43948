/*
 * Base for the Robolectric tests. Before each test it starts Portal and the content providers
 * through Host and clears the static selected-task lists of both adapters. Helpers sign a driver
 * in by writing MyPrefs directly, launch the app and follow the activity it starts, and read list
 * items, texts and toasts. They also poll the main looper until a condition holds, because the
 * app's AsyncTasks do their work on background threads.
 */
package com.fenreren.eagleyard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenreren.eagleyard.activity.navigation;
import com.fenreren.eagleyard.adapter.RecyclerViewAdapterHistory;
import com.fenreren.eagleyard.adapter.RecyclerViewAdapterTasks;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

/** The app as a fresh process starts it, against the portal stand-in with its data file's tables. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {
    @Before
    public void startHost() throws Exception {
        Host.start();
        // These statics live as long as the JVM, so nulling them keeps one test's selection out of
        // the next.
        RecyclerViewAdapterTasks.MyViewHolder.seletedTasks = null;
        RecyclerViewAdapterHistory.MyViewHolder.seletedTasks = null;
    }

    /** Runs the main looper, with the clock, until done holds. */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        waitFor(what, 20, done);
    }

    /**
     * Each round moves the looper clock 50 ms ahead, so delayed posts and AsyncTask results reach
     * the main thread, and then checks done. The deadline is wall time, so with the 20-second
     * default a condition that never holds fails after about 20 s.
     */
    static void waitFor(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String pref(String key) {
        return prefs("MyPrefs").getString(key, null);
    }

    /** The dashboard, as the launcher opens it for the signed-in driver 12 of company 7. */
    static navigation dashboard() throws Exception {
        return dashboard("12");
    }

    static navigation dashboard(String driver) throws Exception {
        signIn(driver);
        return (navigation) next(Host.launch());
    }

    static void signIn(String driver) {
        // commit writes synchronously, so the app launched next reads these keys at once;
        // dashboard relies on MainActivity then starting navigation.
        prefs("MyPrefs").edit().putString("spdcode", driver).putString("spdname", "Sam Carter")
                .putString("spccode", "7").putString("spcpath", "eaglefl").commit();
    }

    /** The activity that from started last, started as the phone does. */
    static Activity next(Activity from) throws Exception {
        // getNextStartedActivity takes an intent that from passed to startActivity; Host.start
        // runs the named activity through setup, up to onResume.
        return Host.start(shadowOf(from).getNextStartedActivity());
    }

    static View item(Activity activity, int list, int position) {
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(Activity activity, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(list)).getAdapter();
        // -1 marks a list with no adapter, to tell it apart from an empty one with 0 items.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String toast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** The codes of the stand-in's pending activities of a driver. */
    static List<String> pending(String driver) {
        List<String> codes = new ArrayList<>();
        // Portal.rows takes column-value pairs to match: company 7, the driver and stmvcode 65,
        // the same filter that pendingTasks sends.
        for (Map<String, String> row : Portal.rows("activity", "ccode", "7", "drvrcode", driver, "stmvcode", "65")) {
            codes.add(row.get("acvtcode"));
        }
        return codes;
    }

    /** The stored counts equal the stand-in's pending activities of the driver and of the pool. */
    static void waitForCounts() throws InterruptedException {
        // The background Count tasks store these values, so this polls until both match, e.g.
        // three pending rows for driver 12 must be stored as mypending "3".
        waitFor("pending counts", () -> String.valueOf(pending("12").size()).equals(pref("mypending"))
                && String.valueOf(pending("2").size()).equals(pref("allpending")));
    }
}
