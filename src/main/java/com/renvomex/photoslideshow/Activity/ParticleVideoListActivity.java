/*
 * Loads every child of one category node from the particle database into ParticleVideoDetails
 * behind a progress dialog. It binds them only when loading ends. The grid uses
 * ParticalVideoAdapter1, and a tap opens VideoPreviewActivity with the template's name, video URL
 * and theme URL. The category string from the extra is both the toolbar title and the database
 * node that is read.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.renvomex.photoslideshow.Adapter.ParticalVideoAdapter1;
import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.Model.ParticleVideoDetails;
import com.renvomex.photoslideshow.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows a shuffled grid of the templates of the category passed in the "category" extra.
 */
public class ParticleVideoListActivity extends AppCompatActivity {

    private Activity activity;
    private RecyclerView rvVideoData;
    private String category;
    private ArrayList<ParticleVideoDetails> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particle_video_list);

        activity = this;
        // The extra is required, and the same string names the database node, so it must match a
        // node name exactly.
        category = getIntent().getExtras().getString("category");
        Methods.toolbar(activity, category);

        rvVideoData = findViewById(R.id.rvVideoData);

        Methods.progressDialogShow(activity);
        Methods.firebaseParticle(activity, category, new Methods.FirebaseListener() {
            @Override
            public void onDataLoading(DataSnapshot dataSnapshot) {
                ParticleVideoDetails details = new ParticleVideoDetails();
                details.setName(dataSnapshot.child("name").getValue().toString());
                details.setThemeUrl(dataSnapshot.child("themeUrl").getValue().toString());
                details.setVideoUrl(dataSnapshot.child("videoUrl").getValue().toString());
                list.add(details);
            }

            @Override
            public void onDataLoaded() {
                Methods.progressDialogClose();
                setRecyclerView();
            }
        });
    }

    public void setRecyclerView() {
        // The same grid as the template screen: two per row, every seventh item a full row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 8 spans, a 4-span cell is half a row. Positions 6, 13, 20 take all 8, and
                // these are exactly the adapter's ad slots, so each ad fills its own row.
                return position % 7 == 6 ? 8 : 4;
            }
        });
        rvVideoData.setLayoutManager(gridLayoutManager);

        // Shuffled before the adapter copies its thumbnails and before any tap, so the adapter and
        // the list.get calls below see the same order.
        Collections.shuffle(list);
        rvVideoData.setAdapter(new ParticalVideoAdapter1(activity, list, new ParticalVideoAdapter1.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position is already the list index here, because the adapter subtracts the ad
                // rows before calling.
                Intent intent = new Intent(activity, VideoPreviewActivity.class);
                // Only the name is decoded from %20. The two URLs are passed on unchanged.
                intent.putExtra("name", list.get(position).getName().replaceAll("%20", " "));
                intent.putExtra("videoUrl", list.get(position).getVideoUrl());
                intent.putExtra("themeUrl", list.get(position).getThemeUrl());
                startActivity(intent);
            }
        }));
    }
}
