/*
 * Reuses ParticleCreationActivity with its folder and title swapped, set in an instance
 * initializer that runs before onCreate.
 */
package com.renvomex.photoslideshow.Activity;

import com.renvomex.photoslideshow.R;

/**
 * Lists the video statuses the user downloaded into "Video Status", the same way
 * ParticleCreationActivity lists the made videos.
 */
public class VideoStatusCreationActivity extends ParticleCreationActivity {

    {
        folderName = "Video Status";
        titleId = R.string.videoStatusCreation;
    }
}
