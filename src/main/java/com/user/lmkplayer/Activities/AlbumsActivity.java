/*
 * Shows the songs from the cached audio list grouped into albums in a two-column grid, with a live
 * search filter, a skin background image and a banner ad. onCreate reads the cached list and the
 * header title from the intent, wires the views, then gives the grouped albums to AlbumAdapter.
 * The search filter always reads that same full albums list, while the adapter is handed filtered
 * copies. onResume reads the theme color from preferences each time the screen comes back and
 * paints the header gradient with it, and back clears an active search before leaving.
 */
package com.user.lmkplayer.Activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.FastScroller;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.adapters.AlbumAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumsActivity extends AppCompatActivity {

    /**
     * Assigned in onResume from preferences, then passed to the adapter again on every search
     * refresh.
     */
    private int themeColor;

    private LinearLayout viewLayout;

    private RecyclerView albumRecyclerView;

    private ImageView backgroundView;

    private ImageButton closeSearchButton;
    private EditText searchEditText;

    private SharedPreferences preferences;

    /**
     * Songs shared through ListCache under the audio_list key; buildAlbumList accepts null here
     * and then yields an empty grid.
     */
    private List<MediaItem> audioList;

    private AlbumAdapter albumAdapter;
    /**
     * Full, unfiltered album entries built once in onCreate; the search filter scans this list on
     * every keystroke, so filtered results must never replace it.
     */
    private List<MediaItem> albums;
    private String albumTitle;

    //AdMob
    AdView adView;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE);
        audioList = ListCache.getInstance().get(getString(R.string.audio_list));
        albumTitle = getIntent().getStringExtra(getString(R.string.album_title));

        setContentView(R.layout.activity_albums);

        //AdMob
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner takes space only while an ad is loaded or opened; a failed load, closing the
        // ad or leaving the app collapses it with GONE.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int error) {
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

        // Must exist before buildAlbumList, which appends into it and returns it, and before any
        // search text can arrive.
        albums = new ArrayList<>();

        // initViews must run first, because the background, layout manager and adapter steps all
        // use the view fields it assigns.
        initViews();

        loadSkinBackground();

        configureRecyclerView(albumRecyclerView);

        albumAdapter = new AlbumAdapter(this, buildAlbumList(audioList), themeColor);
        albumRecyclerView.setAdapter(albumAdapter);

        setupItemDecoration();
        setupListeners();
    }

    @Override
    public void onBackPressed() {
        // With a search in progress, back clicks close-search, which empties the text and restores
        // the full grid, instead of leaving the screen.
        if (!searchEditText.getText().toString().equals("")) {
            closeSearchButton.performClick();
        } else {
            finish();
            overridePendingTransition(R.anim.left_right, R.anim.right_in);
            super.onBackPressed();
        }
    }

    private void initViews() {
        backgroundView = (ImageView) findViewById(R.id.mult_background);

        viewLayout = (LinearLayout) findViewById(R.id.viewLayout);
        closeSearchButton = (ImageButton) findViewById(R.id.close_search);
        TextView headerText = (TextView) findViewById(R.id.albumName);
        searchEditText = (EditText) findViewById(R.id.search_text);

        albumRecyclerView = (RecyclerView) findViewById(R.id.albumRecyclerView);

        headerText.setText(albumTitle);

        FastScroller fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(albumRecyclerView);
    }

    private void loadSkinBackground() {
        TypedArray ta = getResources().obtainTypedArray(R.array.skin_img);

        // When is_skin is false, a built-in skin is chosen by index into the skin_img array, using
        // index 0 when none is stored; when it is true, a user image file whose path is stored
        // under app_skin_data is shown.
        if (!preferences.getBoolean(getString(R.string.is_skin), false)) {
            int index = preferences.getInt(getString(R.string.app_skin), 0);
            backgroundView.setImageResource(ta.getResourceId(index, 0));
            // The typed array is recycled in both branches before the method can return.
            ta.recycle();
        } else {
            ta.recycle();
            String path = preferences.getString(getString(R.string.app_skin_data), "");
            // With no stored path, the layout's own background stays as it is.
            if (path.equals(""))
                return;
            File skin = new File(path);
            Bitmap bitmap = BitmapFactory.decodeFile(skin.getAbsolutePath());
            backgroundView.setImageBitmap(bitmap);
        }
    }

    private void setupListeners() {
        searchEditText.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  searchEditText.setCursorVisible(true);
                                              }
                                          }
        );

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                int textLength = cs.length();

                List<MediaItem> tempList = new ArrayList<>();
                if(albums != null) {
                    int length = albums.size();

                    for (int i = 0; i < length; i++) {
                        MediaItem album = albums.get(i);

                        // Titles shorter than the query are skipped, since they cannot contain it;
                        // the rest match on a case-insensitive substring, so "ro" matches "Rock"
                        // and "Hero". An empty query passes every album and brings back the full
                        // list.
                        if (textLength <= album.getAlbum().length()) {
                            if (album.getAlbum().toLowerCase().contains(cs.toString().toLowerCase()))
                                tempList.add(album);
                        }
                    }
                    // A new list is built on each keystroke, so albums stays whole for the next
                    // query.
                    albumAdapter.setAlbums(tempList, themeColor);
                    albumAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty query, which resets the
                // adapter to every album.
                searchEditText.setText("");
                searchEditText.setCursorVisible(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding the keyboard needs a window token from a focused view, so nothing is
                // hidden when no view has focus.
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                albumAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setupItemDecoration() {
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(spacing);
        albumRecyclerView.addItemDecoration(gridSpacingDecoration);
    }

    // Groups the songs by artist, one entry per artist
    private List<MediaItem> buildAlbumList(List<MediaItem> list) {
        // Grouping is by album name: for each song the whole list is scanned for equal album
        // names, so the cost grows with the square of the song count, and a repeated album key
        // overwrites the map with an identical group. Songs A and C in album X and B in album Y
        // give two entries: X with 2 tracks and Y with 1.
        if(list == null)
            return albums;

        Map<String, List<MediaItem>> hashMap = new HashMap<>();

        for (MediaItem item : list) {

            List<MediaItem> mediaItemList = new ArrayList<>();

            for (MediaItem song : list) {

                if (item.getAlbum().equals(song.getAlbum())) {
                    mediaItemList.add(song);
                }
            }
            hashMap.put(item.getAlbum(), mediaItemList);
        }

        // HashMap iteration has no fixed order, so the grid is not sorted by album name.
        for (Map.Entry<String, List<MediaItem>> stringListEntry : hashMap.entrySet()) {

            MediaItem model = new MediaItem();

            model.setThumbnail("Albums");
            model.setAlbum(stringListEntry.getKey());
            model.setChildren(stringListEntry.getValue());
            // The track number field holds the album's song count here.
            model.setTrackNumber(stringListEntry.getValue().size());
            model.setLyrics(null);

            // Entries go into the albums field itself, and the list returned below is that same
            // object.
            albums.add(model);
        }

        return albums;
    }

    /**
     * Pads every side of every cell by the same amount, so neighbouring cells sit two spacings
     * apart while the outer edges get one; with 8 px spacing, columns are 16 px apart and 8 px
     * from the edge.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }

    public void configureRecyclerView(RecyclerView recyclerView) {
        int firstVisible = 0;
        // A manager set earlier gives up its first fully visible position, and the grid scrolls
        // back there after the new manager is swapped in. The cast expects that manager to be a
        // GridLayoutManager. On the first call there is no manager, so the grid starts at the top.
        if(recyclerView.getLayoutManager() != null)
            firstVisible = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.scrollToPosition(firstVisible);
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity itself pauses.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Preferences are read again on every resume, so a theme or night mode changed on another
        // screen applies when the user returns.
        preferences = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE);

        boolean isNightMode = preferences.getBoolean(getString(R.string.is_night_mode), false);

        // Night mode ignores the stored theme and forces app_black, which is also the fallback
        // when no theme has been saved.
        if (!isNightMode) {
            themeColor = preferences.getInt(getString(R.string.app_theme),
                    getResources().getColor(R.color.app_black));
        } else {
            themeColor = getResources().getColor(R.color.app_black);
        }

        // set gradient to views
        viewLayout.setBackground(MediaUtils.createGradientDrawable(themeColor));

        if (adView != null) {
            // The ad resumes only after the theme gradient has been applied.
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // Releases the ad view before the activity is torn down.
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to PermissionHelper after the default handling.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
