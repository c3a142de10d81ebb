/*
 * Drives the slideshow screens end to end: template lists and search, downloading a template clip,
 * choosing images by album, writing the choice as frames, then rendering, playing and listing the
 * video. Each test seeds state through the base class helpers and the static fields on
 * AppController and DashboardActivity. It clicks views, then reads the started intents, toasts,
 * dialogs and files. Frame sizes, durations and sound levels are measured by running ffprobe and
 * ffmpeg on the results, so both tools must be on the path.
 */
package com.renvomex.photoslideshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renvomex.photoslideshow.Activity.DashboardActivity;
import com.renvomex.photoslideshow.Activity.ImagePreviewActivity;
import com.renvomex.photoslideshow.Activity.ImageSelectActivity;
import com.renvomex.photoslideshow.Activity.MyCreationActivity;
import com.renvomex.photoslideshow.Activity.ParticleVideoActivity;
import com.renvomex.photoslideshow.Activity.ParticleVideoListActivity;
import com.renvomex.photoslideshow.Activity.VideoCreatorActivity;
import com.renvomex.photoslideshow.Activity.VideoPlayerActivity;
import com.renvomex.photoslideshow.Activity.VideoPreviewActivity;
import com.renvomex.photoslideshow.CommonData.AppController;
import com.renvomex.photoslideshow.CommonData.Methods;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Making a slideshow: templates, the clip, picking images, the frames, the render and playing it.
 * Robolectric's default (legacy) graphics is kept: its Bitmap.compress writes real JPEGs that
 * ffmpeg reads, and native graphics has no Linux Arm runtime in the pinned dist.
 */
public class SlideshowTest extends AppTestBase {

    /**
     * The running application object, whose selected-image list and album list the screens read
     * and change.
     */
    private AppController controller() {
        return AppController.getContext();
    }

    /**
     * Two categories, the first with two templates, "Love%20Songs" with two others; "Many", not
     * listed, holds six templates and one, "Own", whose video is no web address.
     */
    private void particleDatabase() throws IOException {
        // Each pass prepends a comma, so the six entries (keys 1 to 6, named A1 to A6) follow the
        // "Own" entry at key 0 inside the Many node, giving seven templates in all.
        String many = "";
        for (int i = 1; i <= 6; i++) {
            many += String.format(",'%d':{'name':'A%d','themeUrl':'t','videoUrl':'http://cdn.example.com/v/a%d.mp4'}", i, i, i);
        }
        // Written with single quotes and turned into JSON double quotes by the replace. The
        // category list names "Love%20Songs" while the node is keyed "Love Songs", so a screen
        // must decode the name to find its templates.
        database(PARTICLE_DB, ("{'Category':{'0':{'name':'Birthday','icon':'i'},'1':{'name':'Love%20Songs','icon':'i'}},"
                + "'Birthday':{'0':{'name':'Cake','themeUrl':'http://cdn.example.com/t/cake.mp4','videoUrl':'http://cdn.example.com/v/cake.mp4'},"
                + "'1':{'name':'Party_Time','themeUrl':'http://cdn.example.com/t/party.mp4','videoUrl':'http://cdn.example.com/v/party.mp4'}},"
                + "'Love Songs':{'0':{'name':'Rose%20Day','themeUrl':'http://cdn.example.com/t/rose.mp4','videoUrl':'http://cdn.example.com/v/rose.mp4'},"
                + "'1':{'name':'Red_Heart','themeUrl':'http://cdn.example.com/t/red.mp4','videoUrl':'http://cdn.example.com/v/red.mp4'}},"
                + "'Many':{'0':{'name':'Own','themeUrl':'t','videoUrl':'Own.mp4'}" + many + "}}").replace('\'', '"'));
        // The dashboard reads these from the "Thumbs"/"Lyrics" nodes before any template grid
        // opens; the grids' adapter needs them non-empty, so they are filled here directly.
        DashboardActivity.listThumbs.add("http://localhost:1/thumb.png");
        DashboardActivity.listLyrics.add("http://localhost:1/lyric.png");
    }

