/*
 * Shows a list of media items in a RecyclerView, with a search filter, a selection toolbar,
 * navigation buttons, a mini player bar and a banner ad. setData supplies the list, the list type
 * and the player mode, and onCreateView then binds the views, picks the visible buttons by mode,
 * and attaches the adapter and its listeners. When MediaListAdapter reports a selection change,
 * the top bar switches between the navigation row, the action row and the search row. The mini
 * player reads the title, artist, album id and play flag from the LA_PLAYER_PREF shared
 * preferences, is refreshed through the static handler, and sends intents to MusicService when
 * tapped. Deletion runs through RefreshTask, and setting a ringtone may first pass through the
 * system write-settings screen.
 */
package com.user.lmkplayer.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.user.lmkplayer.Activities.AlbumsActivity;
import com.user.lmkplayer.Activities.ArtistsActivity;
import com.user.lmkplayer.Activities.FavVideosActivity;
import com.user.lmkplayer.Activities.PlayListActivity;
import com.user.lmkplayer.Activities.RecentActivity;
import com.user.lmkplayer.Activities.SettingsActivity;
import com.user.lmkplayer.Activities.SnapImagesActivity;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Service.MusicService;
import com.user.lmkplayer.Utils.FastScroller;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.LoadingDialog;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.MyApplication;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.Utils.TextViewPlus;
import com.user.lmkplayer.adapters.MediaListAdapter;
import com.user.lmkplayer.callback.OnPositionChangedListener;
import com.user.lmkplayer.callback.OnToggleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment holds no list of its own until setData is called. Each adapter it creates wraps
 * either audioList or a filtered copy of it, and the toolbar buttons always act on whichever
 * adapter audioAdapter currently points to.
 */
public class AudioCardsFragment extends Fragment {

    /**
     * The full list given by setData. The search filter reads it on every keystroke, the album and
     * artist buttons hand it on through ListCache, and RefreshTask removes deleted items from it,
     * so changes here are seen by every later search.
     */
    private List<MediaItem> audioList;
    /**
     * Replaced by a new adapter on every search keystroke. The click listeners read this field
     * when clicked rather than capturing an adapter, so share, delete, favorites and select-all
     * act on the filtered list while a search is active.
     */
    MediaListAdapter audioAdapter;
    RecyclerView recyclerView;
    /**
     * Written only by the handler for codes 5 and 15. The click listeners build their own local
     * editors instead of reusing this one.
     */
    SharedPreferences.Editor prefsEditor;
    OnPositionChangedListener positionListener;
    ImageView artistIcon, songsIcon, searchIcon;
    RelativeLayout searchLayout;
    RelativeLayout artistLayout;
    RelativeLayout songsLayout;
    RelativeLayout albumLayout;
    ImageView albumIcon;
    TextViewPlus songNameView;
    RelativeLayout backLayout;
    RelativeLayout addPlaylistLayout;
    RelativeLayout snapLayout;
    ImageView settingsIcon;
    RelativeLayout settingsLayout;
    EditText searchText;
    LinearLayout playListLayout;
    LinearLayout audioLayout;
    LinearLayout videoSearchLayout;
    ImageButton closeSearchButton;
    /**
     * Index of the current song in whichever list is in use. It is set from the data bundle of
     * handler messages 16 and 17, and by the mini player clicks just before it is sent to
     * MusicService as SONG_POSITION.
     */
    private int songPosition;
    /**
     * The application object, fetched again on each mini player click so its shared item list is
     * read at click time.
     */
    MyApplication app;
    ImageButton playPauseButton;
    RelativeLayout shareLayout;
    TextView artistNameView;
    /**
     * Set from MusicService.isStarted() in each onResume, and set to true after a play/pause
     * click. It decides whether the play button starts a song at a stored position or sends action
     * 4.
     */
    private Boolean isPlaying;
    ImageView visibleAlbumArt;
    RelativeLayout visiblePlayerLayout;
    RelativeLayout selectAllLayout;
    CheckBox selectAllCheckBox;
    /**
     * Static, so it holds the handler of the most recently created instance. onCreate replaces it
     * each time a new fragment is created.
     */
    public static Handler handler;
    private FastScroller fastScroller;
    /**
     * listType goes to each adapter and to RecentActivity. playerMode picks the toolbar buttons in
     * onCreateView and in the selection listeners. currentPlayerType mirrors the stored
     * player_type preference and is flipped by the audio/video button.
     */
    private String listType, playerMode, currentPlayerType;
    RelativeLayout deleteLayout, favLayout, recentsLayout, favDisplayLayout, unsentLayout, audioVideoLayout;
    RelativeLayout ringToneLayout;
    ImageView audioVideoIcon;
    /**
     * This is the request code for the write-settings screen. It must match the check in
     * onActivityResult.
     */
    private int writeSettingsRequestCode = 123;
    /**
     * Bound in onCreateView. Its resume, pause and destroy calls are null-checked and follow the
     * fragment lifecycle.
     */
    private AdView adView;

