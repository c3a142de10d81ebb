/*
 * Checks the video-status, song, ringtone and My Creation screens against seeded JSON databases
 * and against files written into the public directories. Small builders produce the JSON for
 * category lists, ten-video sets and song sets. checkGrid drives a video grid through binding,
 * tapping and endless appending. Downloads fetch bytes that the test serves. Real threads are
 * awaited by polling the file system or a condition with a timeout, while the paused main looper
 * is advanced by idle or runOneTask so UI callbacks run in order. Some tests depend on static
 * state such as AppController.audioPath, so their order of steps matters.
 */
package com.renvomex.photoslideshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvomex.photoslideshow.Activity.CategoryVideoActivity;
import com.renvomex.photoslideshow.Activity.CategoryVideoListActivity;
import com.renvomex.photoslideshow.Activity.LanguageVideoActivity;
import com.renvomex.photoslideshow.Activity.LanguageVideoListActivity;
import com.renvomex.photoslideshow.Activity.MyCreationActivity;
import com.renvomex.photoslideshow.Activity.ParticleCreationActivity;
import com.renvomex.photoslideshow.Activity.RingtoneCreationActivity;
import com.renvomex.photoslideshow.Activity.RingtoneListActivity;
import com.renvomex.photoslideshow.Activity.RingtonePlayerActivity;
import com.renvomex.photoslideshow.Activity.SongSelectActivity;
import com.renvomex.photoslideshow.Activity.SuggestSongActivity;
import com.renvomex.photoslideshow.Activity.VideoPlayerActivity;
import com.renvomex.photoslideshow.Activity.VideoStatusCreationActivity;
import com.renvomex.photoslideshow.Activity.VideoStatusPlayerActivity;
import com.renvomex.photoslideshow.CommonData.AppController;
import com.renvomex.photoslideshow.CommonData.Methods;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Video statuses, songs, ringtones and My Creation. */
public class StatusTest extends AppTestBase {

    /**
     * The toast expected when a second download is tapped while another is still running.
     */
    private static final String WAIT = "Please wait until another download is complete.";

    /** Category/language list children with these names. */
    private static String names(String... names) {
        List<String> children = new ArrayList<>();
        for (String n : names) {
            // The key is the index taken before adding. For example, names("Hindi", "Tamil") gives
            // {"0":{"name":"Hindi","icon":"i"},"1":{"name":"Tamil","icon":"i"}}.
            children.add("\"" + children.size() + "\":{\"name\":\"" + n + "\",\"icon\":\"i\"}");
        }
        return "{" + String.join(",", children) + "}";
    }

