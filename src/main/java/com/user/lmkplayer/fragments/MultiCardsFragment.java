/*
 * Shows a media list supplied through setCards in a RecyclerView with a fast scroller, a banner ad
 * and a toolbar that switches between three bars: the normal audio bar, a search bar and a
 * selection bar. setCards has to run before onCreateView, which builds the adapter from the stored
 * list and then wires the toolbar controls to it in setUpClickListeners; with no cards, no adapter
 * exists and no listeners are attached. Typing in the search field filters the full list into a
 * fresh adapter that replaces the field, so toolbar actions then act on the filtered view.
 * Selection actions (favorite, share, delete, select all) go through the adapter, deletion
 * finishing in RefreshTask, and handleBack lets the host undo a selection and a search before
 * leaving.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.user.lmkplayer.Activities.FavVideosActivity;
import com.user.lmkplayer.Activities.RecentActivity;
import com.user.lmkplayer.Activities.SettingsActivity;
import com.user.lmkplayer.Activities.SnapImagesActivity;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.FastScroller;
import com.user.lmkplayer.Utils.LoadingDialog;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.adapters.MediaListAdapter2;
import com.user.lmkplayer.callback.OnPositionChangedListener;
import com.user.lmkplayer.callback.OnToggleListener;

import java.util.ArrayList;
import java.util.List;

public class MultiCardsFragment extends Fragment {
    /**
     * Current adapter on the RecyclerView. onCreateView creates it from cards, and each search
     * keystroke replaces it with one over the filtered items. The click handlers read this field
     * at click time, so they act on whichever adapter is showing.
     */
    MediaListAdapter2 adapter;
    ImageView albumIcon, artistIcon, songsIcon, searchIcon, settingsIcon, audioVideoIcon;
    CheckBox selectAllCheckBox;
    RelativeLayout backLayout, selectAllLayout, recentsLayout, favLayout, deleteLayout, shareLayout;
    RelativeLayout searchLayout, settingsLayout, snapLayout, favDisplayLayout;
    LinearLayout audioLayout, videoSearchLayout, playListLayout;
    RecyclerView recyclerView;
    /**
     * Full, unfiltered list from setCards. Search filters from it, and RefreshTask removes deleted
     * items from it.
     */
    private List<MediaItem> cards;
    /**
     * playerType comes from setCards and is passed to adapters and to RecentActivity;
     * storedPlayerType is read from preferences in bindViews and only picks the audio/video icon.
     */
    private String playerType, storedPlayerType;
    /**
     * Request code for the system write-settings screen, matched again in onActivityResult.
     */
    private int writeSettingsRequestCode = 123;
    EditText searchText;
    ImageButton closeSearchButton;
    FastScroller fastScroller;
    /**
     * Receives item positions forwarded from the adapter's click listener, but only when non-null.
     */
    OnPositionChangedListener listener;
    AdView adView;

    /**
     * Attaches handlers only when an adapter exists, so a fragment given no cards keeps its
     * toolbar inert. It has to run after bindViews, because it dereferences the bound views.
     */
    private void setUpClickListeners() {
        if (adapter != null) {
            favLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.addSelectedToFavorites();
                    // Resets select-all after favoriting, as share and delete also do.
                    selectAllCheckBox.setChecked(false);
                }
            });

            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.shareSelected();
                    selectAllCheckBox.setChecked(false);
                }
            });


            settingsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Settings opens only once read-storage access is granted; on denial nothing
                    // happens and the tap is dropped.
                    PermissionHelper.Builder.create(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Intent i = new Intent(getActivity(), SettingsActivity.class);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                        }

                        @Override
                        public void onDenied() {

                        }
                    }).build();
                }
            });

            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Rebuilds the result from the full list on every change, so deleting
                    // characters widens the match again.
                    int textLength = charSequence.length();
                    List<MediaItem> filteredCards = new ArrayList<>();
                    if (cards != null) {
                        for (int pos = 0; pos < cards.size(); pos++) {
                            MediaItem item = cards.get(pos);
                            // A title shorter than the query cannot contain it, so this length
                            // check only skips titles that would fail the contains test anyway.
                            if (textLength <= item.getTitle().length()) {

                                // Case-insensitive substring match. Example: query "so" over
                                // titles "Song A", "My song" and "Intro" keeps the first two; an
                                // empty query matches every title.
                                if (item.getTitle().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                    filteredCards.add(item);
                                }
                            }
                        }
                    }
                    if (filteredCards != null) {
                        // Each keystroke builds a new adapter over the filtered items and makes it
                        // the current one; the fast scroller is shown only when the result is
                        // non-empty.
                        adapter = new MediaListAdapter2(filteredCards, getActivity(), playerType);
                        recyclerView.setAdapter(adapter);
                        if (adapter.getItemCount() > 0) {
                            fastScroller.setVisibility(View.VISIBLE);
                        } else {
                            fastScroller.setVisibility(View.GONE);
                        }
                    }

                    // The new adapter needs its own selection listener so that selecting within
                    // search results still swaps the bars: the selection bar while a selection
                    // exists, the audio bar once it ends.
                    adapter.setSelectionListener(new OnToggleListener() {
                        @Override
                        public void onEnabledChanged(boolean enabled) {
                            if (enabled) {
                                playListLayout.setVisibility(View.VISIBLE);
                                audioLayout.setVisibility(View.GONE);
                                videoSearchLayout.setVisibility(View.GONE);
                            } else {
                                playListLayout.setVisibility(View.GONE);
                                audioLayout.setVisibility(View.VISIBLE);
                                videoSearchLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening search only swaps the bars; the list is untouched until the text
                    // changes.
                    audioLayout.setVisibility(View.GONE);
                    playListLayout.setVisibility(View.GONE);
                    videoSearchLayout.setVisibility(View.VISIBLE);
                }
            });

            closeSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the text fires onTextChanged with an empty query, which matches
                    // every title and so restores the full list in a new adapter.
                    searchText.setText("");
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                            getActivity().INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when some view in the activity has focus, since
                    // the window token is taken from that focused view.
                    if (getActivity().getCurrentFocus() != null)
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    audioLayout.setVisibility(View.VISIBLE);
                    playListLayout.setVisibility(View.GONE);
                    videoSearchLayout.setVisibility(View.GONE);
                }
            });

            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back arrow in the selection bar: ends the selection and unticks select-all.
                    adapter.clearSelection();
                    selectAllCheckBox.setChecked(false);
                }
            });
            selectAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the box by hand, then passes its new state to selectAll on the current
                    // adapter.
                    if (selectAllCheckBox.isChecked()) {
                        selectAllCheckBox.setChecked(false);
                    } else {
                        selectAllCheckBox.setChecked(true);
                    }
                    adapter.selectAll(selectAllCheckBox.isChecked());
                }
            });

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The deletion runs in RefreshTask. The checkbox is reset right away, before
                    // the files are gone.
                    new RefreshTask().execute();
                    selectAllCheckBox.setChecked(false);
                }
            });

            snapLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same read-storage gate as settings, then opens the snap images screen with
                    // the same slide animation.
                    PermissionHelper.Builder.create(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Intent i = new Intent(getActivity(), SnapImagesActivity.class);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                        }

                        @Override
                        public void onDenied() {

                        }
                    }).build();
                }
            });

            favDisplayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same read-storage gate, then opens the favorite videos screen.
                    PermissionHelper.Builder.create(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Intent i = new Intent(getActivity(), FavVideosActivity.class);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                        }

                        @Override
                        public void onDenied() {

                        }
                    }).build();
                }
            });


            recentsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PermissionHelper.Builder.create(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Intent i = new Intent(getActivity(), RecentActivity.class);
                            // Recents is the only screen handed the player type, as an extra keyed
                            // by the player_type string resource.
                            i.putExtra(getString(R.string.player_type), playerType);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                        }

                        @Override
                        public void onDenied() {

                        }
                    }).build();
                }
            });

            // Selection listener on the initial adapter: entering selection shows the selection
            // bar, leaving it returns to the audio bar, and either way the search bar is hidden.
            adapter.setSelectionListener(new OnToggleListener() {
                @Override
                public void onEnabledChanged(boolean enabled) {
                    if (enabled) {
                        playListLayout.setVisibility(View.VISIBLE);
                        audioLayout.setVisibility(View.GONE);
                        videoSearchLayout.setVisibility(View.GONE);
                    } else {
                        playListLayout.setVisibility(View.GONE);
                        audioLayout.setVisibility(View.VISIBLE);
                        videoSearchLayout.setVisibility(View.GONE);
                    }
                }
            });

            // Item clicks are forwarded to the outer listener as positions in this adapter.
            adapter.setItemClickListener(new OnPositionChangedListener() {
                @Override
                public void onPositionChanged(int position) {
                    if (listener != null) {
                        listener.onPositionChanged(position);
                    }
                }
            });
        }

    }


    /**
     * Sets the selected item as ringtone once the app may write system settings, asking for that
     * access first when it is missing.
     */
    private void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getContext())) {
                // Opens the system screen for this package; the answer comes back in
                // onActivityResult under writeSettingsRequestCode.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getActivity().getPackageName())), writeSettingsRequestCode);
            } else {
                adapter.setAsRingtone();
            }

        } else {
            // Before Android 6.0 writing system settings needs no runtime grant, so the ringtone
            // is set directly.
            adapter.setAsRingtone();
        }

    }

    private void bindViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.mult_card_recycler);
        fastScroller = (FastScroller) v.findViewById(R.id.fastscroller);
        // The scroller is tied to this RecyclerView before any adapter is set; onCreateView later
        // toggles its visibility.
        fastScroller.setRecyclerView(recyclerView);
        videoSearchLayout = (LinearLayout) v.findViewById(R.id.videoSearchLayout);
        audioLayout = (LinearLayout) v.findViewById(R.id.audioLayout);
        playListLayout = (LinearLayout) v.findViewById(R.id.playListLayout);
        closeSearchButton = (ImageButton) v.findViewById(R.id.close_search);
        searchText = (EditText) v.findViewById(R.id.search_text);
        albumIcon = (ImageView) v.findViewById(R.id.album);
        artistIcon = (ImageView) v.findViewById(R.id.artist);
        selectAllCheckBox = (CheckBox) v.findViewById(R.id.selectAll);
        songsIcon = (ImageView) v.findViewById(R.id.songs);
        searchIcon = (ImageView) v.findViewById(R.id.search);
        settingsIcon = (ImageView) v.findViewById(R.id.settings);
        audioVideoIcon = (ImageView) v.findViewById(R.id.audio_video);
        snapLayout = (RelativeLayout) v.findViewById(R.id.snapLayout);
        favDisplayLayout = (RelativeLayout) v.findViewById(R.id.favDisplayLayout);
        selectAllLayout = (RelativeLayout) v.findViewById(R.id.selectAllLayout);
        backLayout = (RelativeLayout) v.findViewById(R.id.backLayout);
        favLayout = (RelativeLayout) v.findViewById(R.id.favLayout);
        recentsLayout = (RelativeLayout) v.findViewById(R.id.recentsLayout);
        deleteLayout = (RelativeLayout) v.findViewById(R.id.deleteLayout);
        shareLayout = (RelativeLayout) v.findViewById(R.id.shareLayout);
        searchLayout = (RelativeLayout) v.findViewById(R.id.searchLayout);
        settingsLayout = (RelativeLayout) v.findViewById(R.id.settingsLayout);


        // The player type is read from the private LA_PLAYER_PREF file, defaulting to
        // AUDIO_PLAYER. The icon shows the other mode: AUDIO_PLAYER shows the video icon, and any
        // other value shows the audio icon.
        SharedPreferences prefs = getActivity().getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        storedPlayerType = prefs.getString(getString(R.string.player_type), "AUDIO_PLAYER");

        if (storedPlayerType.equals("AUDIO_PLAYER")) {
            audioVideoIcon.setImageResource(R.drawable.ic_video_white_24dp);

        } else {
            audioVideoIcon.setImageResource(R.drawable.ic_audio_white_24dp);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mult_cards, container, false);
        bindViews(v);

        adView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The banner is visible after a load or while opened, and hidden after a failed request, a
        // close, or when the user leaves the app.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // hide the banner when the ad request fails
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


        // setUpRecyclerView installs a LinearLayoutManager and scrolls; the next lines then
        // install another manager, the divider and the animator.
        recyclerView.setHasFixedSize(true);
        setUpRecyclerView(recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // An adapter exists only if setCards ran before the view was created; otherwise the list
        // stays empty and setUpClickListeners attaches nothing.
        if (cards != null) {
            adapter = new MediaListAdapter2(cards, getActivity(), playerType);
            recyclerView.setAdapter(adapter);
            if (adapter.getItemCount() > 0) {
                fastScroller.setVisibility(View.VISIBLE);
            } else {
                fastScroller.setVisibility(View.GONE);
            }
        }
        setUpClickListeners();
        return v;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the write-settings screen: while access is still missing, requestWriteSettings
        // shows the screen again, so the user is asked each time they return without granting;
        // once granted, the ringtone is set.
        if (requestCode == writeSettingsRequestCode) {

            if (!Settings.System.canWrite(getContext())) {
                requestWriteSettings();
            } else {
                adapter.setAsRingtone();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results for the storage requests made through PermissionHelper in the click
        // handlers arrive here and are handed on to it together with the host activity.
        PermissionHelper.onRequestPermissionsResult(getActivity(), requestCode, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Replaces the layout manager while keeping the first visible item in view. Any existing
     * manager must be a LinearLayoutManager, or the cast fails; with none, as on a freshly
     * inflated view, it scrolls to position 0.
     */
    public void setUpRecyclerView(RecyclerView recyclerView) {
        int oldScrollPosition = 0;
        // remember the current position before replacing the layout manager
        if (recyclerView.getLayoutManager() != null) {
            oldScrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // go back to the remembered position
        recyclerView.scrollToPosition(oldScrollPosition);
    }


    /**
     * Deletes the selected files behind a spinner and clears the selection afterwards. Both change
     * the list the view shows, so they run on the main thread, in onPostExecute.
     */
    class RefreshTask extends AsyncTask<Void, Void, Void> {
        /**
         * Spinner shown while the task runs; stays null if the fragment was not attached when the
         * task started.
         */
        LoadingDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // getActivity() is null when the fragment is not attached, so the dialog is built only
            // while attached.
            if (isAdded()) {
                progressDialog = new LoadingDialog(getActivity(), R.drawable.spinner);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog may never have been created, hence the null check before dismissing.
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Deletion goes through the current adapter, which after a search holds only the
            // filtered items.
            adapter.deleteSelectedFiles();
            // The deleted items still carry their selection flag: they leave the page's full
            // list too, so that a later search does not bring them back.
            MediaUtils.removeSelected(cards);
            // Clearing comes last, after both the adapter and the full list have used the
            // selection flags.
            adapter.clearSelection();

        }


    }


    /**
     * Has to be called before the view is created, because onCreateView reads both values to build
     * the first adapter. The list reference is stored as given.
     */
    public void setCards(List<MediaItem> cards, String playerType) {
        this.cards = cards;
        this.playerType = playerType;
    }

    /**
     * Returns true only when there is nothing to undo. A first back press clears a selection, the
     * next closes an open search, and only then is true returned. Relies on an adapter having been
     * created in onCreateView.
     */
    public boolean handleBack() {
        if (adapter.hasSelection()) {
            adapter.clearSelection();
            return false;
        } else if (videoSearchLayout.getVisibility() == View.VISIBLE) {
            // performClick runs the close handler, which clears the query, restores the full list
            // and hides the keyboard.
            closeSearchButton.performClick();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onResume() {
        // The null check covers a fragment whose view, and so its ad, was never created.
        if (adView != null) {
            adView.resume();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Pauses the ad before the fragment itself pauses.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the ad before the fragment is destroyed.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
