/*
 * Works as the entry screen: it animates the logo, asks for storage read and write permissions
 * and, once they are granted, routes to the next screen. It also holds static category and
 * language lists with their loaded flags, an in-process cache that other screens fill and reuse,
 * such as SongSelectActivity with listCategoryRingtone. After the grant it calls getFolderList. On
 * a first launch it then opens MostWelcomeActivity at once; on later launches it opens
 * DashboardActivity after two seconds with a network, or shows the no-internet dialog without one.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.renvomex.photoslideshow.CommonData.AppController;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.CommonData.PreferenceManager;
import com.renvomex.photoslideshow.Model.CategoryDetails;
import com.renvomex.photoslideshow.R;

import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {

    private Activity activity;

    private ImageView imgLogo;
    private Intent intent;

    /** ArrayList Reference... **/
    public static ArrayList<CategoryDetails> listCategory = new ArrayList<>();
    /**
     * Each list goes with the flag beside it, which readers check to learn whether the list has
     * been filled; both last as long as the app's process.
     */
    public static ArrayList<CategoryDetails> listLanguage = new ArrayList<>();
    public static boolean isCategoryListLoaded = false;
    public static boolean isLanguageListLoaded = false;

    public static ArrayList<CategoryDetails> listParticleCategory = new ArrayList<>();
    public static boolean isParticleCategoryLoaded = false;

    public static ArrayList<CategoryDetails> listCategoryRingtone = new ArrayList<>();
    public static boolean isCategoryRingtoneListLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        activity = this;

        // A VM policy built with no detect options detects nothing, so this replaces any earlier
        // VM policy with one that reports no violations.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        /** Initialization XML ... **/
        imgLogo = findViewById(R.id.imgLogo);

        /** Logo Animation ... **/
        Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        imgLogo.startAnimation(zoomIn);

        Permissions.check(activity,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                "storage permissions are required because...",
                new Permissions.Options()
                        .setSettingsDialogTitle("Warning!")
                        .setRationaleDialogTitle("Info")
                , new PermissionHandler() {
                    // Only onGranted is overridden, so the routing below runs only after both
                    // permissions are granted.
                    @Override
                    public void onGranted() {
                        try {
                            // Errors from getFolderList are ignored so routing still happens.
                            AppController.getContext().getFolderList();
                        } catch (Exception e) {
                        }
                        /** First launch opens the welcome screen, later launches the dashboard ... **/
                        if (PreferenceManager.sharedPreferences().contains("isAppOpenFirstTime")) {
                            // Only the key's presence was checked above, not its value; the
                            // dashboard route also needs a network connection.
                            if (Methods.isNetworkConnected()) {
                                // The 2000 ms delay lets the logo animation play. The splash then
                                // finishes, so back from the dashboard leaves the app.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        intent = new Intent(activity, DashboardActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 2000);
                            } else {
                                // Without a connection no screen is opened; the splash stays
                                // behind the no-internet dialog.
                                Methods.dialogNoInternet(activity, false);
                            }
                        } else {
                            intent = new Intent(activity, MostWelcomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }
}
