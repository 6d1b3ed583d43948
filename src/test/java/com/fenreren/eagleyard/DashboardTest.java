/*
 * Drives the dashboard of the signed-in driver 12 of company 7 against Portal. The tests cover the
 * footer cards and Back, the Settings menu item, and the scheduled message job. They also cover
 * the profile rows and their snackbars, failures that leave the profile hidden, the availability
 * switch written to preferences and to the driver row, and the inbox page.
 */
package com.fenreren.eagleyard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenreren.eagleyard.activity.NotificationJobService;
import com.fenreren.eagleyard.activity.Settings;
import com.fenreren.eagleyard.activity.navigation;
import com.fenreren.eagleyard.fragments.History;
import com.fenreren.eagleyard.fragments.Profile;
import com.fenreren.eagleyard.fragments.Task;
import com.fenreren.eagleyard.fragments.chatWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import portal.Portal;

public class DashboardTest extends AppTestCase {

    /**
     * Whatever fragment the R.id.navi container holds at the moment.
     */
    private static Fragment content(navigation dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.navi);
    }

    @Test
    public void dashboardCardsMenuAndMessageJob() throws Exception {
        navigation dashboard = dashboard();
        assertTrue(content(dashboard) instanceof Profile);
        Class<?>[] screens = {Task.class, History.class, chatWebView.class};
        String[] titles = {"My Tasks", "All Tasks", "Inbox"};
        // Card order matches both arrays: each card shows its title, a click puts its screen into
        // R.id.navi, and Back must pop it so that Profile returns.
        for (int card = 0; card < 3; card++) {
            assertEquals(titles[card], text(item(dashboard, R.id.footer, card), R.id.textview1));
            item(dashboard, R.id.footer, card).performClick();
            // A condition that is already true still runs one 50 ms looper round, which lets the
            // fragment transaction commit.
            waitFor(titles[card], () -> true);
            assertEquals(screens[card], content(dashboard).getClass());
            dashboard.onBackPressed();
            waitFor("back", () -> content(dashboard) instanceof Profile);
        }

        RoboMenu menu = new RoboMenu(dashboard);
        // Inflating into a RoboMenu gives a real settings item to hand to onOptionsItemSelected.
        dashboard.onCreateOptionsMenu(menu);
        dashboard.onOptionsItemSelected(menu.findItem(R.id.settings));
        assertEquals(Settings.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        List<JobInfo> jobs = ((JobScheduler) dashboard.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // The job that navigation schedules in onCreate must be pending, with
        // NotificationJobService as its service.
        assertEquals(NotificationJobService.class.getName(), jobs.get(0).getService().getClassName());
    }

    @Test
    public void profileShowsTheDriver() throws Exception {
        navigation dashboard = dashboard();
        // linearhide becomes visible once the profile has loaded; profileFailureKeepsItHidden
        // checks that it stays invisible otherwise.
        waitFor("the profile", () -> dashboard.findViewById(R.id.linearhide).getVisibility() == View.VISIBLE);
        int[] rows = {R.id.tp, R.id.tp1, R.id.tp2, R.id.tp3, R.id.tp4, R.id.tp5, R.id.tp6, R.id.tp7};
        // The expected texts of the eight rows, in order, for driver 12; the last row is expected
        // to be empty.
        String[] shown = {"Sam Carter", "201-555-0112", "201-555-0100", "sam@eaglefl.example", "1 Dock Road, Newark",
                "O+", "15-06-1985", ""};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(shown[i], ((TextView) dashboard.findViewById(rows[i])).getText().toString());
        }
        ImageView photo = dashboard.findViewById(R.id.Image);
        // The photo arrives separately, so the test waits for the drawable's bitmap to be 64
        // pixels wide.
        waitFor("the photo", () -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);

        int[] taps = {R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4, R.id.ll5, R.id.ll6, R.id.ll7};
        String[] snacks = {"Your Mobile No.", "Your Phone No.", "Your E-mail", "Your Address", "Your Blood Group",
                "Your Birthday", "Your Anniversary"};
        for (int i = 0; i < taps.length; i++) {
            dashboard.findViewById(taps[i]).performClick();
            waitFor(snacks[i], () -> true);
            // Each row tap must show a snackbar naming that row, read from the design library's
            // snackbar_text view.
            assertEquals(snacks[i], ((TextView) dashboard.findViewById(android.support.design.R.id.snackbar_text))
                    .getText().toString());
        }
    }

    @Test
    public void profileFailureKeepsItHidden() throws Exception {
        // An unknown driver code makes the profile load fail: the progress dialog closes, a
        // Connection Error toast shows, and linearhide stays invisible.
        navigation unknown = dashboard("99");
        waitFor("the error", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Connection Error", toast());
        assertEquals(View.INVISIBLE, unknown.findViewById(R.id.linearhide).getVisibility());
        signIn("12");
        Activity main = Host.launch();
        // Portal stops after MainActivity has asked for the dashboard but before the dashboard is
        // built, so the same error path is checked for a server that cannot be reached.
        Portal.stop();
        navigation dashboard = (navigation) next(main);
        waitFor("the error", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Connection Error", toast());
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.linearhide).getVisibility());
    }

    @Test
    public void driverStatusIsSwitched() throws Exception {
        navigation dashboard = dashboard();
        dashboard.onOptionsItemSelected(new RoboMenu(dashboard).add(0, R.id.settings, 0, "Settings"));
        Activity settings = next(dashboard);
        SwitchCompat available = settings.findViewById(R.id.switchButton);
        // Pairs of expected values: each click stores the first value in the Driver preferences,
        // and the driver row in Portal must reach the second, e.g. "p" with "90", then "a" with
        // "91".
        String[] states = {"p", "90", "a", "91"};
        for (int i = 0; i < states.length; i += 2) {
            available.performClick();
            assertEquals(states[i], prefs("Driver").getString("spdstatus", null));
            String status = states[i + 1];
            waitFor("status " + status, () -> status.equals(Portal.rows("driver", "drvrcode", "12").get(0).get("drvrstatus")));
        }
        // With spdstatus set back to p, a new Settings screen must show the switch checked, so the
        // switch follows the stored preference.
        prefs("Driver").edit().putString("spdstatus", "p").commit();
        dashboard.onOptionsItemSelected(new RoboMenu(dashboard).add(0, R.id.settings, 0, "Settings"));
        Activity again = next(dashboard);
        assertTrue(((SwitchCompat) again.findViewById(R.id.switchButton)).isChecked());
        Toolbar toolbar = again.findViewById(R.id.toolbar);
        // Clicks the toolbar's children that are not text, which include its navigation button;
        // only this second Settings screen may finish.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (!(toolbar.getChildAt(i) instanceof TextView)) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(again.isFinishing());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void inboxShowsTheDriversChatPage() throws Exception {
        navigation dashboard = dashboard();
        item(dashboard, R.id.footer, 2).performClick();
        waitFor("the inbox", () -> content(dashboard) instanceof chatWebView);
        String url = shadowOf((WebView) content(dashboard).getView()).getLastLoadedUrl();
        assertEquals("https://www.dispatchportal.example/chat.aspx?c=7&d=12", url);
        String page;
        // Fetches the page straight from Portal and checks that it holds this driver's messages
        // and leaves out TR-520.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains("Welcome to the yard app") && page.contains("Gate 2 is closed today"));
        assertFalse(page, page.contains("TR-520"));
    }
}
