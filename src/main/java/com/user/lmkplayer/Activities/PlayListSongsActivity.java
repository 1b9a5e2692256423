/*
 * Shows the songs of one named playlist group and lets the user search, select and remove them, or
 * set them as the ringtone. onResume resets the song lists and builds an adapter around them.
 * LoadSongsTask then reads the group's playlist rows from PlaylistDatabase, and loadSongs matches
 * their comma-separated song ids against the device's audio files. refreshSongList hands the
 * result to the adapter on the main thread. songNames and songInfos are parallel lists shared by
 * the search filter, the delete task and the shown total, while selection state lives in the
 * adapter, whose callbacks switch the toolbar views.
 */
package com.user.lmkplayer.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.LoadingDialog;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.Utils.Playlist;
import com.user.lmkplayer.Utils.PlaylistDatabase;
import com.user.lmkplayer.adapters.PlaylistSongsAdapter;
import com.user.lmkplayer.callback.OnToggleListener;
import com.user.lmkplayer.callback.OnFlagChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Screen state is rebuilt in each onResume rather than in onCreate, so onCreate only finds views,
 * applies the skin and reads the group name.
 */
public class PlayListSongsActivity extends AppCompatActivity {

    private RelativeLayout backLayout, minusLayout,ringToneLayout,selectAllLayout;
    private CheckBox selectAllCheckBox;
    private ImageButton addButton;
    private TextView totalSongsText;
    /**
     * Song titles, kept index-aligned with songInfos: entry i of each list is the same song, which
     * the search filter and the delete task rely on.
     */
    private List<String> songNames;
    private List<MediaItem> songInfos;
    /**
     * Playlist rows of the current group; their stored song ids decide which device songs are
     * shown.
     */
    private List<Playlist> playlists;
    private PlaylistSongsAdapter adapter;
    private ListView listView;
    private EditText searchText;
    private SharedPreferences preferences;
    private LinearLayout contentLayout,searchLayout,emptyListLayout;
    /**
     * Group name taken from the intent; every database lookup and the add screen use it.
     */
    private String playlistGroupName;
    /**
     * Ties the write-settings request started in setAsRingtone to its answer in onActivityResult.
     */
    private int writeSettingsRequestCode = 123;
    AdView adView;

    /**
     * Merges the song ids of all given playlists into one set, so an id stored in several
     * playlists counts once. Each id string is split on commas and any spaces around them, e.g.
     * "12, 7,12" gives {"12", "7"}. A playlist whose id string is null adds nothing.
     */
    private HashSet<String> collectSongIds(List<Playlist> playlists) {
        HashSet<String> songIds = new HashSet<String>();
        for (int i = 0; i < playlists.size(); i++) {
            if (playlists.get(i).getSongIds() != null) {
                String[] ids = playlists.get(i).getSongIds().split("\\s*,\\s*");
                List<String> idList = Arrays.asList(ids);
                for (int j = 0; j < idList.size(); j++) {
                    if (idList.get(j) != null) {
                        songIds.add(idList.get(j));
                    }
                }
            }
        }
        return songIds;
    }

    /**
     * Reads the rows stored under groupName and turns each usable row into a Playlist of its
     * KEY_ID, PLAYLIST_NAME and comma-separated PLAYLISTS ids. A null or empty cursor yields an
     * empty list.
     */
    private List<Playlist> loadPlaylists(String groupName) {
        List<Playlist> list = new ArrayList<Playlist>();
        PlaylistDatabase database = new PlaylistDatabase(this);
        database.open();
        Cursor c = database.queryPlaylistByName(groupName);
        if (c != null && c.getCount() > 0) {
            do {
                // Rows whose PLAYLISTS column is null or empty are skipped, so collectSongIds
                // never sees an empty id string from them.
                if (c.getString(c.getColumnIndexOrThrow("PLAYLISTS")) != null && !c.getString(c.getColumnIndexOrThrow("PLAYLISTS")).equals("")) {
                    int id = c.getInt(c.getColumnIndexOrThrow("KEY_ID"));
                    String playlistName = c.getString(c.getColumnIndexOrThrow("PLAYLIST_NAME"));
                    String songIds = c.getString(c.getColumnIndexOrThrow("PLAYLISTS"));
                    list.add(new Playlist(id, playlistName, songIds));
                }
            } while (c.moveToNext());
        }
        return list;
    }

