/*
 * Shows artist MediaItems as cards with name, song count and art, and supplies fast-scroll labels
 * through LabelProvider. createHolder inflates the card and reads the card size, bindArtist fills
 * a card and sets its tap handler, and labelFor derives a letter from the artist name. A tap
 * stores the artist's children in the shared ListCache. Once storage read permission is granted,
 * it opens AlbumsActivity with the artist name as an extra.
 */
package com.user.lmkplayer.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.user.lmkplayer.Activities.AlbumsActivity;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.callback.LabelProvider;

import java.util.List;

/**
 * Artist cards. The name comes from getArtist() and the song count from getTrackNumber().
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder> implements LabelProvider {

    /**
     * Artists to show; each entry's children are the songs handed on when its card is tapped.
     */
    private List<MediaItem> artists;
    ArtistViewHolder currentHolder;
    Activity activity;
    /**
     * Art size in pixels from R.dimen.cardSize, set in createHolder before any bind uses it.
     */
    private int cardSize;

    public ArtistAdapter(List<MediaItem> artists, Activity activity) {
        this.activity = activity;
        this.artists = artists;
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder holder, int position) {
        bindArtist(holder,position);
    }

    public void bindArtist(final ArtistViewHolder holder, final int position) {

        holder.artistsText.setText(artists.get(position).getArtist());
        // Only counts above 1 take the plural string, so both 0 and 1 use the singular. For
        // example, 3 gives "3 " followed by R.string.songs, and 1 gives "1 " followed by
        // R.string.song.
        if (artists.get(position).getTrackNumber() > 1)
            holder.songsText.setText(artists.get(position).getTrackNumber() + " " + activity.getString(R.string.songs));
        else
            holder.songsText.setText(artists.get(position).getTrackNumber() + " " + activity.getString(R.string.song));

        holder.artView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String uri = "content://media/external/audio/media/" + artists.get(position).getId() + "/albumart";
        Glide.with(activity).load(uri).override(cardSize, cardSize).centerCrop().into(holder.artView);


        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cache is written before the permission request, so the children replace the
                // audio_list entry even when permission is then denied.
                ListCache cache = ListCache.getInstance();
                cache.put(activity.getString(R.string.audio_list), artists.get(position).getChildren());
                PermissionHelper.Builder.create(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(activity, AlbumsActivity.class);
                        // The artist name travels under the key named by R.string.album_title.
                        intent.putExtra(activity.getString(R.string.album_title), artists.get(position).getArtist());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                    }

                    @Override
                    public void onDenied() {
                    }
                }).build();
            }
        });
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged to redraw.
     */
    public void setArtists(List<MediaItem> artists) {
        this.artists = artists;
    }

    public ArtistViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_artist_cards, parent, false);
        currentHolder = new ArtistViewHolder(itemView);
        cardSize = activity.getResources().getDimensionPixelSize(R.dimen.cardSize);
        return currentHolder;
    }

    /**
     * Static, so holders keep no reference to the adapter; each view is looked up once per
     * inflated card.
     */
    public static class ArtistViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView artistsText,songsText;
        ImageView artView;
        public ArtistViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout)itemView.findViewById(R.id.player_card_view);
            artistsText = (TextView) itemView.findViewById(R.id.player_artists);
            songsText = (TextView) itemView.findViewById(R.id.player_songs);
            artView = (ImageView) itemView.findViewById(R.id.player_view);
        }
    }

    /**
     * Same labelling rule as MediaListAdapter2, applied to getArtist(). An empty name throws.
     */
    @Override
    public String labelFor(int position) {

        String label = "";
        // A null or empty list returns "" without reading position.
        if (artists != null && artists.size() != 0) {

            Character c = artists.get(position).getArtist().charAt(0);
            // Case is kept, so "abba" gives "a" and "ABBA" gives "A", which are separate labels; a
            // leading digit, e.g. "50 Cent", gives "#".
            if (Character.isDigit(c)){
                label = "#";
            }
            else {
                label = Character.toString(c);
            }
        }

        return label;
    }
}
