/*
 * Builds an artist list from the cached audio list and shows it in a filterable, fast-scrolling
 * RecyclerView, over the user's chosen skin and theme colour, with a banner ad. onCreate sets the
 * order of steps. Preferences load before findViews and applyBackground read them. The layout
 * manager is installed before the adapter. Songs are grouped and sorted by artist name before
 * ArtistAdapter is built. The artists field holds the full grouped list, and the search watcher
 * filters from it and hands the adapter a new sublist, so the watcher never narrows the field
 * itself.
 */
package com.user.lmkplayer.Activities;

import android.annotation.TargetApi;
import android.content.Context;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.FastScroller;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.adapters.ArtistAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtistsActivity extends AppCompatActivity {

    AdView adView;
    /**
     * Full grouped list with one MediaItem per distinct artist; groupByArtist replaces it as a
     * whole.
     */
    private List<MediaItem> artists;
    private SharedPreferences prefs;
    private EditText searchText;
    private ImageButton closeSearch;
    private RecyclerView recyclerView;
    private FastScroller fastScroller;
    private ImageView backgroundView;
    private ArtistAdapter artistAdapter;

    /**
     * Groups songs by the exact, case-sensitive artist string. For each song it rescans the whole
     * list, so the work grows quadratically, and songs that share an artist rebuild the same list
     * and overwrite the same map key. Example: songs X1, Y1, X2 with artists X, Y, X give X→[X1,
     * X2] and Y→[Y1]. Expects a non-null list whose artists are all non-null, since equals is
     * called on them.
     */
    private List<MediaItem> groupByArtist(List<MediaItem> songs) {
        // Reassigns the field, so any earlier list is dropped; onCreate reads the field rather
        // than the return value.
        artists = new ArrayList<>();
        Map<String, List<MediaItem>> map = new HashMap<>();
        for (MediaItem item : songs) {
            List<MediaItem> artistSongs = new ArrayList<>();
            for (MediaItem song : songs) {
                if (item.getArtist().equals(song.getArtist())) {
                    artistSongs.add(song);
                }
            }
            map.put(item.getArtist(), artistSongs);
        }
        // HashMap iteration order is unspecified, which is why onCreate sorts the result
        // afterwards.
        for (Map.Entry<String, List<MediaItem>> entry : map.entrySet()) {
            MediaItem item = new MediaItem();
            item.setThumbnail("Artists");
            item.setArtist(entry.getKey());
            // Each artist item borrows the id of the first song in its group (X1's id for artist
            // X), carries the song count as its track number (2 for X) and has its duration
            // cleared.
            item.setId(entry.getValue().get(0).getId());
            item.setChildren(entry.getValue());
            item.setTrackNumber(entry.getValue().size());
            item.setDuration(null);
            artists.add(item);
        }
        return artists;
    }

    private void initRecyclerView() {
        // Called once from onCreate; a second call would add another divider decoration on top of
        // the first.
        if (artists != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    private void setupListeners() {
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText.setCursorVisible(true);
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the full artist list, not the previous result, so deleting characters
                // widens the match again. An empty query matches every artist because contains("")
                // is true, which is how clearing the box restores the list.
                int textLength = s.length();
                List<MediaItem> tempArtists = new ArrayList<>();
                if (artists != null) {
                    for (int i = 0; i < artists.size(); i++) {
                        MediaItem artist = artists.get(i);
                        // Names shorter than the query cannot contain it, so they are skipped
                        // before lowercasing; for example query "adel" (4 characters) skips "Ada"
                        // (3).
                        if (textLength <= artist.getArtist().length()) {
                            // Case-insensitive substring match: "ADE" matches "Adele" because both
                            // sides are lowercased.
                            if (artist.getArtist().toLowerCase().contains(s.toString()
                                    .toLowerCase())) {
                                tempArtists.add(artist);
                            }
                        }
                    }
                    artistAdapter.setArtists(tempArtists);
                    artistAdapter.notifyDataSetChanged();
                }
            }
        });

        closeSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty query, which resets the
                // adapter to every artist.
                searchText.setText("");
                searchText.setCursorVisible(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus is null when no view holds focus, and then there is no window
                // token to hide the keyboard from.
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                artistAdapter.notifyDataSetChanged();
            }
        });
    }

    private void findViews() {
        backgroundView = (ImageView) findViewById(R.id.mult_background);
        closeSearch = (ImageButton) findViewById(R.id.close_search);
        searchText = (EditText) findViewById(R.id.search_text);

        LinearLayout viewLayout = (LinearLayout) findViewById(R.id.viewLayout);
        // Night mode overrides any saved theme colour with app_black; otherwise the saved colour
        // is used, defaulting to app_black. Needs prefs, which onCreate assigns before calling
        // this.
        boolean nightMode = prefs.getBoolean(getString(R.string.is_night_mode), false);
        int themeColor;
        if (!nightMode) {
            themeColor = prefs.getInt(getString(R.string.app_theme), getResources().getColor(R.color.app_black));
        } else {
            themeColor = getResources().getColor(R.color.app_black);
        }
        viewLayout.setBackground(MediaUtils.getThemeBackground(themeColor));

        recyclerView = (RecyclerView) findViewById(R.id.artistRecyclerView);
        fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        // Links the scroller to the list; onCreate decides its visibility later from the adapter's
        // item count.
        fastScroller.setRecyclerView(recyclerView);
    }

    private void applyBackground() {
        // A built-in skin is looked up in skin_img by its saved index (0 if none is saved). A
        // custom skin is decoded from the saved file path, and an empty path leaves the image view
        // unchanged. ChangeAppSkinActivity writes these same keys.
        TypedArray skinImages = getResources().obtainTypedArray(R.array.skin_img);
        if (!prefs.getBoolean(getString(R.string.is_skin), false)) {
            int skin = prefs.getInt(getString(R.string.app_skin), 0);
            int resId = skinImages.getResourceId(skin, 0);
            backgroundView.setImageResource(resId);
        } else {
            String skinPath = prefs.getString(getString(R.string.app_skin_data), "");
            if (skinPath != null && !skinPath.equals("")) {
                File skinFile = new File(skinPath);
                backgroundView.setImageBitmap(BitmapFactory.decodeFile(skinFile.getAbsolutePath()));
            }
        }
        // The TypedArray must be recycled after use; resId has already been read by this point.
        skinImages.recycle();
    }

    /**
     * Keeps the first fully visible row when the layout manager is replaced. In onCreate no
     * manager exists yet, so the position is 0 and the list starts at the top. The cast assumes
     * any existing manager is a LinearLayoutManager.
     */
    public void restoreScrollPosition(RecyclerView recyclerView) {
        int scrollPosition = 0;
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onBackPressed() {
        // While a query is present, Back clears the search instead of leaving the screen.
        if (!(searchText.getText().toString().equals(""))) {
            closeSearch.performClick();
        } else {
            finish();
            overridePendingTransition(R.anim.left_right, R.anim.right_in);
            super.onBackPressed();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artists);

        adView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The banner is shown only while an ad is loaded or opened, and hidden after a failure, a
        // close or leaving the app, so no blank ad space remains.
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

        // Must come before findViews and applyBackground, which both read prefs.
        prefs = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE);
        artists = new ArrayList<>();
        findViews();
        applyBackground();
        restoreScrollPosition(recyclerView);
        // The return value is ignored because groupByArtist fills the field directly; the cached
        // list is looked up by the audio_list string.
        groupByArtist(ListCache.getInstance().get(getString(R.string.audio_list)));
        // Replaces the HashMap's arbitrary order with order by name; compareTo is case-sensitive,
        // so "Zed" sorts before "abba".
        Collections.sort(artists, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                return o1.getArtist().compareTo(o2.getArtist());
            }
        });

        artistAdapter = new ArtistAdapter(artists, this);
        if (!(artists == null)) {
            recyclerView.setAdapter(artistAdapter);
            // The scroller is hidden when there are no artists to scroll.
            if (artistAdapter.getItemCount() > 0) {
                fastScroller.setVisibility(View.VISIBLE);
            } else {
                fastScroller.setVisibility(View.GONE);
            }
            initRecyclerView();
        }
        setupListeners();
    }

    @Override
    public void onDestroy() {
        // This hook and the pause and resume hooks below forward lifecycle events to the AdView;
        // the null check covers a call before onCreate assigned it.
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
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission result to PermissionHelper together with this activity and the
        // request code.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }
}
