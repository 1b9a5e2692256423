/*
 * Lists the given songs with title, artist, formatted duration and album art, and lets the user
 * tick songs to build a playlist. The selection is stored on each MediaItem through setSelected,
 * so it survives row recycling. bindSongView restores the checkbox from isSelected, and a tap on
 * the row flips both. savePlaylist then collects the ids of the ticked items and stores them as a
 * new named playlist. labelFor supplies a one-character label for each position through
 * LabelProvider.
 */
package com.user.lmkplayer.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PlaylistDatabase;
import com.user.lmkplayer.callback.LabelProvider;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter implements LabelProvider {
    private Activity activity;
    private List<MediaItem> songs;
    /**
     * Zero until the first holder is created; bindSongView passes it to Glide for both width and
     * height, giving a square image.
     */
    private int cardSize;

    public SongListAdapter(Activity activity, List<MediaItem> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createSongViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindSongView((SongViewHolder) holder, pos);
    }

    public void bindSongView(final SongViewHolder holder, final int position) {
        holder.titleView.setText(songs.get(position).getTitle());
        holder.subtitleView.setText(songs.get(position).getArtist());
        // The duration string is parsed with Long.parseLong, so it must hold only digits. When it
        // is null or empty, the duration view keeps whatever text it already had.
        if (null != songs.get(position).getDuration() && !songs.get(position).getDuration().equals(""))
            holder.durationView.setText(MediaUtils.formatTimeHms(Long.parseLong(songs.get(position).getDuration())));
        String uri = "content://media/external/audio/media/" + songs.get(position).getId() + "/albumart";
        Glide.with(activity)
                .load(uri)
                .override(cardSize, cardSize)
                .centerCrop()
                .into(holder.albumArtView);

        // The box is set from the item's stored flag so that a recycled row shows this song's
        // state, not the previous one's.
        if (songs.get(position).isSelected())
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox decides which way the toggle goes; the item is changed in place and
                // set back at the same index, so savePlaylist sees the new flag.
                if (holder.checkBox.isChecked()) {
                    MediaItem item = songs.get(position);
                    item.setSelected(false);
                    songs.set(position, item);
                    holder.checkBox.setChecked(false);
                } else {
                    MediaItem item = songs.get(position);
                    item.setSelected(true);
                    songs.set(position, item);
                    holder.checkBox.setChecked(true);
                }
            }
        });
    }

    /**
     * The selected ids are joined with commas, the format PlaylistSongsAdapter later splits. For
     * example, ids 3 and 7 give "3,7". No selection gives an empty string.
     */
    public void savePlaylist(String name) {
        List<String> songIds = new ArrayList<>();
        // Ids are collected in list order, so the stored playlist keeps the order in which the
        // songs are displayed.
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).isSelected())
                songIds.add(String.valueOf(songs.get(i).getId()));
        }
        String joinedIds = TextUtils.join(",", songIds);
        // A new playlist row is written on every call; the name passed in is stored as given.
        PlaylistDatabase database = new PlaylistDatabase(activity);
        database.open();
        database.insertPlaylistWithEntries(name, joinedIds);
        database.close();
    }


    public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_song_list, parent, false);
        // Read on each holder creation from a fixed resource, so every call stores the same size.
        cardSize = activity.getResources().getDimensionPixelSize(R.dimen.cardSize);
        return new SongViewHolder(v);
    }


    /**
     * The label is the first character of getTitle(), with digits grouped under "#". An empty
     * list yields "", and each getTitle() value must be non-empty.
     */
    @Override
    public String labelFor(int position) {
        String label = "";
        if (songs != null && songs.size() != 0) {
            // Only the first character is used, and its case is kept: "apple" gives "a", while
            // "1st Song" gives "#".
            Character character = songs.get(position).getTitle().charAt(0);
            if (Character.isDigit(character))
                label = "#";
            else
                label = Character.toString(character);
        }
        return label;
    }

    /**
     * Not static, so each holder keeps a reference to its adapter; it only caches the row's views.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView titleView;
        TextView subtitleView;
        TextView durationView;
        ImageView albumArtView;
        LinearLayout cardView;

        SongViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.song_check_box);
            titleView = (TextView) itemView.findViewById(R.id.player_title);
            subtitleView = (TextView) itemView.findViewById(R.id.player_sub_title);
            durationView = (TextView) itemView.findViewById(R.id.total_dur);
            albumArtView = (ImageView) itemView.findViewById(R.id.player_view);
            cardView = (LinearLayout) itemView.findViewById(R.id.player_card_view);
        }
    }
}
