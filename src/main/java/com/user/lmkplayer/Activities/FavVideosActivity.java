/*
 * Shows the videos stored in the favorites table of the playlist database as a searchable,
 * selectable list, with a banner ad and a background and gradient chosen in preferences. onCreate
 * reads the table once into videos, wraps that list in a MediaListAdapter2, and then wires the
 * listeners. The search box always filters from videos rather than from what the adapter shows, so
 * clearing the query brings the full list back. Selecting items swaps the search bar for an action
 * bar whose delete button runs RefreshTask, which removes the selected items from both videos and
 * the adapter. Back presses unwind the selection first, then the search, before leaving the
 * screen.
 */
package com.user.lmkplayer.Activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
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

public class FavVideosActivity extends AppCompatActivity {
    /**
     * Banner ad view; it is shown only while an ad is loaded or opened, and its pause, resume and
     * destroy calls follow the activity's own lifecycle.
     */
    AdView adView;
    private ImageView backgroundView;
    private SharedPreferences prefs;
    private LinearLayout viewLayout, playListLayout;
    private LinearLayout videoSearchLayout;
    private RecyclerView recyclerView;
    private MediaListAdapter2 adapter;
    private FastScroller fastScroller;
    /**
     * Full favorites list as read from the database. Search results are built from it, and
     * deletions remove items from it as well, so it has to stay in step with the adapter's items.
     */
    private List<MediaItem> videos;
    private RelativeLayout backLayout, selectAllLayout, unsentLayout;
    private CheckBox selectAll;
    private ImageButton closeSearch;
    private EditText searchText;

    /**
     * Reads every row of the cursor into a MediaItem by column name, so each named column must
     * exist or getColumnIndexOrThrow throws. The loop works whether the cursor starts before the
     * first row or on it: at position -1 the first pass adds nothing and moveToNext steps to row
     * 0, while at position 0 the first pass reads row 0. An empty cursor gives an empty list.
     */
    private List<MediaItem> buildVideoList(Cursor cursor) {
        List<MediaItem> results = new ArrayList<>();
        if (cursor.getCount() > 0) {
            do {
                if (cursor.getPosition() != -1)
                    results.add(new MediaItem(cursor.getString(cursor.getColumnIndexOrThrow("KEY_DISPLAY_NAME")), cursor.getInt(cursor.getColumnIndexOrThrow("KEY_ID")), cursor.getString(cursor.getColumnIndexOrThrow("KEY_DURATION")), cursor.getString(cursor.getColumnIndexOrThrow("KEY_DATA")), cursor.getString(cursor.getColumnIndexOrThrow("KEY_TITLE")), cursor.getString(cursor.getColumnIndexOrThrow("KEY_FAVORITE"))));
            } while (cursor.moveToNext());
        }
        return results;
    }

