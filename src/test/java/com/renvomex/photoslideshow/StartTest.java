/*
 * Checks the app's launch path and dashboard under Robolectric. The splash screen sends a
 * first-time user to the welcome screen and a returning user to the dashboard after about two
 * seconds, unless the network or the storage permission is missing. The screens read shared
 * preferences and JSON databases that each test seeds before starting a screen, so the seeding
 * must come first. Each navigation is checked through the next started intent and whether the
 * launching screen is finishing. The remaining tests cover the dashboard's buttons and ringtone
 * categories, toolbar back navigation, the directory helpers, a failed database read and the
 * endless-scroll listener's page numbering.
 */
package com.renvomex.photoslideshow;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvomex.photoslideshow.Activity.CategoryVideoActivity;
import com.renvomex.photoslideshow.Activity.DashboardActivity;
import com.renvomex.photoslideshow.Activity.LanguageVideoActivity;
import com.renvomex.photoslideshow.Activity.MostWelcomeActivity;
import com.renvomex.photoslideshow.Activity.MyCreationActivity;
import com.renvomex.photoslideshow.Activity.ParticleVideoActivity;
import com.renvomex.photoslideshow.Activity.RingtoneListActivity;
import com.renvomex.photoslideshow.Activity.SplashActivity;
import com.renvomex.photoslideshow.Activity.SuggestSongActivity;
import com.renvomex.photoslideshow.CommonData.ContinueScrollRecyclerView;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.CommonData.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The splash, the welcome screen, the dashboard and the common code they rest on. */
public class StartTest extends AppTestBase {

    /**
     * Preference key that marks the welcome screen as passed. The first-launch test shows that the
     * splash leaves it absent and that the welcome button writes it.
     */
    private static final String OPENED = "isAppOpenFirstTime";

    private void returningUser() {
        // commit writes synchronously, unlike apply, so the key is already stored when the splash
        // reads it on start.
        PreferenceManager.sharedPreferences().edit().putBoolean(OPENED, false).commit();
    }

