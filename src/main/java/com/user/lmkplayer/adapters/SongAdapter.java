/*
 * Shows a list of media items with title, formatted duration and artist, and supplies a
 * one-character section label per row through LabelProvider. A tap asks for storage read
 * permission. Once it is granted, a song whose file exists is played by handing the whole list to
 * the application object and opening the player at that index. A song whose file is gone is
 * dropped from the list, and the following rows are rebound with their new positions.
 */
package com.user.lmkplayer.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.user.lmkplayer.Activities.AudioPlayerActivity;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.MyApplication;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.callback.LabelProvider;

import java.io.File;
import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> implements LabelProvider {

    Activity activity;
    /**
     * The same list goes to the application object on a tap and is shrunk in place when a song's
     * file is missing.
     */
    private List<MediaItem> songs;

    public SongAdapter(Activity activity, List<MediaItem> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        // Unlike labelFor, this expects songs to be non-null.
        return songs.size();
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, final int position) {
        bindSong(holder, position);
    }

    public void bindSong(final SongViewHolder holder, final int position) {


        // The row title comes from getTitle(). labelFor reads the same value, so both always
        // agree.
        holder.songName.setText(songs.get(position).getTitle());

        // Here getDuration() holds numeric text. The duration view is set only when it is non-null and
        // non-empty, and non-numeric text makes parseLong throw.
        if (songs.get(position).getDuration() != null && !songs.get(position).getDuration().equals("")) {
            holder.duration.setText(MediaUtils.formatTimeHms(Long.parseLong(songs.get(position).getDuration())));
        }
        holder.subName.setText(songs.get(position).getArtist());

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PermissionHelper.Builder.create(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        new PermissionHelper.PermissionCallback() {

                            @Override
                            public void onGranted() {

                                // getUri() is used as a file path; existence is checked only after
                                // permission is granted, so a denied request neither plays nor
                                // removes anything.
                                if (new File(songs.get(position).getUri()).exists()) {
                                    SharedPreferences playerPreferences;
                                    SharedPreferences.Editor editPlayer;
                                    playerPreferences = activity.getSharedPreferences
                                            ("LA_PLAYER_PREF", Context.MODE_PRIVATE);
                                    editPlayer = playerPreferences.edit();
                                    // VISIBLE_PLAYER is stored as false and committed
                                    // synchronously before the player opens, while the intent
                                    // carries visible_status as true.
                                    editPlayer.putBoolean(activity.getString(R.string.VISIBLE_PLAYER), false);
                                    editPlayer.commit();
                                    MyApplication app = (MyApplication) activity.getApplicationContext();
                                    // The intent carries only the index; the list itself reaches
                                    // the player through the application object.
                                    app.setItems(songs);
                                    Intent intent = new Intent(activity, AudioPlayerActivity.class);
                                    intent.putExtra(activity.getString(R.string.SONG_POSITION), position);
                                    intent.putExtra(activity.getString(R.string.visible_status), true);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                                } else {
                                    // The missing song is removed; the range change rebinds the
                                    // rows after it, whose click handlers still hold their old
                                    // positions.
                                    songs.remove(position);
                                    SongAdapter.this.notifyItemRemoved(position);
                                    SongAdapter.this.notifyItemRangeChanged(position, songs.size());
                                }
                            }

                            @Override
                            public void onDenied() {

                            }
                        }).build();

            }
        });
    }

    public SongViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_group_songs, parent, false);
        return new SongViewHolder(view);
    }

    // Label of a row: its first character, or '#' when that is a digit
    @Override
    public String labelFor(int position) {
        // Example: a title starting with "3" gives "#", and one starting with "b" gives "b"; case
        // is kept, so "B" and "b" are separate labels.
        char firstCharacter;
        String label = "";
        if (songs != null && songs.size() != 0) {
            // Every getTitle() must be non-empty, or charAt(0) throws. An empty or null list
            // gives "".
            firstCharacter = songs.get(position).getTitle().charAt(0);
            if (Character.isDigit(firstCharacter)) firstCharacter = '#';
            label = Character.toString(firstCharacter);
        }

        return label;
    }

    class SongViewHolder extends RecyclerView.ViewHolder {

        TextView songName, duration, subName;
        LinearLayout layout;

        SongViewHolder(View itemView) {
            super(itemView);
            songName = (TextView) itemView.findViewById(R.id.group_song_name);
            duration = (TextView) itemView.findViewById(R.id.group_duration);
            subName = (TextView) itemView.findViewById(R.id.group_sub_name);
            layout = (LinearLayout) itemView.findViewById(R.id.song_layout);
        }
    }
}