    /** Ten videos named "<p>%20<i>", with thumbUrl "t<p><i>" and videoUrl "v<p><i>". */
    private static String videos(String p) {
        List<String> children = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // The %% emits a literal %, so with p = "L" and i = 3 the entry is named "L%203"
            // (shown as "L 3") with thumbUrl "tL3" and videoUrl "vL3". checkGrid relies on this
            // pattern.
            children.add(String.format("\"%d\":{\"name\":\"%s%%20%d\",\"thumbUrl\":\"t%s%d\",\"videoUrl\":\"v%s%d\"}", i, p, i, p, i, p, i));
        }
        return "{" + String.join(",", children) + "}";
    }

    private void videoDatabase() throws IOException {
        // The listed names use %20, while the keys of the video sets use plain spaces, so a screen
        // finds a set only after decoding the listed name.
        database(VIDEO_STATUS_DB, "{\"CategoryList\":" + names("Love%20Status", "Sad%20Songs")
                + ",\"LanguageList\":" + names("Hindi", "Tamil") + ",\"Love Status\":" + videos("L")
                + ",\"Sad Songs\":" + videos("S") + ",\"Hindi\":" + videos("H") + ",\"Tamil\":" + videos("T") + "}");
    }

    /**
     * "Love Songs" holds one song whose file is missing, "Party" two that download mp3; more than
     * a screen shows, "Hits" (not listed) holds twelve that download it, "Rare" twelve missing.
     */
    private void ringtoneDatabase(String mp3) throws IOException {
        // Template with two slots, the song name and its mp3 URL.
        String song = "{\"name\":\"%s\",\"thumbUrl\":\"t\",\"mp3Url\":\"%s\"}";
        List<String> hits = new ArrayList<>();
        List<String> rare = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            hits.add("\"" + i + "\":" + String.format(song, "Hit%20" + i, mp3));
            // Replacing "/s.mp3" with "/none" points at a path that is not served, so these songs'
            // downloads fail.
            rare.add("\"" + i + "\":" + String.format(song, "Rare%20" + i, mp3.replace("/s.mp3", "/none")));
        }
        // format fills the slots in order: the category list, then the one missing "Tum Hi" song,
        // then "Party 1" and "Party 2" with the served URL. Hits and Rare are appended after
        // formatting because names like "Hit%200" would be read as format conversions.
        database(RINGTONE_DB, String.format("{\"Category\":%s,\"Love Songs\":{\"0\":" + song + "},\"Party\":{\"0\":"
                        + song + ",\"1\":" + song + "},", names("Love%20Songs", "Party", "Rare"),
                "Tum%20Hi", mp3.replace("/s.mp3", "/none"), "Party%201", mp3, "Party%202", mp3)
                + "\"Hits\":{" + String.join(",", hits) + "},\"Rare\":{" + String.join(",", rare) + "}}");
    }

    /** Runs the main looper for a while, so that lists lay out and delayed callbacks run. */
    private static void idle(long millis) {
        // idleFor moves the paused looper's clock forward and runs every task that falls due
        // within the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The row at the position, once the list has laid out. */
    private static View row(RecyclerView rv, int position) {
        // The 50 ms idle lets pending layout run first. Without it,
        // findViewHolderForAdapterPosition returns null for a position not yet laid out.
        idle(50);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        // Every position must be laid out, so this only works on lists whose rows all fit on the
        // screen.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            titles.add(text(row(rv, i), R.id.tvTitle));
        }
        return titles;
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static File file(String folder, String name) throws IOException {
        File file = new File(Methods.getPublicDirectory(folder), name);
        // Ten zero bytes are enough for the screens that list files by name and extension.
        Files.write(file.toPath(), new byte[10]);
        return file;
    }

    /**
     * The grid holds the ten videos whose names start with p, each in a row of its own beside an
     * ad; a tap opens the player with that video, and scrolling to the end repeats the videos,
     * which are bound when scrolled to.
     */
    @SuppressWarnings("unchecked")
    private void checkGrid(Activity screen, String p) {
        RecyclerView rv = screen.findViewById(R.id.rvVideoData);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        // Ten videos plus one ad at position 6, which is why the binding loop skips that position.
        assertEquals(11, adapter.getItemCount());
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 11; i++) {
            if (i != 6) {
                // Binding through the adapter directly reaches positions that are not on screen.
                // Ten distinct names then show that each video appears exactly once.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                shown.add(text(holder.itemView, R.id.tvVideoName));
            }
        }
        assertEquals(10, shown.size());
        List<Integer> inserted = new ArrayList<>();
        // Records each insertion as a start and count pair, so the appends caused by scrolling can
        // be checked exactly.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.addAll(Arrays.asList(start, count));
            }
        });
        View first = row(rv, 0);
        String name = text(first, R.id.tvVideoName);
        assertTrue(name, name.matches(p + " \\d"));
        first.findViewById(R.id.imgVideoThumb).performClick();
        Intent player = nextStarted();
        assertEquals(VideoStatusPlayerActivity.class.getName(), started(player));
        assertEquals(name, player.getStringExtra("name"));
        // The thumb URL is "t" plus the name without its space, so a name of "L 3" gives "tL3".
        assertEquals("t" + name.replace(" ", ""), player.getStringExtra("thumbUrl"));
        assertEquals("v" + name.replace(" ", ""), player.getStringExtra("videoUrl"));

        // The first scroll to the end inserts 12 items at position 11, giving 23. After an idle
        // lets that lay out, the second inserts 23 at 23, giving 46, hence [11, 12, 23, 23].
        rv.scrollBy(0, 100000);
        assertEquals(23, rv.getAdapter().getItemCount());
        idle(50);
        rv.scrollBy(0, 100000);
        assertEquals(46, rv.getAdapter().getItemCount());
        assertEquals(Arrays.asList(11, 12, 23, 23), inserted);
        // Row 19 lies in the appended part and still names one of the p videos, so appended items
        // repeat the same set.
        assertTrue(text(row(rv, 19), R.id.tvVideoName).matches(p + " \\d"));
    }

    @Test
    public void categoryVideosFillTheGridAndACategoryOpensItsList() throws Exception {
        videoDatabase();
        CategoryVideoActivity screen = start(CategoryVideoActivity.class);
        RecyclerView categories = screen.findViewById(R.id.rvCategory);
        assertEquals(2, categories.getAdapter().getItemCount());
        assertEquals("Love Status", text(row(categories, 0), R.id.tvName));
        checkGrid(screen, "L");

        // The llMain view inside the row is the tap target, not the row itself.
        row(categories, 1).findViewById(R.id.llMain).performClick();
        Intent list = nextStarted();
        assertEquals(CategoryVideoListActivity.class.getName(), started(list));
        assertEquals("Sad Songs", list.getStringExtra("category"));
        // The list screen starts with the intent the tap produced and shows the set keyed by the
        // decoded "Sad Songs".
        checkGrid(start(CategoryVideoListActivity.class, list), "S");
    }

    @Test
    public void languageVideosFillTheGridAndALanguageOpensItsListAfterTheAd() throws Exception {
        videoDatabase();
        LanguageVideoActivity screen = start(LanguageVideoActivity.class);
        RecyclerView languages = screen.findViewById(R.id.rvCategory);
        assertEquals(2, languages.getAdapter().getItemCount());
        checkGrid(screen, "H");

        row(languages, 1).findViewById(R.id.llMain).performClick();
        // Nothing starts right after the tap, because the list opens only after the ad callback
        // that the idle below lets run.
        assertNull(nextStarted());
        idle(1000); // the Facebook interstitial fails 500 ms after its request
        Intent list = nextStarted();
        assertEquals(LanguageVideoListActivity.class.getName(), started(list));
        assertEquals("Tamil", list.getStringExtra("category"));
        checkGrid(start(LanguageVideoListActivity.class, list), "T");
    }

    @Test
    public void playerDownloadsTheVideoWithProgressThenShares() throws Exception {
        // serve returns the URL for 5000 bytes. The name "My Clip" becomes the saved file's name.
        Intent intent = new Intent(app, VideoStatusPlayerActivity.class).putExtra("name", "My Clip")
                .putExtra("thumbUrl", "t").putExtra("videoUrl", serve("/v.mp4", new byte[5000]));
        VideoStatusPlayerActivity player = start(VideoStatusPlayerActivity.class, intent);
        View download = player.findViewById(R.id.imgDownload);
        View progress = player.findViewById(R.id.rlDownload);
        assertEquals(View.GONE, player.fabMenu.getVisibility());
        // The path is built by concatenation, which relies on the directory ending in a separator.
        File video = new File(Methods.getPublicDirectory("Video Status") + "My Clip.mp4");

        download.performClick();
        // Waits for the file without running the main looper, then runs the queued callbacks in
        // order: the progress shows while the download runs.
        for (long end = System.nanoTime() + 30_000_000_000L; !video.exists(); Thread.sleep(20)) {
            // The 30-second deadline turns a download that never finishes into a failure instead
            // of a hang.
            assertTrue(System.nanoTime() < end);
        }
        // Running one queued task at a time, at most 100 times, stops as soon as the progress view
        // shows, before the tasks that report completion can run.
        for (int i = 0; progress.getVisibility() != View.VISIBLE; i++) {
            assertTrue(i < 100);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // While downloading, both the download button and the share menu are hidden.
        assertEquals(View.GONE, download.getVisibility());
        assertEquals(View.GONE, player.fabMenu.getVisibility());
        // The share menu appears only once the download completes, and by then the progress view
        // is gone again.
        waitFor(() -> player.fabMenu.getVisibility() == View.VISIBLE, 30);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("100%", text(player.getWindow().getDecorView(), R.id.tvPercentage));
        assertEquals(5000, video.length());
        // The player enqueued exactly one download manager request for the video.
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // With no share app installed, each targeted share shows an install toast and starts
        // nothing.
        player.fabWhatsapp.performClick();
        assertEquals("Please install Whatsapp.", ShadowToast.getTextOfLatestToast());
        player.fabFacebook.performClick();
        assertEquals("Please install Facebook.", ShadowToast.getTextOfLatestToast());
        player.fabInstagram.performClick();
        assertEquals("Please install Instagram.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        player.fabMore.performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose stream is the saved file's URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing a package by that name makes the targeted share start a send intent
        // restricted to that package.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        player.fabWhatsapp.performClick();
        send = nextStarted();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A video already saved opens with the share menu.
        VideoStatusPlayerActivity again = start(VideoStatusPlayerActivity.class, intent);
        // The file from the first download already exists, so the player skips the download button
        // and shows the share menu at once.
        assertEquals(View.GONE, again.findViewById(R.id.imgDownload).getVisibility());
        assertEquals(View.VISIBLE, again.fabMenu.getVisibility());

        // A failed download gives the download button back, with a message.
        VideoStatusPlayerActivity failed = start(VideoStatusPlayerActivity.class, new Intent(intent).putExtra("name", "Gone")
                .putExtra("videoUrl", intent.getStringExtra("videoUrl").replace("/v.mp4", "/gone.mp4")));
        failed.findViewById(R.id.imgDownload).performClick();
        waitFor(() -> "Download failed, please try again.".equals(ShadowToast.getTextOfLatestToast()), 30);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.imgDownload).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.rlDownload).getVisibility());
    }

    @Test
    public void songSelectListsACategoryAndDownloadsTheChosenSong() throws Exception {
        ringtoneDatabase(serve("/s.mp3", new byte[3000]));
        SongSelectActivity screen = start(SongSelectActivity.class);
        RecyclerView songs = screen.findViewById(R.id.rvAudioData);
        // The first category, "Love Songs", is shown by default, with its single song.
        assertEquals(Arrays.asList("Tum Hi"), titles(songs));

        // A failed download gives the row back for another try.
        View tumHi = row(songs, 0);
        // The progress shows at once. The song's URL is unserved, so the download fails and the
        // download control comes back.
        tumHi.findViewById(R.id.llDownload).performClick();
        assertEquals(View.VISIBLE, tumHi.findViewById(R.id.progressBar).getVisibility());
        // The row is looked up again inside the condition because the list may rebind a different
        // view to position 0.
        waitFor(() -> row(songs, 0).findViewById(R.id.llDownload).getVisibility() == View.VISIBLE, 30);
        View retry = row(songs, 0);
        assertEquals(View.GONE, retry.findViewById(R.id.progressBar).getVisibility());
        assertFalse(screen.isFinishing());
        retry.findViewById(R.id.llDownload).performClick();
        assertEquals(View.VISIBLE, retry.findViewById(R.id.progressBar).getVisibility());
        // No toast on retry, so the failed download no longer counts as running.
        assertNull(ShadowToast.getLatestToast());

        // Position 1 in the category list is "Party".
        row(screen.findViewById(R.id.rvCategory), 1).findViewById(R.id.llMain).performClick();
        ShadowLooper.idleMainLooper();
        List<String> party = titles(songs);
        // The titles are compared as sets because the test does not fix the order of the two
        // songs.
        assertEquals(new HashSet<>(Arrays.asList("Party 1", "Party 2")), new HashSet<>(party));
        View other = row(songs, 1);
        row(songs, 0).findViewById(R.id.llDownload).performClick();
        // A second download while the first runs is refused with the wait toast.
        other.findViewById(R.id.llDownload).performClick();
        assertEquals(WAIT, ShadowToast.getTextOfLatestToast());
        waitFor(screen::isFinishing, 30);
        // The finished song lands in the ".Audio" directory as title plus ".mp3". The screen
        // stores that path and finishes.
        String path = Methods.getPublicDirectory(".Audio") + party.get(0) + ".mp3";
        assertEquals(path, AppController.audioPath);
        assertEquals(3000, new File(path).length());

        // Next time the downloaded song is ready to use.
        AppController.audioPath = "";
        screen = start(SongSelectActivity.class);
        row(screen.findViewById(R.id.rvCategory), 1).findViewById(R.id.llMain).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView again = screen.findViewById(R.id.rvAudioData);
        View saved = row(again, titles(again).indexOf(party.get(0)));
        assertEquals(View.GONE, saved.findViewById(R.id.llDownload).getVisibility());
        saved.findViewById(R.id.btnUse).performClick();
        assertEquals(path, AppController.audioPath);
        assertTrue(screen.isFinishing());

        // A running download's row still shows its progress once scrolled away and back.
        screen = start(SongSelectActivity.class);
        // Position 2 is "Rare", twelve songs with unserved URLs, more than one screen holds, so
        // scrolling forces rebinding.
        row(screen.findViewById(R.id.rvCategory), 2).findViewById(R.id.llMain).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView rare = screen.findViewById(R.id.rvAudioData);
        row(rare, 0).findViewById(R.id.llDownload).performClick();
        rare.scrollBy(0, 100000);
        rare.scrollBy(0, -100000);
        // The holder is read right after scrolling back, without idling, so the state checked is
        // the one set when the row was rebound.
        View song = rare.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, song.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, song.findViewById(R.id.llDownload).getVisibility());
        // Waiting for the failure keeps the running download from carrying over into later steps.
        waitFor(() -> row(rare, 0).findViewById(R.id.llDownload).getVisibility() == View.VISIBLE, 30);
    }

    @Test
    public void suggestionMustNotBeBlank() {
        SuggestSongActivity screen = start(SuggestSongActivity.class);
        EditText song = screen.findViewById(R.id.etEnterSong);
        // A suggestion of only spaces must be treated as blank.
        song.setText("  ");
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter suggestion", song.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        song.setText("Kesariya");
        screen.findViewById(R.id.btnSubmit).performClick();
        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(sent.isShowing());
        assertEquals("Your suggestion is submited.", ((TextView) sent.findViewById(R.id.tvDescription)).getText().toString());
        // A submitted suggestion clears the input and shows a confirmation dialog.
        assertEquals("", song.getText().toString());
        sent.findViewById(R.id.btnOk).performClick();
        assertFalse(sent.isShowing());
    }

    @Test
    public void ringtoneRowDownloadsThenOpensThePlayer() throws Exception {
        ringtoneDatabase(serve("/s.mp3", new byte[3000]));
        RingtoneListActivity screen = start(RingtoneListActivity.class,
                new Intent(app, RingtoneListActivity.class).putExtra("category", "Party"));
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        List<String> titles = titles(rv);
        assertEquals(new HashSet<>(Arrays.asList("Party 1", "Party 2")), new HashSet<>(titles));
        View first = row(rv, 0);
        View second = row(rv, 1);
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            // Each ringtone is saved in the "Ringtone" directory under its title plus ".mp3", in
            // the list's row order.
            paths[i] = Methods.getPublicDirectory("Ringtone") + titles.get(i) + ".mp3";
        }

        // Row taps alternate, by DashboardActivity.ringtoneTapCount's parity, between two copies of the
        // same steps; these taps run the download and the player steps of both copies.
        first.findViewById(R.id.llMain).performClick();
        second.findViewById(R.id.llMain).performClick();
        assertEquals(WAIT, ShadowToast.getTextOfLatestToast());
        // Once the download finishes, the row shows its use button, and the completed download
        // does not open the player.
        waitFor(() -> row(rv, 0).findViewById(R.id.imgUse).getVisibility() == View.VISIBLE, 30);
        assertEquals(3000, new File(paths[0]).length());
        assertNull(nextStarted());
        // A tap on a row whose file exists opens the player with that file's path.
        opens(row(rv, 0).findViewById(R.id.llMain), paths[0]);
        // With the first download finished, this tap downloads the second song instead of showing
        // the wait toast.
        row(rv, 1).findViewById(R.id.llMain).performClick();
        waitFor(() -> row(rv, 1).findViewById(R.id.imgUse).getVisibility() == View.VISIBLE, 30);
        opens(row(rv, 1).findViewById(R.id.llMain), paths[1]);
        opens(row(rv, 0).findViewById(R.id.llMain), paths[0]);
        // The use button opens the player with the same path as a row tap.
        opens(row(rv, 1).findViewById(R.id.imgUse), paths[1]);

        // A download that ends while the list is scrolled shows on its own ringtone's row only.
        RingtoneListActivity list = start(RingtoneListActivity.class,
                new Intent(app, RingtoneListActivity.class).putExtra("category", "Hits"));
        RecyclerView hits = list.findViewById(R.id.recyclerView);
        View top = row(hits, 0);
        // The expected file name comes from the top row's title.
        File hit = new File(Methods.getPublicDirectory("Ringtone") + text(top, R.id.tvTitle) + ".mp3");
        top.findViewById(R.id.llMain).performClick();
        // Scrolling away means row 0's view is recycled before the download ends.
        hits.scrollBy(0, 100000);
        for (long end = System.nanoTime() + 30_000_000_000L; !hit.exists(); Thread.sleep(20)) {
            assertTrue(System.nanoTime() < end);
        }
        // The extra sleep and idle let the completion callbacks reach the main looper and run.
        Thread.sleep(200);
        idle(50);
        // None of the rows now visible show the use button, so completion was not applied to a
        // recycled view.
        for (int i = 0; i < hits.getChildCount(); i++) {
            assertEquals(View.GONE, hits.getChildAt(i).findViewById(R.id.imgUse).getVisibility());
        }
        hits.scrollBy(0, -100000);
        // Scrolled back, row 0 is rebound and shows the use button for its finished download.
        assertEquals(View.VISIBLE, row(hits, 0).findViewById(R.id.imgUse).getVisibility());
    }

    private void opens(View tap, String ringtone) {
        tap.performClick();
        Intent player = nextStarted();
        assertEquals(RingtonePlayerActivity.class.getName(), started(player));
        assertEquals(ringtone, player.getStringExtra("ringtonePath"));
    }

    @Test
    public void ringtonePlayerPlaysAndSetsTheRingtone() throws Exception {
        File tune = file("Ringtone", "Tune.mp3");
        // Registering a 5000 ms duration lets the shadow media player prepare this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tune.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        RingtonePlayerActivity player = start(RingtonePlayerActivity.class,
                new Intent(app, RingtonePlayerActivity.class).putExtra("ringtonePath", tune.getPath()));
        // The toolbar title is the file name without its extension.
        assertEquals("Tune", player.getSupportActionBar().getTitle());
        Button play = player.findViewById(R.id.btnPlayPause);
        play.performClick();
        assertEquals("Pause", play.getText().toString());
        play.performClick();
        assertEquals("Play", play.getText().toString());

        View set = player.findViewById(R.id.btnSetRingtone);
        ShadowAppOpsManager appOps = shadowOf(app.getSystemService(AppOpsManager.class));
        // With write-settings denied, setting the ringtone opens the system page that asks for it,
        // aimed at this package.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        set.performClick();
        Intent ask = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Real bytes are written so the copy compared below holds recognisable content rather than
        // zeros.
        Files.write(tune.toPath(), "ID3 tune".getBytes());
        set.performClick();
        // The ringtone is a new row of the media store's audio table that holds the file's bytes.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // Removing the id must leave the external audio table, so the new ringtone is a row in
        // that table.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentUris.removeId(ringtone));
        try (Cursor row = app.getContentResolver().query(ringtone, new String[]{MediaStore.Audio.Media.IS_RINGTONE}, null, null, null);
             InputStream in = app.getContentResolver().openInputStream(ringtone)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
            assertArrayEquals(Files.readAllBytes(tune.toPath()), in.readAllBytes());
        }
        assertEquals("Ringtone set.", ShadowToast.getTextOfLatestToast());

        File broken = file("Ringtone", "Broken.mp3");
        // The registered exception makes the player fail on this file, which should show a toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getAbsolutePath()), new IOException());
        start(RingtonePlayerActivity.class, new Intent(app, RingtonePlayerActivity.class).putExtra("ringtonePath", broken.getPath()));
        assertEquals("Can't play this ringtone.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCreationListsSavedVideosAndOpensEachCreationList() throws Exception {
        File a = file("Videos", "a.mp4");
        File b = file("Videos", "b.mp4");
        // The text file must be ignored, so only the two mp4 files are listed.
        file("Videos", "notes.txt");
        MyCreationActivity screen = start(MyCreationActivity.class);
        RecyclerView rv = screen.findViewById(R.id.rvVideoData);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.llEmpty).getVisibility());
        String name = text(row(rv, 0), R.id.tvTitle);
        row(rv, 0).findViewById(R.id.llMain).performClick();
        Intent play = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), started(play));
        // Row order is not fixed, so the expected path is chosen by the title shown.
        assertEquals((name.equals("a") ? a : b).getPath(), play.getStringExtra("videoPath"));

        int[] buttons = {R.id.btnParticle, R.id.btnVideoStatus, R.id.btnRingtone};
        Class<?>[] lists = {ParticleCreationActivity.class, VideoStatusCreationActivity.class, RingtoneCreationActivity.class};
        for (int i = 0; i < 3; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(lists[i].getName(), started(nextStarted()));
        }
    }

    @Test
    public void creationListsShowTheirFilesOrTheEmptyView() throws Exception {
        for (Class<? extends Activity> list : Arrays.asList(MyCreationActivity.class, VideoStatusCreationActivity.class, RingtoneCreationActivity.class)) {
            // With no saved files, each list screen shows its empty view.
            assertEquals(View.VISIBLE, start(list).findViewById(R.id.llEmpty).getVisibility());
        }
        file("Videos", "made.mp4");
        file("Video Status", "Status.mp4");
        file("Ringtone", "Tune.mp3");
        // The jpg sits beside the ringtone but must be ignored, so only "Tune" is listed.
        file("Ringtone", "cover.jpg");
        VideoStatusCreationActivity statuses = start(VideoStatusCreationActivity.class);
        assertEquals("My Video Status", statuses.getSupportActionBar().getTitle());
        RecyclerView rv = statuses.findViewById(R.id.rvVideoData);
        assertEquals(View.GONE, statuses.findViewById(R.id.llEmpty).getVisibility());
        assertEquals(Arrays.asList("Status"), titles(rv));
        RingtoneCreationActivity ringtones = start(RingtoneCreationActivity.class);
        assertEquals(View.GONE, ringtones.findViewById(R.id.llEmpty).getVisibility());
        assertEquals(Arrays.asList("Tune"), titles(ringtones.findViewById(R.id.rvAudioData)));
    }
}
