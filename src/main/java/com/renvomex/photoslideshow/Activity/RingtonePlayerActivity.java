/*
 * Prepares a MediaPlayer on the file named by the "ringtonePath" extra, lets one button toggle
 * play and pause, and can register the file as the default ringtone. The title shown is the file
 * name without its extension, and that title also becomes the ringtone's title in the media store.
 * Playback pauses when the screen stops, and the player is released when the screen is destroyed.
 * Without the write-settings grant, the set button only opens the system screen, and it must be
 * pressed again after granting.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Plays the downloaded ringtone from the "ringtonePath" extra and sets it as the phone's ringtone.
 */
public class RingtonePlayerActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;
    private MediaPlayer mediaPlayer;
    private Button btnPlayPause;
    private File ringtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_player);

        activity = this;
        ringtone = new File(getIntent().getExtras().getString("ringtonePath"));
        String name = ringtone.getName();
        int dot = name.lastIndexOf('.');
        // Cuts at the last dot: "song.mp3" becomes "song" and "a.b.mp3" becomes "a.b". A name
        // whose only dot is at index 0, such as ".mp3", is kept whole.
        Methods.toolbar(activity, dot > 0 ? name.substring(0, dot) : name);

        btnPlayPause = findViewById(R.id.btnPlayPause);
        btnPlayPause.setOnClickListener(this);
        findViewById(R.id.btnSetRingtone).setOnClickListener(this);

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(ringtone.getAbsolutePath());
            // Prepared synchronously on the local file so the first tap can start playback
            // directly.
            mediaPlayer.prepare();
        } catch (IOException e) {
            // A failed setDataSource or prepare only shows a toast, and the screen stays open.
            Toast.makeText(activity, "Can't play this ringtone.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlayPause:
                // The button text always names the action of the next tap.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btnPlayPause.setText(R.string.play);
                } else {
                    mediaPlayer.start();
                    btnPlayPause.setText(R.string.pause);
                }
                break;

            case R.id.btnSetRingtone:
                // Changing the ringtone needs the write-settings permission, which the user grants
                // in the system's settings screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } else {
                    // RingtoneManager takes only a URI whose type the ContentResolver knows, so the
                    // file is registered in the media store's audio table first. From Android 10 on
                    // the media store takes no file path: it makes a new row and the bytes go into it.
                    ContentValues values = new ContentValues();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtone.getName());
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
                    } else {
                        values.put(MediaStore.MediaColumns.DATA, ringtone.getAbsolutePath());
                    }
                    // Reuses the toolbar title, so the stored ringtone title has no file
                    // extension.
                    values.put(MediaStore.MediaColumns.TITLE, getSupportActionBar().getTitle().toString());
                    // Always audio/mpeg, whatever the file's extension.
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    // On Android 10 and later this creates an empty row under Ringtones named
                    // after the file, and the copy below fills it.
                    Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // A failed copy shows a toast and breaks out, so the default ringtone is
                        // left unchanged.
                        try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                            Files.copy(ringtone.toPath(), out);
                        } catch (IOException e) {
                            Toast.makeText(activity, "Can't set this ringtone.", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    // Each press inserts a new media-store row and points the default call
                    // ringtone at that row's URI.
                    RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
                    Toast.makeText(activity, "Ringtone set.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing rather than stopping keeps the player prepared, so the next tap resumes from the
        // same spot.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            btnPlayPause.setText(R.string.play);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native player, after which this instance can't be used again.
        mediaPlayer.release();
    }
}
