/*
 * Shows a list of song names in a ListView and manages a multi-row selection over them. names,
 * songs and selectedFlags are parallel by row index, while selectedIds and selectedNames record
 * what is chosen. selectItem starts a selection; toggleSelection then adds or removes rows, or,
 * with nothing selected, opens the player at that row; clearSelection resets everything. Two
 * listeners hear whether any selection exists and whether exactly one row is selected.
 * removeSelectedSongs strips the chosen ids from each playlist in its list, both in the database
 * and in the shown rows. setAsRingtone uses the last chosen name to set the default ringtone.
 */
package com.user.lmkplayer.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.user.lmkplayer.Activities.AudioPlayerActivity;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.MyApplication;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.Utils.Playlist;
import com.user.lmkplayer.Utils.PlaylistDatabase;
import com.user.lmkplayer.Utils.Logger;
import com.user.lmkplayer.callback.OnFlagChangedListener;
import com.user.lmkplayer.callback.OnToggleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaylistSongsAdapter extends ArrayAdapter<String> {

    /**
     * Used to start the player, read preferences and resources, and reach the content resolver.
     */
    Activity activity;
    private List<String> names;
    /**
     * Each selection is stored twice. Ids are used to rewrite playlists in the database, and the
     * last name picks the song to set as ringtone. The two lists are always added to and cleared
     * together.
     */
    private List<String> selectedNames = new ArrayList<>();
    private List<String> selectedIds = new ArrayList<>();
    private List<Playlist> playlists;
    private List<MediaItem> songs;
    /**
     * The constructor leaves this null; it gets an array in setData, clearSelection and
     * removeSelectedSongs. selectItem, toggleSelection and selectAll index it, so one of those has
     * to run first, while getView checks for null.
     */
    private boolean[] selectedFlags;
    /**
     * getView reads this to decide whether every row shows its checkbox.
     */
    private boolean selectionMode;
    /**
     * Told true when a selection starts and false when it is cleared.
     */
    private OnToggleListener selectionListener;
    /**
     * Told true when exactly one row is selected and false otherwise.
     */
    private OnFlagChangedListener selectionModeListener;

    public PlaylistSongsAdapter(Activity context, int resource, List<String> objects, List<MediaItem> songs, List<Playlist> playlists) {
        super(context, resource, objects);
        this.songs = songs;
        this.names = objects;
        this.playlists = playlists;
        this.activity = context;
    }

    public void toggleSelection(final int position) {
        // The branch depends on the recorded ids, not on selectionMode, so a tap with nothing
        // selected always opens the player.
        if (selectedIds.size() > 0) {
            selectionMode = true;
            if (selectedFlags[position]) {
                selectedIds.remove(String.valueOf(songs.get(position).getId()));
                selectedNames.remove(names.get(position));
                selectedFlags[position] = false;
                // Removing the last selected row ends selection mode: the listener hears false and
                // the flags are reset to the current row count.
                if (selectedIds.size() == 0) {
                    selectionMode = false;
                    if (selectionListener != null)
                        selectionListener.onEnabledChanged(false);
                    selectedFlags = new boolean[names.size()];
                    notifyDataSetChanged();
                }
            } else {
                selectedIds.add(String.valueOf(songs.get(position).getId()));
                selectedNames.add(names.get(position));
                selectedFlags[position] = true;
            }
            // Example: selecting a second row makes the count 2, so the listener gets false;
            // deselecting back to one row sends true again.
            if (selectedIds.size() == 1) {
                if (selectionModeListener != null)
                    selectionModeListener.onVisibilityChanged(true);
            } else {
                if (selectionModeListener != null)
                    selectionModeListener.onVisibilityChanged(false);
            }
            notifyDataSetChanged();
        } else {
            selectionMode = false;
            // If no file exists at the song's URI, the tap does nothing.
            File songFile = new File(songs.get(position).getUri());
            if (songFile.exists()) {
                // The player opens only after the read-storage permission is granted; a denial
                // leaves everything as it was.
                PermissionHelper.Builder.create(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        SharedPreferences preferences = activity.getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(activity.getString(R.string.VISIBLE_PLAYER), false);
                        // commit() writes the flag synchronously, so it is stored before the
                        // player activity starts.
                        editor.commit();
                        MyApplication application = (MyApplication) activity.getApplicationContext();
                        // The player gets the whole song list through the application object, and
                        // only the start position and the visibility flag through intent extras.
                        application.setItems(songs);
                        Intent intent = new Intent(activity, AudioPlayerActivity.class);
                        intent.putExtra(activity.getString(R.string.SONG_POSITION), position);
                        intent.putExtra(activity.getString(R.string.visible_status), true);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onDenied() {

                    }
                }).build();
            }
        }
    }

    public void setSelectionListener(OnToggleListener listener) {
        this.selectionListener = listener;
    }

    public void setSelectionModeListener(OnFlagChangedListener listener) {
        this.selectionModeListener = listener;
    }

    /**
     * Rows are counted in names, which setData may replace with another list.
     */
    @Override
    public int getCount() {
        return names.size();
    }

    public void setData(List<String> objects, List<MediaItem> items, List<Playlist> playlists) {
        this.songs = items;
        this.names = objects;
        this.playlists = playlists;
        // Replaces all three lists and resizes the flags to the new row count. The recorded ids,
        // names and selectionMode are left as they were, and no refresh is triggered.
        selectedFlags = new boolean[names.size()];
    }

    /**
     * Selecting everything appends the id and name of every row not yet selected. Deselecting
     * removes them and then calls clearSelection, which empties both lists and notifies the
     * selection listener.
     */
    public void selectAll(boolean selected) {
        if (selected) {
            selectionMode = true;
            for (int i = 0; i < names.size(); i++) {

                // Every row is flagged, and the contains check keeps each id in the lists only
                // once. The visibility listener hears false once per row, so even a one-row list
                // ends with false here.
                selectedFlags[i] = true;
                if (!selectedIds.contains(String.valueOf(songs.get(i).getId()))) {
                    selectedIds.add(String.valueOf(songs.get(i).getId()));
                    selectedNames.add(names.get(i));
                }
                if (selectionModeListener != null)
                    selectionModeListener.onVisibilityChanged(false);
            }
            notifyDataSetChanged();
        } else {
            selectionMode = false;
            for (int i = 0; i < names.size(); i++) {
                selectedFlags[i] = false;
                // Each row's id and name are removed one at a time; clearSelection then empties
                // both lists anyway, resets the flags and refreshes.
                selectedIds.remove(String.valueOf(songs.get(i).getId()));
                selectedNames.remove(names.get(i));
                if (selectionModeListener != null)
                    selectionModeListener.onVisibilityChanged(true);
            }
            clearSelection();
        }
    }

    public boolean hasSelection() {
        // Depends only on the recorded ids; selectionMode is not consulted.
        return selectedIds != null && selectedIds.size() > 0;
    }

    public void removeSelectedSongs() {
        for (int i = 0; i < playlists.size(); i++) {
            // The pattern also trims spaces around commas, so "3, 7 ,9" becomes [3, 7, 9].
            List<String> songIdsList = new ArrayList<String>(Arrays.asList(playlists.get(i).getSongIds().split("\\s*,\\s*")));
            for (int j = 0; j < selectedIds.size(); j++) {
                for (int k = 0; k < songIdsList.size(); k++) {
                    if (songIdsList.get(k).equals(selectedIds.get(j))) {
                        // Stepping k back after a removal re-checks the element that moved into
                        // slot k; for example, [5, 5] with 5 selected loses both entries.
                        songIdsList.remove(k--);
                    }
                }
            }

            // A playlist that loses all its ids is written back as an empty string.
            String newSongIds = TextUtils.join(",", songIdsList);
            // A database connection is opened and closed for each playlist in turn.
            PlaylistDatabase database = new PlaylistDatabase(getContext());
            database.open();
            database.updatePlaylistEntries(playlists.get(i).getId(), newSongIds);
            database.close();
        }

        // The rows are removed and the list refreshed together on the main looper, so the list
        // shown never changes on another thread even if this method is called from one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // names is the list that getCount reads, so removing entries here also changes
                // the adapter's count. Rows go by index from names and songs together,
                // so each remaining title stays paired with its song.
                for (int j = names.size() - 1; j >= 0; j--) {
                    // Walking from the last index down keeps the lower indexes valid after each
                    // removal.
                    if (selectedFlags[j]) {
                        names.remove(j);
                        songs.remove(j);
                    }
                }
                // Resizes the flags to the shortened list and refreshes the view.
                clearSelection();
            }
        });
    }

    /**
     * This adds the row unless it is already selected and switches selection mode on. It is the
     * entry point that starts a selection, because toggleSelection only selects rows when
     * something is already selected.
     */
    public void selectItem(int position) {
        if (!selectedIds.contains(String.valueOf(songs.get(position).getId()))) {
            selectedIds.add(String.valueOf(songs.get(position).getId()));
            selectedNames.add(names.get(position));
        }
        // The flag is set even when the id was already recorded, so selecting a row twice leaves
        // one id entry.
        selectedFlags[position] = true;
        if (selectedIds.size() > 0) {
            if (selectionListener != null)
                selectionListener.onEnabledChanged(true);
        }
        if (selectedIds.size() == 1) {
            if (selectionModeListener != null)
                selectionModeListener.onVisibilityChanged(true);
        } else {
            if (selectionModeListener != null)
                selectionModeListener.onVisibilityChanged(false);
        }
        selectionMode = true;
        notifyDataSetChanged();
    }

    /**
     * This needs at least one selected row and uses the most recently selected name. The name is
     * matched against getTitle() of every queried audio file, and every match is processed, so
     * the last match becomes the default ringtone.
     */
    public void setAsRingtone() {
        String songName = selectedNames.get(selectedNames.size() - 1);
        List<MediaItem> data = MediaUtils.queryAudioFiles(activity);
        for (int j = 0; j < data.size(); j++) {
            if (data.get(j).getTitle().equals(songName)) {
                MediaItem song = data.get(j);
                File songFile = new File(song.getUri());
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, songFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
                values.put(MediaStore.MediaColumns.SIZE, songFile.length());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                values.put(MediaStore.Audio.Media.ARTIST, song.getArtist());
                values.put(MediaStore.Audio.Media.DURATION, song.getDuration());
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(songFile.getAbsolutePath());
                // Any existing media-store row for the same file path is deleted first, so the
                // file ends up with one entry that carries the ringtone flags.
                activity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{songFile.getAbsolutePath()});
                Uri newUri = activity.getContentResolver().insert(uri, values);
                // Runs once per matching title, so with duplicate titles each match in turn
                // replaces the previous default.
                RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, newUri);
            }
        }
        // The toast is shown whether or not any title matched.
        Toast.makeText(activity, songName + " " + activity.getString(R.string.set_as_ringtone), Toast.LENGTH_SHORT).show();
    }

    public void clearSelection() {
        selectedIds.clear();
        selectedNames.clear();
        // The flags are rebuilt for the current row count, which may differ from before after
        // setData or a removal.
        selectedFlags = new boolean[names.size()];
        if (selectionListener != null)
            selectionListener.onEnabledChanged(false);
        selectionMode = false;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaylistViewHolder holder;
        // Rows are recycled through convertView, with the holder stored as its tag so that views
        // are looked up only once per row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_playlist_item, null);

            holder = new PlaylistViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.playListLayout);
            holder.nameView = ((TextView) convertView.findViewById(R.id.playListName));
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else
            holder = (PlaylistViewHolder) convertView.getTag();
        Logger.log("--->", names.size() + "--" + position);
        holder.nameView.setText(names.get(position));
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // selectedFlags is still null before the first setData or clearSelection; in that case the
        // box keeps its previous checked state.
        if (selectedFlags != null) {
            if (selectedFlags[position]) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }

        return convertView;
    }

    private class PlaylistViewHolder {
        RelativeLayout layout;
        TextView nameView;
        CheckBox checkBox;
    }
}
