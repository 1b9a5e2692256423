/*
 * Shows media items as card rows in a RecyclerView and runs a multi-select mode over them. When
 * nothing is selected, a tap asks for storage-read permission and, once it is granted, opens the
 * video or audio player at that row. When something is selected, a tap toggles that row, and a
 * long press starts or extends the selection. Selection is held three ways that must stay in step:
 * the selected flag on each item, selectedIds (ids as strings, used for playlists) and
 * selectedPaths (item URIs, used for delete, share, ringtone and favorites). Batch actions read
 * that selection, and most of them reset it afterwards. Playlist, favorite and recent-video rows
 * are written through PlaylistDatabase handles that are opened and closed around each write.
 */
package com.user.lmkplayer.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.user.lmkplayer.Activities.AudioPlayerActivity;
import com.user.lmkplayer.Activities.ExoVideoPlayerActivity;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.Constants;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.MyApplication;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.Utils.PlaylistDatabase;
import com.user.lmkplayer.callback.LabelProvider;
import com.user.lmkplayer.callback.OnPositionChangedListener;
import com.user.lmkplayer.callback.OnToggleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.MediaViewHolder> implements LabelProvider {

    /**
     * Item ids as strings. Being a set, a repeated long press adds an id only once. The set is
     * joined with commas into the entry string stored with a playlist.
     */
    private HashSet<String> selectedIds = new HashSet<>();
    /**
     * Item URIs of the selected rows, in the order they were selected. Its size drives tap
     * behaviour: any entries make a tap toggle selection instead of playing. Exactly one entry
     * disables the actionListener; any other count enables it. setAsRingtone uses its last entry.
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * A new list filled from the constructor argument, so removals here do not change the caller's
     * list. The MediaItem objects themselves are shared with it, so their selected flags are too.
     */
    private List<MediaItem> items;
    /**
     * Decides in bindItem whether each row's checkbox is shown.
     */
    private boolean selectMode;
    /**
     * Thumbnail edge in pixels for Glide's override. It is read from the cardSize dimension on
     * every inflation, which always happens before any bind.
     */
    private int imageSize;
    /**
     * Holds the most recently inflated view holder; bindItem works on its own parameter instead.
     */
    MediaViewHolder holder;
    /**
     * Exactly "VIDEO_PLAYER" selects video thumbnails and the video player; any other value takes
     * the audio paths.
     */
    private String mode;
    /**
     * Worked out in showPlaylistDialog and reused to tint the follow-up existing-playlist and
     * new-playlist dialogs.
     */
    private int themeColor;
    Activity activity;
    /**
     * Opened in the constructor. Click handlers later replace it with fresh instances, each opened
     * and closed around a single write.
     */
    PlaylistDatabase dbHelper;

    OnPositionChangedListener checkListener;
    /**
     * selectionListener gets true when a long press starts a selection, and false when the last
     * item is deselected or the selection is cleared. actionListener gets false while exactly one
     * path is selected and true otherwise.
     */
    OnToggleListener selectionListener, actionListener;



    /**
     * The database is opened at once, and the mode stays fixed for the adapter's life.
     */
    public MediaListAdapter(List<MediaItem> items, Activity context, String mode) {
        this.activity = context;
        this.items = new ArrayList<>();
        this.items.addAll(items);

        dbHelper = new PlaylistDatabase(activity);
        dbHelper.open();

        this.mode = mode;
    }

    /**
     * Collects PLAYLIST_NAME from every row of queryPlaylists into a HashSet, so a name found on
     * several rows is listed once. The returned order follows HashSet iteration, not query order.
     * A null or empty cursor gives an empty list.
     */
    private List<String> loadPlaylistNames() {
        HashSet<String> playlistSet = new HashSet<>();
        PlaylistDatabase playlistDatabase = new PlaylistDatabase(activity);
        playlistDatabase.open();
        Cursor cursor = playlistDatabase.queryPlaylists();
        // The do-while reads the current row before advancing, so it relies on the cursor already
        // sitting on its first row.
        if (cursor != null && cursor.getCount() > 0) {
            do {
                playlistSet.add(cursor.getString(cursor
                        .getColumnIndexOrThrow("PLAYLIST_NAME")));
            } while (cursor.moveToNext());
        }

        // The names are moved into a List because the ArrayAdapter and the click handler's
        // get(position) need indexed access.
        List<String> playListNames = new ArrayList<>();
        for (String st : playlistSet) {
            playListNames.add(st);
        }

        return playListNames;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public  MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Fills one row and attaches tap and long-press handlers that capture this bind-time position.
     * Every removal is followed by notifyDataSetChanged, which rebinds the rows so those captured
     * positions match the list again.
     */
    public void bindItem(final MediaViewHolder holder, final int position) {

        // The title text comes from getTitle() and the subtitle from getArtist(); labelFor and
        // setAsRingtone use the same mapping.
        holder.titleView.setText(items.get(position).getTitle());
        holder.subtitleView.setText(items.get(position).getArtist());
        // getDuration() holds the length as a decimal string that is parsed to a long and formatted,
        // so a non-numeric value throws NumberFormatException. A null or empty value leaves the
        // text untouched.
        if(items.get(position).getDuration() != null && !items.get(position).getDuration().equals("")) {
            holder.durationView.setText(MediaUtils.formatTimeHms(Long.parseLong(items.get(position).getDuration())));
        }
        if(mode.equals("VIDEO_PLAYER")){
            holder.albumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(activity)
                    .load(items.get(position).getUri())
                    .override(imageSize, imageSize)
                    .centerCrop()
                    .into(holder.albumArt);
        }
        else {
            String artUrl = "content://media/external/audio/media/" + items.get(position).getId() + "/albumart";
            holder.albumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(activity)
                    .load(artUrl)
                    .override(imageSize, imageSize)
                    .centerCrop()
                    .into(holder.albumArt);
        }

        // Checkbox visibility comes from selectMode and its checked state from the item flag. Both
        // are set on every bind because recycled holders would otherwise keep the previous row's
        // state.
        if(selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }

        if(items.get(position).isSelected()){
            holder.checkBox.setChecked(true);
        }else {
            holder.checkBox.setChecked(false);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty selection means the tap toggles this row instead of opening a
                // player.
                if(selectedPaths.size() > 0) {
                    if (items.get(position).isSelected()) {
                        MediaItem mediaItem = items.get(position);
                        mediaItem.setSelected(false);
                        items.set(position, mediaItem);
                        selectedIds.remove(String.valueOf(mediaItem.getId()));
                        selectedPaths.remove(mediaItem.getUri());
                        holder.checkBox.setChecked(false);
                        // Deselecting the last item ends selection mode, tells the listener, and
                        // rebinds every row so the checkboxes hide.
                        if (selectedPaths.size() == 0) {
                            selectMode = false;
                            if (selectionListener != null)
                                selectionListener.onEnabledChanged(false);
                            notifyDataSetChanged();
                        }
                    } else {
                        MediaItem mediaItem = items.get(position);
                        mediaItem.setSelected(true);
                        items.set(position, mediaItem);
                        selectedIds.add(String.valueOf(items.get(position).getId()));
                        selectedPaths.add(items.get(position).getUri());
                        holder.checkBox.setChecked(true);
                        holder.checkBox.setVisibility(View.VISIBLE);
                    }

                    // After a toggle, going from 2 selected to 1 disables the actions. Going from
                    // 1 to 2, or down to 0, enables them, because any count other than one takes
                    // the else branch.
                    if (selectedPaths.size() == 1) {
                        if (actionListener != null)
                            actionListener.onEnabledChanged(false);
                    } else {
                        if (actionListener != null)
                            actionListener.onEnabledChanged(true);
                    }
                }
                else {
                    // Nothing is selected, so the tap plays the item.
                    selectMode = false;
                    if(mode.equals("VIDEO_PLAYER")) {
                        PermissionHelper.Builder.create(activity, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                                new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        Intent intent = new Intent(activity, ExoVideoPlayerActivity.class);
                                        intent.putExtra(activity.getString(R.string.VIDEO_POSITION), position);
                                        // The player gets the start position as an extra and the
                                        // whole list through ListCache under the video_list key,
                                        // so it can move through the list.
                                        ListCache.getInstance().put(activity.getString(R.string.video_list), items);
                                        activity.startActivity(intent);

                                        // The tapped video is recorded as recent with the current
                                        // timestamp, through a fresh handle that is closed right
                                        // after the insert.
                                        dbHelper = new PlaylistDatabase(activity);
                                        dbHelper.open();
                                        MediaItem mediaItem = items.get(position);
                                        dbHelper.insertRecentVideo(mediaItem.getId(), mediaItem.getName(), mediaItem.getDuration(), mediaItem.getUri(),
                                                mediaItem.getTitle(), MediaUtils.getCurrentTimestamp());

                                        dbHelper.close();
                                    }

                                    @Override
                                    public void onDenied() {
                                    }
                                })
                                .build();
                    }else {
                        PermissionHelper.Builder.create(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        ((MyApplication) activity.getApplicationContext()).setItems(items);

                                        // getUri() is treated as a file-system path here, and a
                                        // missing file takes the removal branch instead of
                                        // playing.
                                        File file = new File(items.get(position).getUri());
                                        if (file.exists()) {

                                            SharedPreferences preferences = activity.getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferences.edit();
                                            // commit() writes synchronously, so VISIBLE_PLAYER is
                                            // already stored as false before the player activity
                                            // is started.
                                            editor.putBoolean(activity.getString(R.string.VISIBLE_PLAYER), false);
                                            editor.commit();

                                            Intent intent = new Intent(activity, AudioPlayerActivity.class);
                                            intent.putExtra(activity.getString(R.string.SONG_POSITION), position);
                                            intent.putExtra(activity.getString(R.string.audio_type), Constants.AUDIO_TYPE);
                                            intent.putExtra(activity.getString(R.string.visible_status), true);
                                            activity.startActivity(intent);

                                        }else{
                                            // The row of the missing file is dropped, and
                                            // rebinding shifts the positions captured by the rows
                                            // after it.
                                            items.remove(position);
                                            notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onDenied() {
                                    }
                                })
                                .build();
                    }
                }

            }
        });

        // A long press selects this row whether or not selection mode is on. An already-selected
        // row is not duplicated: the id set ignores repeats and the contains check guards the path
        // list.
        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectedIds.add(String.valueOf(items.get(position).getId()));
                if (!selectedPaths.contains(items.get(position).getUri()))
                    selectedPaths.add(items.get(position).getUri());

                if(selectedPaths.size() > 0) {
                    if (selectionListener != null)
                        selectionListener.onEnabledChanged(true);
                }

                MediaItem mediaItem = items.get(position);
                mediaItem.setSelected(true);
                items.set(position, mediaItem);

                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);

                // The same one-versus-many rule as the tap handler.
                if(selectedPaths.size() == 1) {
                    if (actionListener != null)
                        actionListener.onEnabledChanged(false);
                }else {
                    if (actionListener != null)
                        actionListener.onEnabledChanged(true);
                }

                // notifyDataSetChanged then rebinds every row, so checkboxes appear on all of
                // them, not only this one.
                selectMode = true;

                notifyDataSetChanged();
                return true;
            }

        });
    }

    public void setCheckListener(OnPositionChangedListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setSelectionListener(OnToggleListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Passing true flags every item and adds each to both collections without duplicates, but it
     * notifies neither listener. Passing false unflags and removes each item, then clearSelection
     * empties both collections and reports false.
     */
    public void setAllSelected(boolean isSelected) {
        if(isSelected) {
            selectMode = true;
            for (int i = 0; i < items.size(); i++) {
                MediaItem mediaItem = items.get(i);
                mediaItem.setSelected(true);
                items.set(i, mediaItem);
                selectedIds.add(String.valueOf(mediaItem.getId()));
                if (!selectedPaths.contains(mediaItem.getUri()))
                    selectedPaths.add(mediaItem.getUri());
            }
                   notifyDataSetChanged();
        }else{
            selectMode = false;
            for (int i = 0; i < items.size(); i++) {
                MediaItem mediaItem = items.get(i);
                mediaItem.setSelected(false);
                items.set(i, mediaItem);
                selectedIds.remove(String.valueOf(mediaItem.getId()));
                selectedPaths.remove(mediaItem.getUri());
            }
            clearSelection();
        }
    }

    public void setActionListener(OnToggleListener actionListener){
        this.actionListener = actionListener;
    }

    /**
     * Inflates the card layout without attaching it, because RecyclerView attaches rows itself. It
     * also refreshes imageSize from resources.
     */
    public  MediaViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_cards, parent, false);
        holder = new MediaViewHolder(itemView);
        imageSize = activity.getResources().getDimensionPixelSize(R.dimen.cardSize);
        return holder;
    }

    // Section label: "#" for titles starting with a digit, otherwise the first character
    @Override
    public String labelFor(int pos) {
        // "9 Crimes" gives "#" and "abba" gives "a", with the case kept as it is. An empty list
        // gives "", while a non-empty list needs a non-empty title at pos.
        String label = "";
        if(items != null  && items.size() != 0) {
            Character character = items.get(pos).getTitle().charAt(0);
            if(Character.isDigit(character)){
                label = "#";
            }else {
                label = Character.toString(character);
            }
        }
        return label;
    }

    /**
     * Looks up each row's child views once per inflation, so binding does not repeat findViewById.
     */
    public static class MediaViewHolder  extends RecyclerView.ViewHolder {

        LinearLayout cardView;
        CheckBox checkBox;
        TextView durationView;
        ImageView albumArt;
        TextView titleView;
        TextView subtitleView;

        public MediaViewHolder(View itemView) {
            super(itemView);
            cardView = (LinearLayout)itemView.findViewById(R.id.player_card_view);
            durationView = (TextView)itemView.findViewById(R.id.total_dur);
            checkBox = (CheckBox)itemView.findViewById(R.id.song_check_box);
            titleView = (TextView)itemView.findViewById(R.id.player_title);
            subtitleView = (TextView)itemView.findViewById(R.id.player_sub_title);
           albumArt = (ImageView)itemView.findViewById(R.id.player_view);
        }
    }

    /**
     * Opens a chooser dialog with two targets: add the selection to an existing playlist, or name
     * a new one. Both dialogs that follow clear the selection when they finish, except when the
     * existing-playlist dialog is dismissed without a choice.
     */
    public void showPlaylistDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_check_playlist, null);
        builder.setView(view);
        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.dialog_background);
        LinearLayout existingPlaylist = (LinearLayout)view.findViewById(R.id.existingPlayList);
        LinearLayout newPlaylist = (LinearLayout)view.findViewById(R.id.newPlayList);

        SharedPreferences pref = activity.getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        boolean nightMode = pref.getBoolean(activity.getString(R.string.is_night_mode), false);

        // In day mode the stored theme colour is used, falling back to app_black; night mode
        // always uses app_black.
        if (!nightMode){
            themeColor = pref.getInt(activity.getString(R.string.app_theme), activity.getResources().getColor(R.color.app_black));
        }else {
            themeColor = activity.getResources().getColor(R.color.app_black);
        }

        linearLayout.setBackground(MediaUtils.createFlatGradientDrawable(themeColor));

        final AlertDialog alert = builder.create();
        // requestWindowFeature has to run before the dialog's content is shown, so it comes
        // between create() and show().
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();

        existingPlaylist.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are loaded on each tap, so playlists created earlier in the session
                // appear. An empty result shows a toast and leaves the first dialog open.
                List<String> playlistNames = loadPlaylistNames();

                if(playlistNames.size() != 0){

                    alert.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View view = inflater.inflate(R.layout.dialog_existing_playlist, null);
                    builder.setView(view);

                    LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.exist_palylist);
                    linearLayout.setBackground(MediaUtils.createFlatGradientDrawable(themeColor));

                    final ListView listView = (ListView)view.findViewById(R.id.playlistView);
                    if (playlistNames != null) {
                        ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.adapter_list_item, playlistNames);
                        listView.setAdapter(adapter);
                    }

                    final AlertDialog dialog = builder.create();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dialog.dismiss();
                            // With selected ids {12, 7} the string is "12,7" or "7,12", because
                            // HashSet order is unspecified. It is stored under the name of the
                            // tapped list entry.
                            String selectedIdsStr = TextUtils.join(",", selectedIds);
                            dbHelper = new PlaylistDatabase(activity);
                            dbHelper.open();
                            dbHelper.insertPlaylistWithEntries(playlistNames.get(position), selectedIdsStr);
                            dbHelper.close();

                            // The reset is done inline and matches clearSelection step for step.
                            selectMode = false;
                            selectedPaths.clear();
                            selectedIds.clear();
                            for(int i =0;i<items.size();i++){
                                MediaItem mediaItem = items.get(i);
                                mediaItem.setSelected(false);
                                items.set(i, mediaItem);
                            }
                            notifyDataSetChanged();
                            if (selectionListener != null)
                                selectionListener.onEnabledChanged(false);
                        }
                    });

                }else{
                    Toast.makeText(activity, activity.getString(R.string.exist_playlist_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        newPlaylist.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alert.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LayoutInflater inflater = activity.getLayoutInflater();
                View view = inflater.inflate(R.layout.dialog_playlist, null);
                builder.setView(view);

                LinearLayout newLayout = (LinearLayout)view.findViewById(R.id.new_playlist);
                final EditText editText = (EditText)view.findViewById(R.id.editPlaylist);
                RelativeLayout yes = (RelativeLayout)view.findViewById(R.id.ok_dialog);
                RelativeLayout no = (RelativeLayout) view.findViewById(R.id.cancel_dialog);
                newLayout.setBackground(MediaUtils.createFlatGradientDrawable(themeColor));

                final AlertDialog dialog = builder.create();
                // Back presses and outside touches cannot close this dialog, so it ends only
                // through ok or cancel, and both of them end the selection.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();

                yes.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The same comma-joined ids are stored under the text typed into the edit
                        // field.
                        String selectedIdsStr = TextUtils.join(",", selectedIds);
                        dbHelper = new PlaylistDatabase(activity);
                        dbHelper.open();
                        dbHelper.insertPlaylistWithEntries(editText.getText().toString(), selectedIdsStr);
                        dbHelper.close();
                        selectMode = false;
                        selectedIds.clear();
                        selectedPaths.clear();
                        for(int i =0;i<items.size();i++){
                            MediaItem mediaItem = items.get(i);
                            mediaItem.setSelected(false);
                            items.set(i, mediaItem);
                        }
                        notifyDataSetChanged();
                        if (selectionListener != null)
                            selectionListener.onEnabledChanged(false);
                    }
                });

                no.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Cancelling also ends selection mode and reports it to the
                        // selectionListener.
                        clearSelection();
                    }
                });
            }
        });

    }

    /**
     * Resets all three selection stores, rebinds every row to hide the checkboxes, and reports
     * false. The ringtone, favorites, share and deselect-all paths end here.
     */
    public void clearSelection(){
        selectMode = false;
        selectedPaths.clear();
        selectedIds.clear();
        for(int i =0;i<items.size();i++){
            MediaItem mediaItem = items.get(i);
            mediaItem.setSelected(false);
            items.set(i, mediaItem);
        }
        notifyDataSetChanged();
        if (selectionListener != null)
            selectionListener.onEnabledChanged(false);
    }

    /**
     * For each selected path, removes the matching rows from items, then deletes the file if it
     * exists. A scan broadcast follows so the media store can update for that file. It neither
     * rebinds nor clears the selection, so the caller has to do both.
     */
    public void deleteSelected(){
        if(selectedPaths.size() > 0){
            for(int i = 0; i < selectedPaths.size(); i++){
                for(int j=0;j<items.size();j++) {
                    if(selectedPaths.get(i).equals(items.get(j).getUri())) {
                        items.remove(j);
                    }
                }
                File file = new File(selectedPaths.get(i));
                if(file.exists()) {
                    file.delete();
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                }
            }
        }
    }

    /**
     * Works on the last path in selectedPaths, which is the row selected most recently, so at
     * least one path must be selected. The first item whose URI matches gets a media-store row
     * flagged as ringtone, notification, alarm and music, and that row becomes the default
     * ringtone.
     */
    public void setAsRingtone(){
        MediaItem mediaItem= null;
        for(int j=0;j<items.size();j++) {
            if(selectedPaths.get(selectedPaths.size() - 1).equals(items.get(j).getUri())) {
                mediaItem = items.get(j);
                File ringtoneFile = new File(mediaItem.getUri());
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, mediaItem.getTitle());
                values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                values.put(MediaStore.Audio.Media.ARTIST, mediaItem.getArtist());
                // DURATION is taken from getDuration(), the same numeric string that is shown as the
                // row's length.
                values.put(MediaStore.Audio.Media.DURATION, mediaItem.getDuration());
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_MUSIC, true);

                // getContentUriForPath picks the audio table for the storage volume that holds the
                // file.
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                // Any existing media-store row with the same path is deleted first, so the insert
                // leaves one row for the file, carrying these flags.
                activity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});
                Uri newUri = activity.getContentResolver().insert(uri, values);
                // This writes the system default ringtone setting, which on newer platforms needs
                // the write-settings permission.
                RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, newUri);
                clearSelection();
                break;
            }
        }
        // The toast names the item matched in the loop.
        Toast.makeText(activity, mediaItem.getTitle() + " " + activity.getString(R.string.set_as_ringtone), Toast.LENGTH_SHORT).show();
    }

    /**
     * For each selected path, opens a handle, stores every row with that URI under the "FAVORITES"
     * tag, closes the handle, and finally clears the selection.
     */
    public void addToFavorites(){
        for(int i = 0; i < selectedPaths.size(); i++){

            String path = selectedPaths.get(i);
            dbHelper = new PlaylistDatabase(activity);
            dbHelper.open();
            for(int j=0;j<items.size();j++) {
                if (path.equals(items.get(j).getUri())) {
                    MediaItem mediaItem = items.get(j);
                    dbHelper.insertFavorite(mediaItem.getId(), mediaItem.getName(), mediaItem.getDuration(), mediaItem.getUri(),
                            mediaItem.getTitle(), "FAVORITES");
                }
            }
            dbHelper.close();
        }
        clearSelection();
    }

    public void shareSelected(){
        // The paths are copied because the selection is cleared before a pending grant arrives.
        final List<String> paths = new ArrayList<>(selectedPaths);
        // Once permission is granted, every copied path becomes a file Uri in one
        // ACTION_SEND_MULTIPLE intent, which is offered through a chooser.
        PermissionHelper.Builder.create(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");
                ArrayList<Uri> sourceUris = new ArrayList<Uri>();
                for (int i = 0; i < paths.size(); i++) {
                    sourceUris.add(Uri.fromFile(new File(paths.get(i))));
                }
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sourceUris);
                activity.startActivity(Intent.createChooser(shareIntent, "Share"));
            }

                    @Override
                    public void onDenied() {

                    }
        }).build();

        // The selection is cleared at once, whether or not the permission grant is still pending.
        clearSelection();
    }



    /**
     * True when at least one path is selected.
     */
    public boolean hasSelection() {
        return selectedPaths != null && selectedPaths.size() > 0;
    }

}
