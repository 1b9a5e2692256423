/*
 * Shows playlist names in an ArrayAdapter and runs a multi-select mode over them. Selection lives
 * in three structures kept in step: a boolean array by position, a set of names and a list of
 * names in the order they were picked. A long press starts selection; while anything is selected,
 * taps toggle rows, and otherwise a tap opens the playlist's songs once storage permission is
 * granted. deletePlaylists and showRenameDialog act on the selection, write the change to the
 * playlist database, update the in-memory list and end selection mode. Two listeners hear whether
 * a selection exists and whether exactly one name is selected.
 */
package com.user.lmkplayer.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.user.lmkplayer.Activities.PlayListSongsActivity;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.Utils.PlaylistDatabase;
import com.user.lmkplayer.callback.OnFlagChangedListener;
import com.user.lmkplayer.callback.OnToggleListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public class PlaylistAdapter extends ArrayAdapter<String> {

    Activity activity;
    private List<String> playlists;
    private List<MediaItem> songs;
    private LinkedHashMap<String, List<String>> playlistSongs;
    /**
     * Indexed by list position, so it must be rebuilt at the list's current size whenever rows are
     * removed; every reset here does that.
     */
    private boolean[] selected;
    private boolean selectionMode;
    /**
     * selectedNames answers whether anything is selected; selectedOrder holds the same names in
     * pick order without repeats, and its last entry is the one renamed.
     */
    private HashSet<String> selectedNames = new HashSet<>();
    private List<String> selectedOrder = new ArrayList<>();
    /**
     * selectionListener gets true when exactly one playlist is selected and false otherwise;
     * playlistListener gets true once a selection exists and false when it ends.
     */
    OnFlagChangedListener selectionListener;
    OnToggleListener playlistListener;

    public PlaylistAdapter(Activity activity, int resource,
                           List<String> playlists, LinkedHashMap<String, List<String>> playlistSongs) {
        super(activity, resource, playlists);
        this.playlists = playlists;
        this.activity = activity;
        this.playlistSongs = playlistSongs;
        selected = new boolean[playlists.size()];
    }

    /**
     * Deletes each selected playlist from the database except FAVORITES, which only raises a
     * toast. The toasts and the list update are posted to the main looper, so the UI work runs on
     * the main thread whichever thread calls this.
     */
    public void deletePlaylists() {
        for (int i = 0; i < selectedOrder.size(); i++) {
            if (selectedOrder.get(i).equals("FAVORITES")) {
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() { // Run on UI thread to show Toast
                            @Override
                            public void run() {
                                Toast.makeText(activity,
                                        activity.getString(R.string.delete_playlist_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                continue;
            }
            // A new database handle is opened and closed for each name deleted.
            PlaylistDatabase playlistDatabase = new PlaylistDatabase(activity);
            playlistDatabase.open();
            playlistDatabase.deletePlaylist(selectedOrder.get(i));
            playlistDatabase.close();

        }
        // The list change, the listener call, the mode flag and the refresh are posted together so
        // they run on the UI thread in this order: the list shown never changes off it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {    // Run on UI thread
            @Override
            public void run() {
                for (int i = 0; i < playlists.size(); i++) {
                    // After a removal, i-- makes the loop re-read the same index, since the next
                    // item shifts into it. Example: with [A, B, C] and A and B selected, A goes at
                    // i=0, B then sits at 0 and goes too, and C stays.
                    if (selectedOrder.contains(playlists.get(i)) && !playlists.get(i).equals("FAVORITES")) {
                        playlists.remove(i--);
                    }
                }
                selectedNames.clear();
                selectedOrder.clear();
                selected = new boolean[playlists.size()];
                if (playlistListener != null) playlistListener.onEnabledChanged(false);
                selectionMode = false;
                notifyDataSetChanged();
            }
        });

    }
    public void setPlaylistListener(OnToggleListener listener) {
        this.playlistListener = listener;
    }

    public void setSelectionListener(OnFlagChangedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Selecting all marks every current row and appends only names not already in selectedOrder,
     * so earlier picks stay first. Clearing unmarks each row and then calls clearSelection, which
     * also tells playlistListener that selection ended.
     */
    public void selectAll(boolean select) {
        if (select) {
            selectionMode = true;

            for (int i = 0; i < playlists.size(); i++) {
                selected[i] = true;
                selectedNames.add(playlists.get(i));
                if (!selectedOrder.contains(playlists.get(i)))
                    selectedOrder.add(playlists.get(i));
                // Called once per row, always with false, so with an empty list it is not called
                // at all.
                if (selectionListener != null) selectionListener.onVisibilityChanged(false);
            }

            notifyDataSetChanged();

        } else {

            selectionMode = false;

            for (int i = 0; i < playlists.size(); i++) {
                selected[i] = false;
                selectedNames.remove(playlists.get(i));
                selectedOrder.remove(playlists.get(i));
                // Likewise called once per row, here with true, before clearSelection resets
                // everything.
                if (selectionListener != null) selectionListener.onVisibilityChanged(true);
            }

            clearSelection();
        }
    }

    /**
     * Acts only when exactly one playlist is selected; with zero or several selected nothing
     * happens. FAVORITES cannot be renamed and gets a toast instead of the dialog.
     */
    public void showRenameDialog() {
        if (selectedOrder.size() == 1) {
            //Alert Dialog Builder
            if (!selectedOrder.get(selectedOrder.size() - 1).equals("FAVORITES")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View view = activity.getLayoutInflater().inflate(R.layout.dialog_playlist, null);
                builder.setView(view);

                TextView title = (TextView) view.findViewById(R.id.playTitle);
                LinearLayout linear = (LinearLayout)view.findViewById(R.id.new_playlist);
                final EditText editText = (EditText) view.findViewById(R.id.editPlaylist);
                RelativeLayout ok = (RelativeLayout) view.findViewById(R.id.ok_dialog);
                RelativeLayout cancel = (RelativeLayout) view.findViewById(R.id.cancel_dialog);

                //Displaying background image for dialog
                linear.setBackground(MediaUtils.createFlatGradientDrawable(activity
                        .getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE).getInt
                                (activity.getString(R.string.app_theme),
                                        activity.getResources().getColor(R.color.app_black))));


                title.setText(activity.getString(R.string.edit_play_list));
                editText.setText(selectedOrder.get(selectedOrder.size() - 1));
                editText.setSelection(editText.getSelectionEnd());
                final AlertDialog alertDialog = builder.create();
                // Back and outside touches cannot close the dialog, so only OK or Cancel does;
                // both end selection mode, except when OK rejects the name.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The duplicate test trims and ignores case and includes the playlist
                        // being renamed, so renaming "Rock" to " rock" is rejected as a duplicate.
                        boolean isDuplicate = false;
                        for (String name : playlists) {
                            if (name.trim().equalsIgnoreCase(editText.getText().toString().trim())) {
                                isDuplicate = true;
                                break;
                            }
                        }

                        // Blank or whitespace-only input shows a toast and leaves the dialog open
                        // for another try.
                        if (editText.getText().toString().trim().equals("") || editText.getText().toString().trim() == null) {

                            Toast.makeText(activity, activity.getString(R.string.empy_playlist), Toast.LENGTH_SHORT).show();
                        } else if (!isDuplicate) {
                            alertDialog.dismiss();
                            PlaylistDatabase playlistDatabase = new PlaylistDatabase(activity);
                            playlistDatabase.open();
                            // The database is renamed first, then every list entry equal to the
                            // old name; the new name is stored untrimmed, exactly as typed.
                            playlistDatabase.renamePlaylist(selectedOrder.get(selectedOrder.size() - 1)
                                    , editText.getText().toString());
                            playlistDatabase.close();

                            for (int i = 0; i < playlists.size(); i++) {
                                if (playlists.get(i).equals(selectedOrder.get(selectedOrder.size() - 1))) {
                                    playlists.set(i, editText.getText().toString());
                                }
                            }
                            // The selection is then reset as clearSelection does, which returns
                            // the list to normal mode.
                            selectedNames.clear();
                            selectedOrder.clear();
                            selected = new boolean[playlists.size()];

                            if (playlistListener != null) playlistListener.onEnabledChanged(false);
                            selectionMode = false;
                            notifyDataSetChanged();


                        } else {
                            Toast.makeText(activity,
                                    activity.getString(R.string.dupli_playlist), Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel also drops the selection and leaves selection mode, so the rename
                        // target is not kept.
                        alertDialog.dismiss();

                        selectedNames.clear();
                        selectedOrder.clear();
                        selected = new boolean[playlists.size()];

                        if (playlistListener != null) playlistListener.onEnabledChanged(false);
                        selectionMode = false;
                        notifyDataSetChanged();
                    }
                });
            } else {
                Toast.makeText(activity, activity.getString(R.string.edit_playlist_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True once any name is selected, whatever selectionMode holds.
     */
    public boolean hasSelection() {
        return selectedNames != null && selectedNames.size() > 0;
    }

    /**
     * Resets all selection state, tells playlistListener that selection ended and redraws every
     * row, which hides the check boxes.
     */
    public void clearSelection() {
        selectedNames.clear();
        selectedOrder.clear();
        selected = new boolean[playlists.size()];
        if (playlistListener != null) playlistListener.onEnabledChanged(false);
        selectionMode = false;
        notifyDataSetChanged();
    }

    /**
     * Rows are recycled through the tag holder, so each call resets every part of the holder:
     * name, check box visibility and checked state, and both listeners.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        PlaylistViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means layout params on the row's root view are not
            // applied.
            convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_playlist_item, null);
            holder = new PlaylistViewHolder();
            holder.row = (RelativeLayout) convertView.findViewById(R.id.playListLayout);
            holder.nameView = (TextView) convertView.findViewById(R.id.playListName);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

            convertView.setTag(holder);
        } else {
            holder = (PlaylistViewHolder) convertView.getTag();

        }

        holder.nameView.setText(playlists.get(position));

        // Check boxes show on every row while in selection mode and are hidden otherwise.
        if (selectionMode) {

            holder.checkBox.setVisibility(View.VISIBLE);

        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        //Checking selectedposition to show as highlited from selected boolean array
        if (selected[position]) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        //LongClick for playlist item
        holder.row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press always adds the row and enters selection mode; a repeat press adds
                // nothing. selectionListener gets true only when exactly one name is selected.
                selectedNames.add(playlists.get(position));
                if (!selectedOrder.contains(playlists.get(position)))
                    selectedOrder.add(playlists.get(position));
                selected[position] = true;

                if (selectedNames.size() > 0) {
                    if (playlistListener != null) playlistListener.onEnabledChanged(true);
                }

                if (selectedNames.size() == 1) {

                    if (selectionListener != null) selectionListener.onVisibilityChanged(true);
                } else {
                    if (selectionListener != null) selectionListener.onVisibilityChanged(false);
                }
                selectionMode = true;
                notifyDataSetChanged();
                return true;
            }
        });

        //Click for playlist item
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While anything is selected, a tap toggles this row instead of opening it.
                // Example: with A selected, tapping B selects both and selectionListener gets
                // false; tapping A then leaves only B, and it gets true.
                if (selectedNames.size() > 0) {
                    selectionMode = true;
                    if (selected[position]) {
                        selectedNames.remove(playlists.get(position));
                        selectedOrder.remove(playlists.get(position));
                        selected[position] = false;
                        // Deselecting the last row ends selection mode and rebuilds selected;
                        // selectionListener is still called below, with false.
                        if (selectedNames.size() == 0) {
                            selectionMode = false;
                            if (playlistListener != null) playlistListener.onEnabledChanged(false);
                            selected = new boolean[playlists.size()];
                            notifyDataSetChanged();
                        }
                    } else {
                        selectedNames.add(playlists.get(position));
                        selectedOrder.add(playlists.get(position));
                        selected[position] = true;
                    }
                    if (selectedNames.size() == 1) {

                        if (selectionListener != null) selectionListener.onVisibilityChanged(true);
                    } else {

                        if (selectionListener != null) selectionListener.onVisibilityChanged(false);
                    }

                    // Refreshing shows the toggled check box, and after the first pick shows the
                    // check boxes on all rows.
                    notifyDataSetChanged();
                } else {
                    // With nothing selected, a tap opens the playlist once the storage permission
                    // is granted; if it is denied, nothing happens.
                    selectionMode = false;
                    if (songs == null) {
                        // The row's songs are looked up by its name, so a filtered or shortened
                        // list still gets its own; the value must be Serializable for the extra.
                        final List<String> songIds = playlistSongs.get(playlists.get(position));

                        PermissionHelper.Builder.create(activity,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                new PermissionHelper.PermissionCallback() {

                                    @Override
                                    public void onGranted() {
                                        // The songs screen gets the playlist name and its song id
                                        // list as extras.
                                        Intent intent = new Intent(activity, PlayListSongsActivity.class);
                                        intent.putExtra(activity.getString(R.string.playlist_group_name),
                                                playlists.get(position));
                                        intent.putExtra(activity.getString(R.string.group_play_list),
                                                (Serializable) songIds);
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(R.anim.slide_in, R.anim.right_in);

                                    }

                                    @Override
                                    public void onDenied() {
                                    }
                                }).build();

                    }
                }
            }
        });

        return convertView;
    }


    /**
     * Holds the row's views in the convertView tag, so the lookups run once per inflated row.
     */
    private class PlaylistViewHolder {
        RelativeLayout row;
        TextView nameView;
        CheckBox checkBox;
    }
}
