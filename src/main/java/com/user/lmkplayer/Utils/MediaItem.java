/*
 * Holds one media entry's metadata plus an optional list of nested child items, and passes between
 * components as a Parcelable. Each constructor fills a different subset of fields and leaves the
 * rest null or 0, and setters fill more later. writeToParcel and the Parcel constructor must write
 * and read the same fields in the same order, and CREATOR connects the framework to that
 * constructor.
 */
package com.user.lmkplayer.Utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MediaItem implements Parcelable{
    private int id;
    private String name;
    private String composer;
    private String albumArtist;
    private String displayName;
    private String duration;
    private String album;
    private String albumId;
    private String artist;
    private String uri;
    private String comment;
    private String title;
    private String thumbnail;
    private String lyrics;

    /**
     * No constructor sets this; it stays 0 until setTrackNumber is called, and it is carried
     * through a Parcel.
     */
    private int trackNumber;

    private String mimeType;
    private String unusedTitle;
    private int year;
    private String description;
    private int rating;

    /**
     * Null until setChildren or a Parcel read fills it; the list reference is stored as given.
     */
    private List<MediaItem> children;

    /**
     * Selection flag that writeToParcel does not write, so an item rebuilt from a Parcel starts
     * unselected.
     */
    private boolean selected;

    public MediaItem() {
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setDuration(String duration){
        this.duration = duration;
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

    /**
     * Sets only id, duration, uri, title and thumbnail; name, album, artist and the rest stay
     * null.
     */
    public MediaItem(int id, String duration, String uri, String title, String thumbnail) {
        this.id = id;
        this.duration = duration;
        this.uri = uri;
        this.title = title;
        this.thumbnail = thumbnail;
    }

    /**
     * Besides id every argument is a String, so a swapped position still compiles; title,
     * displayName, lyrics and thumbnail come last, in that order.
     */
    public MediaItem(int id,String name,String composer,String albumArtist,String duration,String album,String albumId,String artist,
                     String uri,String comment,String title,String displayName,String lyrics,String thumbnail ){
        this.id=id;
        this.name=name;
        this.composer=composer;
        this.albumArtist=albumArtist;
        this.displayName=displayName;
        this.duration=duration;
        this.album=album;
        this.albumId=albumId;
        this.artist=artist;
        this.uri=uri;
        this.comment=comment;
        this.title=title;
        this.thumbnail=thumbnail;
        this.lyrics=lyrics;
    }

    /**
     * Told apart from the next constructor only by its first two types: name then id here, id then
     * name there; the last String is lyrics here but displayName there.
     */
    public MediaItem(String name,int id,String duration,String uri,String title,String lyrics){
        this.id=id;
        this.name=name;
        this.lyrics=lyrics;
        this.duration=duration;
        this.uri=uri;
        this.title=title;
    }
    public MediaItem(int id,String name,String duration,String uri,String title,String displayName){
        this.id=id;
        this.name=name;
        this.displayName=displayName;
        this.duration=duration;
        this.uri=uri;
        this.title=title;
    }


    public MediaItem(int id, String name, String duration, String album, String albumId, String artist, String uri, String title, String displayName) {
        this.id = id;
        this.name = name;
        this.displayName=displayName;
        this.duration = duration;
        this.album = album;
        this.albumId = albumId;
        this.artist = artist;
        this.uri = uri;
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }
    public int getId(){
        return id;
    }
    public String getName(){
        return name;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * 0 means the parceled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format: each write must match the read at the same position in
     * the Parcel constructor, or every later field is read from the wrong place. Only the fields
     * written here survive the trip; the others come back null, false or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.composer);
        dest.writeString(this.albumArtist);
        dest.writeString(this.duration);
        dest.writeInt(this.trackNumber);
        dest.writeString(this.album);
        dest.writeString(this.artist);
        dest.writeString(this.mimeType);
        dest.writeString(this.uri);
        dest.writeString(this.unusedTitle);
        dest.writeString(this.comment);
        dest.writeInt(this.year);
        dest.writeString(this.description);
        dest.writeString(this.title);
        dest.writeInt(this.rating);
        // writeList writes each child through its own writeToParcel, so nested items repeat this
        // format; a null list reads back as null.
        dest.writeList(this.children);
        dest.writeString(this.albumId);
    }

    protected MediaItem(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.composer = in.readString();
        this.albumArtist = in.readString();
        this.duration = in.readString();
        this.trackNumber = in.readInt();
        this.album = in.readString();
        this.artist = in.readString();
        this.mimeType = in.readString();
        this.uri = in.readString();
        this.unusedTitle = in.readString();
        this.comment = in.readString();
        this.year = in.readInt();
        this.description = in.readString();
        this.title = in.readString();
        this.rating = in.readInt();
        // The class loader lets readArrayList find MediaItem's CREATOR for each child element.
        this.children = in.readArrayList(getClass().getClassLoader());
        this.albumId = in.readString();
    }

    /**
     * The Parcelable framework looks up this exact static field name to rebuild instances and
     * arrays.
     */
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
