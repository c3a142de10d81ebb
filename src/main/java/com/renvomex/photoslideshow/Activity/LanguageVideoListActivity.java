/*
 * Lists the videos of one language. The language name arrives as the "category" intent extra and
 * serves as both the toolbar title and the Firebase node read through Methods.firebaseVideoStatus.
 * Each child snapshot becomes a VideoStatusDetails. Once all have arrived, the list is shuffled
 * and shown in an eight-span grid with a scroll-to-top button and endless scrolling.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.renvomex.photoslideshow.Adapter.VideoStatusAdapter;
import com.renvomex.photoslideshow.CommonData.ContinueScrollRecyclerView;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.Model.VideoStatusDetails;
import com.renvomex.photoslideshow.R;

import java.util.ArrayList;
import java.util.Collections;

public class LanguageVideoListActivity extends AppCompatActivity {

    private RecyclerView rvVideoData;
    private ImageView imgTop;
    private Activity activity;
    private ArrayList<VideoStatusDetails> list = new ArrayList<>();
    private GridLayoutManager gridLayoutManager;
    private VideoStatusAdapter videoAdapter;
    private String category;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_video_list);

        activity = this;
        intent = getIntent();
        // getExtras() is null when the screen is started without extras, so callers must pass
        // "category", as LanguageVideoActivity does.
        category = intent.getExtras().getString("category");
        Methods.toolbar(activity,category);

        rvVideoData = findViewById(R.id.rvVideoData);
        imgTop = findViewById(R.id.imgTop);

        // The dialog is closed in onDataLoaded, before the grid is built.
        Methods.progressDialogShow(activity);
        Methods.firebaseVideoStatus(activity, category, new Methods.FirebaseListener() {
            @Override
            public void onDataLoading(DataSnapshot dataSnapshot) {
                // One model per child snapshot, built from its name, thumbUrl and videoUrl
                // children.
                VideoStatusDetails model = new VideoStatusDetails();
                model.setName(dataSnapshot.child("name").getValue().toString());
                model.setThumbUrl(dataSnapshot.child("thumbUrl").getValue().toString());
                model.setVideoUrl(dataSnapshot.child("videoUrl").getValue().toString());
                list.add(model);

            }

            @Override
            public void onDataLoaded() {

                Methods.progressDialogClose();
                setRecyclerView();
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Methods.toolbar(activity,category);
    }

    public void setRecyclerView() {

        gridLayoutManager = new GridLayoutManager(activity, 8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every seventh item (positions 6, 13, 20 and so on) spans all eight columns; the
                // rest take half a row each.
                int type = position % 7;
                switch (type) {
                    case 6:
                        return 8;
                    default:
                        return 4;
                }
            }
        });

        rvVideoData.setLayoutManager(gridLayoutManager);

        rvVideoData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A result of -1, meaning no fully visible item, also shows the top button.
                int position = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                int visibility = (position != 0) ? View.VISIBLE : View.GONE;
                imgTop.setVisibility(visibility);
            }
        });
        rvVideoData.setOnScrollListener(new ContinueScrollRecyclerView(gridLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                int start = videoAdapter.getItemCount();
                // Appends the list to itself, so each call doubles it: 10 entries become 20, and
                // notifyItemRangeInserted(10, 10) reports the added block.
                list.addAll(list);
                videoAdapter.notifyItemRangeInserted(start, videoAdapter.getItemCount() - start);
            }
        });

        //set onclick listner for top imageview
        imgTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvVideoData.smoothScrollToPosition(0);
            }
        });

        // The list is shuffled before the adapter is created, so each visit shows a different
        // order.
        Collections.shuffle(list);

        videoAdapter = new VideoStatusAdapter(activity, list);
        rvVideoData.setAdapter(videoAdapter);

    }

}
