/*
 * Shows the welcome layout. Its start button stores false under "isAppOpenFirstTime" in the shared
 * preferences, opens the dashboard and finishes, so back from the dashboard doesn't return here.
 */
package com.renvomex.photoslideshow.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.renvomex.photoslideshow.CommonData.PreferenceManager;
import com.renvomex.photoslideshow.R;

/**
 * Shown on the first launch only. Its button marks the app as opened, so the splash routes later
 * launches to the dashboard.
 */
public class MostWelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_most_welcome);

        Button btnStart = findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes to disk in the background, but the in-memory value changes at once,
                // so the next read already sees false.
                PreferenceManager.sharedPreferences().edit().putBoolean("isAppOpenFirstTime", false).apply();
                startActivity(new Intent(MostWelcomeActivity.this, DashboardActivity.class));
                finish();
            }
        });
    }
}
