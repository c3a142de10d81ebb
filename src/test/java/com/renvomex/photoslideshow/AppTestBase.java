/*
 * Base for the Robolectric tests. Before each test it takes the application, points the system
 * property firebase.dir at a fresh temporary folder of JSON database files, grants storage
 * permissions, and resets the static lists, flags and paths that screens share, so no test sees
 * another's data. Helpers let a test write a database, serve bytes from a lazily started local
 * HTTP server, fill the MediaStore images table, start a screen, read the screens it launched, and
 * wait for background work. Any server that was started is stopped after each test.
 */
package com.renvomex.photoslideshow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renvomex.photoslideshow.Activity.DashboardActivity;
import com.renvomex.photoslideshow.Activity.SplashActivity;
import com.renvomex.photoslideshow.CommonData.AppController;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What every test shares: a fresh folder of Firebase databases, the storage permissions granted,
 * the app's process-wide lists emptied, and a local HTTP server for media.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Database hosts; database(host, json) names each file after its host.
     */
    protected static final String VIDEO_STATUS_DB = "photoslideshow-videostatus.firebaseio.com";
    protected static final String PARTICLE_DB = "photoslideshow-particle.firebaseio.com";
    protected static final String RINGTONE_DB = "photoslideshow-ringtone.firebaseio.com";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Application app;
    /**
     * A per-test folder that TemporaryFolder deletes after the test.
     */
    private File databases;
    private HttpServer server;

    @Before
    public void setUpApp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        databases = tmp.newFolder("firebase");
        // The property names the folder that database() fills, and it is set before any screen
        // starts.
        System.setProperty("firebase.dir", databases.getPath());
        // Granted up front, so storage permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // These static fields would otherwise carry values from one test into the next.
        SplashActivity.listCategory.clear();
        SplashActivity.listLanguage.clear();
        SplashActivity.listParticleCategory.clear();
        SplashActivity.listCategoryRingtone.clear();
        SplashActivity.isCategoryListLoaded = false;
        SplashActivity.isLanguageListLoaded = false;
        SplashActivity.isParticleCategoryLoaded = false;
        SplashActivity.isCategoryRingtoneListLoaded = false;
        DashboardActivity.listThumbs.clear();
        DashboardActivity.listLyrics.clear();
        DashboardActivity.ringtoneTapCount = 0;
        AppController.videoPath = "";
        AppController.audioPath = "";
        AppController.videoImages.clear();
        // Drops any progress dialog reference held from an earlier test's activity.
        Methods.progressDialogClose();
    }

    @After
    public void stopServer() {
        if (server != null) {
            // stop(0) does not wait for open exchanges to finish.
            server.stop(0);
        }
    }

    /** Writes one database, named after its URL's host, as the Firebase stand-in reads it. */
    protected void database(String host, String json) throws IOException {
        // One file per host, e.g. PARTICLE_DB becomes photoslideshow-particle.firebaseio.com.json;
        // an existing file is overwritten.
        Files.write(new File(databases, host + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves the bytes at the path on a local HTTP server and returns their URL. */
    protected String serve(String path, final byte[] body) throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port and backlog 0 takes the default; one server
            // is shared by every serve call in the test.
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.start();
        }
        // HttpServer rejects a second context for the same path, so each path can be served only
        // once per test.
        server.createContext(path, exchange -> {
            // The exact length gives a fixed Content-Length, and every request to the path gets
            // the same bytes with status 200.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /** A MediaStore whose images table holds these {path, album} rows, newest first. */
    protected void mediaStore(final String[]... images) {
        // Registered under the "media" authority that MediaStore URIs use, so the app's image
        // queries reach these rows.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(columns);
                // Only the external images URI gets rows, and any other URI gets an empty cursor;
                // selection, arguments and sort order are ignored, so rows come back in argument
                // order.
                for (int i = 0; uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && i < images.length; i++) {
                    Object[] values = new Object[columns.length];
                    for (int c = 0; c < columns.length; c++) {
                        // DATA gets the path, BUCKET_DISPLAY_NAME gets the album, and every other
                        // requested column is null; e.g. columns {DATA, _id} with row {a1,
                        // "Camera"} give {a1, null}.
                        values[c] = columns[c].equals(MediaStore.Images.Media.DATA) ? images[i][0]
                                : columns[c].equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? images[i][1] : null;
                    }
                    cursor.addRow(values);
                }
                return cursor;
            }

            @Override
            public boolean onCreate() {
                // Reports the provider as loaded.
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            // Writes change nothing: insert gives null, and delete and update report zero rows.
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, and the idle then runs work
        // that it posted to the main looper.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The next screen the app started, or null. */
    protected Intent nextStarted() {
        // Each call removes the intent it returns, so one launch is read only once.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    protected void waitFor(BooleanSupplier condition, long seconds) throws InterruptedException {
        // The deadline is fixed once, on the monotonic clock.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" once the deadline passes with the condition still false.
            assertTrue("timed out", System.nanoTime() < end);
            // The sleep gives background threads time, and the idle then delivers what they posted
            // to the main thread before the next check.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
