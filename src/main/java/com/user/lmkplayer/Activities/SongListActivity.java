/*
 * Lists the audio files returned by MediaUtils.queryAudioFiles so the user can pick songs for the
 * playlist named in the launching intent. onCreate applies the skin and theme background and
 * builds the SongListAdapter over the MediaItem list, then calls setupRecyclerView and
 * setupListeners in that order. The select-all row sets or clears the selected flag on every item.
 * The tick button asks the adapter to save the playlist under playlistName and then closes. The
 * close button and Back leave without calling the save.
 */
package com.user.lmkplayer.Activities;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.FastScroller;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.adapters.SongListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongListActivity extends AppCompatActivity {
    /**
     * Shows whether the select-all row last marked every item; each click reads it to decide which
     * way to flip.
     */
    private CheckBox selectAll;
    private LinearLayout selectAllLayout;
    /**
     * The media query result that is handed to the adapter; select-all changes its items in place.
     */
    private List<MediaItem> songs;
    private SongListAdapter songAdapter;
    RecyclerView songRecycler;
    private RelativeLayout closeLayout;
    FastScroller fastScroller;
    /**
     * Read from the intent extra under the playlist_name key; it is null when the extra is absent.
     */
    private String playlistName;
    private RelativeLayout tickLayout;

    private void setupRecyclerView(RecyclerView recyclerView) {
        // When a layout manager already exists, its first fully visible position is saved before
        // it is replaced and scrolled back to; on a fresh RecyclerView, pos stays 0.
        int pos = 0;
        if (recyclerView.getLayoutManager() != null) {
            pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.scrollToPosition(pos);
    }

    private void setupListeners() {
        // The listeners are attached only when the media query returned a list.
        if (this.songs != null) {
            this.selectAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaItem item;
                    // An unchecked box marks every item selected and checks the box; a checked box
                    // clears every item and unchecks it. Each item is written back to its own
                    // slot, and the adapter then redraws all rows.
                    if (!SongListActivity.this.selectAll.isChecked()) {
                        for (int j = 0; j < SongListActivity.this.songs.size(); j++) {
                            item = SongListActivity.this.songs.get(j);
                            item.setSelected(true);
                            SongListActivity.this.selectAll.setChecked(true);
                            SongListActivity.this.songs.set(j, item);
                        }
                    } else {
                        for (int j = 0; j < SongListActivity.this.songs.size(); j++) {
                            item = SongListActivity.this.songs.get(j);
                            item.setSelected(false);
                            SongListActivity.this.selectAll.setChecked(false);
                            SongListActivity.this.songs.set(j, item);
                        }
                    }
                    SongListActivity.this.songAdapter.notifyDataSetChanged();
                }
            });
            this.closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SongListActivity.this.finish();
                    SongListActivity.this.overridePendingTransition(R.anim.left_right, R.anim.right_in);
                }
            });
            this.tickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter saves the playlist under the name from the intent, and only then
                    // does the screen close.
                    SongListActivity.this.songAdapter.savePlaylist(SongListActivity.this.playlistName);
                    SongListActivity.this.finish();
                    SongListActivity.this.overridePendingTransition(R.anim.left_right, R.anim.right_in);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_right, R.anim.right_in);
        super.onBackPressed();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        this.selectAll = (CheckBox) findViewById(R.id.selectAll);
        this.playlistName = getIntent().getStringExtra(getString(R.string.playlist_name));
        this.closeLayout = (RelativeLayout) findViewById(R.id.closeLayout);
        this.tickLayout = (RelativeLayout) findViewById(R.id.tickLayout);
        ImageView background = (ImageView) findViewById(R.id.mult_background);
        this.selectAllLayout = (LinearLayout) findViewById(R.id.selectAllLayout);
        SharedPreferences prefs = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE);
        TypedArray picarray = getResources().obtainTypedArray(R.array.skin_img);
        // Same skin choice as elsewhere: either a built-in image chosen by the app_skin index, or
        // a decoded image file when is_skin is true and the path is not empty.
        if (!prefs.getBoolean(getString(R.string.is_skin), false)) {
            background.setImageResource(picarray.getResourceId(prefs.getInt(getString(R.string.app_skin), 0), 0));
        } else {
            String photoPath = prefs.getString(getString(R.string.app_skin_data), "");
            if (!photoPath.equals("")) {
                background.setImageBitmap(BitmapFactory.decodeFile(new File(photoPath).getAbsolutePath()));
            }
        }
        picarray.recycle();
        ((LinearLayout) findViewById(R.id.viewLayout)).setBackground(MediaUtils.createGradientDrawable(!prefs.getBoolean(getString(R.string.is_night_mode), false) ? prefs.getInt(getString(R.string.app_theme), getResources().getColor(R.color.app_black)) : getResources().getColor(R.color.app_black)));
        this.songRecycler = (RecyclerView) findViewById(R.id.song_card_recycler);
        this.fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        // The fast scroller is bound before the adapter is set, and it is shown only when the
        // adapter reports at least one item.
        this.fastScroller.setRecyclerView(this.songRecycler);
        this.songs = new ArrayList();
        // The query result replaces the empty list created on the line above.
        this.songs = MediaUtils.queryAudioFiles(this);
        if (this.songs != null) {
            this.songAdapter = new SongListAdapter(this, this.songs);
        }
        this.songRecycler.setAdapter(this.songAdapter);
        if (this.songAdapter.getItemCount() > 0) {
            this.fastScroller.setVisibility(View.VISIBLE);
        } else {
            this.fastScroller.setVisibility(View.GONE);
        }
        // Draws a vertical divider between rows and uses the default animations for item changes.
        this.songRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.songRecycler.setItemAnimator(new DefaultItemAnimator());
        // setupRecyclerView installs the LinearLayoutManager after the adapter is attached;
        // setupListeners relies on songs, songAdapter and playlistName being set above.
        setupRecyclerView(this.songRecycler);
        setupListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        // Hands the permission result to PermissionHelper for its own request handling.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