    /**
     * The mini player is shown only when a song title is stored. play_song defaults to true, so a
     * missing flag shows the pause icon. Unlike onResume(), this does not check whether the
     * service is running.
     */
    private void updateVisiblePlayer(){
        String songTitle, songArtist, albumID;

        // Reads the same keys that onResume reads. The empty-string default means a missing title
        // hides the bar instead of showing blank text.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        songTitle = sharedPreferences.getString(getString(R.string.visible_song_title), "");
        songArtist = sharedPreferences.getString(getString(R.string.visible_song_artist), "");
        albumID = sharedPreferences.getString(getString(R.string.visible_album_id),"");
        if(!songTitle.equals("")){
            boolean play = sharedPreferences.getBoolean(getString(R.string.play_song), true);
            if (play) {
                playPauseButton.setBackgroundResource(R.drawable.ic_pause_white_24dp);
                playPauseButton.setTag(R.drawable.ic_pause_white_24dp);
            } else {
                playPauseButton.setBackgroundResource(R.drawable.ic_play_white_24dp);
                playPauseButton.setTag(R.drawable.ic_play_white_24dp);
            }
            songNameView.setText(songTitle);
            artistNameView.setText(songArtist);
            Uri sArtWorkUri = Uri.parse("content://media/external/audio/media/");
            String path = sArtWorkUri.toString() + albumID + "/albumart";
            // Glide loads the art with centerCrop, and DiskCacheStrategy.RESULT caches the
            // transformed image rather than the source.
            Glide.with(getContext())
                    .load(path)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(visibleAlbumArt);
            // The bar is made visible only in this branch, which is also where the play/pause tag
            // gets set.
            visiblePlayerLayout.setVisibility(RelativeLayout.VISIBLE);
        }else{
            visiblePlayerLayout.setVisibility(RelativeLayout.GONE);
        }

    }