    /**
     * Replaces the layout manager with a fresh vertical LinearLayoutManager while keeping the
     * scroll position. If no manager is set yet, the position stays 0; otherwise it is the first
     * fully visible item, e.g. 12 if rows 12 to 20 fill the screen. The cast assumes any existing
     * manager is a LinearLayoutManager.
     */
    private void restoreLayoutManager(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = null;
        int scrollPosition = 0;
        if (recyclerView.getLayoutManager() != null) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Each call adds one more divider decoration, so this is called once, from onCreate.
     */
    private void setupRecyclerView() {
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Must run after setContentView and before anything that touches these fields. The fast
     * scroller is tied to the list here, before the list gets its adapter.
     */
    private void bindViews() {
        viewLayout = (LinearLayout) findViewById(R.id.viewLayout);
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        selectAllLayout = (RelativeLayout) findViewById(R.id.selectAllLayout);
        selectAll = (CheckBox) findViewById(R.id.selectAll);
        unsentLayout = (RelativeLayout) findViewById(R.id.unsentLayout);
        closeSearch = (ImageButton) findViewById(R.id.close_search);
        searchText = (EditText) findViewById(R.id.search_text);
        recyclerView = (RecyclerView) findViewById(R.id.favRecyclerview);
        fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);
        videoSearchLayout = (LinearLayout) findViewById(R.id.videoSearchLayout);
        playListLayout = (LinearLayout) findViewById(R.id.playListLayout);

    }

    /**
     * When is_skin is false, app_skin is an index into the skin_img array, default 0, e.g. 2 shows
     * the third entry. When it is true, app_skin_data holds a file path: an empty path leaves the
     * layout's image as it is, and a file that cannot be decoded gives a null bitmap, which clears
     * the image. The TypedArray is recycled in both cases.
     */
    private void applySkin() {
        TypedArray imgs = getResources().obtainTypedArray(R.array.skin_img);
        if (!prefs.getBoolean(getString(R.string.is_skin), false)) {
            int selectedImg = prefs.getInt(getString(R.string.app_skin), 0);
            backgroundView.setImageResource(imgs.getResourceId(selectedImg, 0));
        } else {
            String skinPath = prefs.getString(getString(R.string.app_skin_data), "");
            if (!skinPath.equals("")) {
                File file = new File(skinPath);
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                backgroundView.setImageBitmap(myBitmap);
            }
        }
        imgs.recycle();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The compat delegate is set up first, so that the layout is built through it. Views are
        // looked up right after setContentView, and prefs must be set before applySkin reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_videos);
        backgroundView = (ImageView) findViewById(R.id.mult_background);
        prefs = getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        // The ad view's visibility follows its events: visible while an ad is loaded or opened,
        // gone after a failure, a close or leaving the app.
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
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
        // Starts as an empty list so that videos is never null, even if the query gives no cursor.
        videos = new ArrayList<MediaItem>();
        applySkin();
        bindViews();
        // bindViews has to come first, since this reads the recyclerView field.
        restoreLayoutManager(recyclerView);
        PlaylistDatabase playlistDatabase = new PlaylistDatabase(this);
        playlistDatabase.open();
        // The cursor is closed before the database that produced it.
        Cursor cursor = playlistDatabase.queryTable("FAVORITES_TABLE");
        if (cursor != null) {
            videos = buildVideoList(cursor);
            cursor.close();
        }
        playlistDatabase.close();
        if (videos != null) {
            adapter = new MediaListAdapter2(videos, this, "VIDEO_PLAYER");
        }
        recyclerView.setAdapter(adapter);
        // The fast scroller is shown only when there is at least one favorite.
        if (adapter.getItemCount() > 0) {
            fastScroller.setVisibility(View.VISIBLE);
        } else {
            fastScroller.setVisibility(View.GONE);
        }
        setupRecyclerView();
        setupListeners();
    }

    @Override
    public void onDestroy() {
        // Releases the ad view before the superclass tears down the activity.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Every listener here uses adapter and the views from bindViews; if adapter is null, none of
     * them is set.
     */
    private void setupListeners() {
        if(adapter != null) {
            // While any item is selected, the action bar in playListLayout replaces the search
            // bar, and when the selection ends, the search bar returns.
            adapter.setSelectionListener(new OnToggleListener() {
                @Override
                public void onEnabledChanged(boolean enabled) {
                    if (enabled) {
                        playListLayout.setVisibility(View.VISIBLE);
                        videoSearchLayout.setVisibility(View.GONE);
                    }else {
                        playListLayout.setVisibility(View.GONE);
                        videoSearchLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            selectAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox is toggled by hand because the click lands on its row. All
                    // items are then selected or deselected to match its new state, e.g. unchecked
                    // becomes checked and every item is selected.
                    if (selectAll.isChecked()) selectAll.setChecked(false);
                    else selectAll.setChecked(true);
                    adapter.selectAll(selectAll.isChecked());
                }
            });
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves selection mode; unchecking the box means the next select-all click
                    // selects rather than clears.
                    adapter.clearSelection();
                    selectAll.setChecked(false);
                }
            });
            unsentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the selected items behind a spinner; the box is cleared because
                    // nothing stays selected afterwards.
                    new RefreshTask().execute();
                    selectAll.setChecked(false);
                }
            });
            searchText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int textLength = s.length();
                    // Keep only the items whose text contains the query, ignoring case
                    List<MediaItem> tempList = new ArrayList<MediaItem>();
                    // The filter runs over videos, the full list, so deleting characters from the
                    // query widens the results again.
                    for (int i = 0; i < videos.size(); i++) {
                        MediaItem item = videos.get(i);
                        // Matching is against getTitle(). An item whose string is shorter than
                        // the query cannot contain it and is skipped. An empty query matches every
                        // item, e.g. "" against "03:12".
                        if (textLength <= item.getTitle().length()) {
                            if (item.getTitle().toLowerCase().contains(s.toString().toLowerCase())) {
                                tempList.add(item);
                            }
                        }
                    }
                    // The adapter's items become the filtered list, e.g. the query "ca" keeps "Cat
                    // video" and "Vacation" and drops "Beach".
                    adapter.replaceItems(tempList, "VIDEO_PLAYER");
                    adapter.notifyDataSetChanged();
                    // The same show/hide listener as above is set again on the adapter after each
                    // replacement.
                    if (adapter != null) {
                        adapter.setSelectionListener(new OnToggleListener() {
                            @Override
                            public void onEnabledChanged(boolean enabled) {
                                if (enabled) {
                                    playListLayout.setVisibility(View.VISIBLE);
                                    videoSearchLayout.setVisibility(View.GONE);
                                } else {
                                    playListLayout.setVisibility(View.GONE);
                                    videoSearchLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            });
            searchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cursor is shown only once the user taps the box; closeSearch hides it
                    // again.
                    searchText.setCursorVisible(true);
                }
            });
            closeSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchText.setCursorVisible(false);
                    // Clearing the text runs onTextChanged with an empty query, which puts every
                    // item from videos back into the adapter.
                    searchText.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus is checked because the keyboard is hidden through the
                    // focused view's window token.
                    if (getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    playListLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            });
        }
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
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        // Preferences are read again and the gradient is rebuilt on every resume, so a theme or
        // night-mode change made elsewhere shows on return. Night mode forces app_black; otherwise
        // app_theme is used, with app_black as its default.
        prefs = getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        int color;
        if (!prefs.getBoolean(getString(R.string.is_night_mode), false)) {
            color = prefs.getInt(getString(R.string.app_theme), getResources().getColor(R.color.app_black));
        } else {
            color = getResources().getColor(R.color.app_black);
        }
        viewLayout.setBackground(MediaUtils.createGradientDrawable(color));
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    /**
     * Shows a spinner while the adapter removes the selected items. The dialog is created and
     * dismissed on the UI thread, and the removal runs there too because it changes the shown list.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDialog;

        /**
         * The worker-thread step does no work and returns null, so onPostExecute runs on the UI
         * thread soon after the dialog appears.
         */
        protected Void doInBackground(Void... params) {
            return refreshInBackground(params);
        }

        protected void onPostExecute(Void result) {
            onRefreshFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new LoadingDialog(FavVideosActivity.this, R.drawable.spinner);
            loadingDialog.show();
        }

        protected Void refreshInBackground(Void... params) {
            return null;
        }

        /**
         * Called from onPostExecute, on the UI thread.
         */
        protected void onRefreshFinished(Void result) {
            super.onPostExecute(result);
            // The removed items still carry their selection flag: they leave the full list too,
            // so that a later search does not bring them back.
            MediaUtils.removeSelected(videos);
            adapter.removeSelectedFromLibrary();
            // The dialog is dismissed only if it was created and is still showing.
            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one level at a time: first an active selection, then a non-empty search,
        // and only then does the activity close.
        if (adapter.hasSelection()) {
            adapter.clearSelection();
        } else if (!searchText.getText().toString().equals("")) {
            // performClick reuses the close button's handler, which clears the query, hides the
            // keyboard and restores the full list.
            closeSearch.performClick();
        } else {
            finish();
            // Called right after finish so that leaving uses these two animations.
            overridePendingTransition(R.anim.left_right, R.anim.right_in);
            super.onBackPressed();
        }
    }
}
