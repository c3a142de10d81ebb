/*
 * Keeps state shared across the app in one Application object that registers itself in onCreate,
 * so getContext() returns it to code running after start-up. Static fields carry the chosen clip,
 * song and frame list between screens, while instance fields hold the album map and the image
 * selection that the picker adapters read and change. getFolderList() must run before the album
 * getters return anything, and each call rebuilds the map from the MediaStore.
 */
package com.renvomex.photoslideshow.CommonData;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The application. It holds the paths of the clip and song chosen for the next video, the frames
 * written for it, the device's image albums and the user's image selection.
 */
public class AppController extends Application {

    /**
     * Static, so these values outlive any single activity and every reader and writer shares the
     * same ones.
     */
    public static String videoPath = "";
    public static String audioPath = "";
    public static ArrayList<String> videoImages = new ArrayList<>();

    /**
     * Set in onCreate, which runs before any activity is created, so getContext() returns it to
     * any screen.
     */
    private static AppController instance;

    /** Album name to the paths of its images, newest first. */
    private final LinkedHashMap<String, ArrayList<String>> allAlbum = new LinkedHashMap<>();
    /**
     * Paths in the order they were tapped; addSelectedImage never checks for repeats, so a path
     * may occur several times.
     */
    private final ArrayList<String> selectedImages = new ArrayList<>();
    /**
     * Null until getFolderList() finds at least one album.
     */
    private String selectedFolder;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        copyWatermark();
    }

    public static AppController getContext() {
        return instance;
    }

    /** The second render pass reads this file. */
    private void copyWatermark() {
        File watermark = new File(getFilesDir(), "watermark.png");
        // An existing file is never overwritten, so the asset is copied only on a start where the
        // file is missing.
        if (watermark.exists()) {
            return;
        }
        try (InputStream in = getAssets().open("watermark.png"); OutputStream out = new FileOutputStream(watermark)) {
            // Copied in 8 KB chunks; read returns -1 at the end of the asset, and only the bytes
            // actually read are written from each chunk.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads the device's albums from the MediaStore and returns their names. */
    public ArrayList<String> getFolderList() {
        // Cleared first, so albums that no longer hold images drop out and paths are not added
        // twice.
        allAlbum.clear();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Sorting by DATE_ADDED descending makes each album's list newest first, and the map's
        // insertion order puts the album with the newest image first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 1 is the bucket name and column 0 the file path, following the projection
                // order. A null bucket name becomes a null key in the map.
                String album = cursor.getString(1);
                if (!allAlbum.containsKey(album)) {
                    allAlbum.put(album, new ArrayList<String>());
                }
                allAlbum.get(album).add(cursor.getString(0));
            }
            cursor.close();
        }
        ArrayList<String> folders = new ArrayList<>(allAlbum.keySet());
        // A selected album that has vanished, or none chosen yet, falls back to the first album,
        // or to null when the device has no images.
        if (!allAlbum.containsKey(selectedFolder)) {
            selectedFolder = folders.isEmpty() ? null : folders.get(0);
        }
        return folders;
    }

    public ArrayList<String> getAllFolder() {
        return new ArrayList<>(allAlbum.keySet());
    }

    public String getSelectedFolder() {
        return selectedFolder;
    }

    public void setSelectedFolder(String folder) {
        selectedFolder = folder;
    }

    /**
     * The returned list is the map's own list, not a copy. An unknown album gets a new empty list
     * instead of null.
     */
    public ArrayList<String> getImageByAlbum(String folder) {
        ArrayList<String> images = allAlbum.get(folder);
        return images == null ? new ArrayList<String>() : images;
    }

    public ArrayList<String> getSelectedImages() {
        return selectedImages;
    }

    public void addSelectedImage(String path) {
        selectedImages.add(path);
    }

    /**
     * Removes by index, not by path, so only one of several copies of a path goes.
     */
    public void removeSelectedImage(int position) {
        selectedImages.remove(position);
    }

    public void clearAllSelection() {
        selectedImages.clear();
    }
}
