/*
 * Static helpers that the screens share. One sets the action bar title and adds a tagged headless
 * fragment that turns the up arrow into a back press. Others check the active network, show the
 * no-internet dialog, and open or close the single progress dialog held in a static field. The
 * folder helpers create a directory and return its path with a trailing separator. The three
 * Firebase readers differ only in the database URL resource they pass to one read routine, which
 * hands each child of the node to a listener and then signals the end.
 */
package com.renvomex.photoslideshow.CommonData;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renvomex.photoslideshow.R;

import java.io.File;

/**
 * Helpers that every screen shares: the action bar, the network check and its dialog, the one
 * progress dialog, the app's folders and the reads from the three Firebase databases.
 */
public class Methods {

    /**
     * Tag that marks the back-arrow fragment, so a repeated toolbar call on the same activity
     * finds it and adds no second one.
     */
    private static final String BACK_TAG = "toolbarBack";
    /**
     * Only one progress dialog exists at a time across all screens: show replaces it, and close
     * clears the reference.
     */
    private static ProgressDialog progressDialog;

    /**
     * For each read, onDataLoading gets every direct child of the node, one call each, and
     * onDataLoaded follows once after the last; a node with no children gives only onDataLoaded.
     */
    public interface FirebaseListener {
        void onDataLoading(DataSnapshot dataSnapshot);

        void onDataLoaded();
    }

    /** Handles the action bar's back arrow for the activity it is added to. */
    public static class BackArrowFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without this the fragment would receive no options item callbacks, so the home arrow
            // would do nothing.
            setHasOptionsMenu(true);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                // Sends the up arrow to the activity's normal back handling rather than to a
                // parent screen.
                requireActivity().onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    public static void toolbar(Activity activity, String title) {
        // The cast and the action bar lookup require an AppCompatActivity whose theme provides a
        // support action bar; otherwise this throws.
        AppCompatActivity compatActivity = (AppCompatActivity) activity;
        ActionBar actionBar = compatActivity.getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        FragmentManager fragmentManager = compatActivity.getSupportFragmentManager();
        // commitNow is not allowed once state is saved, so the fragment is skipped then; the arrow
        // still shows, and only a later call on an active activity adds the handler.
        if (fragmentManager.findFragmentByTag(BACK_TAG) == null && !fragmentManager.isStateSaved()) {
            fragmentManager.beginTransaction().add(new BackArrowFragment(), BACK_TAG).commitNow();
        }
    }

    public static boolean isNetworkConnected() {
        // Uses the application context, so no activity is held.
        ConnectivityManager manager = (ConnectivityManager) AppController.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void dialogNoInternet(Activity activity, boolean cancelable) {
        // The OK button has no listener, so it only dismisses; with cancelable false, pressing it
        // is the only way to close the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.noInternetTitle)
                .setMessage(R.string.noInternetMessage)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void progressDialogShow(Activity activity) {
        // Closing first means a second show never leaves an earlier dialog on screen with no
        // reference left to dismiss it.
        progressDialogClose();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.pleaseWait));
        // Not cancelable, so it stays until progressDialogClose runs, including from the Firebase
        // cancel path below.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void progressDialogClose() {
        try {
            // dismiss throws IllegalArgumentException when the dialog's window is no longer
            // attached, and that case is swallowed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The dialog's activity has already gone.
        }
        // Cleared in every case, so no reference to a finished activity's dialog is kept.
        progressDialog = null;
    }

    /** A hidden working folder inside the app's own storage. */
    public static String getDirectory(String name) {
        // For name ".Images" this gives the app's files directory plus ".Images" and a trailing
        // separator.
        return folder(AppController.getContext().getFilesDir(), name);
    }

    /** A folder the user sees, under the app's name on the shared storage. */
    public static String getPublicDirectory(String name) {
        return folder(new File(Environment.getExternalStorageDirectory(), AppController.getContext().getString(R.string.app_name)), name);
    }

    private static String folder(File parent, String name) {
        File dir = new File(parent, name);
        // The mkdirs result is ignored: an existing folder is fine, and a failed create still
        // returns the path.
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    public static void firebaseVideoStatus(Activity activity, String node, FirebaseListener listener) {
        firebaseRead(activity, R.string.firebaseVideoStatusUrl, node, listener);
    }

    public static void firebaseParticle(Activity activity, String node, FirebaseListener listener) {
        firebaseRead(activity, R.string.firebaseParticleUrl, node, listener);
    }

    public static void firebaseRingtone(Activity activity, String node, FirebaseListener listener) {
        firebaseRead(activity, R.string.firebaseRingtoneUrl, node, listener);
    }

    private static void firebaseRead(Activity activity, int urlId, String node, final FirebaseListener listener) {
        // A single value event reads the node once and then detaches, so later changes reach no
        // listener.
        FirebaseDatabase.getInstance(activity.getString(urlId)).getReference(node)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            listener.onDataLoading(child);
                        }
                        listener.onDataLoaded();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a cancelled read the listener gets neither callback; only the shared
                        // progress dialog is closed.
                        progressDialogClose();
                    }
                });
    }
}
