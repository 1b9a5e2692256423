/*
 * Shows audio or video MediaItems as cards, plays the tapped item, and runs a multi-selection that
 * bulk actions consume. The listType string picks the branch: "VIDEO_PLAYER" loads the video frame
 * and opens ExoVideoPlayerActivity, and any other value loads album art and opens
 * AudioPlayerActivity. Selection lives in four places that change together: each item's selected
 * flag, selectedPaths, selectedIds and selectionMode. A long press starts selection and later taps
 * toggle items. The bulk methods read the paths or ids and change the list or PlaylistDatabase,
 * and most end with clearSelection, which resets all four and posts a refresh.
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
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.user.lmkplayer.Activities.AudioPlayerActivity;
import com.user.lmkplayer.Activities.ExoVideoPlayerActivity;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.Logger;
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

public class MediaListAdapter2  extends RecyclerView.Adapter<MediaListAdapter2.MediaViewHolder> implements LabelProvider {

    /**
     * True while checkboxes are shown on every row; bindItem reads it, and the long press, the
     * last deselect and clearSelection change it.
     */
    private boolean selectionMode;
    private List<MediaItem> items;
    private String listType;
    private PlaylistDatabase database;
    private OnPositionChangedListener itemClickListener;
    private OnToggleListener selectionListener,selectionCountListener;
    /**
     * Uris of selected items in the order chosen. setAsRingtone uses the last one, while
     * deleteSelectedFiles, removeFromRecents, addSelectedToFavorites and shareSelected use all of
     * them.
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * Ids as strings; hasSelection and removeSelectedFromLibrary read this set rather than the
     * paths.
     */
    private HashSet<String> selectedIds = new HashSet<>();
    private int cardSize;
    MediaViewHolder currentHolder;
    Activity activity;

    /**
     * The list is copied into a new ArrayList, so removals here leave the caller's list intact.
     * The MediaItem objects, and so their selected flags, are shared with it.
     */
    public MediaListAdapter2(List<MediaItem> items, Activity activity, String listType) {
        this.activity = activity;
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.listType = listType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MediaListAdapter2.MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(MediaListAdapter2.MediaViewHolder holder, int position) {
        bindItem(holder,position);
    }

    public void bindItem(final MediaViewHolder holder,final int position) {
        // The title shows getTitle(). The duration text shows getDuration() parsed as a long, so
        // getDuration() must hold only digits or parseLong throws NumberFormatException. A null or
        // empty value leaves the duration text unchanged.
        holder.titleText.setText(items.get(position).getTitle());
        if(items.get(position).getDuration() !=null && !items.get(position).getDuration().equals(""))
        holder.durationText.setText(MediaUtils.formatTimeHms(Long.parseLong(items.get(position).getDuration())));
        // listType must be non-null, since equals is called on it for every bind.
        if (listType.equals("VIDEO_PLAYER")) {
            holder.artView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(activity).load(items.get(position).getUri()).override(cardSize, cardSize).centerCrop().into(holder.artView);
        } else {
            String url = "content://media/external/audio/media/" +
                    items.get(position).getId() + "/albumart";

            holder.artView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(activity).load(url).thumbnail(0.1f).override(cardSize, cardSize).centerCrop().into(holder.artView);
        }

        // Both checkbox visibility and checked state are set on every bind because a recycled
        // holder still carries the previous row's state.
        if (selectionMode){
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        else {
            holder.checkBox.setVisibility(View.GONE);
        }

        if (items.get(position).isSelected()){
            holder.checkBox.setChecked(true);
        }
        else {
            holder.checkBox.setChecked(false);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While anything is selected, a tap toggles this item instead of playing it.
                if (selectedPaths.size() > 0){
                    if (items.get(position).isSelected()){
                        MediaItem  item = items.get(position);
                        item.setSelected(false);
                        items.set(position, item );
                        selectedPaths.remove(item.getUri());
                        selectedIds.remove(String.valueOf(item.getId()));


                        holder.checkBox.setChecked(false);
                        // Removing the last selected item leaves selection mode and refreshes all
                        // rows so every checkbox hides.
                        if (selectedPaths.size() == 0){
                            selectionMode = false;
                            if (selectionListener != null)
                                selectionListener.onEnabledChanged(false);
                            notifyDataSetChanged();
                        }
                    }
                    else {
                        MediaItem  item = items.get(position);
                        item.setSelected(true);
                        items.set(position, item );
                        selectedPaths.add(item.getUri());
                        selectedIds.add(String.valueOf(item.getId()));
                        holder.checkBox.setChecked(true);
                        holder.checkBox.setVisibility(View.VISIBLE);
                    }
                    // The count listener gets false when exactly one item is selected and true for
                    // any other count, e.g. selecting a second item sends true.
                    if (selectedPaths.size() == 1){
                        if (selectionCountListener != null)
                            selectionCountListener.onEnabledChanged(false);
                    }

                    else {
                        if (selectionCountListener != null)
                            selectionCountListener.onEnabledChanged(true);
                    }
                }

                else {
                    // An empty selection means a normal tap; nothing runs if permission is denied.
                    selectionMode = false;
                    if (listType.equals("VIDEO_PLAYER")) {
                        PermissionHelper.Builder.create(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                ListCache cache = ListCache.getInstance();
                                // The whole current list goes into the cache under video_list, and
                                // the player receives only the index through VIDEO_POSITION.
                                cache.put(activity.getString(R.string.video_list), items);

                                File videoFile = new File(items.get(position).getUri());
                                if (videoFile.exists()) {
                                    Intent intent = new Intent(activity, ExoVideoPlayerActivity.class);
                                    intent.putExtra(activity.getString(R.string.VIDEO_POSITION), position);
                                    activity.startActivity(intent);

                                    // The item is recorded as a recent video after startActivity
                                    // is called; a fresh database is opened and closed for each
                                    // tap.
                                    database = new PlaylistDatabase(activity);
                                    database.open();
                                    MediaItem item = items.get(position);
                                    database.insertRecentVideo(item.getId(), item.getName(),
                                            item.getDuration(), item.getUri(), item.getTitle(), MediaUtils.getCurrentTimestamp());
                                    database.close();

                                } else { //If File does not exists, then remove from playlist
                                    // A missing file is dropped from this adapter's list at once
                                    // and all rows are rebound, which also renews the positions
                                    // captured by every click handler.
                                    items.remove(position);
                                    notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onDenied() {
                            }
                        }).build();

                    } else {
                        PermissionHelper.Builder.create(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // The audio player receives the list through the application
                                // object and the index through SONG_POSITION.
                                MyApplication app = ((MyApplication) activity.getApplicationContext());
                                app.setItems(items);

                                File audioFile = new File(items.get(position).getUri());
                                if (audioFile.exists()) {
                                    SharedPreferences settings = activity.getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putBoolean(activity.getString(R.string.VISIBLE_PLAYER), false);
                                    // commit writes the VISIBLE_PLAYER flag synchronously, so it
                                    // is stored before the player activity is started.
                                    editor.commit();

                                    Intent intent = new Intent(activity, AudioPlayerActivity.class);
                                    intent.putExtra(activity.getString(R.string.SONG_POSITION), position);
                                    intent.putExtra(activity.getString(R.string.visible_status), true);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                                    database = new PlaylistDatabase(activity);
                                    database.open();
                                    MediaItem item = items.get(position);

                                    database.insertRecentAudio(item.getId(), item.getName(),
                                            item.getDuration(), item.getAlbum(),
                                            item.getAlbumId(), item.getArtist(),
                                            item.getUri(), item.getTitle(), MediaUtils.getCurrentTimestamp());

                                    database.close();

                                } else {
                                    // A missing audio file opens a dialog instead of being removed
                                    // at once.
                                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.Theme_Sphinx_Dialog_Alert);
                                    LayoutInflater inflater = activity.getLayoutInflater();
                                    View customView = inflater.inflate(R.layout.alert_file_found, null);

                                    RelativeLayout okLayout = (RelativeLayout) customView.findViewById(R.id.ok_dialog);
                                    SharedPreferences settings = activity.getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
                                    // The dialog background is a gradient in the saved app_theme
                                    // color, or app_black when none is saved.
                                    int theme_color = settings.getInt(activity.getString(R.string.app_theme), activity.getResources().getColor(R.color.app_black));

                                    //Set background for alert window
                                    customView.setBackground(MediaUtils.createGradientDrawable(theme_color));
                                    builder.setView(customView);
                                    final android.support.v7.app.AlertDialog alertDialog = builder.create();
                                    // Touching outside only dismisses the dialog and leaves the
                                    // item in the list; only the OK area removes it.
                                    alertDialog.setCanceledOnTouchOutside(true);
                                    alertDialog.show();

                                    okLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                            items.remove(position);
                                            notifyDataSetChanged();
                                        }
                                    });
                                }

                            }

                            @Override
                            public void onDenied() {
                            }
                        }).build();
                    }
                }
            }
        });

        // A long press always enters selection mode with this item selected; a repeat press adds
        // nothing.
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The path is added only if absent, while the id set ignores a repeat by itself.
                if (!selectedPaths.contains(items.get(position).getUri()))
                    selectedPaths.add(items.get(position).getUri());
                selectedIds.add(String.valueOf(items.get(position).getId()));
                if (selectedPaths.size() > 0) {
                    if (selectionListener != null) {
                        selectionListener.onEnabledChanged(true);
                    }
                }
                MediaItem  item = items.get(position);
                item.setSelected(true);
                items.set(position, item);

                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);

                if (selectedPaths.size() == 1){
                    if (selectionCountListener != null)
                        selectionCountListener.onEnabledChanged(false);
                }

                else {
                    if (selectionCountListener != null)
                        selectionCountListener.onEnabledChanged(true);
                }

                // Set after the item is marked, so the full refresh draws checkboxes on every row
                // with this one checked.
                selectionMode = true;
                notifyDataSetChanged();
                // Returning true consumes the press, so no click follows it.
                return true;
            }
        });
    }

    public void setItemClickListener(OnPositionChangedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionListener(OnToggleListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * The listType parameter, not the field, chooses the table: "AUDIO_PLAYER" deletes from
     * RECENTS_AUDIO_TABLE and any other value deletes from RECENTS_VIDEO_TABLE. Each selected path
     * opens its own database. Items with that uri are deleted by id and removed from the list
     * before clearSelection refreshes.
     */
    public void removeFromRecents(String listType){
        for (int i=0;i <selectedPaths.size();i++){
            database = new PlaylistDatabase(activity);
            database.open();
            for (int j=0;j<items.size();j++){
                if (selectedPaths.get(i).equals(items.get(j).getUri())){
                    if (listType.equals("AUDIO_PLAYER")){
                        database.deleteById("RECENTS_AUDIO_TABLE", items.get(j).getId());
                    }
                    else {
                        database.deleteById("RECENTS_VIDEO_TABLE", items.get(j).getId());
                    }

                    items.remove(j);
                }
            }
            database.close();
        }
        clearSelection();
    }

    /**
     * Replaces the list with a copy and opens a database into the field. It keeps any existing
     * selection and does not notify, so the caller must call notifyDataSetChanged; replaceItems
     * does the same.
     */
    public void setItems(List<MediaItem> items, String listType) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        database = new PlaylistDatabase(activity);
        database.open();
        this.listType = listType;
    }

    /**
     * Selecting marks every item and fills both sets without calling selectionListener.
     * Deselecting clears each item and then calls clearSelection, which also notifies the
     * listener.
     */
    public void selectAll(boolean select){
        if (select){
            selectionMode = true;
            for (int i=0;i<items.size();i++){
                MediaItem item = items.get(i);
                item.setSelected(true);
                items.set(i,item);
                selectedIds.add(String.valueOf(item.getId()));
                if (!selectedPaths.contains(item.getUri()))
                    selectedPaths.add(item.getUri());
            }
           notifyDataSetChanged();
        }
        else {
            selectionMode = false;
            for (int i=0;i<items.size();i++){
                MediaItem item = items.get(i);
                item.setSelected(false);
                items.set(i,item);
                selectedIds.remove(String.valueOf(item.getId()));
                selectedPaths.remove(item.getUri());
            }
            clearSelection();
        }
    }

    public void replaceItems(List<MediaItem> items,String listType){
        this.items = new ArrayList<>();
        this.items.addAll(items);
        database = new PlaylistDatabase(activity);
        database.open();
        this.listType = listType;
    }

    /**
     * Reads the card size used by bindItem's Glide calls; the value is the same for every holder.
     */
    public MediaViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mult_cards, parent, false);
        cardSize = activity.getResources().getDimensionPixelSize(R.dimen.cardSize);
        currentHolder = new MediaViewHolder(itemView);
        return currentHolder;
    }
    public static class MediaViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView  durationText,titleText;
        CheckBox checkBox;
        ImageView artView;

        public MediaViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.player_card_view);
            durationText = (TextView) itemView.findViewById(R.id.total_dur);
            checkBox = (CheckBox) itemView.findViewById(R.id.song_check_box);
            titleText = (TextView) itemView.findViewById(R.id.player_title);
            artView = (ImageView) itemView.findViewById(R.id.player_view);
        }
    }

    /**
     * Fast-scroll label from the first character of getTitle(). A digit gives "#", otherwise
     * the character itself, e.g. "3am" gives "#" and "abc" gives "a". An empty list gives "". An
     * empty string throws StringIndexOutOfBoundsException.
     */
    @Override
    public String labelFor(int position) {

        String label = "";
        if (items != null && items.size() != 0) {

            Character c = items.get(position).getTitle().charAt(0);
            if (Character.isDigit(c)){
                label = "#";
            }
            else {
                label = Character.toString(c);
            }
        }
        return label;
    }

    /**
     * Each selected path is removed from the list, then its file is deleted from storage if it
     * exists and a media scan broadcast is sent for that file. Nothing happens with an empty
     * selection. The method neither clears the selection nor notifies, so the caller must do both.
     */
    public void deleteSelectedFiles() {
        if (selectedPaths.size() > 0){
            for (int i=0;i<selectedPaths.size();i++){
                for (int j=0;j<items.size();j++) {
                    if (selectedPaths.get(i).equals(items.get(j).getUri())) {
                        items.remove(j);
                    }
                }
                File file = new File(selectedPaths.get(i));
                if (file.exists()){
                    file.delete();
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                }
            }
        }
    }

    /**
     * Uses only the most recently selected path, e.g. selecting A then B makes B the ringtone. It
     * needs a non-empty selection whenever the list is non-empty, since selectedPaths.get(size-1)
     * is read for each item checked.
     */
    public void setAsRingtone(){
        for (int i=0;i<items.size();i++){
            if (selectedPaths.get(selectedPaths.size()-1).equals(items.get(i).getUri())){
                MediaItem item = items.get(i);
                File ringtoneFile = new File(item.getUri());
                Logger.log("Ring", ringtoneFile.getAbsolutePath()+"-->"+items.get(i).getTitle());
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
                // TITLE, ARTIST and DURATION are taken from getTitle(), getArtist() and
                // getDuration().
                values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
                values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                values.put(MediaStore.Audio.Media.ARTIST, items.get(i).getArtist());
                values.put(MediaStore.Audio.Media.DURATION, items.get(i).getDuration());
                // The file is flagged as ringtone, notification, alarm and music at once, though
                // only the ringtone default is set below.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                // Any existing media store row for the same file path is deleted first, so the
                // insert creates a single fresh row whose uri becomes the default ringtone.
                activity.getContentResolver().delete(uri,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});
                Uri newUri = activity.getContentResolver().insert(uri, values);
                RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, newUri);
                clearSelection();
                // Only the first item with a matching uri is used; with no match the selection
                // stays as it is.
                break;
            }
        }
    }
    /**
     * Reads the id set, so a selection counts only while selectedIds holds at least one id.
     */
    public boolean hasSelection(){
        return selectedIds != null && selectedIds.size() > 0;
    }

    /**
     * State is reset at once on the calling thread. The refresh and the selectionListener call are
     * posted to the main thread and run after this method returns.
     */
    public void clearSelection(){
        selectionMode = false;
        selectedIds.clear();
        selectedPaths.clear();
        for (int i=0;i<items.size();i++){
            MediaItem  item = items.get(i);
            item.setSelected(false);
            items.set(i, item);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                if (selectionListener != null) {
                    selectionListener.onEnabledChanged(false);
                }
            }
        });

    }

   /**
    * For each selected id, every item whose id matches as a string is deleted as a favorite in the
    * database and removed from the list; one database is opened and closed per id.
    */
   public void removeSelectedFromLibrary() {
        for (String id : selectedIds) {
            database = new PlaylistDatabase(activity);
            database.open();
            for (int j=0;j< items.size();j++){
                if (id.equals(String.valueOf(items.get(j).getId()))) {
                    database.deleteFavorite(items.get(j).getId());
                    items.remove(j);
                }
            }
            database.close();
        }
        clearSelection();
    }

    public void addSelectedToFavorites(){
        for (String path : selectedPaths) {
            database = new PlaylistDatabase(activity);
            database.open();
            for (int j=0;j<items.size();j++){
                if (path.equals(items.get(j).getUri())){
                    MediaItem item = items.get(j);
                    // Each item whose uri matches a selected path is inserted with the "FAVORITES"
                    // tag, so an item listed twice is inserted twice.
                    database.insertFavorite(item.getId(),item.getName(),item.getDuration(),item.getUri(),item.getTitle(),"FAVORITES");
                }
            }
            database.close();
        }
        clearSelection();
    }


    public void shareSelected(){
        // The paths are copied because the selection is cleared before a pending grant arrives.
        final List<String> paths = new ArrayList<>(selectedPaths);
        PermissionHelper.Builder.create(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent share =  new Intent(Intent.ACTION_SEND_MULTIPLE);
                share.setType(listType.equals("VIDEO_PLAYER") ? "video/*" : "audio/*");
                ArrayList<Uri> uris = new ArrayList<>();
                for (String path : paths) {
                    uris.add(Uri.fromFile(new File(path)));
                }

                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                activity.startActivity(Intent.createChooser(share, "Share"));

            }

            @Override
            public void onDenied() {

            }
        }).build();
        // The selection is cleared whether permission is granted or denied.
        clearSelection();
    }
}
