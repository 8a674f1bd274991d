/*
 * Runs a first-time data sync and then opens the dashboard. onCreate goes straight to the
 * dashboard once the "app_synchronized" preference exists. Otherwise it records the current time
 * as "lastSyncDate" and calls init and syncDatabase from the base class. updateViewAfterSync sets
 * that flag and swaps the progress bar for a button that leads to the dashboard, so later launches
 * skip the sync.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Screen that loads all data from the web server before the app can be used.
 */
public class SyncActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        Button syncButton = (Button) findViewById(R.id.sync_button);
        // The button stays hidden until updateViewAfterSync shows it, so the user cannot leave
        // before the sync has finished.
        syncButton.setVisibility(View.INVISIBLE);

        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Only the key's presence is checked, not its value; the return stops init and
        // syncDatabase from running after the dashboard has been started.
        if (sharedpreferences.contains("app_synchronized")) {
            goToDashboard();
            return;
        }

        // Set last synced date time.
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        Date lastDate = Calendar.getInstance().getTime();
        long milliSeconds = lastDate.getTime();
        // The time is stored as a decimal string of epoch milliseconds, for example
        // "1700000000000", because the preference is written with putString.
        String newDate = milliSeconds + "";
        SharedPreferences.Editor lastSyncEditor = sharedpreferences.edit();
        lastSyncEditor.putString("lastSyncDate", newDate);
        lastSyncEditor.commit();

        init();
        syncDatabase();
    }

    /**
     * If the synchronization was successful we replace the screen to a button so the user can
     * continue to the next activity.
     */
    @Override
    public void updateViewAfterSync() {
        super.updateViewAfterSync();
        TextView title = (TextView) findViewById(R.id.sync_label);
        title.setText(R.string.sync_complete);
        Button syncButton = (Button) findViewById(R.id.sync_button);
        syncButton.setVisibility(View.VISIBLE);
        ProgressBar syncProgress = (ProgressBar) findViewById(R.id.sync_progress);
        syncProgress.setVisibility(View.INVISIBLE);

        // This uses the sharedpreferences field assigned in onCreate, so it relies on onCreate
        // having run first.
        SharedPreferences.Editor prefEditor = sharedpreferences.edit();
        prefEditor.putString("app_synchronized", "true");
        prefEditor.commit();
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDashboard();
            }
        });
    }
}