    /** Lays the list out tall enough to bind every row, and returns the row at the position. */
    private View row(RecyclerView list, int position) {
        // An exact 1080 by 8000 size binds every row these lists need at once; a position not laid
        // out would give a null holder and a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        // Fails with a NullPointerException if the id is absent, and with a ClassCastException if
        // the view is not a TextView.
        return text(view.findViewById(id));
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private int count(Activity activity, int id) {
        // The adapter's item count, which includes rows not yet laid out.
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    private void click(View view, int position) {
        // Template rows take taps on their llMain, the other lists on the whole row.
        View row = row((RecyclerView) view, position);
        (row.findViewById(R.id.llMain) != null ? row.findViewById(R.id.llMain) : row).performClick();
        // Runs what the click posted, such as starting the next screen, before the test reads it.
        idle();
    }

    private void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Extras come as key and value pairs, e.g. ("name", "Rose Day"); the call consumes the next
     * started intent.
     */
    private void assertStarted(Class<?> screen, String... extras) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
        }
    }

    private File jpeg(String name, int color, int width, int height) throws IOException {
        File file = new File(tmp.getRoot(), name);
        // A solid image of one colour, saved as a JPEG at quality 90 in the temporary folder, so
        // both the app and ffmpeg read it from disk.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private String run(String... command) throws Exception {
        // Error output is merged into standard output, so one read drains both, the process cannot
        // block on a full pipe, and ffmpeg's report lines land in the result.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads to the end of the stream before waiting, so the exit code is taken after all
        // output is collected.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit fails the test, with the tool's output as the message.
        assertEquals(out, 0, process.waitFor());
        // Trimmed, so a single-value result such as "720,1280" compares exactly.
        return out.trim();
    }

