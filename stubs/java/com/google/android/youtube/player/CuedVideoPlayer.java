// Stand-in for the YouTube player's player behind both fragments: keeps the video cued and shows its id in the fragment's plain view.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

class CuedVideoPlayer implements YouTubePlayer {

    private String videoId;

    private TextView view;

    @Override
    public void cueVideo(String videoId) {
        this.videoId = videoId;
        if (view != null) {
            view.setText(videoId);
        }
    }

    /** The fragment's view, a dark box showing the cued video's id. */
    TextView createView(Context context) {
        view = new TextView(context);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText(videoId);
        return view;
    }

    /** Reports this player to the listener through the main looper. */
    void initialize(final Provider provider, final OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(provider, CuedVideoPlayer.this, false);
            }
        });
    }
}
