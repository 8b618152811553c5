/*
 * Fills the screen with a VideoView that has the platform's media controls, and starts playing at
 * once. It plays the URL from getMediaUrl under the title from getMediaTitle. Both read what was
 * last stored in the shared MediaManager, so that must be set before this opens; subclasses
 * override them to take other sources.
 */
package com.wellaren.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.wellaren.context.ApplicationContext;

/**
 * Plays the media that MediaManager holds, with the platform's player.
 */
public class MediaPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getMediaTitle());
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getMediaUrl()));
        videoView.start();
    }

    protected String getMediaUrl() {
        return ((ApplicationContext) getApplicationContext()).mediaManager.url;
    }

    protected String getMediaTitle() {
        return ((ApplicationContext) getApplicationContext()).mediaManager.title;
    }
}
