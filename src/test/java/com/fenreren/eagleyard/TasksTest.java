/*
 * Drives the dashboard's two footer cards against the Portal stub's activity table: card 0 lists
 * driver 12's pending tasks and card 1 the pool, whose tasks are held under driver code 2. Helpers
 * open a card and wait for an exact row count, add copies of pool task 40, and fire the
 * pull-to-refresh listener directly. The tests check row text, reloads, a failed reload, rows with
 * an empty date, selection across scrolling, moving selected tasks between driver and pool, the
 * FAB's prompt with nothing selected, and completing a task from its detail screen.
 */
package com.fenreren.eagleyard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenreren.eagleyard.activity.listviewHistory;
import com.fenreren.eagleyard.activity.listviewTasks;
import com.fenreren.eagleyard.activity.navigation;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import portal.Portal;

public class TasksTest extends AppTestCase {

    /** The dashboard with the footer card's list loaded. */
    private static navigation open(int card, int rows) throws Exception {
        return open(dashboard(), card, rows);
    }

    /**
     * Taking an existing dashboard lets a test add rows to the portal before the card is clicked,
     * as the bad-date test does.
     */
    private static navigation open(navigation dashboard, int card, int rows) throws Exception {
        item(dashboard, R.id.footer, card).performClick();
        // The wait needs exactly rows rows, so an extra or missing row makes it fail; some tests
        // assert nothing else.
        waitFor("the list", () -> count(dashboard, R.id.rv1) == rows);
        return dashboard;
    }

    /** Adds a copy of pool task 40 under another code and driver. */
    private static Map<String, String> addTask(int code, String driver) {
        // Copying into a new HashMap keeps task 40 itself unchanged while the copy gets its own
        // code and driver.
        Map<String, String> task = new HashMap<>(Portal.rows("activity", "acvtcode", "40").get(0));
        task.put("acvtcode", String.valueOf(code));
        task.put("drvrcode", driver);
        // Portal.add stores this same map, so a caller's later put, such as the empty acvtdate in
        // the bad-date test, changes the row the portal serves.
        Portal.add("activity", task);
        return task;
    }

    /** Pulls the list down, as the driver does. */
    private static void refresh(navigation dashboard) throws Exception {
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.swiperefresh);
        // SwipeRefreshLayout keeps its OnRefreshListener in the private field mListener; reading
        // it by reflection and calling onRefresh runs the same reload a pull would, without the
        // gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void myTasksShowsTheDriversPendingTasks() throws Exception {
        // Driver 12 starts with two pending tasks, 31 and 32, as the later pending checks show.
        navigation dashboard = open(0, 2);
        View first = item(dashboard, R.id.rv1, 0);
        assertEquals("Pick up", text(first, R.id.name));
        assertEquals("Trailer No:  TR-100", text(first, R.id.ctext));
        assertEquals("Position:  Dock 4", text(first, R.id.ptext));
        assertEquals("Carrier:  Blue Line", text(first, R.id.companyname));
        assertEquals("12/17 - 02:30 PM", text(first, R.id.texttimedate));
        assertEquals(View.VISIBLE, first.findViewById(R.id.redstar).getVisibility());
        View second = item(dashboard, R.id.rv1, 1);
        assertEquals("Position:  Dock 2 to Yard B", text(second, R.id.ptext));
        assertEquals(View.GONE, second.findViewById(R.id.redstar).getVisibility());

