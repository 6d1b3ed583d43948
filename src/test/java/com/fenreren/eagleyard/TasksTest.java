package com.fenreren.eagleyard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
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
        navigation dashboard = dashboard();
        item(dashboard, R.id.footer, card).performClick();
        waitFor("the list", () -> count(dashboard, R.id.rv1) == rows);
        return dashboard;
    }

    @Test
    public void myTasksShowsTheDriversPendingTasks() throws Exception {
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

        Map<String, String> task = new HashMap<>(Portal.rows("activity", "acvtcode", "40").get(0));
        task.put("acvtcode", "42");
        task.put("drvrcode", "12");
        Portal.add("activity", task);
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.swiperefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor("the reloaded list", () -> count(dashboard, R.id.rv1) == 3);
    }

    @Test
    public void selectedTasksReturnToThePool() throws Exception {
        navigation dashboard = open(0, 2);
        item(dashboard, R.id.rv1, 0).performLongClick();
        item(dashboard, R.id.rv1, 1).performClick();
        item(dashboard, R.id.rv1, 1).performClick();
        dashboard.findViewById(R.id.fab).performClick();
        waitFor("the list without task 31", () -> count(dashboard, R.id.rv1) == 1
                && text(item(dashboard, R.id.rv1, 0), R.id.name).equals("Drop"));
        assertEquals(Arrays.asList("32"), pending("12"));
        assertEquals(Arrays.asList("31", "40", "41"), pending("2"));
        waitForCounts();
    }

    @Test
    public void poolTasksAreTakenBySelection() throws Exception {
        navigation dashboard = open(1, 2);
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
        assertEquals("Please select any task to complete.", toast());
        open(1, 2).findViewById(R.id.fab).performClick();
        assertEquals("Please select any task to add.", toast());
        assertEquals(2, pending("12").size());
    }

    /** Taps the list's first task, checks its screen and submits it done. */
    private static void complete(int card, String code, String type, String trailer, String position) throws Exception {
        navigation dashboard = open(card, 2);
        item(dashboard, R.id.rv1, 0).performClick();
        Activity screen = next(dashboard);
        TextView typeView = screen.findViewById(R.id.type);
        waitFor("the task", () -> typeView.getText().length() > 0);
        assertEquals(type, typeView.getText().toString());
        assertEquals(trailer, text(screen.getWindow().getDecorView(), R.id.task));
        assertEquals(position, text(screen.getWindow().getDecorView(), R.id.location));
        screen.findViewById(R.id.submitbtn).performClick();
        assertEquals("Task is Completed", toast());
        assertTrue(screen.isFinishing());
        waitFor("the task done", () -> Portal.rows("activity", "acvtcode", code).get(0).get("stmvcode").equals("66"));
        waitForCounts();
    }

    @Test
    public void myTaskIsCompleted() throws Exception {
        complete(0, "31", "Pick up", "Trailer No: TR-100", "Position: Dock 4");
        assertEquals(listviewTasks.class, listviewTasks.typeid.getContext().getClass());
    }

    @Test
    public void poolTaskIsCompleted() throws Exception {
        complete(1, "40", "Move", "Trailer No: TR-310", "Position: Dock 7 to Dock 1");
        assertEquals(listviewHistory.class, listviewHistory.typeid.getContext().getClass());
    }
}