    /**
     * A null intent compares as a null class name, so a missing launch fails with a readable
     * mismatch instead of a NullPointerException.
     */
    private void assertStarted(Class<?> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    @Test
    public void firstLaunchWelcomesThenOpensDashboardAndMarksAppOpened() {
        SplashActivity splash = start(SplashActivity.class);
        assertStarted(MostWelcomeActivity.class);
        assertTrue(splash.isFinishing());
        // The splash does not record the launch itself; only the welcome button's click below
        // writes the key.
        assertFalse(PreferenceManager.sharedPreferences().contains(OPENED));

        MostWelcomeActivity welcome = start(MostWelcomeActivity.class);
        welcome.findViewById(R.id.btnStart).performClick();
        assertStarted(DashboardActivity.class);
        assertTrue(welcome.isFinishing());
        assertTrue(PreferenceManager.sharedPreferences().contains(OPENED));
    }

    @Test
    public void laterLaunchOpensDashboardAfterTwoSeconds() {
        returningUser();
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = start(SplashActivity.class);
        // The logo animation's frames move the clock on, so count from before the start.
        ShadowLooper.idleMainLooper(created + 1900 - SystemClock.uptimeMillis(), MILLISECONDS);
        // The clock is now 1900 ms past creation and nothing has started. The next 200 ms carry it
        // to 2100 ms, when the dashboard must have started, so the delay lies between those two
        // points.
        assertNull(nextStarted());
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        assertStarted(DashboardActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchWithoutNetworkShowsNoInternetAndStays() {
        returningUser();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow connectivity manager reports no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashActivity splash = start(SplashActivity.class);
        // Three seconds covers the two-second delay measured above, so any launch or dialog would
        // already have happened.
        ShadowLooper.idleMainLooper(3, SECONDS);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The instanceof check makes sure the latest dialog is the alert, not some other dialog
        // the screen may have shown.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals(app.getString(R.string.noInternetMessage),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(splash.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void withoutStoragePermissionNothingOpens() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = start(SplashActivity.class);
        // The looper runs past the splash delay, so a launch from either branch would have been
        // recorded by now.
        ShadowLooper.idleMainLooper(3, SECONDS);
        assertNull(nextStarted());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void dashboardButtonsOpenTheirScreens() {
        DashboardActivity dashboard = start(DashboardActivity.class);
        int[] buttons = {R.id.btnParticle, R.id.btnCategoryVideo, R.id.btnLanguageVideo, R.id.btnMyCreation, R.id.btnSuggestSong};
        Class<?>[] screens = {ParticleVideoActivity.class, CategoryVideoActivity.class, LanguageVideoActivity.class,
                MyCreationActivity.class, SuggestSongActivity.class};
        // Buttons and screens are paired by index. Each click's intent is taken before the next
        // click, so the two arrays must stay in the same order.
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            assertStarted(screens[i]);
        }
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void dashboardListsRingtoneCategoriesAndOpensOne() throws Exception {
        // The keys are given as "b" before "a", and position 1 is expected to show "Love Songs",
        // so rows follow key order. The %20 is expected to show as a space. The icon URLs point at
        // an address the test does not serve.
        database(RINGTONE_DB, "{\"Category\":{"
                + "\"b\":{\"name\":\"Love%20Songs\",\"icon\":\"http://localhost:1/b.png\"},"
                + "\"a\":{\"name\":\"Funny\",\"icon\":\"http://localhost:1/a.png\"}}}");
        DashboardActivity dashboard = start(DashboardActivity.class);
        RecyclerView rv = dashboard.findViewById(R.id.rvRingtoneCategory);
        assertEquals(2, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Love Songs", ((TextView) row.findViewById(R.id.tvName)).getText().toString());

        row.performClick();
        Intent intent = nextStarted();
        assertEquals(RingtoneListActivity.class.getName(), intent.getComponent().getClassName());
        // The extra carries the decoded category name, not the raw "Love%20Songs".
        assertEquals("Love Songs", intent.getStringExtra("category"));
    }

    @Test
    public void dashboardLoadsThumbsAndLyricsInKeyOrderOnce() throws Exception {
        // The keys are again listed in reverse. The expected lists ["ta", "tb"] and ["la", "lb"]
        // show that entries are sorted by key.
        database(PARTICLE_DB, "{\"Thumbs\":{\"b\":{\"url\":\"tb\"},\"a\":{\"url\":\"ta\"}},"
                + "\"Lyrics\":{\"b\":{\"url\":\"lb\"},\"a\":{\"url\":\"la\"}}}");
        start(DashboardActivity.class);
        // The lists are static and outlive each activity. A second start that still yields two
        // entries per list shows that loading does not append again.
        start(DashboardActivity.class);
        assertEquals(Arrays.asList("ta", "tb"), DashboardActivity.listThumbs);
        assertEquals(Arrays.asList("la", "lb"), DashboardActivity.listLyrics);
    }

    @Test
    public void toolbarSetsTitleAndBackArrowGoesBack() {
        AppCompatActivity screen = start(SuggestSongActivity.class);
        assertEquals(app.getString(R.string.suggestSong), screen.getSupportActionBar().getTitle().toString());
        assertFalse(screen.isFinishing());
        // android.R.id.home is the id the action bar's up arrow sends, so this stands in for
        // tapping it.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void directoriesExistAndEndInSeparator() {
        // Both helpers must return a directory that exists and ends in a separator, because
        // callers append a file name directly, as in getPublicDirectory("Video Status") + "My
        // Clip.mp4".
        for (String dir : new String[]{Methods.getDirectory(".Particle"), Methods.getPublicDirectory("Ringtone")}) {
            assertTrue(dir, dir.endsWith(File.separator) && new File(dir).isDirectory());
        }
        assertTrue(Methods.getDirectory(".Particle").startsWith(app.getFilesDir().getAbsolutePath()));
        // The public directory sits under a folder named after the app's app_name string.
        assertTrue(Methods.getPublicDirectory("Ringtone").contains(File.separator + app.getString(R.string.app_name) + File.separator));
    }

    @Test
    public void unreadableDatabaseClosesProgressDialogAndScreenStays() throws Exception {
        database(PARTICLE_DB, "{}"); // so that only the ringtone read fails
        database(RINGTONE_DB, "{ not json");
        DashboardActivity dashboard = start(DashboardActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        // The progress dialog was created but has been dismissed after the parse failure. The
        // screen stays open, and the static loaded flag on SplashActivity remains false.
        assertFalse(dialog.isShowing());
        assertFalse(dashboard.isFinishing());
        assertFalse(SplashActivity.isCategoryRingtoneListLoaded);
    }

    @Test
    public void continueScrollLoadsMoreOnceUntilTheListGrows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The count is kept in an array so the anonymous adapter can read a value the test changes
        // later.
        final int[] count = {40};
        RecyclerView rv = new RecyclerView(activity);
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                // Rows are 100 px tall in two columns, so 40 items make 20 rows, about 2000 px of
                // content.
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count[0];
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        rv.setLayoutManager(layoutManager);
        final List<Integer> pages = new ArrayList<>();
        rv.addOnScrollListener(new ContinueScrollRecyclerView(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        });
        activity.setContentView(rv);
        // Running the looper lets the list lay out before any scrolling, otherwise scrollBy would
        // have no children to move.
        ShadowLooper.idleMainLooper();

        // A 100 px scroll stays far from the end, so no page is requested.
        rv.scrollBy(0, 100);
        assertTrue(pages.isEmpty());
        // Scrolling to the end requests page 2. Backing off 300 px and returning to the end must
        // not request it again while the item count is unchanged, so pages stays [2].
        rv.scrollBy(0, 100000);
        rv.scrollBy(0, -300);
        rv.scrollBy(0, 300);
        assertEquals(Arrays.asList(2), pages);

        // Growing to 60 items and notifying the insert resets the wait, so the next scroll to the
        // end requests page 3.
        count[0] = 60;
        rv.getAdapter().notifyItemRangeInserted(40, 20);
        ShadowLooper.idleMainLooper();
        rv.scrollBy(0, 100000);
        assertEquals(Arrays.asList(2, 3), pages);
    }
}
