package com.user.lmkplayer.Utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Only part of the state is parcelled. displayName, thumbnail, lyrics and selected are not
 * written, so after unparcelling they are null or false.
 */
public class MediaItem implements Parcelable{
    private int id;
    private String name;
    private String composer;
    private String albumArtist;
    private String displayName;
    private String path;
    private String artist;
    private String album;
    private String genre;
    private String uri;
    private String comment;
    private String duration;
    private String thumbnail;
    private String lyrics;

    private int trackNumber;

    private String mimeType;
    private String title;
    private int year;
    private String description;
    private int rating;

    private List<MediaItem> children;

    /**
     * UI selection state only. It is never written to a parcel.
     */
    private boolean selected;

    public MediaItem() {
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setPath(String path){
        this.path = path;
    }

    public void setChildren(List<MediaItem> children) {
        this.children = children;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public List<MediaItem> getChildren() {

        return children;
    }

    public MediaItem(int id, String path, String uri, String duration, String thumbnail) {
        this.id = id;
        this.path = path;
        this.uri = uri;
        this.duration = duration;
        this.thumbnail = thumbnail;
    }

    public MediaItem(int id,String name,String composer,String albumArtist,String path,String artist,String album,String genre,
                     String uri,String comment,String duration,String displayName,String lyrics,String thumbnail ){
        this.id=id;
        this.name=name;
        this.composer=composer;
        this.albumArtist=albumArtist;
        this.displayName=displayName;
        this.path=path;
        this.artist=artist;
        this.album=album;
        this.genre=genre;
        this.uri=uri;
        this.comment=comment;
        this.duration=duration;
        this.thumbnail=thumbnail;
        this.lyrics=lyrics;
    }

    /**
     * Same argument types as the next constructor in a different order. Name before id selects
     * this one, which sets lyrics; id before name selects the next, which sets displayName.
     */
    public MediaItem(String name,int id,String path,String uri,String duration,String lyrics){
        this.id=id;
        this.name=name;
        this.lyrics=lyrics;
        this.path=path;
        this.uri=uri;
        this.duration=duration;
    }
    public MediaItem(int id,String name,String path,String uri,String duration,String displayName){
        this.id=id;
        this.name=name;
        this.displayName=displayName;
        this.path=path;
        this.uri=uri;
        this.duration=duration;
    }


    public MediaItem(int id, String name, String path, String artist, String album, String genre, String uri, String duration, String displayName) {
        this.id = id;
        this.name = name;
        this.displayName=displayName;
        this.path = path;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.uri = uri;
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getAlbum() {
        return album;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getUri() {
        return uri;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getDuration() {
        return duration;
    }
    public int getId(){
        return id;
    }
    public String getName(){
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in MediaItem(Parcel) exactly. A new field has
        // to go at the same position in both, or every later value is read into the wrong field.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.composer);
        dest.writeString(this.albumArtist);
        dest.writeString(this.path);
        dest.writeInt(this.trackNumber);
        dest.writeString(this.artist);
        dest.writeString(this.genre);
        dest.writeString(this.mimeType);
        dest.writeString(this.uri);
        dest.writeString(this.title);
        dest.writeString(this.comment);
        dest.writeInt(this.year);
        dest.writeString(this.description);
        dest.writeString(this.duration);
        dest.writeInt(this.rating);
        // Each child MediaItem is parcelled recursively through its own writeToParcel().
        dest.writeList(this.children);
        dest.writeString(this.album);
    }

    protected MediaItem(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.composer = in.readString();
        this.albumArtist = in.readString();
        this.path = in.readString();
        this.trackNumber = in.readInt();
        this.artist = in.readString();
        this.genre = in.readString();
        this.mimeType = in.readString();
        this.uri = in.readString();
        this.title = in.readString();
        this.comment = in.readString();
        this.year = in.readInt();
        this.description = in.readString();
        this.duration = in.readString();
        this.rating = in.readInt();
        // MediaItem's own class loader is needed to recreate the nested MediaItem children.
        this.children = in.readArrayList(getClass().getClassLoader());
        this.album = in.readString();
    }

    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
