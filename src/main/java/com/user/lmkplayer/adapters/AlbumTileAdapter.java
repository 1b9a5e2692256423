/*
 * Shows a list of MediaItem entries as tiles with a title and an image loaded by Glide from each
 * item's own URI. onCreateViewHolder inflates a row and reads the target image size from dimension
 * resources into width and height, and onBindViewHolder fills the row using that size. A tap on a
 * tile's card reports the bound position to the listener registered with setOnTileClickListener,
 * when one is present.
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

public class AlbumTileAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<MediaItem> tiles;
    private OnPositionChangedListener clickListener;
    /**
     * Zero until createTileViewHolder first runs; bindTileView hands them to Glide as the override
     * size.
     */
    private int width,height;

    public AlbumTileAdapter(List<MediaItem> tiles, Activity activity) {
        this.activity = activity;
        this.tiles = tiles;
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createTileViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindTileView((AlbumTileViewHolder) holder, pos);
    }

    /**
     * The position is captured when the row is bound, so a tap reports the index this row last
     * displayed.
     */
    public void bindTileView(AlbumTileViewHolder holder, final int position) {
        holder.titleView.setText(tiles.get(position).getTitle());
        holder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image comes from the item's own URI rather than from an album-art URI built from its
        // id.
        Glide.with(activity)
                .load(tiles.get(position).getUri())
                .override(width, height)
                .centerCrop()
                .into(holder.coverView);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered, a tap does nothing.
                if (clickListener != null)
                    clickListener.onPositionChanged(position);
            }
        });
    }

    public void setOnTileClickListener(OnPositionChangedListener listener) {
        this.clickListener = listener;
    }

    public AlbumTileViewHolder createTileViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_song_view, parent, false);

        AlbumTileViewHolder holder = new AlbumTileViewHolder(v);
        // Looked up on each holder creation; the resources are fixed, so the stored size is the
        // same every time.
        width = activity.getResources().getDimensionPixelSize(R.dimen.songSize);
        height = activity.getResources().getDimensionPixelSize(R.dimen.heightSize);
        return holder;
    }

    public static class AlbumTileViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView titleView;
        ImageView coverView;
        CardView card;

        private AlbumTileViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.song_view);
            card = (CardView) itemView.findViewById(R.id.player_card_view);
            titleView = (TextView) itemView.findViewById(R.id.songTitle);
            coverView = (ImageView) itemView.findViewById(R.id.player_view);
        }
    }
}
