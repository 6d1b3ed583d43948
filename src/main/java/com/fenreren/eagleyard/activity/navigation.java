/*
 * Sets up the dashboard: a horizontal footer list of cards from dashboardFooterMenus, a Profile
 * fragment in the R.id.navi container, and a JobScheduler job for NotificationJobService that may
 * run on any network. The options menu opens Settings. The four fragment listener interfaces share
 * one onFragmentInteraction, which does nothing.
 */
package com.fenreren.eagleyard.activity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.fenreren.eagleyard.R;
import com.fenreren.eagleyard.fragments.History;
import com.fenreren.eagleyard.fragments.Profile;
import com.fenreren.eagleyard.fragments.Task;
import com.fenreren.eagleyard.fragments.changepass;

/**
 * The dashboard. The profile is its first content; the footer cards replace what R.id.navi shows,
 * the menu opens Settings, and it schedules the message job.
 */
public class navigation extends AppCompatActivity implements Task.OnFragmentInteractionListener,
        changepass.OnFragmentInteractionListener, History.OnFragmentInteractionListener,
        Profile.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        RecyclerView footer = findViewById(R.id.footer);
        footer.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        footer.setAdapter(new dashboardFooterMenus(this));

        // Only on a fresh start: after a recreation the fragment manager restores whatever
        // R.id.navi held, and adding Profile again would replace that restored screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.navi, new Profile()).commit();
        }

        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        // Job id 1 is reused on every onCreate, and scheduling an id that is already pending
        // replaces that job instead of adding a second one, so DashboardTest finds it as the first
        // pending job.
        jobScheduler.schedule(new JobInfo.Builder(1, new ComponentName(this, NotificationJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, Settings.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
