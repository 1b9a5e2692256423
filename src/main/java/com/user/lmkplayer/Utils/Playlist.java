package com.user.lmkplayer.Utils;

/**
 * One PLAYLIST_TABLE row: its KEY_ID, its PLAYLIST_NAME and its PLAYLISTS text, the
 * comma-separated MediaStore audio ids of the songs it holds.
 */
public class Playlist {

    private int id;
    private String name;
    private String songIds;

    public Playlist(int id, String name, String songIds) {
        this.id = id;
        this.name = name;
        this.songIds = songIds;
    }

    public int getId() {
        return id;
    }

    public String getSongIds() {
        return songIds;
    }
}
