/*
 * Shows a settings screen whose one switch mirrors the driver status stored as spdstatus in the
 * Driver preferences, "p" for on and "a" for off. Turning the switch saves the new status and
 * starts a changeDriverStatus task with "90" for on or "91" for off, passing it the MyPrefs
 * preferences and an editor. The listener is attached before the stored status is applied to the
 * switch.
 */
package com.fenreren.eagleyard.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.fenreren.eagleyard.R;
import com.fenreren.eagleyard.activity.NewJson.changeDriverStatus;

public class Settings extends AppCompatActivity {
    Context context;
    SwitchCompat switchCompat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        switchCompat = findViewById(R.id.switchButton);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        // This is registered before the saved state is restored below, so restoring "p" fires it;
        // a state that is already saved is not sent again.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getSharedPreferences("Driver", MODE_PRIVATE); // 0 - for private mode
                SharedPreferences.Editor editor = pref.edit();
                // Returns without saving or sending when the switch already matches the stored
                // status. For example, stored "p" with isChecked true gives true == true. A stored
                // null or "a" counts as off.
                if (isChecked == "p".equals(pref.getString("spdstatus", null))) return;
                if (isChecked) {
                    editor.putString("spdstatus", "p");
                    // commit writes synchronously, so the new status is stored before the task is
                    // started.
                    editor.commit();
                    SharedPreferences pref1 = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
                    new changeDriverStatus(pref1, editor1, context, "90").execute();
                } else {
                    editor.putString("spdstatus", "a");
                    editor.commit();
                    SharedPreferences pref1 = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
                    new changeDriverStatus(pref1, editor1, context, "91").execute();
                }
            }
        });


        //To display the SharedPreferences
        SharedPreferences pref = getSharedPreferences("Driver", MODE_PRIVATE); // 0 - for private mode
        String strdstatus = pref.getString("spdstatus", null);
        // With no stored status the switch keeps its layout state and no task is sent.
        if (strdstatus != null) {
            if (strdstatus.equals("p")) {
                switchCompat.setChecked(true);
            } else {
                switchCompat.setChecked(false);
            }
        }

    }
}
