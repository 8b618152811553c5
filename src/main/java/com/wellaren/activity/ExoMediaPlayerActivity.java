/*
 * Plays the video named by the "URL" extra rather than the one stored in MediaManager, and uses
 * that same URL as the screen title.
 */
package com.wellaren.activity;

/**
 * Plays the video of its "URL" extra. No ExoPlayer is served, so the platform's player plays it.
 */
public class ExoMediaPlayerActivity extends MediaPlayerActivity {

    @Override
    protected String getMediaUrl() {
        return getIntent().getStringExtra("URL");
    }

    @Override
    protected String getMediaTitle() {
        return getMediaUrl();
    }
}