        // Task 42 for driver 12 makes three pending tasks.
        addTask(42, "12");
        refresh(dashboard);
        // Two refreshes back to back make two reloads overlap.
        refresh(dashboard);
        waitFor("the reloaded list", () -> count(dashboard, R.id.rv1) == 3);
        // After the list first reaches 3 rows, it must still hold 3 two seconds later, so the
        // second reload must not append duplicates.
        long reloaded = System.currentTimeMillis();
        waitFor("the second reload", () -> System.currentTimeMillis() > reloaded + 2000);
        assertEquals(3, count(dashboard, R.id.rv1));
    }

    @Test
    public void aFailedReloadLeavesNoStaleRows() throws Exception {
        navigation dashboard = open(1, 2);
        // With the server stopped the reload's requests fail, and the list is expected to clear
        // rather than keep its two earlier rows.
        Portal.stop();
        refresh(dashboard);
        waitFor("the emptied list", () -> ((RecyclerView) dashboard.findViewById(R.id.rv1)).getChildCount() == 0);
    }

    @Test
    public void tasksWithABadDateAreSkipped() throws Exception {
        // Card 0 gets task 50 under driver 12 and card 1 under driver 2, each on a fresh
        // dashboard; the row with the empty date must be left out, or the list shows 3 rows and
        // the wait for 2 fails.
        for (int card = 0; card < 2; card++) {
            navigation dashboard = dashboard();
            addTask(50, card == 0 ? "12" : "2").put("acvtdate", "");
            open(dashboard, card, 2);
        }
    }

    @Test
    public void aSelectionStaysWithItsTaskWhileScrolling() throws Exception {
        for (int card = 0; card < 2; card++) {
            navigation dashboard = dashboard();
            // Codes 60 to 79 add 20 tasks, so with the 2 already there the card lists 22 rows,
            // more than fit on screen.
            for (int code = 60; code < 80; code++) {
                addTask(code, card == 0 ? "12" : "2");
            }
            open(dashboard, card, 22);
            // A long click selects the first task.
            item(dashboard, R.id.rv1, 0).performLongClick();
            RecyclerView list = dashboard.findViewById(R.id.rv1);
            // Scrolling 100000 px down and back past both ends makes the list rebind its row views
            // to other tasks.
            list.scrollBy(0, 100000);
            assertSelection(list);
            list.scrollBy(0, -100000);
            assertSelection(list);
            // Back at the top, the first row must still show the selection.
            assertEquals("1", text(item(dashboard, R.id.rv1, 0), R.id.isSelected));
        }
    }

    /** Only the first task's row shows as selected. */
    private static void assertSelection(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // getChildAdapterPosition maps each attached view to the task it now shows, so a view
            // once used for task 0 and rebound to another must read "0" and lose the highlight.
            boolean first = list.getChildAdapterPosition(row) == 0;
            assertEquals(first ? "1" : "0", text(row, R.id.isSelected));
            Drawable background = row.getBackground();
            // Only the selected row has a ColorDrawable background in the SelectedTask colour.
            assertEquals(first, background instanceof ColorDrawable
                    && ((ColorDrawable) background).getColor() == list.getContext().getColor(R.color.SelectedTask));
        }
    }

    @Test
    public void selectedTasksReturnToThePool() throws Exception {
        navigation dashboard = open(0, 2);
        // The long click selects task 31; the two taps on row 1 are expected to leave task 32
        // unselected, since only 31 moves.
        item(dashboard, R.id.rv1, 0).performLongClick();
        item(dashboard, R.id.rv1, 1).performClick();
        item(dashboard, R.id.rv1, 1).performClick();
        dashboard.findViewById(R.id.fab).performClick();
        waitFor("the list without task 31", () -> count(dashboard, R.id.rv1) == 1
                && text(item(dashboard, R.id.rv1, 0), R.id.name).equals("Drop"));
        assertEquals(Arrays.asList("32"), pending("12"));
        // The pool under driver 2 now holds 31 next to its own 40 and 41.
        assertEquals(Arrays.asList("31", "40", "41"), pending("2"));
        waitForCounts();

        // Task 31 goes back to driver 12 straight in the portal table; task 32, the only row
        // shown, is then selected and returned, and the reloaded list must show 31 alone.
        Portal.rows("activity", "acvtcode", "31").get(0).put("drvrcode", "12");
        item(dashboard, R.id.rv1, 0).performLongClick();
        dashboard.findViewById(R.id.fab).performClick();
        waitFor("the list with task 31 alone", () -> count(dashboard, R.id.rv1) == 1
                && text(item(dashboard, R.id.rv1, 0), R.id.name).equals("Pick up"));
        assertEquals(Arrays.asList("31"), pending("12"));
    }

    @Test
    public void poolTasksAreTakenBySelection() throws Exception {
        navigation dashboard = open(1, 2);
        // The pool's first row is task 40, a Move; the long click selects row 1, task 41, and the
        // FAB gives it to driver 12.
        assertEquals("Move", text(item(dashboard, R.id.rv1, 0), R.id.name));
        item(dashboard, R.id.rv1, 1).performLongClick();
        dashboard.findViewById(R.id.fab).performClick();
        waitFor("the list without task 41", () -> count(dashboard, R.id.rv1) == 1);
        assertEquals(Arrays.asList("31", "32", "41"), pending("12"));
        waitForCounts();
    }

    @Test
    public void withNothingSelectedTheFabAsksForASelection() throws Exception {
        navigation dashboard = open(0, 2);
        dashboard.findViewById(R.id.fab).performClick();
        // Card 0 asks for a task to complete, card 1 for one to add, and no task changes hands.
        assertEquals("Please select any task to complete.", toast());
        open(1, 2).findViewById(R.id.fab).performClick();
        assertEquals("Please select any task to add.", toast());
        assertEquals(2, pending("12").size());
    }

    /** Taps the list's first task, checks its screen and submits it done. */
    private static void complete(int card, String code, String type, String trailer, String position) throws Exception {
        navigation dashboard = open(card, 2);
        item(dashboard, R.id.rv1, 0).performClick();
        // Tapping the row opens the task's detail screen.
        Activity screen = next(dashboard);
        TextView typeView = screen.findViewById(R.id.type);
        // The type field is read only once it is filled.
        waitFor("the task", () -> typeView.getText().length() > 0);
        assertEquals(type, typeView.getText().toString());
        // The detail screen puts one space after each label where the list rows put two.
        assertEquals(trailer, text(screen.getWindow().getDecorView(), R.id.task));
        assertEquals(position, text(screen.getWindow().getDecorView(), R.id.location));
        screen.findViewById(R.id.submitbtn).performClick();
        assertEquals("Task is Completed", toast());
        assertTrue(screen.isFinishing());
        // Success is read from the portal: the task's row must get stmvcode "66".
        waitFor("the task done", () -> Portal.rows("activity", "acvtcode", code).get(0).get("stmvcode").equals("66"));
        waitForCounts();
    }

    @Test
    public void myTaskIsCompleted() throws Exception {
        complete(0, "31", "Pick up", "Trailer No: TR-100", "Position: Dock 4");
        // After completing from card 0, the static listviewTasks.typeid must belong to a
        // listviewTasks; completing from card 1 checks listviewHistory the same way.
        assertEquals(listviewTasks.class, listviewTasks.typeid.getContext().getClass());
    }

    @Test
    public void poolTaskIsCompleted() throws Exception {
        complete(1, "40", "Move", "Trailer No: TR-310", "Position: Dock 7 to Dock 1");
        assertEquals(listviewHistory.class, listviewHistory.typeid.getContext().getClass());
    }
}
