// Stand-in for ExoMedia's VideoView: the platform VideoView plus ExoMedia's argument-less
// OnPreparedListener and setRepeatMode (1 = loop the video).
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends android.widget.VideoView {

    private int repeatMode;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Repeat mode is read only here, at prepare, and only 1 loops, while ExoMedia
                // applies it at once and also loops on 2.
                mediaPlayer.setLooping(repeatMode == 1);
                listener.onPrepared();
            }
        });
    }
}
