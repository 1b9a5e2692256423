/*
 * Shows the stored playlists as a list with a count, a search box, a create dialog and a selection
 * toolbar for renaming and deleting. loadPlaylists reads the database into an ordered map from
 * playlist name to song entries, and the name list built from its keys feeds a new
 * PlaylistAdapter. Each time the adapter is replaced, by creating, searching or deleting,
 * refreshState must run so the new adapter gets the listeners that switch the toolbar and edit
 * button. Deletion runs in RefreshPlaylistsTask, which also inserts FAVORITES again if it was
 * removed and rebuilds the map and list.
 */
package com.user.lmkplayer.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.LoadingDialog;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.Utils.PlaylistDatabase;
import com.user.lmkplayer.adapters.PlaylistAdapter;
import com.user.lmkplayer.callback.OnFlagChangedListener;
import com.user.lmkplayer.callback.OnToggleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class PlayListActivity extends AppCompatActivity {

    private ListView listView;
    private ImageButton addButton;
    private TextView totalPlaylistsText;
    private LinearLayout searchLayout;
    private LinearLayout selectionLayout;
    private RelativeLayout backLayout;
    private RelativeLayout editLayout;
    private RelativeLayout closeSearchLayout, deleteLayout, selectAllLayout;
    /**
     * Name to song entries in database order; the value is null for a playlist whose PLAYLISTS
     * column is null.
     */
    private LinkedHashMap<String, List<String>> playlistMap = new LinkedHashMap<>();
    private PlaylistAdapter adapter;
    /**
     * Playlist names from playlistMap's keys; it is replaced, not edited, whenever the data is
     * reloaded.
     */
    private List<String> playlistList;
    private EditText searchText;
    private int themeColor;
    private CheckBox selectAllBox;
    AdView adView;

    /**
     * <p>this function is to set the event handler for the click listener follow by all the sub-modules
     * <br/>incase of search search listener, we getthe playlist name the user have entered and compare it against the original p[laylist names we have
     * if it is not taken yet then we will save it otherwise it wont'</p>
     */
    private void setupListeners() {
        // Flips the checkbox and passes its new state to the adapter's selectAll.
        selectAllLayout.setOnClickListener(v -> {

            if (selectAllBox.isChecked()) selectAllBox.setChecked(false);
            else selectAllBox.setChecked(true);
            // selectAll receives the checkbox state after the flip, so a second click deselects
            // everything.
            adapter.selectAll(selectAllBox.isChecked());
        });

        // Leaves selection mode and resets the select-all box so the next selection starts
        // unchecked.
        backLayout.setOnClickListener(v -> {
            adapter.clearSelection();
            selectAllBox.setChecked(false);
        });

        // Clearing the text makes the watcher's onTextChanged build a new adapter over every name,
        // since each name contains the empty string.
        closeSearchLayout.setOnClickListener(v -> {
            searchText.setText("");
            searchText.setCursorVisible(false);
            adapter.notifyDataSetChanged();

        });
        editLayout.setOnClickListener(v -> {
            adapter.showRenameDialog();
            selectAllBox.setChecked(false);
        });

        // Deletion runs in the background task; the box is reset now, before the task finishes.
        deleteLayout.setOnClickListener(v -> {
            new RefreshPlaylistsTask().execute();
            selectAllBox.setChecked(false);
        });


        // Opens a dialog that cannot be dismissed by touching outside or by back, only through its
        // ok and cancel views.
        addButton.setOnClickListener(view -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(PlayListActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_playlist, null);
            builder.setView(dialogView);
            LinearLayout addLayout = (LinearLayout) dialogView.findViewById(R.id.new_playlist);
            EditText editText = (EditText) dialogView.findViewById(R.id.editPlaylist);
            RelativeLayout okLayout = (RelativeLayout) dialogView.findViewById(R.id.ok_dialog);
            RelativeLayout cancelLayout = (RelativeLayout) dialogView.findViewById(R.id.cancel_dialog);

            // The dialog header uses the same theme colour as the screen.
            addLayout.setBackground(MediaUtils.createFlatGradientDrawable(themeColor));
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // The name is compared trimmed and case-insensitively, so "Rock " is taken when "rock"
            // exists; an empty name gets the empty-playlist toast instead.
            okLayout.setOnClickListener(v -> {
                final String name = editText.getText().toString();
                boolean nameTaken = false;

                for (String playlistName : playlistList) {
                    if (playlistName.trim().equalsIgnoreCase(name.trim())) {
                        nameTaken = true;
                        break;
                    }
                }

                if (!name.equals("") && name != null) {
                    if (!nameTaken) {
                        dialog.dismiss();
                        PlaylistDatabase database = new PlaylistDatabase(PlayListActivity.this);
                        database.open();
                        // The name is stored as typed, without the trim used in the duplicate
                        // check.
                        database.insertPlaylist(editText.getText().toString());
                        database.close();
                        // Reloads from the database so the new playlist appears in the map, list
                        // and count.
                        playlistMap = loadPlaylists();

                        playlistList = new ArrayList<>();
                        if (playlistMap != null) {
                            for (String playlistName : playlistMap.keySet()) {
                                playlistList.add(playlistName);
                            }
                        }
                        //to update the playlist number
                        totalPlaylistsText.setText(String.valueOf(playlistList.size()));
                        if (playlistList != null) {
                            // This adapter lists every name, whatever the search box holds.
                            adapter = new PlaylistAdapter(PlayListActivity.this, R.layout.item_playlist_item, playlistList, playlistMap);
                            listView.setAdapter(adapter);
                            refreshState();
                        }
                        // Once READ_EXTERNAL_STORAGE is granted, the new playlist opens in
                        // PlayListSongsActivity, whose name is passed under the
                        // playlist_group_name key; on denial nothing more happens.
                        PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                Intent intent = new Intent(PlayListActivity.this, PlayListSongsActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                intent.putExtra(getString(R.string.playlist_group_name), name);
                                startActivity(intent);
                            }

                            @Override
                            public void onDenied() {
                            }
                        };
                        // Request permission and provide the callback
                        PermissionHelper.Builder.create(PlayListActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, callback)
                                .build();

                    } else {
                        Toast.makeText(PlayListActivity.this, getString(R.string.dupli_playlist), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PlayListActivity.this, getString(R.string.empy_playlist), Toast.LENGTH_SHORT).show();
                }


            });
            cancelLayout.setOnClickListener(v -> dialog.dismiss());
        });

        // The cursor shows again once the search box is tapped; closing the search hides it.
        searchText.setOnClickListener(view -> searchText.setCursorVisible(true));
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Filters on every change, keeping names that contain the query
                // case-insensitively: "hit" keeps "Rock Hits".
                int sequenceSize = charSequence.length();
                List<String> playlists = new ArrayList<>();

                if (playlistList != null) {
                    for (String name : playlistList) {
                        // A name shorter than the query cannot contain it, so the contains check
                        // is skipped for it.
                        if (sequenceSize <= name.length()) {
                            if (name.toLowerCase().contains(charSequence.toString().toLowerCase()))
                                playlists.add(name);
                        }
                    }
                    if (playlistMap != null) {
                        // A new adapter on each keystroke drops the previous adapter's selection;
                        // refreshState gives it the listeners.
                        adapter = new PlaylistAdapter(PlayListActivity.this, R.layout.item_playlist_item, playlists, playlistMap);
                        listView.setAdapter(adapter);
                        refreshState();
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Shows a spinner, deletes the selected playlists off the UI thread and reloads the data, then
     * rebuilds the list on the UI thread.
     */
    private class RefreshPlaylistsTask extends AsyncTask<Void, Void, Void> {
        LoadingDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created in onPreExecute, which runs on the UI thread before doInBackground.
            progressDialog = new LoadingDialog(PlayListActivity.this, R.drawable.spinner);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Delegates so the background step can be read as a plain method.
            return refreshInBackground(voids);
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after refreshInBackground returns.
            onRefreshFinished(aVoid);
        }

        protected Void refreshInBackground(Void... voids) {

            // Runs on the background thread; deletePlaylists posts its change of the shown list to
            // the UI thread. FAVORITES is inserted again if the delete removed it.
            adapter.deletePlaylists();
            PlaylistDatabase database = new PlaylistDatabase(PlayListActivity.this);
            database.open();
            if (!database.playlistExists("FAVORITES")) {
                //creating favorites playlist
                database.insertPlaylist("FAVORITES");
            }
            database.close();
            // The map and list fields are written here on the background thread and read by
            // onRefreshFinished after the task completes.
            playlistMap = loadPlaylists();
            playlistList = new ArrayList<>();

            if (playlistMap != null) {
                for (String playlistName : playlistMap.keySet()) {
                    playlistList.add(playlistName);
                }
            }
            return null;
        }

        // on playlist refresh is finished
        protected void onRefreshFinished(Void unused) {
            // The new adapter and refreshState only run when the dialog from onPreExecute exists.
            super.onPostExecute(unused);
            if (progressDialog != null) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                if (playlistMap != null) {
                    if (playlistList != null) {
                        // A new adapter over the reloaded list replaces the one that performed the
                        // delete.
                        adapter = new PlaylistAdapter(PlayListActivity.this, R.layout.item_playlist_item, playlistList, playlistMap);
                        listView.setAdapter(adapter);
                    }
                }
                // Gives the new adapter its listeners and updates the count.
                refreshState();
            }
        }

    }


    /**
     * Reads every playlist row into a map from PLAYLIST_NAME to its song entries, keeping cursor
     * order; it returns an empty map, never null, when there are no rows.
     */
    private LinkedHashMap<String, List<String>> loadPlaylists() {
        LinkedHashMap<String, List<String>> playlists = new LinkedHashMap<>();

        PlaylistDatabase databaseHelper = new PlaylistDatabase(this);
        databaseHelper.open();


        // The do-while reads the current row before its first moveToNext, so the cursor must
        // already be on its first row when returned.
        Cursor cursor = databaseHelper.queryPlaylists();
        if (cursor != null && cursor.getCount() > 0) {
            do {
                String songNames = cursor.getString(cursor.getColumnIndexOrThrow("PLAYLISTS"));
                if (songNames != null) {
                    // Splits on commas with any surrounding whitespace: "a.mp3 , b.mp3" gives
                    // "a.mp3" and "b.mp3"; Arrays.asList gives a fixed-size list.
                    List<String> medialist = Arrays.asList(songNames.split("\\s*,\\s*"));
                    // A repeated playlist name replaces the earlier entry's value while keeping
                    // its original position.
                    playlists.put(cursor.getString(cursor.getColumnIndexOrThrow("PLAYLIST_NAME")), medialist);
                } else {
                    playlists.put(cursor.getString(cursor.getColumnIndexOrThrow("PLAYLIST_NAME")), null);

                }


            } while (cursor.moveToNext());
        }
        // The cursor is closed before the database, whether or not it had rows.
        if (cursor != null) cursor.close();
        databaseHelper.close();

        return playlists;
    }

    /**
     * Listeners go on the current adapter only, so this runs after each new adapter (onResume
     * after the one from onCreate).
     */
    private void refreshState() {

        //setListener and listener manger
        if (adapter != null) {
            // Selection mode hides the add button and search bar and shows the selection toolbar;
            // leaving it reverses that.
            adapter.setPlaylistListener(new OnToggleListener() {
                @Override
                public void onEnabledChanged(boolean isEnabled) {
                    //selection mode is enabled
                    if (isEnabled) {
                        //hiding add_icon and list layout
                        addButton.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.GONE);
                        //displaying selection layout
                        selectionLayout.setVisibility(View.VISIBLE);

                    } else {
                        //displaying add icon
                        addButton.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.VISIBLE);
                        selectionLayout.setVisibility(View.GONE);
                    }
                }
            });
            //edit button visibility
            adapter.setSelectionListener(new OnFlagChangedListener() {
                @Override
                public void onVisibilityChanged(boolean state) {
                    if (state) {
                        //display edit button
                        editLayout.setVisibility(View.VISIBLE);
                    } else {
                        editLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        // Updates the count shown above the list from the current name list.
        if (playlistList != null) {
            //playlist number
            totalPlaylistsText.setText(String.valueOf(playlistList.size()));
        }

    }

    @Override
    public void onBackPressed() {
        // Back first clears any selection, then clears the search, and closes the screen only when
        // neither is active.
        if (adapter.hasSelection()) {
            adapter.clearSelection();
        } else if (!searchText.getText().toString().equals("")) {
            // Clearing the text makes the watcher rebuild the full list.
            searchText.setText("");
        } else {
            finish();
            overridePendingTransition(R.anim.left_right, R.anim.right_in);
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_playlist);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The banner is visible only while an ad has loaded or is open, and hidden when one
        // closes, leaves the app or fails to load.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdOpened() {
                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdClosed() {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });
        selectAllLayout = (RelativeLayout) findViewById(R.id.selectAllLayout);
        selectAllBox = (CheckBox) findViewById(R.id.selectAll);
        addButton = (ImageButton) findViewById(R.id.addLayout);
        totalPlaylistsText = (TextView) findViewById(R.id.total_playlists);
        PlaylistDatabase database = new PlaylistDatabase(this);
        database.open();
        // FAVORITES is created before loadPlaylists runs, so it is always in the first list shown.
        if (!database.playlistExists("FAVORITES")) {
            //creating favorites playlist
            database.insertPlaylist("FAVORITES");
        }
        database.close();
        ImageView bg = (ImageView) findViewById(R.id.mult_background);
        SharedPreferences prefs = getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        TypedArray skinArray = getResources().obtainTypedArray(R.array.skin_img);
        //getting the skin number ot the gotten image from resource string array
        if (!prefs.getBoolean(getString(R.string.is_skin), false)) {
            int skinIndex = prefs.getInt(getString(R.string.app_skin), 0);
            bg.setImageResource(skinArray.getResourceId(skinIndex, 0));
        } else {
            //getting the path for the picture data
            String path = prefs.getString(getString(R.string.app_skin_data), "");
            if (path != null && !path.equals("")) {
                File file = new File(path);
                bg.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
        }
        // The TypedArray is released once the skin has been chosen.
        skinArray.recycle();
        LinearLayout rootLinear = (LinearLayout) findViewById(R.id.viewLayout);
        searchLayout = (LinearLayout) findViewById(R.id.videoSearchLayout);
        closeSearchLayout = (RelativeLayout) findViewById(R.id.close_search_layout);
        selectionLayout = (LinearLayout) findViewById(R.id.unListLayout);
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        editLayout = (RelativeLayout) findViewById(R.id.editLayout);
        deleteLayout = (RelativeLayout) findViewById(R.id.deleteLayout);
        searchText = (EditText) findViewById(R.id.search_text);
        boolean isNightMode = prefs.getBoolean(getString(R.string.is_night_mode), false);
        // Night mode forces app_black; otherwise the stored theme colour is used, with app_black
        // as its default.
        if (!isNightMode) {
            themeColor = prefs.getInt(getString(R.string.app_theme), getResources().getColor(R.color.app_black));
        } else {
            themeColor = getResources().getColor(R.color.app_black);
        }
        //set root linear as linear gradient drawable
        rootLinear.setBackground(MediaUtils.createGradientDrawable(themeColor));
        listView = (ListView) findViewById(R.id.listView);
        ((TextView) findViewById(R.id.albumName)).setText(getString(R.string.playLists));
        // Builds the first map, name list and adapter; refreshState is left to onResume, which
        // runs after onCreate.
        playlistMap = loadPlaylists();
        playlistList = new ArrayList<>();
        if (playlistMap != null) {
            for (String playlistName : playlistMap.keySet()) {
                playlistList.add(playlistName);
            }
        }
        if (playlistList != null) {
            if (playlistMap != null) {
                adapter = new PlaylistAdapter(this, R.layout.item_playlist_item, playlistList, playlistMap);
                //set the adapter of the list view
                listView.setAdapter(adapter);
            }
        }
        // The listeners read the adapter field when clicked, so they use whatever adapter is
        // current at that moment.
        setupListeners();

    }



    @Override
    public void onDestroy() {
        if (adView != null) {
            // Releases the banner before the activity is torn down.
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // Pauses the banner while the screen is not in the foreground; onResume resumes it.
            adView.pause();
        }
        super.onPause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handle permission result using PermissionHelper
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        // Attaches the listeners to the adapter created in onCreate and refreshes the count.
        refreshState();
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

}
