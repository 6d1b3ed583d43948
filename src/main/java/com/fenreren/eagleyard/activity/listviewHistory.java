/*
 * Portrait screen with type, task and location text views and a submit button, which loads done
 * tasks each time it is created. Pressing submit starts submitTaskDone with gacvtCode, shows a red
 * toast, starts both pending-count tasks and closes the screen. The views and code strings are
 * public static so that code outside the instance can reach them, and the tasks get the MyPrefs
 * preferences and an editor. Icepick restores state in onCreate and saves it in
 * onSaveInstanceState.
 */
package com.fenreren.eagleyard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.eagleyard.R;
import com.fenreren.eagleyard.activity.NewJson.countAllPendingTasks;
import com.fenreren.eagleyard.activity.NewJson.countMyPendingTasks;
import com.fenreren.eagleyard.activity.NewJson.listDoneTasks;
import com.fenreren.eagleyard.activity.NewJson.submitTaskDone;

import icepick.Icepick;

public class listviewHistory extends Activity {
    private boolean allowRefresh = false;

    /**
     * Reassigned in every onCreate, so they point at the views of the most recently created
     * instance.
     */
    public static TextView typeid, taskid, locationid;
    public static Button Submitbtn;
    public static String gcmpyCode;
    /**
     * Read when the button is pressed, so it must be set by then. Its value is what submitTaskDone
     * receives.
     */
    public static String gacvtCode;
    public static String isDone;
    private static Context context;

    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dataformhistory);

        Toolbar toolbar = findViewById(R.id.toolbar1);
        //To Set Orientation to be Always Portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Paired with Icepick.saveInstanceState in onSaveInstanceState, and savedInstanceState is
        // null on a first launch.
        Icepick.restoreInstanceState(this, savedInstanceState);
        //Added to handle toolbar back button
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Submitbtn = findViewById(R.id.submitbtn);
        Submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Added Shared Preferences
                SharedPreferences pref1 = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor1 = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
                // execute starts the task and returns at once, so the toast, the count tasks and
                // finish do not wait for the submission's result.
                new submitTaskDone(pref1, editor1, context, gacvtCode).execute();

                //Set colour of alert message
                SpannableString msg = new SpannableString("Task is Completed");
                // The span runs from 0 to msg.length(), so the whole text is red.
                msg.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.holo_red_dark)), 0, msg.length(), 0);
                Toast.makeText(listviewHistory.this, msg, Toast.LENGTH_SHORT).show();
                // The count tasks start before finish, so they keep running after the screen
                // closes.
                getPendDone();
                finish();
            }
        });

        typeid = findViewById(R.id.type);
        taskid = findViewById(R.id.task);
        locationid = findViewById(R.id.location);

        //load done tasks
        // Runs on every onCreate, so each new instance reloads the list.
        new listDoneTasks().execute();


    }

    private void getPendDone() {
        //Added shared preferences
        SharedPreferences pref = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
        // Each count task gets its own editor on the same MyPrefs file.
        new countMyPendingTasks(pref, editor, context).execute();

        //Added shared preferences
        SharedPreferences pref1 = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
        new countAllPendingTasks(pref1, editor1, context).execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whatever Icepick tracks so that restoreInstanceState in onCreate can read it back
        // after recreation.
        Icepick.saveInstanceState(this, outState);
    }
}