    @Test
    public void templateScreenShowsFirstCategorySearchesAndOpensCategoryList() throws Exception {
        particleDatabase();
        ParticleVideoActivity screen = start(ParticleVideoActivity.class);
        // The category row list, and the grid of the first category, Birthday, with its two
        // templates.
        assertEquals(2, count(screen, R.id.rvCategory));
        assertEquals(2, count(screen, R.id.rvVideoData));

        // Search is a case-insensitive substring match, and a tap opens the filtered item.
        ((EditText) screen.findViewById(R.id.etSearch)).setText("TIME");
        // "TIME" matches only "Party_Time", and the filter applies as the text is set, with no
        // looper step.
        assertEquals(1, count(screen, R.id.rvVideoData));
        // Position 0 of the filtered list, so the extras prove the tap maps through the filter
        // rather than to Birthday's first template, "Cake".
        click(screen.findViewById(R.id.rvVideoData), 0);
        assertStarted(VideoPreviewActivity.class, "name", "Party_Time", "videoUrl", "http://cdn.example.com/v/party.mp4",
                "themeUrl", "http://cdn.example.com/t/party.mp4");

        // The second category's "Love%20Songs" reaches the list screen as "Love Songs".
        click(screen.findViewById(R.id.rvCategory), 1);
        assertStarted(ParticleVideoListActivity.class, "category", "Love Songs");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void categoryListShowsItsTemplatesAndOpensPreview() throws Exception {
        particleDatabase();
        ParticleVideoListActivity screen = start(ParticleVideoListActivity.class,
                new Intent(app, ParticleVideoListActivity.class).putExtra("category", "Love Songs"));
        // The category extra becomes the action bar title.
        assertEquals("Love Songs", screen.getSupportActionBar().getTitle());
        RecyclerView grid = screen.findViewById(R.id.rvVideoData);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The test does not fix the row order, so it finds the Rose Day row first and takes the
        // other one as 1 - rose.
        int rose = text(row(grid, 0), R.id.tvTitle).equals("Rose Day") ? 0 : 1;
        // Titles decode %20 but keep underscores: "Rose%20Day" shows as "Rose Day", while
        // "Red_Heart" stays as it is.
        assertEquals(new HashSet<>(Arrays.asList("Rose Day", "Red_Heart")),
                new HashSet<>(Arrays.asList(text(row(grid, 0), R.id.tvTitle), text(row(grid, 1), R.id.tvTitle))));
        // The lyrics line of the same template shows the underscore as a space.
        assertEquals("Red Heart", text(row(grid, 1 - rose), R.id.tvLyrics));

        click(grid, rose);
        assertStarted(VideoPreviewActivity.class, "name", "Rose Day", "videoUrl", "http://cdn.example.com/v/rose.mp4",
                "themeUrl", "http://cdn.example.com/t/rose.mp4");

        // Seven templates take seven rows beside the ad in the seventh slot, and a row that showed
        // "Own" shows the lyrics again when bound to a template with a web address.
        ParticleVideoListActivity many = start(ParticleVideoListActivity.class,
                new Intent(app, ParticleVideoListActivity.class).putExtra("category", "Many"));
        grid = many.findViewById(R.id.rvVideoData);
        // Seven templates plus the ad slot give 8 items; position 6 holds the ad and has no title,
        // so the loop skips it.
        assertEquals(8, grid.getAdapter().getItemCount());
        Set<String> titles = new HashSet<>();
        int own = -1;
        for (int i = 0; i < 8; i++) {
            if (i != 6) {
                String title = text(row(grid, i), R.id.tvTitle);
                titles.add(title);
                // Records where "Own" landed, since the row order is not fixed.
                own = title.equals("Own") ? i : own;
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("Own", "A1", "A2", "A3", "A4", "A5", "A6")), titles);
        // Row 7 is the template after the ad, and its title is read first because any of the seven
        // may land there.
        String last = text(row(grid, 7), R.id.tvTitle);
        click(grid, 7);
        assertStarted(VideoPreviewActivity.class, "name", last);
        // The holder that showed "Own" is rebound in place to another template's position (1 if
        // Own is at 0, otherwise 0), so the check covers a reused holder rather than a fresh one.
        RecyclerView.ViewHolder holder = grid.getChildViewHolder(row(grid, own));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) grid.getAdapter()).bindViewHolder(holder, own == 0 ? 1 : 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tvLyrics).getVisibility());
    }

    @Test
    public void previewDownloadsTheClipOnceThenOpensImageSelection() throws Exception {
        byte[] clip = "particle clip".getBytes(StandardCharsets.UTF_8);
        // Only /v/rose.mp4 is served; missing points at /v/none.mp4, which the local server
        // answers with 404.
        String url = serve("/v/rose.mp4", clip);
        String missing = url.replace("rose", "none");
        // A song left over from an earlier clip, so the test can see the download clear it.
        AppController.audioPath = "/song.mp3";
        VideoPreviewActivity screen = start(VideoPreviewActivity.class, new Intent(app, VideoPreviewActivity.class)
                .putExtra("name", "Rose Day").putExtra("videoUrl", url).putExtra("themeUrl", url));
        View create = screen.findViewById(R.id.btnCreate);
        create.performClick();
        // While the download runs, the progress area replaces the create button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llDownload).getVisibility());
        assertEquals(View.GONE, create.getVisibility());
        final Intent[] next = new Intent[1];
        // The download runs off the main thread, so the test polls, and the intent is kept in the
        // array because nextStarted consumes it.
        waitFor(() -> (next[0] = nextStarted()) != null, 30);
        // The clip is stored in the hidden .Particle folder, named after the name extra plus .mp4.
        File file = new File(Methods.getDirectory(".Particle"), "Rose Day.mp4");
        assertEquals(ImageSelectActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(file.getPath(), AppController.videoPath);
        // The new clip starts without the song chosen for the last one.
        assertEquals("", AppController.audioPath);
        assertArrayEquals(clip, Files.readAllBytes(file.toPath()));
        assertEquals(View.GONE, screen.findViewById(R.id.llDownload).getVisibility());
        assertEquals(View.VISIBLE, create.getVisibility());

        // Once downloaded, the clip is used at once, whatever its URL now gives.
        AppController.videoPath = "";
        // Only the name matches the earlier download, so the existing file under that name is what
        // lets this start without fetching.
        screen = start(VideoPreviewActivity.class, new Intent(app, VideoPreviewActivity.class)
                .putExtra("name", "Rose Day").putExtra("videoUrl", missing).putExtra("themeUrl", url));
        screen.findViewById(R.id.btnCreate).performClick();
        // Asserted straight away, with no waitFor, since nothing is downloaded.
        assertStarted(ImageSelectActivity.class);
        assertEquals(file.getPath(), AppController.videoPath);

        // A failed download tells the user and stays.
        screen = start(VideoPreviewActivity.class, new Intent(app, VideoPreviewActivity.class)
                .putExtra("name", "Other").putExtra("videoUrl", missing).putExtra("themeUrl", url));
        final View again = screen.findViewById(R.id.btnCreate);
        again.performClick();
        // The create button coming back marks the end of the failed attempt.
        waitFor(() -> again.getVisibility() == View.VISIBLE, 30);
        assertEquals("Download failed, please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // No partial file is left under the new name.
        assertFalse(new File(Methods.getDirectory(".Particle"), "Other.mp4").exists());
    }

    @Test
    public void imageSelectionPicksFromAlbumsWithThePanel() throws Exception {
        String a1 = jpeg("a1.jpg", Color.RED, 64, 48).getPath();
        String a2 = jpeg("a2.jpg", Color.GREEN, 64, 48).getPath();
        String b1 = jpeg("b1.jpg", Color.BLUE, 64, 48).getPath();
        String b2 = jpeg("b2.jpg", Color.WHITE, 64, 48).getPath();
        // Rows alternate between the two albums, so grouping by album is checked: Camera gets a1
        // and a2, Download gets b1 and b2.
        mediaStore(new String[]{a1, "Camera"}, new String[]{b1, "Download"}, new String[]{a2, "Camera"},
                new String[]{b2, "Download"});
        // The splash reads the albums at launch.
        assertEquals(Arrays.asList("Camera", "Download"), controller().getFolderList());

        ImageSelectActivity screen = start(ImageSelectActivity.class);
        RecyclerView albums = screen.findViewById(R.id.mRecyclerViewAlbum);
        RecyclerView images = screen.findViewById(R.id.mRecyclerViewImageAlbum);
        RecyclerView selected = screen.findViewById(R.id.rvSelectedImagesList);
        View empty = screen.findViewById(R.id.mLinearLayoutList_Empty);
        View albumPane = screen.findViewById(R.id.mLinearLayoutDefault_Panel);
        assertEquals(2, albums.getAdapter().getItemCount());
        // The first album is selected on open and its two images shown; nothing is chosen yet, so
        // the empty hint is visible.
        assertEquals("Camera", text(row(albums, 0), R.id.tvAlbumName));
        assertTrue(row(albums, 0).isSelected());
        assertEquals(2, images.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Selecting Download moves the highlight and lists b1 then b2.
        click(albums, 1);
        assertTrue(row(albums, 1).isSelected());
        assertFalse(row(albums, 0).isSelected());
        // Tapping the same image twice adds it twice, because the selection keeps duplicates in
        // tap order.
        click(images, 0);
        click(images, 0);
        assertEquals(Arrays.asList(b1, b1), controller().getSelectedImages());
        // The badge counts how often that image is in the selection, and it hides at zero.
        assertEquals("2", text(row(images, 0), R.id.tvAlbumImageCount));
        assertEquals(View.GONE, row(images, 1).findViewById(R.id.tvAlbumImageCount).getVisibility());
        assertEquals("Image(2)", text(screen.findViewById(R.id.tvImageCount)));
        assertEquals(2, selected.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
        // Two images are below the minimum of three, so Next only shows a toast.
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals("Select atleast 3 images to create video.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // The header tap expands the panel over the albums and shows the remove marks.
        screen.findViewById(R.id.mRelativeLayout_panle_header).performClick();
        assertEquals(View.GONE, albumPane.getVisibility());
        assertEquals(View.VISIBLE, row(selected, 0).findViewById(R.id.tvSelectedImageRemove).getVisibility());
        // Removing from the panel drops one of the two b1 entries and updates both the counter and
        // the badge.
        click(selected, 0);
        assertEquals(Arrays.asList(b1), controller().getSelectedImages());
        assertEquals("Image(1)", text(screen.findViewById(R.id.tvImageCount)));
        assertEquals("1", text(row(images, 0), R.id.tvAlbumImageCount));
        // Back first collapses the panel.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, albumPane.getVisibility());
        assertEquals(View.GONE, row(selected, 0).findViewById(R.id.tvSelectedImageRemove).getVisibility());

        // b2 from Download, then a2 from Camera (row 1 there), which makes three selections.
        click(images, 1);
        click(albums, 0);
        click(images, 1);
        screen.findViewById(R.id.btnNext).performClick();
        assertStarted(ImagePreviewActivity.class);
        assertTrue(screen.isFinishing());
        // The selection keeps tap order across albums.
        assertEquals(Arrays.asList(b1, b2, a2), controller().getSelectedImages());

        // Opened from the preview, Next and Back only return there, keeping the selection.
        Intent fromPreview = new Intent(app, ImageSelectActivity.class).putExtra(ImageSelectActivity.EXTRA_FROM_PREVIEW, true);
        screen = start(ImageSelectActivity.class, fromPreview);
        // Three images remain selected from the steps above, so Next passes the minimum here.
        screen.findViewById(R.id.btnNext).performClick();
        assertTrue(screen.isFinishing());
        // Returns to the preview with RESULT_OK and starts nothing.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNull(nextStarted());
        assertEquals(3, controller().getSelectedImages().size());
        // Clear empties the selection; otherwise Back leaves and drops the selection and the frames.
        screen = start(ImageSelectActivity.class);
        screen.findViewById(R.id.btnClear).performClick();
        assertTrue(controller().getSelectedImages().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mLinearLayoutList_Empty).getVisibility());
        // Selects a1 in the default Camera album, so Back has a selection to drop.
        click(screen.findViewById(R.id.mRecyclerViewImageAlbum), 0);
        // A frame path entry, so the test can see that Back clears the frame list as well.
        AppController.videoImages.add("frame");
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(controller().getSelectedImages().isEmpty());
        assertTrue(AppController.videoImages.isEmpty());
    }

    @Test
    public void previewWritesTheSelectionAsFramesAndOpensTheCreator() throws Exception {
        File frames = new File(Methods.getDirectory(".Images"));
        // A frame left from an earlier run, which creating must delete.
        Files.write(new File(frames, "img09.jpg").toPath(), new byte[]{1});
        File red = jpeg("red.jpg", Color.RED, 64, 48);
        File tall = jpeg("tall.jpg", Color.GREEN, 100, 400);
        // The red file appears twice, and each entry becomes its own frame.
        for (File image : new File[]{red, tall, red}) {
            controller().addSelectedImage(image.getPath());
        }

        ImagePreviewActivity screen = start(ImagePreviewActivity.class);
        RecyclerView list = screen.findViewById(R.id.rvImages);
        assertEquals(3, list.getAdapter().getItemCount());
        // In the preview the remove marks show from the start.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tvSelectedImageRemove).getVisibility());
        screen.findViewById(R.id.btnAdd).performClick();
        Intent add = nextStarted();
        assertEquals(ImageSelectActivity.class.getName(), add.getComponent().getClassName());
        // Add opens the selection screen in its from-preview mode.
        assertTrue(add.hasExtra(ImageSelectActivity.EXTRA_FROM_PREVIEW));

        // The old frames go; each image becomes a numbered 720x1280 JPEG.
        screen.findViewById(R.id.btnCreate).performClick();
        // The frames are written before the creator starts, so no waitFor is needed.
        assertStarted(VideoCreatorActivity.class);
        String[] names = frames.list();
        Arrays.sort(names);
        // Two-digit numbering from 01 in selection order, with the earlier img09 gone.
        assertArrayEquals(new String[]{"img01.jpg", "img02.jpg", "img03.jpg"}, names);
        // frames has no trailing separator, so the expected paths are joined with a slash.
        assertEquals(Arrays.asList(frames + "/img01.jpg", frames + "/img02.jpg", frames + "/img03.jpg"),
                AppController.videoImages);
        for (String frame : AppController.videoImages) {
            // The 100x400 image ends up at 720x1280 like the 64x48 ones, so the frame size is
            // fixed whatever the source's shape.
            assertEquals("720,1280", run("ffprobe", "-v", "error", "-show_entries", "stream=width,height",
                    "-of", "csv=p=0", frame));
        }
    }

    @Test
    public void creatorWithoutARewardedAdStopsWaiting() throws Exception {
        AppController.videoPath = "/clip.mp4";
        // ShadowMediaPlayer needs media info for a data source or its prepare fails; this
        // registers a 2000 ms duration with no preparation delay, though no such file exists.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("/clip.mp4")), new ShadowMediaPlayer.MediaInfo(2000, 0));
        VideoCreatorActivity creator = start(VideoCreatorActivity.class);
        // Starting the creator shows the choice dialog between watching an ad and skipping.
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.btnWatch).performClick();
        idle();
        // No ad could load, so the wait spinner goes and the choice stays.
        assertTrue(choice.isShowing());
        // The latest dialog is now the wait spinner, which is already dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // There is no such clip, so the render fails: the screen says so and closes.
        choice.findViewById(R.id.btnSkip).performClick();
        // The render runs in the background, and the screen closing ends the wait.
        waitFor(creator::isFinishing, 30);
        assertEquals("Can't create this video.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creatorRendersTheVideoThatPlaysAndIsListedInMyCreation() throws Exception {
        // Before any render, the creations list shows its empty view.
        MyCreationActivity creations = start(MyCreationActivity.class);
        assertEquals(View.VISIBLE, creations.findViewById(R.id.llEmpty).getVisibility());

        File clip = new File(tmp.getRoot(), "clip.mp4");
        // A two-second 320x240 black clip with a sine tone, encoded as H.264 and AAC; -shortest
        // stops at the shorter stream.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=black:s=320x240:d=2", "-f", "lavfi", "-i", "sine=d=2",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", clip.getPath());
        AppController.videoPath = clip.getPath();
        // Gives the player shadow the clip's two seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(clip.getPath())),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            // File names come from the colour ints, e.g. Color.RED gives "-65536.jpg", so each
            // image gets its own file.
            controller().addSelectedImage(jpeg(color + ".jpg", color, 64, 48).getPath());
        }
        // The preview's create button writes the frames and starts the creator, and that started
        // intent is used to launch it below.
        start(ImagePreviewActivity.class).findViewById(R.id.btnCreate).performClick();

        VideoCreatorActivity creator = start(VideoCreatorActivity.class, nextStarted());
        // Skipping the ad starts the render and closes the choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSkip).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Back during the render only shows a toast; the screen stays until the render ends.
        creator.onBackPressed();
        assertEquals("Please Wait...", ShadowToast.getTextOfLatestToast());
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null, 60);
        assertEquals(VideoPlayerActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(creator.isFinishing());
        // Progress was reported before the screen closed.
        assertTrue(((ProgressBar) creator.findViewById(R.id.progressBar)).getProgress() > 0);
        File video = new File(next[0].getStringExtra("videoPath"));
        // The result goes to the public Videos folder under the app's name.
        assertEquals(new File(Methods.getPublicDirectory("Videos")), video.getParentFile());
        assertTrue(video.getName().endsWith(".mp4"));
        // Without a chosen song the render keeps the clip's length and its sound.
        assertEquals(2.0, duration(video), 0.3);
        // The streams come back with video first, then audio.
        assertEquals("video\naudio", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", video.getPath()));
        // Within 1.5 dB of the clip's level, so the sound is the clip's own.
        assertEquals(meanVolume(clip), meanVolume(video), 1.5);

        String name = video.getName().replace(".mp4", "");
        // The player's title is the file name without .mp4.
        AppCompatActivity player = start(VideoPlayerActivity.class, next[0]);
        assertEquals(name, player.getSupportActionBar().getTitle());

        creations = start(MyCreationActivity.class);
        RecyclerView list = creations.findViewById(R.id.rvVideoData);
        assertEquals(View.GONE, creations.findViewById(R.id.llEmpty).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(name, text(row(list, 0), R.id.tvTitle));
        click(list, 0);
        // A tap on the creation opens the player with the same path extra.
        assertStarted(VideoPlayerActivity.class, "videoPath", video.getPath());

        // A chosen song is the sound of the next render, here of a clip over a minute long.
        File longClip = new File(tmp.getRoot(), "long.mp4");
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=black:s=320x240:d=61", "-f", "lavfi", "-i", "sine=d=61",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", longClip.getPath());
        File song = new File(tmp.getRoot(), "song.mp3");
        // A 1000 Hz tone amplified four times, about 12 dB above the clip's tone, so the volume
        // check can tell which sound was used; at 65 s it is longer than the 61 s clip.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=f=1000:d=65,volume=4", song.getPath());
        AppController.videoPath = longClip.getPath();
        AppController.audioPath = song.getPath();
        // Gives the player shadow the long clip's 61000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(longClip.getPath())),
                new ShadowMediaPlayer.MediaInfo(61000, 0));
        start(VideoCreatorActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSkip).performClick();
        waitFor(() -> (next[0] = nextStarted()) != null, 120);
        video = new File(next[0].getStringExtra("videoPath"));
        // The output keeps the clip's 61 seconds, not the song's 65.
        assertEquals(61.0, duration(video), 0.5);
        // The output's level matches the song, not the clip.
        assertEquals(meanVolume(song), meanVolume(video), 1.5);

        // Without the watermark the export fails: the screen says so and closes, keeping no video.
        assertTrue(new File(app.getFilesDir(), "watermark.png").delete());
        AppController.videoPath = clip.getPath();
        AppController.audioPath = "";
        // Counts the finished videos before this render, so the check afterwards shows the failed
        // render left nothing.
        int made = new File(Methods.getPublicDirectory("Videos")).list().length;
        VideoCreatorActivity failing = start(VideoCreatorActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSkip).performClick();
        // Waits up to 60 s for the screen to close on the failure.
        waitFor(failing::isFinishing, 60);
        assertEquals("Can't create this video.", ShadowToast.getTextOfLatestToast());
        assertEquals(made, new File(Methods.getPublicDirectory("Videos")).list().length);
    }

    private double duration(File video) throws Exception {
        // ffprobe prints the container duration in seconds as a decimal, e.g. 2.023000.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                video.getPath()));
    }

    /** The mean volume of the file's audio, in dB. */
    private double meanVolume(File media) throws Exception {
        // volumedetect logs a line such as "mean_volume: -20.5 dB", which run merges into the
        // output, and -f null - decodes without writing a file; a file with no audio stream makes
        // the map fail, and with it the test.
        String out = run("ffmpeg", "-i", media.getPath(), "-map", "0:a", "-af", "volumedetect", "-f", "null", "-");
        // (?s) lets .* span lines, so the whole output is replaced by the captured number.
        return Double.parseDouble(out.replaceAll("(?s).*mean_volume: (\\S+) dB.*", "$1"));
    }
}
