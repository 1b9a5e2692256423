/*
 * Shows a list of MediaItem entries as cards, each with a title and a cover image that Glide loads
 * from the media store's album-art URI built from the item's id. RecyclerView first calls
 * onCreateViewHolder, which inflates the row and reads the target pixel size from dimension
 * resources into width and height. onBindViewHolder then fills the row and loads the image at that
 * size. A tap on a card reports its bound position to the listener set through
 * setOnItemClickListener, if one is set.
 */
package com.user.lmkplayer.adapters;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.callback.OnPositionChangedListener;

import java.util.List;

public class AlbumCardAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<MediaItem> songs;
    private OnPositionChangedListener clickListener;
    /**
     * Both stay 0 until the first holder is created; bindAlbumView passes them to Glide's
     * override, so they are only meaningful after createAlbumViewHolder has run.
     */
    private int width,height;

    public AlbumCardAdapter(List<MediaItem> mediaItems, Activity activity) {
        this.activity = activity;
        this.songs = mediaItems;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createAlbumViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindAlbumView((AlbumCardViewHolder) holder, pos);
    }

    /**
     * The click listener captures the position given at bind time, so the index reported is the
     * one this row showed when it was last bound.
     */
    public void bindAlbumView(AlbumCardViewHolder holder, final int position) {
        holder.titleView.setText(songs.get(position).getTitle());
        holder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        String uri = "content://media/external/audio/media/" + songs.get(position).getId() + "/albumart";
        Glide.with(activity)
                .load(uri)
                .override(width, height)
                .centerCrop()
                .into(holder.coverView);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before a listener is set are ignored.
                if (clickListener!=null)
                {
                    clickListener.onPositionChanged(position);
                }
            }
        });
    }

    public void setOnItemClickListener(OnPositionChangedListener listener)
    {
        this.clickListener=listener;
    }

    public AlbumCardViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_song_view, parent, false);

        AlbumCardViewHolder holder = new AlbumCardViewHolder(v);
        // Read again for every new holder; both values come from fixed resources, so each call
        // stores the same pair.
        width = activity.getResources().getDimensionPixelSize(R.dimen.songSize);
        height = activity.getResources().getDimensionPixelSize(R.dimen.heightSize);
        return holder;
    }

    public static class AlbumCardViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView titleView;
        ImageView coverView;
        CardView card;

        private AlbumCardViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.song_view);
            card=(CardView)itemView.findViewById(R.id.player_card_view) ;
            titleView = (TextView) itemView.findViewById(R.id.songTitle);
            coverView = (ImageView) itemView.findViewById(R.id.player_view);
        }
    }
}