    /**
     * Called once from onCreateView, and only when audioList was set. It attaches the adapter
     * callbacks and the click handlers for every toolbar button and the search box. The adapter
     * callbacks go on the first adapter only; the search watcher attaches its own copies to each
     * filtered adapter it builds.
     */
    private void setupListeners() {
        // Affects only the ringtone button, and only in AUDIO_PLAYER mode: enabled true hides it
        // and enabled false shows it. In the other modes this listener leaves the button alone.
        audioAdapter.setActionListener(new OnToggleListener() {
            @Override
            public void onEnabledChanged(boolean enabled) {
                if(enabled){
                    if(playerMode.equals("AUDIO_PLAYER"))
                        ringToneLayout.setVisibility(View.GONE);
                }else{
                    if(playerMode.equals("AUDIO_PLAYER"))
                        ringToneLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // enabled true replaces the navigation row (audioLayout) and any open search row with the
        // action row (playListLayout), then sets buttons by mode. Audio shows back,
        // add-to-playlist, select-all, share, recents and delete. Video shows back, favorites,
        // recents and delete. Recent shows back and unsent. Any other mode shows the action row
        // with its buttons unchanged.
        audioAdapter.setSelectionListener(new OnToggleListener() {
            @Override
            public void onEnabledChanged(boolean enabled) {
                if (enabled) {
                    playListLayout.setVisibility(View.VISIBLE);
                    audioLayout.setVisibility(View.GONE);
                    videoSearchLayout.setVisibility(View.GONE);
                    if(playerMode.equals("AUDIO_PLAYER")) {
                        backLayout.setVisibility(View.VISIBLE);
                        addPlaylistLayout.setVisibility(View.VISIBLE);
                        selectAllLayout.setVisibility(View.VISIBLE);
                        ringToneLayout.setVisibility(View.GONE);
                        shareLayout.setVisibility(View.VISIBLE);
                        recentsLayout.setVisibility(View.VISIBLE);
                        favLayout.setVisibility(View.GONE);
                        unsentLayout.setVisibility(View.GONE);
                        deleteLayout.setVisibility(View.VISIBLE);
                    }else if(playerMode.equals("VIDEO_PLAYER")) {
                        backLayout.setVisibility(View.VISIBLE);
                        addPlaylistLayout.setVisibility(View.GONE);
                        selectAllLayout.setVisibility(View.GONE);
                        ringToneLayout.setVisibility(View.GONE);
                        shareLayout.setVisibility(View.GONE);
                        favLayout.setVisibility(View.VISIBLE);
                        recentsLayout.setVisibility(View.VISIBLE);
                        unsentLayout.setVisibility(View.GONE);
                        deleteLayout.setVisibility(View.VISIBLE);
                    }else if(playerMode.equals("RECENT_PLAYER")) {
                        backLayout.setVisibility(View.VISIBLE);
                        addPlaylistLayout.setVisibility(View.GONE);
                        selectAllLayout.setVisibility(View.GONE);
                        ringToneLayout.setVisibility(View.GONE);
                        shareLayout.setVisibility(View.GONE);
                        favLayout.setVisibility(View.GONE);
                        recentsLayout.setVisibility(View.GONE);
                        unsentLayout.setVisibility(View.VISIBLE);
                        deleteLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Selection ended: the navigation row comes back and the search row stays
                    // closed, even if it was open before the selection started.
                    playListLayout.setVisibility(View.GONE);
                    audioLayout.setVisibility(View.VISIBLE);
                    videoSearchLayout.setVisibility(View.GONE);
                }
            }
        });

        // Forwards each checked position to positionListener, when one is set.
        audioAdapter.setCheckListener(new OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                if (positionListener != null) {
                    positionListener.onPositionChanged(position);
                }
            }
        });

        // Flips between AUDIO_PLAYER and VIDEO_PLAYER. Any stored value other than AUDIO_PLAYER
        // becomes AUDIO_PLAYER.
        audioVideoLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(currentPlayerType.equals("AUDIO_PLAYER"))
                    currentPlayerType = "VIDEO_PLAYER";
                else
                    currentPlayerType = "AUDIO_PLAYER";

                // commit() writes synchronously. The icon is not changed here; bindViews sets it
                // from the stored value the next time the view is created.
                SharedPreferences preferences = getActivity().getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = preferences.edit();
                prefsEditor.putString(getString(R.string.player_type), currentPlayerType);
                prefsEditor.commit();
            }
        });

        // Adds the current selection to favorites. The selection listeners show this button only
        // in VIDEO_PLAYER mode.
        favLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                audioAdapter.addToFavorites();
            }
        });

        // Opens SettingsActivity with the slide_in/right_in transition once storage read access is
        // granted.
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every navigation button first asks for READ_EXTERNAL_STORAGE through
                // PermissionHelper. A denial does nothing. The answer arrives through the
                // activity's onRequestPermissionsResult, which forwards it to PermissionHelper.
                PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(getActivity(), SettingsActivity.class);
                        startActivity(intent);
                        // overridePendingTransition must follow startActivity to apply to that
                        // activity's entrance.
                        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                    }

                    @Override
                    public void onDenied() {

                    }
                };
                PermissionHelper.Builder.create(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        callback).build();
            }
        });


        // Same permission pattern as settings; opens PlayListActivity.
        songsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(getActivity(), PlayListActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                    }

                    @Override
                    public void onDenied() {

                    }
                };
                PermissionHelper.Builder.create(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        callback).build();
            }
        });

        // The filtering is done in onTextChanged on every change. That includes the change that
        // setText("") causes when the search is closed, and that change restores the full list.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                MediaItem item;
                // The length check skips titles shorter than the query, which could not contain it
                // anyway. Example: the query "Lo" against "Hello", "Slow" and "A". "A" is skipped
                // by length, and the other two match after lower-casing, so the filtered list has
                // two items. An empty query matches every title.
                int textLength = s.length();
                List<MediaItem> filteredList = new ArrayList<MediaItem>();
                // Without an audioList the result is empty, and an empty adapter is still
                // installed.
                if (audioList != null) {
                    for (int i = 0; i < audioList.size(); i++) {
                        item = audioList.get(i);
                        if (textLength <= item.getTitle().length()) {
                            if (item.getTitle().toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredList.add(item);
                            }
                        }
                    }
                }
                // A new adapter is built for each change instead of filtering in place.
                // audioAdapter now points to it, so the toolbar actions apply to the filtered
                // items.
                audioAdapter = new MediaListAdapter(filteredList, getActivity(), listType);
                recyclerView.setAdapter(audioAdapter);
                // The fast scroller is hidden when nothing matches and shown again as soon as
                // something does.
                if (audioAdapter.getItemCount() > 0)
                    fastScroller.setVisibility(View.VISIBLE);
                else
                    fastScroller.setVisibility(View.GONE);
                if (audioAdapter != null) {
                    // The listeners must be reattached because the new adapter starts without
                    // them. These copies match those in setupListeners, except that they leave the
                    // visibility of selectAllLayout and shareLayout as it was and attach no check
                    // listener.
                    audioAdapter.setActionListener(new OnToggleListener() {
                        @Override
                        public void onEnabledChanged(boolean enabled) {
                            if(enabled){
                                if(playerMode.equals("AUDIO_PLAYER"))
                                    ringToneLayout.setVisibility(View.GONE);
                            }else{
                                if(playerMode.equals("AUDIO_PLAYER"))
                                    ringToneLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    audioAdapter.setSelectionListener(new OnToggleListener() {
                        @Override
                        public void onEnabledChanged(boolean enabled) {
                            if (enabled) {
                                playListLayout.setVisibility(View.VISIBLE);
                                audioLayout.setVisibility(View.GONE);
                                videoSearchLayout.setVisibility(View.GONE);
                                if(playerMode.equals("AUDIO_PLAYER")) {
                                    backLayout.setVisibility(View.VISIBLE);
                                    addPlaylistLayout.setVisibility(View.VISIBLE);
                                    ringToneLayout.setVisibility(View.GONE);
                                    recentsLayout.setVisibility(View.VISIBLE);
                                    favLayout.setVisibility(View.GONE);
                                    unsentLayout.setVisibility(View.GONE);
                                    deleteLayout.setVisibility(View.VISIBLE);
                                }else if(playerMode.equals("VIDEO_PLAYER")) {
                                    backLayout.setVisibility(View.VISIBLE);
                                    addPlaylistLayout.setVisibility(View.GONE);
                                    ringToneLayout.setVisibility(View.GONE);
                                    favLayout.setVisibility(View.VISIBLE);
                                    recentsLayout.setVisibility(View.VISIBLE);
                                    unsentLayout.setVisibility(View.GONE);
                                    deleteLayout.setVisibility(View.VISIBLE);
                                }else if(playerMode.equals("RECENT_PLAYER")) {
                                    backLayout.setVisibility(View.VISIBLE);
                                    recentsLayout.setVisibility(View.GONE);
                                    addPlaylistLayout.setVisibility(View.GONE);
                                    ringToneLayout.setVisibility(View.GONE);
                                    favLayout.setVisibility(View.GONE);
                                    unsentLayout.setVisibility(View.VISIBLE);
                                    deleteLayout.setVisibility(View.GONE);
                                }
                            } else {
                                playListLayout.setVisibility(View.GONE);
                                audioLayout.setVisibility(View.VISIBLE);
                                videoSearchLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Opens the search row by hiding the other two rows. The list keeps its current adapter
        // until the text changes.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioLayout.setVisibility(View.GONE);
                playListLayout.setVisibility(View.GONE);
                videoSearchLayout.setVisibility(View.VISIBLE);
            }
        });

        // The cursor is shown on tap and hidden again by the close button.
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setCursorVisible(true);
            }
        });

        // Clearing the text fires onTextChanged with an empty query, which rebuilds the adapter
        // over the full list before the rows are switched back.
        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                searchText.setCursorVisible(false);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // The window token comes from the focused view, so the keyboard is hidden only
                // when some view has focus.
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                audioLayout.setVisibility(View.VISIBLE);
                playListLayout.setVisibility(View.GONE);
                videoSearchLayout.setVisibility(View.GONE);
            }
        });

        // Clears the adapter's selection and the select-all box together, so they stay in step.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioAdapter.clearSelection();
                selectAllCheckBox.setChecked(false);
            }
        });

        // Each action on the selection (share, add to playlist, delete, ringtone) also unchecks
        // select-all afterwards.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioAdapter.shareSelected();
                selectAllCheckBox.setChecked(false);
            }
        });

        addPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioAdapter.showPlaylistDialog();
                selectAllCheckBox.setChecked(false);
            }
        });

        // Toggles the box first, then passes its new state to setAllSelected. Checking it also
        // hides the ringtone button; unchecking leaves that button to the action listener.
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAllCheckBox.isChecked())
                    selectAllCheckBox.setChecked(false);
                else {
                    selectAllCheckBox.setChecked(true);
                    ringToneLayout.setVisibility(View.GONE);
                }
                audioAdapter.setAllSelected(selectAllCheckBox.isChecked());
            }
        });

        // Setting a ringtone may first need the write-settings grant; requestWriteSettings decides
        // whether the system screen is shown.
        ringToneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestWriteSettings();
            }
        });

        // execute() returns at once, so select-all is unchecked before finishRefresh runs the
        // deletion.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RefreshTask().execute();
                selectAllCheckBox.setChecked(false);
            }
        });

        // The album, artist, snap, favorites and recents buttons follow the same permission
        // pattern as settings.
        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The full audioList, not a filtered copy, is put into ListCache under the
                        // audio_list key before AlbumsActivity starts.
                        ListCache.getInstance().put(getString(R.string.audio_list), audioList);
                        Intent intent = new Intent(getActivity(), AlbumsActivity.class);
                        // The extra carries the album_title string resource under a key with the
                        // same resource name.
                        intent.putExtra(getString(R.string.album_title), getResources().getString(R.string.album_title));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                    }

                    @Override
                    public void onDenied() {

                    }
                };
                PermissionHelper.Builder.create(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        callback).build();
            }
        });

        // Same hand-off of audioList through ListCache as the album button, then opens
        // ArtistsActivity.
        artistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        ListCache.getInstance().put(getString(R.string.audio_list), audioList);
                        Intent intent = new Intent(getActivity(), ArtistsActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                    }

                    @Override
                    public void onDenied() {

                    }
                };
                PermissionHelper.Builder.create(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        callback).build();
            }
        });

        // onCreateView shows this button only in VIDEO_PLAYER mode. It opens SnapImagesActivity
        // after the permission check.
        snapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(getActivity(), SnapImagesActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                    }

                    @Override
                    public void onDenied() {

                    }
                };
                PermissionHelper.Builder.create(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        callback).build();
            }
        });

        // onCreateView shows this button only in VIDEO_PLAYER mode. It opens FavVideosActivity
        // after the permission check.
        favDisplayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(getActivity(), FavVideosActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                    }

                    @Override
                    public void onDenied() {

                    }
                };
                PermissionHelper.Builder.create(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        callback).build();
            }
        });

        // Opens RecentActivity after the permission check.
        recentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(getActivity(), RecentActivity.class);
                        // listType is sent under the player_type key, so RecentActivity receives
                        // this page's list type rather than the stored player type.
                        intent.putExtra(getString(R.string.player_type), listType);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                    }

                    @Override
                    public void onDenied() {

                    }
                };
                PermissionHelper.Builder.create(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        callback).build();
            }
        });
    }

    /**
     * From API 23 the app needs the user to grant WRITE_SETTINGS on the system screen. The result
     * comes back to onActivityResult under writeSettingsRequestCode. Below API 23 the ringtone
     * is set directly.
     */
    private void requestWriteSettings(){
        // Settings.System.canWrite exists only from API 23, hence the version check before calling
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getActivity().getPackageName()));
                // Calling the fragment's own startActivityForResult routes the answer to this
                // fragment's onActivityResult rather than only to the activity's.
                startActivityForResult(intent, writeSettingsRequestCode);
            } else {
                // Already granted, so the ringtone is set at once with no trip to the settings
                // screen.
                audioAdapter.setAsRingtone();
                selectAllCheckBox.setChecked(false);
            }
        }else{
            audioAdapter.setAsRingtone();
            selectAllCheckBox.setChecked(false);
        }
    }

    /**
     * Must run before setupListeners and onResume, since both use these views. It also reads
     * player_type to choose the audio/video icon and sets up the list's layout manager, divider
     * and animator.
     */
    private void bindViews(View rootView) {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.mult_card_recycler);
        fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        // Links the fast scroller to the list so it can follow and drive scrolling.
        fastScroller.setRecyclerView(recyclerView);
        videoSearchLayout = (LinearLayout) rootView.findViewById(R.id.videoSearchLayout);
        audioLayout = (LinearLayout) rootView.findViewById(R.id.audioLayout);
        playListLayout = (LinearLayout) rootView.findViewById(R.id.playListLayout);
        closeSearchButton = (ImageButton) rootView.findViewById(R.id.close_search);
        searchText = (EditText) rootView.findViewById(R.id.search_text);
        visiblePlayerLayout = (RelativeLayout) rootView.findViewById(R.id.visible_player);
        songNameView = (TextViewPlus) rootView.findViewById(R.id.visibleSongName);
        artistNameView = (TextView) rootView.findViewById(R.id.visibleArtistName);
        playPauseButton = (ImageButton) rootView.findViewById(R.id.visible_play_pause);
        visibleAlbumArt = (ImageView) rootView.findViewById(R.id.visible_imageview);
        // FIT_XY stretches whatever Glide delivers into the view; the Glide calls crop the art
        // with centerCrop first.
        visibleAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
        albumIcon = (ImageView) rootView.findViewById(R.id.album);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.selectAll);
        artistIcon = (ImageView) rootView.findViewById(R.id.artist);
        songsIcon = (ImageView) rootView.findViewById(R.id.songs);
        searchIcon = (ImageView) rootView.findViewById(R.id.search);
        settingsIcon = (ImageView) rootView.findViewById(R.id.settings);
        audioVideoIcon  = (ImageView) rootView.findViewById(R.id.audio_video);
        snapLayout = (RelativeLayout) rootView.findViewById(R.id.snapLayout);
        favDisplayLayout = (RelativeLayout) rootView.findViewById(R.id.favDisplayLayout);
        addPlaylistLayout = (RelativeLayout) rootView.findViewById(R.id.addPlaylistLayout);
        backLayout = (RelativeLayout) rootView.findViewById(R.id.backLayout);
        selectAllLayout = (RelativeLayout) rootView.findViewById(R.id.selectAllLayout);
        favLayout = (RelativeLayout) rootView.findViewById(R.id.favLayout);
        recentsLayout = (RelativeLayout) rootView.findViewById(R.id.recentsLayout);
        unsentLayout = (RelativeLayout) rootView.findViewById(R.id.unsentLayout);
        ringToneLayout = (RelativeLayout) rootView.findViewById(R.id.ringToneLayout);
        deleteLayout = (RelativeLayout) rootView.findViewById(R.id.deleteLayout);
        albumLayout = (RelativeLayout) rootView.findViewById(R.id.albumLayout);
        artistLayout = (RelativeLayout) rootView.findViewById(R.id.artistLayout);
        songsLayout = (RelativeLayout) rootView.findViewById(R.id.songsLayout);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.searchLayout);
        settingsLayout = (RelativeLayout) rootView.findViewById(R.id.settingsLayout);
        shareLayout = (RelativeLayout) rootView.findViewById(R.id.shareLayout);
        audioVideoLayout = (RelativeLayout) rootView.findViewById(R.id.audio_videoLayout);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        // Defaults to AUDIO_PLAYER when nothing is stored. The icon shows the other type: the
        // video icon while audio is current, and the audio icon otherwise.
        currentPlayerType = sharedPreferences.getString(getString(R.string.player_type), "AUDIO_PLAYER");

        if(currentPlayerType.equals("AUDIO_PLAYER"))
            audioVideoIcon.setImageResource(R.drawable.ic_video_white_24dp);
        else
            audioVideoIcon.setImageResource(R.drawable.ic_audio_white_24dp);

        // A newly inflated RecyclerView has no layout manager yet, so configureRecyclerView starts
        // it at position 0.
        configureRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * This deletes the selected items behind a loading dialog. The dialog is created only when
     * isAdded() is true, so finishRefresh checks it for null before dismissing. The deletion
     * changes the list the view shows, so it runs on the UI thread in finishRefresh, before
     * clearSelection.
     */
    class RefreshTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null when the fragment was not added at onPreExecute, so no dialog is shown or
         * dismissed.
         */
        LoadingDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // getActivity() can be null while the fragment is detached, so the dialog is made only
            // while it is added.
            if (isAdded()) {
                progressDialog = new LoadingDialog(getActivity(), R.drawable.spinner);
                if (progressDialog != null)
                    progressDialog.show();
            }
        }

        /**
         * This runs on the background thread through doInBackground, so it must not touch views
         * or the list they show.
         */
        protected Void loadAudioInBackground(Void... params) {
            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute. The dialog goes first, then the adapter's
         * items are deleted, then this page's list, then the selection is cleared.
         */
        protected void finishRefresh(Void empty) {
            super.onPostExecute(empty);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Acts on the current adapter, which is a filtered one while a search is active.
            audioAdapter.deleteSelected();
            // The deleted items still carry their selection flag: they leave the page's full
            // list too, so that a later search does not bring them back.
            MediaUtils.removeSelected(audioList);
            audioAdapter.clearSelection();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The background step delegates to loadAudioInBackground, which returns null at once,
            // so finishRefresh follows right after onPreExecute.
            return loadAudioInBackground(params);
        }

        @Override
        protected void onPostExecute(Void empty) {
            finishRefresh(empty);
        }
    }

    /**
     * Sends the action code as the intent's action string, so 4 becomes "4". startService starts
     * MusicService or, if it is already running, delivers the intent to it.
     */
    private void startMusicService(int action) {
        Intent intent = new Intent(getActivity(), MusicService.class);
        intent.setAction(String.valueOf(action));
        getActivity().startService(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_audio_cards, container, false);
        bindViews(rootView);

        // The ad is shown when it loads or opens, and hidden when it fails to load, closes or
        // leaves the app.
        adView = (AdView)rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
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

        // playerMode comes from setData; when it is null, the buttons keep the visibility set by
        // the layout. AUDIO_PLAYER shows album, artist, songs, search and settings. VIDEO_PLAYER
        // shows snap, favorites, search and settings. RECENT_PLAYER shows search, settings and the
        // audio/video switch.
        if(playerMode != null){
            switch(playerMode) {
                case "AUDIO_PLAYER":
                    snapLayout.setVisibility(View.GONE);
                    albumLayout.setVisibility(View.VISIBLE);
                    artistLayout.setVisibility(View.VISIBLE);
                    songsLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                    settingsLayout.setVisibility(View.VISIBLE);
                    favDisplayLayout.setVisibility(View.GONE);
                    audioVideoLayout.setVisibility(View.GONE);
                    break;
                case "VIDEO_PLAYER":
                    snapLayout.setVisibility(View.VISIBLE);
                    albumLayout.setVisibility(View.GONE);
                    favDisplayLayout.setVisibility(View.VISIBLE);
                    artistLayout.setVisibility(View.GONE);
                    songsLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    settingsLayout.setVisibility(View.VISIBLE);
                    audioVideoLayout.setVisibility(View.GONE);
                    break;
                case "RECENT_PLAYER":
                    snapLayout.setVisibility(View.GONE);
                    albumLayout.setVisibility(View.GONE);
                    artistLayout.setVisibility(View.GONE);
                    favDisplayLayout.setVisibility(View.GONE);
                    songsLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    settingsLayout.setVisibility(View.VISIBLE);
                    audioVideoLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size, so
        // it can skip a full re-layout.
        recyclerView.setHasFixedSize(true);

        // Without a list from setData no adapter is set and setupListeners does not run, so none
        // of the toolbar or search listeners exist.
        if (audioList != null) {
            audioAdapter = new MediaListAdapter(audioList, getActivity(), listType);
            recyclerView.setAdapter(audioAdapter);
            if (audioAdapter.getItemCount() > 0)
                fastScroller.setVisibility(View.VISIBLE);
            else
                fastScroller.setVisibility(View.GONE);
            if (audioAdapter != null) {
                // The adapter must exist before setupListeners, because its first three calls
                // register callbacks on it.
                setupListeners();
            }
        }

        return rootView;
    }

    /**
     * Back is handled in order: an active selection is cleared first, then an open search is
     * closed through the close button's own handler, and only then is the activity finished.
     * audioAdapter must already exist, so setData must have supplied a list.
     */
    public void handleBack() {
        if (audioAdapter.hasSelection()) {
            audioAdapter.clearSelection();
        } else if (videoSearchLayout.getVisibility() == View.VISIBLE) {
            // performClick runs the close handler, which also clears the text and so restores the
            // full list.
            closeSearchButton.performClick();
        } else {
            getActivity().finish();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying this fragment's request code are handled. A return without the
        // permission sets nothing; once it is granted, the ringtone is set and select-all is
        // cleared.
        if (requestCode == writeSettingsRequestCode) {
            if (Settings.System.canWrite(getContext())) {
                audioAdapter.setAsRingtone();
                selectAllCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Permission answers requested for this fragment are handed to PermissionHelper together with
     * the host activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(getActivity(), requestCode, grantResults);
    }

    /**
     * The handler is created before super.onCreate and stored in the static field, so messages
     * sent through it reach the newest instance. The no-argument Handler constructor binds it to
     * the looper of the calling thread, which for onCreate is the main thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Updates the mini player's play state and song from incoming messages
        handler = new Handler() {
            @Override
            public void handleMessage(Message inputMessage) {
                // Codes 5 and 15 set the play_song flag and the button icon in opposite
                // directions. Codes 16 and 17 do the same thing. The flag is written only when isAdded()
                // is true, but the icon changes either way.
                switch (inputMessage.what) {

                    case 5:
                        if (isAdded()) {
                            prefsEditor = getActivity().getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE).edit();
                            prefsEditor.putBoolean(getString(R.string.play_song), false);
                            prefsEditor.commit();
                        }
                        playPauseButton.setBackgroundResource(R.drawable.ic_play_white_24dp);
                        playPauseButton.setTag(R.drawable.ic_play_white_24dp);
                        break;

                    case 15:
                        if (isAdded()) {
                            prefsEditor = getActivity().getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE).edit();
                            prefsEditor.putBoolean(getString(R.string.play_song), true);
                            prefsEditor.commit();
                        }
                        playPauseButton.setBackgroundResource(R.drawable.ic_pause_white_24dp);
                        playPauseButton.setTag(R.drawable.ic_pause_white_24dp);
                        break;

                    case 16:
                        if(isAdded()){
                            // SONG_POSITION is read from the message's data bundle. The bar itself
                            // is then refreshed from shared preferences, not from the message.
                            songPosition = inputMessage.getData().getInt(getString(R.string.SONG_POSITION));
                            updateVisiblePlayer();
                        }
                        break;

                    case 17:
                        if(isAdded()){
                            songPosition = inputMessage.getData().getInt(getString(R.string.SONG_POSITION));
                            updateVisiblePlayer();
                        }
                        break;

                    default:
                        // Any other code falls through to Handler's default handling.
                        super.handleMessage(inputMessage);
                }
            }
        };
        super.onCreate(savedInstanceState);
    }

    /**
     * The cast assumes any existing layout manager is a LinearLayoutManager. The value taken from
     * it is 0 when no manager is set, and it is passed to scrollToPosition after the new manager is
     * installed.
     */
    public void configureRecyclerView(RecyclerView recyclerView) {
        int scrollPosition = 0;
        // Keep the current scroll position, if a layout manager exists.
        if (recyclerView.getLayoutManager() != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            scrollPosition = layoutManager.findFirstVisibleItemPosition();
        }
        LinearLayoutManager linearLayoutManager;
        // Set/Initialise Layout manager.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // A fresh manager replaces any existing one, which is why the position is read before this
        // line.
        recyclerView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is turned off so the list does not pass its scroll events to a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Only stores references; nothing is drawn until onCreateView. It must therefore be called
     * before the view is created for the list and the mode to take effect. The list is shared
     * rather than copied, and RefreshTask removes items from it.
     */
    public void setData(List<MediaItem> audioList, String listType, String playerMode) {
        this.audioList = audioList;
        this.listType = listType;
        this.playerMode = playerMode;
    }

    @Override
    public void onResume() {

        // Reflects whether the service has started, not the stored play flag; the pause icon needs
        // both to be true.
        isPlaying = MusicService.isStarted();

        String songTitle, songArtist, albumID;
        // currentPosition is read once here and captured by both click listeners below. A click
        // therefore sends the position stored at the most recent onResume() call, not one read at click
        // time.
        int currentPosition;
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        songTitle = sharedPreferences.getString(getString(R.string.visible_song_title), "");
        // Defaults to 0 and is sent as CURRENT_POSITION by both mini player clicks.
        currentPosition = sharedPreferences.getInt(getString(R.string.visible_current_position), 0);
        songArtist = sharedPreferences.getString(getString(R.string.visible_song_artist), "");
        albumID = sharedPreferences.getString(getString(R.string.visible_album_id), "");

        if (!songTitle.equals("")) {
            // Example: a stored flag of true with the service not started gives the play icon,
            // whereas updateVisiblePlayer would show the pause icon for the same flag.
            boolean play = sharedPreferences.getBoolean(getString(R.string.play_song), true);
            if (play && isPlaying) {
                playPauseButton.setBackgroundResource(R.drawable.ic_pause_white_24dp);
                playPauseButton.setTag(R.drawable.ic_pause_white_24dp);
            } else {
                playPauseButton.setBackgroundResource(R.drawable.ic_play_white_24dp);
                playPauseButton.setTag(R.drawable.ic_play_white_24dp);
            }
            songNameView.setText(songTitle);
            artistNameView.setText(songArtist);
            Uri sArtWorkUri = Uri.parse("content://media/external/audio/media/");
            String path = sArtWorkUri.toString() + albumID + "/albumart";
            Glide.with(getContext())
                    .load(path)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(visibleAlbumArt);
            visiblePlayerLayout.setVisibility(RelativeLayout.VISIBLE);
        } else {
            visiblePlayerLayout.setVisibility(RelativeLayout.GONE);
        }

        // Both listeners are set again on each onResume, so they capture that call's
        // currentPosition and current view references.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<MediaItem> localAudioList;
                app = (MyApplication) getActivity().getApplicationContext();

                // The application's list takes priority over this page's list. When the
                // application has none, this page's list is stored there. Either way, the index i
                // below points into the same list that goes into ListCache.
                if (app.getItems() != null) {
                    ListCache.getInstance().put(getString(R.string.audio_list), app.getItems());
                    localAudioList = app.getItems();
                } else {
                    ListCache.getInstance().put(getString(R.string.audio_list), audioList);
                    app.setItems(audioList);
                    localAudioList = audioList;
                }

                // Not playing: find the song by title and start it with action 0 at the stored
                // position. Playing: send only action 4. The icon is not changed in that branch;
                // the handler's codes 5 and 15 set it.
                if (!isPlaying) {
                    for (int i = 0; i < localAudioList.size(); i++) {
                        // The song is located by comparing each item's trimmed getTitle() with
                        // the mini player's title text. The first match wins, so with duplicate
                        // titles the lowest index is used. With no match, nothing is sent and the
                        // icon stays as it is.
                        if (localAudioList.get(i).getTitle().trim().equals(songNameView.getText().toString())) {
                            songPosition = i;
                            SharedPreferences preferences = getContext().getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = preferences.edit();
                            // VISIBLE_PLAYER is stored as true before the service is started.
                            prefsEditor.putBoolean(getString(R.string.VISIBLE_PLAYER), true);
                            prefsEditor.commit();
                            Intent intent = new Intent(getActivity(), MusicService.class);
                            intent.setAction(String.valueOf(0));
                            intent.putExtra(getString(R.string.SONG_POSITION), songPosition);
                            intent.putExtra(getString(R.string.CURRENT_POSITION), currentPosition);
                            // Inside this branch isPlaying is false, so mini_player is always sent
                            // as false here.
                            if (isPlaying)
                                intent.putExtra(getString(R.string.mini_player), true);
                            else
                                intent.putExtra(getString(R.string.mini_player), false);
                            getActivity().startService(intent);
                            playPauseButton.setBackgroundResource(R.drawable.ic_pause_white_24dp);
                            playPauseButton.setTag(R.drawable.ic_pause_white_24dp);
                            // Marks playback as started, so the next click takes the action 4
                            // branch without waiting for another onResume.
                            isPlaying = true;
                            break;
                        }
                    }
                } else {
                    // Action 4 carries no song or position extras; isPlaying stays true.
                    startMusicService(4);
                    isPlaying = true;
                }
            }
        });

        // Goes through the permission check, then finds the song by title in the same way as the
        // play button and sends action 2 with the song index, the stored position and
        // visible_status.
        visiblePlayerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        List<MediaItem> localAudioList;
                        app = (MyApplication) getActivity().getApplicationContext();

                        if (app.getItems() != null) {
                            ListCache.getInstance().put(getString(R.string.audio_list), app.getItems());
                            localAudioList = app.getItems();
                        } else {
                            ListCache.getInstance().put(getString(R.string.audio_list), audioList);
                            app.setItems(audioList);
                            localAudioList = audioList;
                        }

                        // As with the play button, the first title match wins, and with no match
                        // nothing is sent.
                        for (int i = 0; i < localAudioList.size(); i++) {
                            if (localAudioList.get(i).getTitle().trim().equals(songNameView.getText().toString())) {
                                SharedPreferences preferences = getContext().getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
                                SharedPreferences.Editor prefsEditor = preferences.edit();
                                prefsEditor.putBoolean(getString(R.string.VISIBLE_PLAYER), true);
                                prefsEditor.commit();
                                songPosition = i;
                                Intent intent = new Intent(getActivity(), MusicService.class);
                                intent.setAction(String.valueOf(2));
                                intent.putExtra(getString(R.string.SONG_POSITION), songPosition);
                                intent.putExtra(getString(R.string.CURRENT_POSITION), currentPosition);
                                // visible_status is true when the button's tag is the pause icon.
                                // The tag is set in the same branches that make this bar visible,
                                // so it holds an Integer resource id whenever the bar can be
                                // tapped.
                                intent.putExtra(getString(R.string.visible_status), (int) playPauseButton.getTag() == R.drawable.ic_pause_white_24dp);
                                // Unlike the play button's branch, isPlaying can have either value
                                // here, so mini_player reports whether the service had started.
                                if(isPlaying)
                                    intent.putExtra(getString(R.string.mini_player), true);
                                else
                                    intent.putExtra(getString(R.string.mini_player), false);
                                getActivity().startService(intent);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onDenied() {

                    }
                };
                PermissionHelper.Builder.create(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        callback).build();
            }
        });

        // The ad is resumed before super.onResume and paused before super.onPause, matching the
        // fragment's visible period.
        if (adView != null)
            adView.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the ad view when the fragment is destroyed; after this the ad view must not be
        // used again.
        if(adView != null)
            adView.destroy();
        super.onDestroy();
    }
}
