/*
 * Shows each album MediaItem as a card with art and title in a RecyclerView, and opens the album's
 * songs on a tap. onCreateViewHolder and onBindViewHolder only forward to createHolder and
 * bindAlbum; createHolder also reads the art size that bindAlbum later passes to Glide. A tap asks
 * for storage read permission. Once it is granted, the album's children go into the shared
 * ListCache and GroupingSongsActivity starts with an intent that carries no extras.
 */
package com.user.lmkplayer.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.user.lmkplayer.Activities.GroupingSongsActivity;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PermissionHelper;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * Albums to show; each entry's children are its songs, and the first child supplies the art.
     */
    private List<MediaItem> albums;
    Activity activity;
    /**
     * Art size in pixels, read from R.dimen.albumSize in createHolder; it stays 0 until the first
     * holder is created, which RecyclerView does before any bind.
     */
    int albumSize;
    /**
     * Footer color applied on every bind, replaced together with the list by setAlbums.
     */
    private int backgroundColor;


    public AlbumAdapter(Activity activity, List<MediaItem> albums, int backgroundColor) {
        this.activity = activity;
        this.albums = albums;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        bindAlbum(holder,position);
    }

    public void bindAlbum(AlbumViewHolder holder, final int position) {

        String url = "content://media/external/audio/media/" +
                albums.get(position).getChildren().get(0).getId() + "/albumart";
        holder.footer.setBackgroundColor(backgroundColor);
        // no_photo shows while the art loads, and the image is cropped to a square of albumSize
        // pixels.
        Glide.with(activity).load(url).override(albumSize, albumSize).centerCrop()
                .placeholder(R.drawable.no_photo).into(holder.albumArt);
        // The card title comes from getAlbum().
        holder.albumTitle.setText(albums.get(position).getAlbum());

        holder.albumCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position is captured when the row is bound, so the tap acts on whichever album
                // was at that index at bind time. Nothing happens when permission is denied.
                PermissionHelper.Builder.create(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        ListCache cache = ListCache.getInstance();
                        // The children list goes in under the audio_list string key, replacing
                        // whatever that key held before.
                        cache.put(activity.getString(R.string.audio_list), albums.get(position).getChildren());
                        Intent intent = new Intent(activity, GroupingSongsActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                    }

                    @Override
                    public void onDenied() {
                    }
                }).build();

            }
        });

        // Transition names need API 21. The position suffix keeps them unique per row, e.g. row 3
        // gets transition_album_art3.
        if (MediaUtils.isLollipopOrLater())
            holder.albumArt.setTransitionName("transition_album_art"+position);
    }

    /**
     * Swaps the list and color without notifying the RecyclerView, so the caller must call
     * notifyDataSetChanged afterwards for the rows to change.
     */
    public void setAlbums(List<MediaItem> albums, int backgroundColor) {
        this.albums = albums;
        this.backgroundColor = backgroundColor;
    }

    public AlbumViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_albums, parent, false);
        // Read again on every holder creation; the value is the same each time.
        albumSize = activity.getResources().getDimensionPixelSize(R.dimen.albumSize);
        return new AlbumViewHolder(itemView);
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView albumTitle;
        ImageView albumArt;
        FrameLayout albumCard;
        LinearLayout footer;

        AlbumViewHolder(View itemView) {
            super(itemView);
            albumArt = (ImageView) itemView.findViewById(R.id.album_art);
            albumTitle = (TextView) itemView.findViewById(R.id.album_title);
            albumCard = (FrameLayout) itemView.findViewById(R.id.albumCard);
            footer = (LinearLayout) itemView.findViewById(R.id.footer);
        }
    }
}
