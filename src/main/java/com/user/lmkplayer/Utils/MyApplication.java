package com.user.lmkplayer.Utils;

import android.app.Application;

import java.util.List;

/**
 * The application object: holds the "now playing" song list that the audio screens and
 * MusicService index by SONG_POSITION. It is null until a screen sets it.
 */
public class MyApplication extends Application {

    private List<MediaItem> items;

    public List<MediaItem> getItems() {
        return items;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }
}
