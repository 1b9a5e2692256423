/*
 * Shows the recently played audio or video items in a searchable, multi-select list, read from a
 * local playlist database table chosen by the player type intent extra. onCreate applies the skin
 * background and theme gradient, binds the views, fills songs through loadItems, wraps it in a
 * MediaListAdapter2 and only then calls setupListeners, which uses that adapter and those views.
 * songs stays the full list, while search hands the adapter filtered copies built from it. A
 * selection toggle from the adapter swaps the search bar for the playlist action bar. The refresh
 * action runs RefreshTask, which removes the selected items from songs and from the recents
 * through the adapter; the banner ad follows the activity's pause, resume and destroy calls.
 */
package com.user.lmkplayer.Activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.FastScroller;
import com.user.lmkplayer.Utils.LoadingDialog;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.Utils.PlaylistDatabase;
import com.user.lmkplayer.adapters.MediaListAdapter2;
import com.user.lmkplayer.callback.OnToggleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecentActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private MediaListAdapter2 adapter;
    private FastScroller fastScroller;
    /**
     * Full unfiltered list from loadItems; every search pass filters from it, and RefreshTask
     * removes selected items from it so they stay gone after later searches.
     */
    private List<MediaItem> songs;
    private LinearLayout playListLayout;
    private RelativeLayout deselectLayout;
    private CheckBox selectAllBox;
    private RelativeLayout refreshLayout;
    /**
     * Read from the intent in onCreate; "AUDIO_PLAYER" selects the audio table and audio adapter
     * mode, and any other value is treated as video.
     */
    private String playerType;
    private LinearLayout searchLayout;
    private ImageButton closeSearchButton;
    private EditText searchText;
    private RelativeLayout selectAllLayout;
    AdView adView;
    private SharedPreferences preferences;
    /**
     * Builds one MediaItem per row from nine named columns, including album, album id and artist.
     * It reads the current row before the first moveToNext, so the cursor must already stand on
     * the first row. A null or empty cursor gives an empty list, and a missing column throws from
     * getColumnIndexOrThrow.
     */
    private List<MediaItem> readAudioCursor(Cursor cursor) {
        List<MediaItem> items = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            do {
                MediaItem item = new MediaItem(
                        cursor.getInt(cursor.getColumnIndexOrThrow("KEY_ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("KEY_DISPLAY_NAME")),
                        cursor.getString(cursor.getColumnIndexOrThrow("KEY_DURATION")),
                        cursor.getString(cursor.getColumnIndexOrThrow("KEY_ALBUM")),
                        cursor.getString(cursor.getColumnIndexOrThrow("KEY_ALBUM_ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("KEY_ARTIST")),
                        cursor.getString(cursor.getColumnIndexOrThrow("KEY_DATA")),
                        cursor.getString(cursor.getColumnIndexOrThrow("KEY_TITLE")),
                        cursor.getString(cursor.getColumnIndexOrThrow("KEY_RECENT_DATE")));

                items.add(item);
            }
            while (cursor.moveToNext());
        }
        return items;
    }
    /**
     * Keeps the list's place when the layout manager is replaced: the first fully visible position
     * is saved and restored. On the first call from onCreate there is no manager yet, so it
     * scrolls to 0. The cast assumes any existing manager is a LinearLayoutManager.
     */
    private void configureRecyclerView(RecyclerView recyclerView) {
        int scrollPosition = 0;
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        // Set the new layout manager to the RecyclerView.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.scrollToPosition(scrollPosition);


    }
    /**
     * Like readAudioCursor but with the six-argument MediaItem, with no album or artist. The
     * caller has already checked the cursor for null.
     */
    private List<MediaItem> readVideoCursor(Cursor cursor) {
        List<MediaItem> items = new ArrayList<>();
        if (cursor.getCount() > 0) {

            do {
                // A cursor that was never moved sits at -1, so that pass reads nothing and
                // moveToNext lands on row 0. Both a fresh cursor and one already on row 0
                // therefore yield every row once.
                if (cursor.getPosition() != -1) {
                    MediaItem item = new MediaItem(cursor.getInt(cursor.getColumnIndexOrThrow("KEY_ID")),
                            cursor.getString(cursor.getColumnIndexOrThrow("KEY_DISPLAY_NAME")),
                            cursor.getString(cursor.getColumnIndexOrThrow("KEY_DURATION")),
                            cursor.getString(cursor.getColumnIndexOrThrow("KEY_DATA")),
                            cursor.getString(cursor.getColumnIndexOrThrow("KEY_TITLE")),
                            cursor.getString(cursor.getColumnIndexOrThrow("KEY_RECENT_DATE")));

                    items.add(item);
                }
            }
            while (cursor.moveToNext());
    }
        return items;
}

    /**
     * Wires the selection toggle and the buttons of both bars. It must run after the adapter and
     * every view field are set, because the click handlers use them without null checks.
     */
    private void setupListeners() {
        if(adapter!=null)
            adapter.setSelectionListener(new OnToggleListener() {
                @Override
                public void onEnabledChanged(boolean isToggle) {

                    // True means the adapter has entered selection mode: the playlist actions
                    // replace the search bar until the selection ends.
                    if(isToggle) {
                        playListLayout.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.GONE);
                    }
                    else{
                        playListLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is clicked rather than the box, so the box is flipped here by hand and
                // its new state is applied to every item.
                if(selectAllBox.isChecked())
                    selectAllBox.setChecked(false);
                else
                    selectAllBox.setChecked(true);

                adapter.selectAll(selectAllBox.isChecked());

            }
        });
        deselectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing through the adapter lets it report the end of selection, which restores
                // the search bar via the toggle listener.
                adapter.clearSelection();
                selectAllBox.setChecked(false);
            }
        });
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selected items are processed while a dialog shows. The box is unchecked at once,
                // without waiting for the task to finish.
                new RefreshTask().execute();
                selectAllBox.setChecked(false);
            }
        });
        // The cursor appears only once the field is tapped; the close button hides it again.
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText.setCursorVisible(true);
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (adapter != null) {
                    final List<MediaItem> matches = new ArrayList<>();
                    // Filtering always starts from songs, so deleting characters widens the
                    // results again.
                    for (int j = 0; j < songs.size(); j++) {
                        MediaItem item = songs.get(j);
                        int textLength = charSequence.length();
                        // Keep items that contain the search text, ignoring case.
                        if (textLength <= item.getTitle().length()) {
                            if (item.getTitle().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                matches.add(item);
                            }
                        }
                    }

                    // Audio reuses the adapter and swaps its items. Video builds a new adapter on
                    // each keystroke and updates the fast scroller for it. A new adapter has no
                    // selection listener, hence the reattachment below.
                    if(playerType.equals("AUDIO_PLAYER")){
                        adapter.setItems(matches, "AUDIO_PLAYER");
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        adapter = new MediaListAdapter2(matches, RecentActivity.this, "VIDEO_PLAYER");
                        recyclerView.setAdapter(adapter);

                        if (adapter.getItemCount() > 0)
                            fastScroller.setVisibility(View.VISIBLE);
                        else
                            fastScroller.setVisibility(View.GONE);
                    }

                    // Reattached on every pass, so the bar swapping works for a freshly built
                    // video adapter; for audio it just replaces the existing listener.
                    adapter.setSelectionListener(new OnToggleListener() {
                        @Override
                        public void onEnabledChanged(boolean isToggle) {

                            if(isToggle) {
                                playListLayout.setVisibility(View.VISIBLE);
                                searchLayout.setVisibility(View.GONE);
                            }
                            else{
                                playListLayout.setVisibility(View.GONE);
                                searchLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with an empty query. Length 0 fits every
                // title and contains("") is true, so every item returns to the list.
                searchText.setText("");
                searchText.setCursorVisible(false);
                // Hides the keyboard only when some view has focus, since the window token comes
                // from that view.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                playListLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each branch opens the database, reads its recents table, and closes the cursor before
     * closing the database. songs is reset first, so a null cursor leaves an empty list.
     */
    private void loadItems(){

        if(playerType.equals("AUDIO_PLAYER")) {
            songs=new ArrayList<> ();

            PlaylistDatabase db = new PlaylistDatabase(this);
            db.open();

            Cursor audioCursor = db.queryTable("RECENTS_AUDIO_TABLE");

            if (audioCursor != null) {
                songs = readAudioCursor(audioCursor);
                audioCursor.close();
            }
            db.close();
        } else {
            songs=new ArrayList<> ();

            PlaylistDatabase db = new PlaylistDatabase(this);
            db.open();

            Cursor videoCursor = db.queryTable("RECENTS_VIDEO_TABLE");
            if (videoCursor != null) {
                songs = readVideoCursor(videoCursor);
                videoCursor.close();
            }

            db.close();
        }
    }
    /**
     * Back works in stages: it first clears a selection, then a non-empty search by clicking the
     * close button, and only with neither does it leave.
     */
    @Override
    public void onBackPressed() {

        if(adapter.hasSelection()){
            adapter.clearSelection();
        }
        else {

            if (!searchText.getText().toString().equals(""))
                closeSearchButton.performClick();
            else {
                finish();
                // Runs right after finish so the exit uses the app's slide animations.
                overridePendingTransition(R.anim.left_right, R.anim.right_in);
                super.onBackPressed();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The compat delegate is set up first, so that the layout is built through it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_videos);
        adView=(AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        // The banner takes space only while an ad is loaded or open; a failure, close or leaving
        // the app hides it.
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
        ImageView imageView = (ImageView) findViewById(R.id.mult_background);
        preferences=getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        TypedArray skinArray = getResources().obtainTypedArray(R.array.skin_img);

        // When is_skin is false, a built-in skin is used, with the stored index into skin_img
        // defaulting to 0. Otherwise the stored file path is decoded, and an empty path leaves the
        // image as it is.
        if(!preferences.getBoolean(getString(R.string.is_skin), false)) {
            imageView.setImageResource(skinArray.getResourceId(preferences.getInt(getString(R.string.app_skin), 0), 0));
        }
        else {
            String skinPath=preferences.getString(getString(R.string.app_skin_data), "");
            if(!skinPath.equals(""))
            imageView.setImageBitmap(BitmapFactory.decodeFile(new File(skinPath).getAbsolutePath()));
        }
        // The typed array is released once the resource id has been read.
        skinArray.recycle();

        LinearLayout favLayout=(LinearLayout)findViewById(R.id.viewLayout);
        TextView titleText=(TextView)findViewById(R.id.toolbar_title);
        playerType = getIntent().getStringExtra(getString(R.string.player_type));
        titleText.setText(getString(R.string.recents));
        preferences=getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        // Night mode forces app_black; otherwise the saved theme colour is used, defaulting to
        // app_black.
        favLayout.setBackground(MediaUtils.createGradientDrawable(preferences.getBoolean(getString(R.string.is_night_mode), false)?getResources().getColor(R.color.app_black):preferences.getInt(getString(R.string.app_theme), getResources().getColor(R.color.app_black))));

        deselectLayout=(RelativeLayout)findViewById(R.id.backLayout);
        selectAllBox=(CheckBox)findViewById(R.id.selectAll);
        refreshLayout=(RelativeLayout)findViewById(R.id.unsentLayout);
        closeSearchButton=(ImageButton)findViewById(R.id.close_search);
        searchText=(EditText) findViewById(R.id.search_text);

        recyclerView =(RecyclerView)findViewById(R.id.favRecyclerview);
        fastScroller=(FastScroller)findViewById(R.id.fastscroller);
        // The scroller is bound to the list before any adapter exists; its visibility is set once
        // items are known.
        fastScroller.setRecyclerView(recyclerView);
        searchLayout=(LinearLayout)findViewById(R.id.videoSearchLayout);
        playListLayout=(LinearLayout)findViewById(R.id.playListLayout);
        selectAllLayout=(RelativeLayout)findViewById(R.id.selectAllLayout);

        // Called before the adapter is set, so on this first call the saved position is 0.
        configureRecyclerView(recyclerView);

        songs =new ArrayList<> ();
        // loadItems replaces songs, so the adapter below is built on the loaded list.
        loadItems();
    
        if(playerType.equals("AUDIO_PLAYER")) {

            adapter =new MediaListAdapter2(songs, RecentActivity.this, "AUDIO_PLAYER");
        }
        else {

            adapter =new MediaListAdapter2(songs, RecentActivity.this, "VIDEO_PLAYER");
        }

        recyclerView.setAdapter(adapter);


    // The scroller is hidden when there are no recents to scroll.
    if(adapter.getItemCount()>0)
        fastScroller.setVisibility(View.VISIBLE);
    else
        fastScroller.setVisibility(View.GONE);


        recyclerView.addItemDecoration(new DividerItemDecoration(RecentActivity.this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Last, because the listeners need the adapter and all bound views.
        setupListeners();
}
    @Override
    public void onDestroy() {
        // Each lifecycle callback is passed on to the ad view, guarded in case it was never bound.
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
        // The superclass handles the result first, then the shared PermissionHelper acts on the
        // grants.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }
    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    /**
     * The dialog is shown on the UI thread before the removal and dismissed after it. The removal
     * changes the shown list, so it runs on the UI thread too, in onPostExecute.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {


        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        LoadingDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new LoadingDialog(RecentActivity.this, R.drawable.spinner);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Returns at once, so the dialog is shown only between onPreExecute and onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The removed items still carry their selection flag: they leave the full list too,
            // so that a later search does not bring them back.
            MediaUtils.removeSelected(songs);
            // Removes from the recents through the adapter, passing playerType along.
            adapter.removeFromRecents(playerType);

            // Dismissed only if it is still showing, since it may already have been closed.
            if(progressDialog!=null){
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }
    }

}
