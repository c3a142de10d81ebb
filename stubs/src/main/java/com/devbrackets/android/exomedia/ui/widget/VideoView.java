// Stand-in for ExoMedia's VideoView: the platform VideoView plus ExoMedia's argument-less
// OnPreparedListener and setRepeatMode (1 = start again from the beginning when playback ends).
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {

    /** Play once. */
    public static final int REPEAT_MODE_NONE = 0;
    /** Loop forever. */
    public static final int REPEAT_MODE_ONE = 1;

    private int repeatMode = REPEAT_MODE_NONE;
    private com.devbrackets.android.exomedia.listener.OnPreparedListener exoPreparedListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Our own listeners stay installed; the caller's are chained from them.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != null) {
                    mp.setLooping(repeatMode == REPEAT_MODE_ONE);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                if (exoPreparedListener != null) {
                    exoPreparedListener.onPrepared();
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (repeatMode == REPEAT_MODE_ONE) {
                    seekTo(0);
                    start();
                } else if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setOnPreparedListener(com.devbrackets.android.exomedia.listener.OnPreparedListener listener) {
        this.exoPreparedListener = listener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }
}
