/*
 * Full-screen player screen that builds a song list, shows it as swipeable title pages plus a
 * horizontal card list, and drives MusicService through intents whose action is a number. The list
 * comes either from an ACTION_VIEW intent (a file path matched to a media store row, a file read
 * through its tags, or a content URI query) or from the list held by MyApplication. A page or card
 * selection starts the service with action "0" and the position, then sends action 7 with a seek
 * position. Messages posted to the static playbackHandler update the buttons, the "LA_PLAYER_PREF"
 * preferences and the shown song. A 100 ms polling loop reads MusicService's duration and position
 * into the seek bar, and vertical drags on the pager set the music stream volume.
 */
package com.user.lmkplayer.Activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Service.MusicService;
import com.user.lmkplayer.Utils.ImageTransformation;
import com.user.lmkplayer.Utils.MarginDecoration;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.MyApplication;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.Utils.UriUtils;
import com.user.lmkplayer.adapters.AlbumCardAdapter;
import com.user.lmkplayer.callback.OnPositionChangedListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the pager's touch listener, which feeds volume gestures, and the seek bar's
 * listener, which turns a finished drag into a seek request.
 */
public class AudioPlayerActivity extends android.support.v7.app.AppCompatActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Rebuilt on every page or card selection that starts a song, so it only ever holds the most
     * recent start request.
     */
    private Intent serviceIntent;
    private ImageButton shuffleButton, repeatButton;
    private ImageView showListButton, playPauseButton;
    private SeekBar seekBar;
    private TextView startTimeText, endTimeText, volumeText;
    private RecyclerView songRecyclerView;
    private AlbumCardAdapter songListAdapter;
    private ImageView volumeIcon;
    /**
     * albumArtView gets the full background art through Glide with ImageTransformation, and
     * songArtView gets a circular crop of the album bitmap or of no_photo.
     */
    ImageView songArtView, albumArtView;
    private LinearLayout volumeLayout;
    private ViewPager viewPager;
    private SongPagerAdapter pagerAdapter;
    /**
     * Field use in MediaItem: getTitle() holds the title, getDuration() the duration in ms as text,
     * getArtist() the artist and getUri() a file path. loadSongFromFile fills them this way, and
     * the prefs writes below read them the same way.
     */
    private List<MediaItem> songs;
    private SharedPreferences prefs;
    /**
     * isPlaying mirrors the play/pause button tag; miniPlayer makes the first page selection skip
     * seeking and info refresh; fromNotification makes Back open MultHomePageActivity before
     * closing.
     */
    private boolean isPlaying, miniPlayer, fromNotification;
    private SharedPreferences.Editor editor;
    /**
     * Last value read from MusicService.getDuration() by progressUpdater; onStopTrackingTouch
     * scales the seek bar percent against it, so it stays 0 until the first poll.
     */
    private long duration;
    /**
     * Created during field initialisation on the main thread; it carries only the progressUpdater
     * chain.
     */
    private Handler handler = new Handler();
    /**
     * songPosition is the index into songs of the shown song; currentPosition is the playback
     * position from the launching intent, passed on to the service on the first selection.
     */
    private int songPosition, currentPosition;

    /**
     * Upper bound of STREAM_MUSIC; adjustVolume scales drag fractions by it and clamps to it.
     */
    private int maxVolume;
    private AudioManager audioManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Created before the views so onTouch can feed it as soon as the pager gets its touch
        // listener.
        gestureDetector = new GestureDetector(this, new VolumeGestureListener());

        albumArtView = (ImageView) findViewById(R.id.displayArt);
        songArtView = (ImageView) findViewById(R.id.songDisplayArt);

        if (getIntent() != null) {
            // Opened by another app on a file or media URI: the list is built from the data URI,
            // and because such intents carry no position extra, songPosition falls back to 0.
            if (TextUtils.equals(getIntent().getAction(), Intent.ACTION_VIEW)) {
                Uri songUri = getIntent().getData();
                // For a file path, the media store row whose DATA column equals the path is looked
                // up so that its _ID can be turned into a content URI and loaded with the full
                // column set.
                if (TextUtils.equals(songUri.getScheme(), "file")) {
                    String songPath = songUri.getPath();

                    ContentResolver contentResolver = getContentResolver();
                    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = {AudioColumns._ID};
                    String selection = AudioColumns.DATA + "=? ";
                    String[] selectionArgs = new String[]{songPath};
                    Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
                    // A null cursor leaves songs null, which the empty check below turns into
                    // finish().
                    if (cursor != null) {
                        if (cursor.getCount() != 0) {
                            if (cursor.moveToFirst()) {
                                int idColumn = cursor.getColumnIndex(AudioColumns._ID);
                                int id = cursor.getInt(idColumn);
                                cursor.close();
                                Uri initialUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
                                loadSongsFromUri(initialUri);
                            }
                        } else {
                            // the file is not in the media store, read its tags directly
                            cursor.close();
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            // The file's tags are read straight from the file URI, and
                            // loadSongFromFile builds a one-song list from them.
                            mediaMetadataRetriever.setDataSource(this, songUri);
                            loadSongFromFile(mediaMetadataRetriever, songPath);
                            try {
                                mediaMetadataRetriever.release();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (TextUtils.equals(songUri.getScheme(), "content")) {
                    // A content URI is queried as given; it can name a single song or a whole
                    // collection.
                    loadSongsFromUri(songUri);
                }
            } else {
                // Normal launch from inside the app: the list is whatever MyApplication holds, and
                // visible_status tells whether playback is running, which sets the initial
                // play/pause icon.
                songs = ((MyApplication) getApplicationContext()).getItems();
                isPlaying = getIntent().getBooleanExtra(getString(R.string.visible_status), false);
            }
        } else {
            songs = ((MyApplication) getApplicationContext()).getItems();
            isPlaying = getIntent().getBooleanExtra(getString(R.string.visible_status), false);
        }
        // Nothing to play (a row that the filter leaves out, or a lookup that found none): the
        // player closes rather than select a song that is not there.
        if (songs == null || songs.isEmpty()) {
            finish();
            return;
        }

        // Every preference read and write in this class uses this same file name, so the stored
        // flags are shared with anything else that opens it.
        prefs = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE);
        // Index of the song to show, 0 when absent; it must be below songs.size() or the list
        // lookups in updateSongInfo throw.
        songPosition = getIntent().getIntExtra(getString(R.string.SONG_POSITION), 0);
        fromNotification = getIntent().getBooleanExtra(getString(R.string.from_notification), false);
        miniPlayer = getIntent().getBooleanExtra(getString(R.string.mini_player), false);
        currentPosition = getIntent().getIntExtra(getString(R.string.CURRENT_POSITION), 0);
        // Must run after songs and isPlaying are set: it builds the card adapter over songs and
        // picks the play/pause icon from isPlaying.
        initViews();

        seekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // Orange icons mark a mode as on, white as off; only playbackHandler codes 9/10 and 12/13
        // change these flags afterwards.
        if(prefs.getBoolean(getString(R.string.repeat_status),false)){
            repeatButton.setBackgroundResource(R.drawable.ic_repeat_orange_24dp);
        }else {
            repeatButton.setBackgroundResource(R.drawable.ic_repeat_white_24dp);
        }

        if(prefs.getBoolean(getString(R.string.shuffle_status),false)){
            shuffleButton.setBackgroundResource(R.drawable.ic_shuffle_orange_24dp);
        }else {
            shuffleButton.setBackgroundResource(R.drawable.ic_shuffle_white_24dp);
        }

        // Always true here, since an empty or null list has already finished the activity.
        if (songs != null && songs.size() > 0) {
            pagerAdapter = new SongPagerAdapter(this);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(pageChangeListener);
        }

        // ViewPager does not report a selection when asked for the page it already shows, so for
        // position 0 the selection is fired by hand after layout; without it the first song would
        // never be sent to the service.
        if(songPosition == 0){
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    pageChangeListener.onPageSelected(viewPager.getCurrentItem());
                }
            });
        }

        // For any position above 0, the setCurrentItem inside selectSong fires onPageSelected
        // itself, which starts that song.
        selectSong(songPosition);

        // onTouch always returns false, so the pager still swipes while the gesture detector
        // watches the same events for vertical drags.
        viewPager.setOnTouchListener(this);

        // Built on the main thread, so handleMessage runs there and can touch views. Codes: 15
        // playing, 5 paused, 12/13 shuffle on/off, 9/10 repeat on/off, 16 and 17 a new song
        // position in the message bundle, 14 close the player; any other code goes to the base
        // class.
        playbackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                editor = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE).edit();
                switch(msg.what) {
                    case 15:
                        isPlaying = true;
                        editor.putBoolean(getString(R.string.play_song), true);
                        editor.commit();
                        playPauseButton.setBackgroundResource(R.drawable.ic_pause_white_24dp);
                        playPauseButton.setTag(R.drawable.ic_pause_white_24dp);
                        break;
                    case 5:
                        isPlaying = false;
                        editor.putBoolean(getString(R.string.play_song), false);
                        editor.commit();
                        playPauseButton.setBackgroundResource(R.drawable.ic_play_white_24dp);
                        playPauseButton.setTag(R.drawable.ic_play_white_24dp);
                        break;
                    case 12:
                        editor.putBoolean(getString(R.string.shuffle_status), true);
                        editor.commit();
                        shuffleButton.setBackgroundResource(R.drawable.ic_shuffle_orange_24dp);
                        break;
                    case 13:
                        editor.putBoolean(getString(R.string.shuffle_status), false);
                        editor.commit();
                        shuffleButton.setBackgroundResource(R.drawable.ic_shuffle_white_24dp);
                        break;
                    case 9:
                        editor.putBoolean(getString(R.string.repeat_status), true);
                        editor.commit();
                        repeatButton.setBackgroundResource(R.drawable.ic_repeat_orange_24dp);
                        break;
                    case 10:
                        editor.putBoolean(getString(R.string.repeat_status), false);
                        editor.commit();
                        repeatButton.setBackgroundResource(R.drawable.ic_repeat_white_24dp);
                        break;
                    case 16:
                        // Read from the bundle under the SONG_POSITION key; a missing key gives 0,
                        // and a value outside songs makes songs.get throw.
                        songPosition = msg.getData().getInt(getString(R.string.SONG_POSITION));
                        updateSongInfo(songPosition);
                        // If this changes the page, pageChangeListener also fires and sends action
                        // "0" for the same position to the service.
                        viewPager.setCurrentItem(songPosition, false);
                        songRecyclerView.scrollToPosition(songPosition);
                        editor.putString(getString(R.string.visible_song_title), songs.get(songPosition).getTitle());
                        editor.putString(getString(R.string.visible_song_artist), songs.get(songPosition).getArtist());
                        editor.putString(getString(R.string.visible_album_id), String.valueOf(songs.get(songPosition).getId()));
                        editor.commit();
                        break;
                    case 17:
                        songPosition = msg.getData().getInt(getString(R.string.SONG_POSITION));
                        updateSongInfo(songPosition);
                        viewPager.setCurrentItem(songPosition, false);
                        songRecyclerView.scrollToPosition(songPosition);
                        editor.putString(getString(R.string.visible_song_title), songs.get(songPosition).getTitle());
                        editor.putString(getString(R.string.visible_song_artist), songs.get(songPosition).getArtist());
                        editor.putString(getString(R.string.visible_album_id), String.valueOf(songs.get(songPosition).getId()));
                        editor.commit();
                        break;
                    case 14:
                        finish();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
        // Remembered so that onDestroy only clears the static handler if it is still this
        // instance's.
        ownPlaybackHandler = playbackHandler;
    }

    GestureDetector gestureDetector;
    /**
     * -1 means no starting volume has been captured for the current drag; adjustVolume captures it
     * once and onTouch resets it on ACTION_UP, so each drag is measured from the volume at its
     * start.
     */
    private int initialVolume = -1;

    /**
     * Turns vertical drags on the pager into absolute volume changes, and leaves horizontal drags
     * to the pager's page swipe.
     */
    private class VolumeGestureListener extends GestureDetector.SimpleOnGestureListener {
        // Horizontal scroll detection
        private boolean horizontalScroll;
        /**
         * Set on every down event so that only the first scroll step of a gesture decides its
         * direction.
         */
        private boolean firstScroll;

        /**
         * scrollFraction is the upward drag since touch-down divided by the pager height. Example
         * with maxVolume 15 and a starting volume of 5: 0.4 gives (int) 6.0 + 5 = 11, shown as
         * (int) 73.3 = "73%"; -0.5 gives (int) -7.5 = -7, so -2, clamped to 0 and shown as "off".
         */
        private void adjustVolume(float scrollFraction) {
            if (initialVolume == -1) {
                // Get the current volume (in Android speak)
                initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (initialVolume < 0)
                    initialVolume = 0;
            }
            // Get the change to be made (using vertical scroll
            // and max volume)
            int volume = (int) (scrollFraction *
                    AudioPlayerActivity.this.maxVolume) + initialVolume;
            // Clamp
            if (volume > AudioPlayerActivity.this.maxVolume)
                volume = AudioPlayerActivity.this.maxVolume;
            else if (volume < 0)
                volume = 0;
            // Change volume
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

            // Display the volume level
            int displayVolume = (int) (((double) volume) / ((double) AudioPlayerActivity.this.maxVolume) * 100.0);
            String label = displayVolume + "%";
            if (displayVolume == 0)
                label = "off";
            // Each call posts its own hide after one second, so the overlay stays visible while
            // moves keep arriving and disappears about a second after the last one.
            volumeIcon.setBackgroundResource(R.drawable.ic_volume_on_white_24dp);
            volumeText.setText(label);
            volumeLayout.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    volumeLayout.setVisibility(View.GONE);
                }
            }, 1000);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Marks the start of a new gesture so the next onScroll re-evaluates the direction.
            firstScroll = true;
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // For each scroll event, get the vertical scroll distance in pixels
            float scrollPixelsY = e1.getY() - e2.getY();
            if (firstScroll) {
                // The first step alone fixes the direction for the whole gesture; equal horizontal
                // and vertical distances count as horizontal.
                horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                firstScroll = false;
            }

            // Vertical scrolls change the volume, as a fraction of the pager height
            if (!horizontalScroll) {
                adjustVolume(scrollPixelsY / AudioPlayerActivity.this.viewPager.getHeight());
                // A second hide is queued two seconds out for every vertical step, on top of the
                // one-second hide that adjustVolume queues.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        volumeLayout.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Runs for every page change, including the programmatic setCurrentItem calls from selectSong,
     * the handler codes 16/17 and card clicks, so each of those also restarts the service on that
     * position.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {
            // All work happens in onGranted; a denial runs the empty onDenied, so the page stays
            // shown but nothing is sent to the service.
            PermissionHelper.Builder.create(AudioPlayerActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    // getUri() holds a file path here; a song whose file no longer exists is
                    // dropped from the list instead of played.
                    File audioFile = new File(songs.get(position).getUri());
                    if (audioFile.exists()) {
                        String path = "content://media/external/audio/media/" + songs.get(position).getId() + "/albumart";
                        Glide.with(getApplicationContext())
                                .load(path)
                                .centerCrop()
                                .placeholder(R.drawable.music_player_background)
                                .bitmapTransform(new Transformation[]{new ImageTransformation(getApplicationContext())})
                                .into(albumArtView);
                        songArtView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Bitmap bitmapArt = null;
                        try {
                            // An IOException leaves bitmapArt null, which selects the no_photo
                            // fallback below.
                            bitmapArt = MediaStore.Images.Media.getBitmap(getContentResolver(), UriUtils.toUri(String.valueOf(songs.get(position).getAlbumId())));

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Only a null bitmap leads to the fallback branch.
                        if (bitmapArt != null && !bitmapArt.equals("")) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), bitmapArt);
                            circularBitmapDrawable.setCircular(true);
                            songArtView.setImageDrawable(circularBitmapDrawable);
                        } else {
                            Bitmap src = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.no_photo);
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), src);
                            circularBitmapDrawable.setCircular(true);
                            songArtView.setImageDrawable(circularBitmapDrawable);
                        }
                        // The button tag is the playing state as last set by initViews,
                        // updateSongInfo or playbackHandler, and it is passed to the service as
                        // visible_status.
                        isPlaying = ((int) playPauseButton.getTag()) == R.drawable.ic_pause_white_24dp;
                        serviceIntent = new Intent(AudioPlayerActivity.this, MusicService.class);
                        // Action "0" starts the song at this position; seek_position is always 0
                        // here, and the actual resume point is sent separately as action 7.
                        serviceIntent.setAction(String.valueOf(0));
                        serviceIntent.putExtra(getString(R.string.SONG_POSITION), position);
                        serviceIntent.putExtra(getString(R.string.mini_player), miniPlayer);
                        serviceIntent.putExtra(getString(R.string.visible_status), isPlaying);
                        serviceIntent.putExtra(getString(R.string.CURRENT_POSITION), currentPosition);
                        serviceIntent.putExtra(getString(R.string.seek_position), 0);
                        startService(serviceIntent);

                        // The shown song's title, artist and getId() are saved; the id is stored
                        // under visible_album_id, the same value used to build the art URI above.
                        editor = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE).edit();
                        editor.putString(getString(R.string.visible_song_title), songs.get(position).getTitle());
                        editor.putString(getString(R.string.visible_song_artist), songs.get(position).getArtist());
                        editor.putString(getString(R.string.visible_album_id), String.valueOf(songs.get(position).getId()));
                        editor.commit();

                        // In a full-player launch, the first selection after VISIBLE_PLAYER was
                        // set seeks to currentPosition and then clears the flag, so every later
                        // page starts at 0.
                        if (!miniPlayer) {
                            if (prefs.getBoolean(getString(R.string.VISIBLE_PLAYER), false)) {
                                sendAction(7, currentPosition);
                                editor = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE).edit();
                                editor.putBoolean(getString(R.string.VISIBLE_PLAYER), false);
                                editor.commit();
                            } else {
                                sendAction(7, 0);
                            }
                            updateSongInfo(position);
                        } else {
                            miniPlayer = false;
                            isPlaying = true;
                            editor = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE).edit();
                            editor.putBoolean(getString(R.string.VISIBLE_PLAYER), false);
                            editor.commit();
                        }
                    } else {
                        // songs is the same list that both adapters show, so both must be
                        // notified; the pager recreates all pages because getItemPosition returns
                        // POSITION_NONE.
                        songs.remove(position);
                        pagerAdapter.notifyDataSetChanged();
                        songListAdapter.notifyItemRemoved(position);
                        songListAdapter.notifyItemRangeChanged(position, songs.size());
                        // The pager stays on this page, which now shows the following song, and
                        // reports no new selection: play that song as if it had been selected.
                        if (position < songs.size()) {
                            // When the removed song was the last one, no song is started.
                            onPageSelected(position);
                        }
                    }
                }

                @Override
                public void onDenied() {

                }
            }).build();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * Builds a one-song list from the file's tags. The duration stays the tag's millisecond text,
     * and a missing or empty title falls back to the file name without its last extension:
     * "/sdcard/Music/track.01.mp3" becomes "track.01".
     */
    private void loadSongFromFile(MediaMetadataRetriever mediaMetadataRetriever, String songPath) {
        songs = new ArrayList<>();

        MediaItem mediaItem = new MediaItem();
        mediaItem.setUri(songPath);
        mediaItem.setDuration(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        mediaItem.setAlbum(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
        mediaItem.setArtist(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
        String title = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        if (title == null || title.length() == 0) {
            title = new File(songPath).getName();
            int dot = title.lastIndexOf('.');
            if(dot!=-1) {
                title = title.substring(0, dot);
            }
        }
        mediaItem.setTitle(title);

        songs.add(mediaItem);
        ((MyApplication) getApplicationContext()).setItems(songs);
        // A song opened from outside is treated as playing, so the play/pause button starts in its
        // pause state.
        isPlaying = true;
    }

    /**
     * Queries songUri for titled music rows sorted by title. The result replaces songs, is stored
     * in MyApplication unless empty, and isPlaying is set true.
     */
    private void loadSongsFromUri(Uri songUri) {
        ContentResolver contentResolver = getContentResolver();
        String[] projection = {
                AudioColumns._ID,
                AudioColumns.DISPLAY_NAME,
                AudioColumns.SIZE,
                AudioColumns.DATE_ADDED,
                AudioColumns.DURATION,
                AudioColumns.ALBUM,
                AudioColumns.ALBUM_ID,
                AudioColumns.ARTIST,
                AudioColumns.COMPOSER,
                AudioColumns.DATA,
                AudioColumns.TRACK,
                AudioColumns.MIME_TYPE,
                AudioColumns.IS_ALARM,
                AudioColumns.BOOKMARK,
                AudioColumns.TITLE,
                AudioColumns.IS_NOTIFICATION,
                AudioColumns.IS_MUSIC,
        };

        // IS_MUSIC=1 leaves out rows not marked as music, such as ringtone or notification files,
        // and the title test drops rows with an empty title; either can make the result empty, and
        // onCreate then finishes.
        String selection = AudioColumns.IS_MUSIC + "=1 AND " + AudioColumns.TITLE + " != ''";
        String sortOrder = AudioColumns.TITLE + " ASC";
        Cursor cursor = contentResolver.query(songUri, projection, selection, null, sortOrder);
        songs = MediaUtils.parseAudioCursor(cursor);
        // An empty result is not stored, so a running service keeps the songs it plays.
        if (!songs.isEmpty()) ((MyApplication) getApplicationContext()).setItems(songs);
        isPlaying = true;
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification there may be nothing beneath this screen, so the home
        // activity is started first, but only once storage permission is granted.
        if (fromNotification) {
            PermissionHelper.Builder.create(AudioPlayerActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    startActivity(new Intent(AudioPlayerActivity.this, MultHomePageActivity.class));
                    overridePendingTransition(R.anim.left_right, R.anim.right_in);
                }

                @Override
                public void onDenied() {

                }
            }).build();
        }
        // The activity finishes in every case, with the same exit animation whichever branch ran.
        finish();
        overridePendingTransition(R.anim.left_right, R.anim.right_in);
        super.onBackPressed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every pager event goes through the gesture detector first; the result is ignored and
        // false is returned so the pager keeps its swipe.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Only ACTION_UP clears the captured starting volume, so the next drag reads the
                // current stream volume afresh.
                initialVolume = -1;
                break;
        }

        return false;
    }

    /**
     * Sends the action number as the intent action with a position under SEEK_POSITION; in this
     * class it is used only for action 7, the seek.
     */
    private void sendAction(int action, int position) {
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction(String.valueOf(action));
        intent.putExtra(getString(R.string.SEEK_POSITION), position);
        startService(intent);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling stops while the thumb is dragged, so a 100 ms update cannot move it out from
        // under the finger.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        int progress = seekBar.getProgress();
        // Progress runs 0 to 100 because updateSongInfo sets the maximum to 100; it and duration,
        // cast from long to int, go through MediaUtils.scaleByPercent, and the result is sent as a
        // seek.
        int seekPosition = MediaUtils.scaleByPercent(progress, (int) duration);
        sendAction(7, seekPosition);
        // Polling resumes after the seek so the bar follows the new playback position.
        scheduleProgressUpdate();
    }

    /**
     * One page per song, showing only its title from getTitle().
     */
    private class SongPagerAdapter extends android.support.v4.view.PagerAdapter {

        private Context context;
        private LayoutInflater inflater;
        /**
         * Holds only the view from the most recent instantiateItem; bindViews overwrites it, so
         * bindSongName must follow bindViews on the same page.
         */
        private TextView songNameText;

        private SongPagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private void bindSongName(final int position) {
            songNameText.setText(songs.get(position).getTitle());
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        private void bindViews(View view) {
            songNameText = (TextView) view.findViewById(R.id.songName);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page is inflated afresh and its title set once; later list changes reach it
            // only when notifyDataSetChanged recreates the pages.
            View layout = inflater.inflate(R.layout.adapter_audio_player, container, false);
            bindViews(layout);
            bindSongName(position);
            container.addView(layout);
            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed on notifyDataSetChanged, so after a removal all pages
            // are rebuilt and the titles line up with the new indices.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Assumes the adapter_audio_player root is a LinearLayout, since the object is the
            // view that instantiateItem returned.
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Collapses the card list, shows the song's info, moves pager and list to the position, and
     * wires seek, shuffle and repeat. Shuffle sends 11 and repeat sends 8; the stored flags and
     * icons change only when playbackHandler later receives 12/13 or 9/10.
     */
    private void selectSong(int position) {
        //change drawable
        showListButton.setBackgroundResource(R.drawable.ic_down_white_24dp);
        // The tag is what the list toggle in initViews reads to decide whether to open or close
        // the list, so the icon and tag must always change together.
        showListButton.setTag(R.drawable.ic_down_white_24dp);
        songRecyclerView.setVisibility(View.GONE);
        updateSongInfo(position);

        viewPager.setCurrentItem(position, false);
        songRecyclerView.scrollToPosition(position);
        seekBar.setOnSeekBarChangeListener(this);

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlaybackState(11);
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlaybackState(8);
            }
        });
    }

    /**
     * Marks play_song true, shows the end time from the song's duration text, sets the play/pause
     * icon from isPlaying, resets the bar to 0 of 100 and restarts polling.
     */
    private void updateSongInfo(int position) {
        editor = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE).edit();
        editor.putBoolean(getString(R.string.play_song), true);
        editor.commit();
        // getDuration() holds the duration in ms as text. Null or empty leaves the old end time in
        // place until progressUpdater overwrites it from the service.
        if (songs.get(position).getDuration() != null && !songs.get(position).getDuration().equals("")) {
            // The text must be a whole number of milliseconds, for example "215000"; any other
            // text makes Long.parseLong throw NumberFormatException.
            endTimeText.setText(MediaUtils.formatTimeHms(Long.parseLong(songs.get(position).getDuration())));
        }

        if (isPlaying) {
            playPauseButton.setBackgroundResource(R.drawable.ic_pause_white_24dp);
            playPauseButton.setTag(R.drawable.ic_pause_white_24dp);
        } else {
            playPauseButton.setBackgroundResource(R.drawable.ic_play_white_24dp);
            playPauseButton.setTag(R.drawable.ic_play_white_24dp);
        }
        // Progress is reset before the maximum is set; with the maximum fixed at 100, polling then
        // fills in the percent for the new song.
        seekBar.setProgress(0);
        seekBar.setMax(100);
        scheduleProgressUpdate();
    }

    private void initViews() {
        volumeIcon = (ImageView) findViewById(R.id.volume_view);
        volumeText = (TextView) findViewById(R.id.volume_text);
        volumeLayout = (LinearLayout) findViewById(R.id.volume_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        endTimeText = (TextView) findViewById(R.id.endTime);
        startTimeText = (TextView) findViewById(R.id.startTime);
        songRecyclerView = (RecyclerView) findViewById(R.id.songRecyclerView);
        showListButton = (ImageView) findViewById(R.id.showListView);
        shuffleButton = (ImageButton) findViewById(R.id.shuffle);
        repeatButton = (ImageButton) findViewById(R.id.repeat);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);

        // play_song is set true whenever the screen opens, whatever isPlaying holds.
        editor = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE).edit();
        editor.putBoolean(getString(R.string.play_song), true);
        editor.commit();

        if (isPlaying) {
            playPauseButton.setBackgroundResource(R.drawable.ic_pause_white_24dp);
            playPauseButton.setTag(R.drawable.ic_pause_white_24dp);
        } else {
            playPauseButton.setBackgroundResource(R.drawable.ic_play_white_24dp);
            playPauseButton.setTag(R.drawable.ic_play_white_24dp);
        }

        songRecyclerView.addItemDecoration(new MarginDecoration(this));
        songRecyclerView.setHasFixedSize(true);

        // Each touch-down toggles the card list, choosing the direction from the button tag set in
        // selectSong. Returning true keeps the gesture so the matching UP or CANCEL can remove the
        // tint added on press.
        findViewById(R.id.showListView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if ((int) showListButton.getTag() == R.drawable.ic_up_white_24dp) {
                            showListButton.setBackgroundResource(R.drawable.ic_down_white_24dp);
                            showListButton.setTag(R.drawable.ic_down_white_24dp);
                            songRecyclerView.setVisibility(View.GONE);
                        } else {
                            showListButton.setBackgroundResource(R.drawable.ic_up_white_24dp);
                            showListButton.setTag(R.drawable.ic_up_white_24dp);
                            songRecyclerView.setVisibility(View.VISIBLE);
                        }
                        v.getBackground().setColorFilter(getResources().getColor(R.color.colorSecondary), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return true;
            }
        });
        findViewById(R.id.nextView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getBackground().setColorFilter(getResources().getColor(R.color.colorSecondary), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        // Next is sent on press rather than on release; the new song arrives back
                        // as a playbackHandler message with code 16 or 17.
                        sendPlaybackState(16);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return true;
            }
        });
        findViewById(R.id.backView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getBackground().setColorFilter(getResources().getColor(R.color.colorSecondary), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        // Back works like next, sending action 17 with the current shuffle and
                        // repeat flags.
                        sendPlaybackState(17);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return true;
            }
        });
        findViewById(R.id.equalizerView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getBackground().setColorFilter(getResources().getColor(R.color.colorSecondary), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        // The equalizer screen opens on touch-down, and this screen stays below
                        // it.
                        startActivity(new Intent(AudioPlayerActivity.this, EqualizerActivity.class));
                        overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return true;
            }
        });
        findViewById(R.id.play_pause).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The button only sends action 4; its icon changes when playbackHandler
                        // gets 15 or 5.
                        sendPlaybackState(4);
                        v.getBackground().setColorFilter(getResources().getColor(R.color.colorSecondary), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return true;
            }
        });
        // Cards scroll horizontally; the list starts hidden and is shown only through the toggle
        // above.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
        };
        songRecyclerView.setNestedScrollingEnabled(false);
        songRecyclerView.setLayoutManager(layoutManager);

        if (songs != null) {
            if (songs.size() > 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                songRecyclerView.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                songRecyclerView.setLayoutParams(layoutParams);
            }
        }
        if (songs != null) {
            // The adapter is built over the same songs list that the pager reads, so a removal has
            // to be reported to both.
            songListAdapter = new AlbumCardAdapter(songs, this);
            songRecyclerView.setAdapter(songListAdapter);
        }

        // Tapping a card starts that song from 0 as playing, saves it as the shown song, and moves
        // the pager; if the page changes, pageChangeListener then sends the same start again.
        if (songListAdapter != null)
            songListAdapter.setOnItemClickListener(new OnPositionChangedListener() {
                @Override
                public void onPositionChanged(final int position) {
                    PermissionHelper.Builder.create(AudioPlayerActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            File audioFile = new File(songs.get(position).getUri());
                            if (audioFile.exists()) {
                                serviceIntent = new Intent(AudioPlayerActivity.this, MusicService.class);
                                serviceIntent.setAction(String.valueOf(0));
                                serviceIntent.putExtra(getString(R.string.SONG_POSITION), position);
                                serviceIntent.putExtra(getString(R.string.visible_status), true);
                                serviceIntent.putExtra(getString(R.string.seek_position), 0);
                                startService(serviceIntent);

                                editor = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE).edit();
                                editor.putString(getString(R.string.visible_song_title), songs.get(position).getTitle());
                                editor.putString(getString(R.string.visible_song_artist), songs.get(position).getArtist());
                                editor.putString(getString(R.string.visible_album_id), String.valueOf(songs.get(position).getId()));
                                editor.commit();

                                // The seek to 0 is sent separately from the action "0" start, in
                                // the same order as in pageChangeListener.
                                sendAction(7, 0);

                                updateSongInfo(position);
                                viewPager.setCurrentItem(position, false);
                                songRecyclerView.scrollToPosition(position);
                            } else {
                                // Unlike the pager path, removing a missing file here does not
                                // start the following song.
                                songs.remove(position);
                                pagerAdapter.notifyDataSetChanged();
                                songListAdapter.notifyItemRemoved(position);
                                songListAdapter.notifyItemRangeChanged(position, songs.size());
                            }
                        }

                        @Override
                        public void onDenied() {

                        }
                    }).build();
                }
            });
    }

    /**
     * Every control action carries the stored shuffle and repeat flags, so the service receives
     * them with each request.
     */
    private void sendPlaybackState(int action) {
        Intent intent = new Intent(this, MusicService.class);
        intent.putExtra(getString(R.string.shuffle_status),
                prefs.getBoolean(getString(R.string.shuffle_status), false));
        intent.putExtra(getString(R.string.repeat_status),
                prefs.getBoolean(getString(R.string.repeat_status), false));
        intent.setAction(String.valueOf(action));
        startService(intent);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    protected void onDestroy() {
        // Stops the polling chain so no update runs against a destroyed screen.
        handler.removeCallbacks(progressUpdater);
        // The service's answers stop reaching this closed player, unless a newer one has already
        // taken the handler over.
        if (playbackHandler == ownPlaybackHandler) {
            playbackHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionHelper so the pending onGranted or onDenied callbacks
        // can run.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the service's duration and position, writes both times and the percent, then schedules
     * itself again. Once MusicService reports it is not started, the chain stops until
     * scheduleProgressUpdate is called again, for example by updateSongInfo or a finished seek.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (MusicService.isStarted()) {
                duration = MusicService.getDuration();
                long currentPosition = MusicService.getCurrentPosition();
                endTimeText.setText(MediaUtils.formatTime(duration));
                startTimeText.setText(MediaUtils.formatTime(currentPosition));
                // The seek bar maximum is 100, so the position is shown as a percent of duration
                // computed by MediaUtils.percentOf.
                int progress = MediaUtils.percentOf(currentPosition, duration);
                seekBar.setProgress(progress);
                scheduleProgressUpdate();
            }
        }
    };


    /**
     * Public and routed through runOnUiThread, so it can be called from any thread while the
     * handler work still happens on the main thread.
     */
    public void scheduleProgressUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One polling chain at a time: a new song restarts it instead of adding one.
                handler.removeCallbacks(progressUpdater);
                handler.postDelayed(progressUpdater, 100);
            }
        });
    }

    /**
     * Null until the first onCreate finishes, then points at the newest activity, and null again
     * once that one is destroyed.
     */
    public static Handler playbackHandler;
    /** The playbackHandler that this instance set. */
    private Handler ownPlaybackHandler;
}