    /**
     * A tap toggles the row's selection and a long press selects it; both listeners read the
     * adapter field when called, so they act on whichever adapter is current.
     */
    private void setListListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggleSelection(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectItem(position);
                // Returning true consumes the long press, so the click listener does not also
                // toggle the same row.
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_songs_view);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The ad view is visible only while an ad is loaded or open, and is hidden when loading
        // fails, the ad closes or the user leaves the app through it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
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
        });
        addButton = (ImageButton) findViewById(R.id.addLayout);
        selectAllLayout = (RelativeLayout) findViewById(R.id.selectAllLayout);
        selectAllCheckBox = (CheckBox) findViewById(R.id.selectAll);
        ImageView bg = (ImageView) findViewById(R.id.mult_background);
        preferences = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE);
        TypedArray ta = getResources().obtainTypedArray(R.array.skin_img);
        // When is_skin is false, the app_skin preference is an index into the skin_img array,
        // defaulting to 0. Otherwise app_skin_data holds an image file path, and an empty path
        // leaves the layout's own background.
        if (!preferences.getBoolean(getString(R.string.is_skin), false)) {
            bg.setImageResource(ta.getResourceId(preferences.getInt(getString(R.string.app_skin), 0), 0));
        } else {
            String skinPath = preferences.getString(getString(R.string.app_skin_data), "");
            if (skinPath != null && !skinPath.equals("")) {
                File imagePath = new File(skinPath);
                bg.setImageBitmap(BitmapFactory.decodeFile(imagePath.getAbsolutePath()));
            }
        }
        // The typed array is recycled only after the resource id has been read from it.
        ta.recycle();
        contentLayout = (LinearLayout) findViewById(R.id.viewLayout);
        totalSongsText = (TextView) findViewById(R.id.total_songs);
        searchLayout = (LinearLayout) findViewById(R.id.videoSearchLayout);
        emptyListLayout = (LinearLayout) findViewById(R.id.unListLayout);
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        minusLayout = (RelativeLayout) findViewById(R.id.minusLayout);
        ringToneLayout = (RelativeLayout) findViewById(R.id.ringToneLayout);
        searchText = (EditText) findViewById(R.id.search_text);
        searchLayout.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listView);
        TextView albumNameTextView = (TextView) findViewById(R.id.albumName);
        // Read once here; the load and delete tasks and the add screen all reuse this name.
        playlistGroupName = getIntent().getStringExtra(getString(R.string.playlist_group_name));
        albumNameTextView.setText(playlistGroupName);
        setListListeners();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to PermissionHelper so it can act on the request built for the
        // add button.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        // Each resume starts with an empty search box whose cursor is hidden until the box is
        // tapped.
        searchText.setText("");
        searchText.setCursorVisible(false);
        preferences = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE);
        // Night mode overrides the saved theme color with black; the chosen color becomes a
        // gradient behind the content.
        int themeColor = preferences.getInt(getString(R.string.app_theme), getResources().getColor(R.color.app_black));
        if(preferences.getBoolean(getString(R.string.is_night_mode),false)){
            themeColor = getResources().getColor(R.color.app_black);
        }
        contentLayout.setBackground(MediaUtils.createGradientDrawable(themeColor));
        songNames = new ArrayList<>();
        songInfos = new ArrayList<>();
        playlists = new ArrayList<Playlist>();
        new LoadSongsTask().execute();
        // songNames, songInfos and playlists were just replaced with empty lists, so the adapter
        // is built around those same list objects. LoadSongsTask loads into lists of its own in
        // the background, and refreshSongList hands them over on the main thread once loading
        // ends. Every resume therefore reloads the playlist from scratch.
        if (songNames != null && songInfos != null && playlists != null) {
            adapter = new PlaylistSongsAdapter(this, R.layout.adapter_list_item, songNames, songInfos, playlists);
            listView.setAdapter(adapter);
        }
        // Listeners are set after the new adapter exists, because the selection callbacks attach
        // to the adapter object itself.
        setButtonListeners();
        setSelectionListeners();
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    private void setButtonListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the song picker needs READ_EXTERNAL_STORAGE; if it is denied, nothing
                // happens. The picker receives the group name under the playlist_name key.
                PermissionHelper.Builder.create(PlayListSongsActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                Intent intent = new Intent(PlayListSongsActivity.this, SongListActivity.class);
                                intent.putExtra(getString(R.string.playlist_name), playlistGroupName);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                            }

                            @Override
                            public void onDenied() {
                            }
                        }).build();
            }
        });
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout acts as the checkbox's tap area: it flips the box, then selects or
                // clears every row to match its new state.
                if (selectAllCheckBox.isChecked()) {
                    selectAllCheckBox.setChecked(false);
                } else {
                    selectAllCheckBox.setChecked(true);
                }
                adapter.selectAll(selectAllCheckBox.isChecked());
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back control leaves selection mode and unticks select-all.
                adapter.clearSelection();
                selectAllCheckBox.setChecked(false);
            }
        });
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setCursorVisible(true);
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters by case-insensitive substring of the title, copying each matching title
                // together with the item at the same index; e.g. "love" matches "Lovely Day". An
                // empty query matches every title, so clearing the box shows the full list again.
                if (songNames != null) {
                    List<String> matchedNames = new ArrayList<String>();
                    List<MediaItem> matchedInfos = new ArrayList<>();
                    for (int i = 0; i < songNames.size(); i++) {
                        if (songNames.get(i)
                                .toLowerCase()
                                .contains(s.toString().toLowerCase())) {
                            matchedNames.add(songNames.get(i));
                            matchedInfos.add(songInfos.get(i));
                        }
                    }
                    if (matchedNames != null && matchedInfos != null && playlists != null) {
                        // A new adapter is built on every text change, so the list and selection
                        // listeners below must be attached to it again.
                        adapter = new PlaylistSongsAdapter(PlayListSongsActivity.this,
                                R.layout.adapter_list_item, matchedNames, matchedInfos, playlists);
                        adapter.setData(matchedNames, matchedInfos, playlists);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    setListListeners();
                    setSelectionListeners();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        minusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting runs off the main thread behind a loading dialog, and select-all is
                // unticked at once.
                if (adapter != null) {
                    new DeleteSongsTask().execute();
                    selectAllCheckBox.setChecked(false);
                }
            }
        });
        ringToneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsRingtone();
            }
        });
    }

    private void setAsRingtone() {
        // From Android 6.0, setting a ringtone needs the write-settings grant, which the user
        // gives on a system screen. Older versions call the adapter right away.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
            if (!Settings.System.canWrite(PlayListSongsActivity.this)) {
                // The answer arrives in onActivityResult under writeSettingsRequestCode.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName())), writeSettingsRequestCode);
            } else {
                // After setting, the selection is cleared and select-all unticked, the same as in
                // onActivityResult.
                adapter.setAsRingtone();
                adapter.clearSelection();
                selectAllCheckBox.setChecked(false);
            }
        }else{
            adapter.setAsRingtone();
            adapter.clearSelection();
            selectAllCheckBox.setChecked(false);
        }

    }
    /**
     * Loads the group's songs on a worker thread behind a spinner dialog and shows them when done.
     */
    private class LoadSongsTask extends AsyncTask<Void, Void, Void> {
        LoadingDialog progressDialog;
        // Filled on the worker thread; the shown list takes them only in onPostExecute.
        private final List<String> loadedNames = new ArrayList<>();
        private final List<MediaItem> loadedInfos = new ArrayList<>();
        /**
         * Set by doInBackground and read in onPostExecute; AsyncTask makes the background result
         * visible to onPostExecute on the main thread.
         */
        private List<Playlist> loadedPlaylists;
        @Override
        protected void onPreExecute() {
            progressDialog = new LoadingDialog(PlayListSongsActivity.this, R.drawable.spinner);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // loadSongs fills the two lists and returns the group's playlists.
            loadedPlaylists = loadSongs(loadedNames, loadedInfos);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The dialog is dismissed before the rows are handed over, whether or not any songs
            // were found.
            refreshSongList(loadedNames, loadedInfos, loadedPlaylists);
            super.onPostExecute(result);
        }
    }

    /**
     * Removes the selected songs from the group's playlists behind a spinner dialog, then trims
     * the shown lists to match what was stored.
     */
    private class DeleteSongsTask extends AsyncTask<Void, Void, Void> {
        LoadingDialog progressDialog;
        private List<Playlist> written;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(PlayListSongsActivity.this, R.drawable.spinner);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread, which writes the playlists and reads them back;
            // removeSelectedSongs posts the removal of the rows to the main thread, ahead of
            // onPostExecute.
            adapter.removeSelectedSongs();
            // Reading the playlists back here gives onPostExecute the ids that remain stored after
            // the removal.
            written = loadPlaylists(playlistGroupName);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // After a search the adapter's rows are copies, so the songs whose ids left the
                // playlists also leave songNames and songInfos, and the playlists take the ids
                // just written, for the next removal. The shown total is then read from songNames.
                HashSet<String> kept = collectSongIds(written);
                // Walks backwards so that removing entry i does not shift entries still to be
                // checked. E.g. with ids [5, 8, 9] and kept {5, 9}, i=2 stays and i=1 goes,
                // leaving [5, 9]. The same index is dropped from songNames to keep the pair
                // aligned.
                for (int i = songInfos.size() - 1; i >= 0; i--) {
                    if (!kept.contains(String.valueOf(songInfos.get(i).getId()))) {
                        songInfos.remove(i);
                        songNames.remove(i);
                    }
                }
                // clear and addAll change the list in place, so the field keeps referring to the
                // same list object that was passed to the adapters.
                playlists.clear();
                playlists.addAll(written);
                totalSongsText.setText(String.valueOf(songNames.size()));
            }
        }
    }

    /**
     * Selection mode swaps the add button and search bar for emptyListLayout. The second callback
     * shows the ringtone action only while the adapter reports the flag as visible.
     */
    private void setSelectionListeners() {
        if (adapter != null) {
            adapter.setSelectionListener(new OnToggleListener() {
                @Override
                public void onEnabledChanged(boolean isEnabled) {
                    if (isEnabled) {
                        addButton.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.GONE);
                        emptyListLayout.setVisibility(View.VISIBLE);
                    } else {
                        addButton.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.VISIBLE);
                        emptyListLayout.setVisibility(View.GONE);
                    }
                }
            });
            adapter.setSelectionModeListener(new OnFlagChangedListener() {
                @Override
                public void onVisibilityChanged(boolean isVisible) {
                    if(isVisible){
                        ringToneLayout.setVisibility(View.VISIBLE);
                    }else{
                        ringToneLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Runs on the main thread from onPostExecute, since it touches views and the adapter; the
     * total shown is the size of songNames after the merge.
     */
    private void refreshSongList(List<String> names, List<MediaItem> infos, List<Playlist> loaded) {
        // The adapter counts its rows in the list that it was given, songNames, so the loaded
        // songs join songNames and songInfos rather than replace them.
        songNames.addAll(names);
        songInfos.addAll(infos);
        playlists = loaded;
        totalSongsText.setText(String.valueOf(songNames.size()));
        if (songNames != null && songInfos != null && playlists != null) {
            adapter.setData(songNames, songInfos, playlists);
            adapter.notifyDataSetChanged();
        }
    }

    // keeps only the device songs whose id is stored in this playlist group, adds them to the
    // given lists and returns the group's playlists
    private List<Playlist> loadSongs(List<String> songNames, List<MediaItem> songInfos) {
        // Songs come out in the iteration order of the id set, not in playlist order, and each id
        // is compared with every device song. Ids are compared as trimmed strings, e.g. a stored "
        // 42" matches a song whose id is 42, and an id with no device song is skipped.
        List<Playlist> playlists = loadPlaylists(playlistGroupName);
        List<MediaItem> allSongs = MediaUtils.queryAudioFiles(PlayListSongsActivity.this);
        HashSet<String> songIds = collectSongIds(playlists);
        if (songIds != null) {
            for (String song : songIds) {
                for (int j = 0; j < allSongs.size(); j++) {
                    String id = String.valueOf(allSongs.get(j).getId()).trim();
                    String songID = song.trim();
                    if (id.equals(songID)) {
                        songInfos.add(allSongs.get(j));
                        songNames.add(allSongs.get(j).getTitle());
                    }
                }
            }
        }
        return playlists;
    }

    @TargetApi(23)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == writeSettingsRequestCode) {
            // If the grant is still missing, the user declined it: nothing is set, and the
            // settings screen is not opened again.
            if (Settings.System.canWrite(PlayListSongsActivity.this)){
                adapter.setAsRingtone();
                adapter.clearSelection();
                selectAllCheckBox.setChecked(false);
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Back first leaves selection mode, then clears a search, and only then closes the screen.
        // Clearing the search fires the TextWatcher, which rebuilds the full list.
        if(adapter.hasSelection()){
            adapter.clearSelection();
        } else if(!searchText.getText().toString().equals("")){
            searchText.setText("");
            searchText.setCursorVisible(false);
        }else{
            finish();
            // Sets the exit animation for the finishing screen.
            overridePendingTransition(R.anim.left_right, R.anim.right_in);
            super.onBackPressed();
        }
    }
}
