/*
 * Shows the chosen images in a three-column grid and turns them into the frames a video is made
 * from. Add opens ImageSelectActivity for a result and redraws the grid when it returns OK, and
 * Music opens song selection. Create rewrites the ".Images" directory from the shared selection
 * and only then starts VideoCreatorActivity. Each readable image is decoded at a reduced size,
 * letterboxed on black into a portrait frame and saved as a numbered JPEG, and its path is added
 * to AppController.videoImages. All of this runs on the main thread.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvomex.photoslideshow.CommonData.AppController;
import com.renvomex.photoslideshow.CommonData.ImageCreator.SelectedImageAdapter;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the selected images in order. Create writes them as the numbered frames that the render
 * reads, all scaled into one frame size, and opens the video creator.
 */
public class ImagePreviewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches before refreshing the grid.
     */
    private static final int REQUEST_ADD_IMAGES = 1;
    /**
     * Portrait 9:16 frame size in pixels, used for every frame whatever the source's shape.
     */
    private static final int FRAME_WIDTH = 720;
    private static final int FRAME_HEIGHT = 1280;

    private Activity activity;
    private SelectedImageAdapter selectedImageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        activity = this;
        Methods.toolbar(activity, getResources().getString(R.string.imagePreview));

        RecyclerView rvImages = findViewById(R.id.rvImages);
        rvImages.setLayoutManager(new GridLayoutManager(activity, 3));
        selectedImageAdapter = new SelectedImageAdapter(activity);
        selectedImageAdapter.isExpanded = true;
        rvImages.setAdapter(selectedImageAdapter);

        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.btnMusic).setOnClickListener(this);
        findViewById(R.id.btnCreate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                Intent intent = new Intent(activity, ImageSelectActivity.class);
                // Started for a result, so only a RESULT_OK return refreshes the grid below.
                intent.putExtra(ImageSelectActivity.EXTRA_FROM_PREVIEW, true);
                startActivityForResult(intent, REQUEST_ADD_IMAGES);
                break;

            case R.id.btnMusic:
                startActivity(new Intent(activity, SongSelectActivity.class));
                break;

            case R.id.btnCreate:
                // writeFrames finishes before the creator starts, so the creator sees the complete
                // videoImages list.
                writeFrames();
                startActivity(new Intent(activity, VideoCreatorActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_IMAGES && resultCode == RESULT_OK) {
            // A cancelled return leaves the grid as it was.
            selectedImageAdapter.notifyDataSetChanged();
        }
    }

    /** Replaces the old frames with img01.jpg, img02.jpg ... in the order of the selection. */
    private void writeFrames() {
        String framesDir = Methods.getDirectory(".Images");
        // Every file in the folder goes first, so frames from a longer earlier selection don't
        // remain past the new numbering.
        for (File old : new File(framesDir).listFiles()) {
            old.delete();
        }
        // Cleared together with the files so the list holds only the frames written in this pass.
        AppController.videoImages.clear();
        ArrayList<String> images = AppController.getContext().getSelectedImages();
        for (String image : images) {
            Bitmap frame = scaleToFrame(image);
            // Unreadable images are skipped without taking a number, so numbering stays
            // continuous. If the second of three images fails, the third is saved as img02.jpg.
            if (frame == null) {
                continue;
            }
            // The number is one more than the count already saved, so the first frame is
            // img01.jpg. %02d pads single digits with a zero.
            String framePath = framesDir + String.format(Locale.US, "img%02d.jpg", AppController.videoImages.size() + 1);
            // The path is added only after compress returns. A failed write leaves the count
            // unchanged, so the next frame reuses that number.
            try (FileOutputStream out = new FileOutputStream(framePath)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                AppController.videoImages.add(framePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Recycled once saved, so only one full frame bitmap is held at a time.
            frame.recycle();
        }
    }

    /** Fits the image, centred on black, into the frame size; null when it can't be read. */
    private Bitmap scaleToFrame(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Uses the smaller whole ratio of image to frame. A 3000x4000 photo gives min(4, 3) = 3,
        // which the decoder rounds down to the power of two 2, decoding 1500x2000. Smaller images
        // get 1. An unreadable file reports -1 sizes, which max also turns into 1, and the next
        // decode returns null.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / FRAME_WIDTH, options.outHeight / FRAME_HEIGHT));
        options.inJustDecodeBounds = false;
        Bitmap image = BitmapFactory.decodeFile(path, options);
        if (image == null) {
            return null;
        }
        // The smaller ratio fits the whole image inside the frame. 1500x2000 scales by min(0.48,
        // 0.64) = 0.48 to 720x960, leaving 160 px of black above and below.
        float scale = Math.min((float) FRAME_WIDTH / image.getWidth(), (float) FRAME_HEIGHT / image.getHeight());
        float width = image.getWidth() * scale;
        float height = image.getHeight() * scale;
        float left = (FRAME_WIDTH - width) / 2;
        float top = (FRAME_HEIGHT - height) / 2;

        Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        // Drawing into the destination rectangle does the scaling, and the filter flag smooths it.
        canvas.drawBitmap(image, null, new RectF(left, top, left + width, top + height), new Paint(Paint.FILTER_BITMAP_FLAG));
        // The decoded source is freed here, and writeFrames frees the returned frame.
        image.recycle();
        return frame;
    }
}
