/*
 * Plays a list of local video files with ExoPlayer on a TextureView and adds touch controls for
 * seeking, volume, brightness and pinch zoom. onCreate gets the list in one of three ways: from a
 * "file" URI through a MediaStore lookup, from a "content" URI, or from the list cached under
 * video_list. It then creates the player and calls playItem, whose surface listener builds and
 * prepares the media source once the TextureView's surface exists. The fields currentIndex,
 * resumePosition and paused carry playback state across item changes, lifecycle callbacks, the
 * floating-window hand-off and the subtitle merge. PlayerEventListener moves to the next item when
 * one ends and refits the view when the player is ready. onTouch sends one-finger events to
 * GestureListener and multi-finger events to ScaleListener.
 */
package com.user.lmkplayer.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Service.FloatingService;
import com.user.lmkplayer.Service.MusicService;
import com.user.lmkplayer.Utils.FileChooserDialog;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MarginDecoration;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.adapters.AlbumTileAdapter;
import com.user.lmkplayer.callback.OnPositionChangedListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * The activity itself is playerView's touch listener while the screen is unlocked.
 * toggleScreenLock swaps in a narrower listener while locked and puts this one back on unlock.
 */
public class ExoVideoPlayerActivity extends android.support.v7.app.AppCompatActivity implements View.OnTouchListener {

    // Aspect modes cycled by the crop button
    private static final int TRANSFORM_4TO3 = 1;
    private static final int TRANSFORM_FIT_PARENT = 2;
    private static final int TRANSFORM_FULL_BLEED = 3;
    private static final int TRANSFORM_16TO9 = 4;

    /**
     * Set to true by onCues the first time cues arrive and not cleared anywhere here. Once set,
     * the Subtitle Track item in the subtitle popup stays visible for the rest of the activity.
     */
    boolean hasSubtitles;
    /**
     * Kept in a field so the single-choice click listener, which is created before the dialog
     * exists, can dismiss it after a choice.
     */
    AlertDialog subtitleDialog;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private LinearLayout playerView;
    private LinearLayout volumeLayout;
    private LinearLayout floatWindowLayout;
    /**
     * Overlay that shows the current position and the accumulated skip during a horizontal seek
     * drag. Volume, brightness and zoom feedback hide it.
     */
    private LinearLayout skipLayout;
    private RecyclerView videoListView;

    /** The unlock button with its word: the code shows and hides them together. */
    private View unlockButton;
    private TextureView videoView;
    private ImageView playPauseButton;
    private ImageView snapButton;
    private ImageView lockButton;
    private ImageView volumeIcon;
    private ImageView showListButton;

    private SeekBar progressSeekBar;
    private SeekBar volumeSeekBar;

    private TextView percentageView;
    private TextView scaleTypeText;
    private TextView titleView;
    private TextView volumeText;
    private TextView elapsedText;
    private TextView durationText;
    private TextView totalTimeView;
    private TextView skipTimeView;

    private SimpleExoPlayer player;
    private Handler handler;
    /**
     * Calls hideControls. onUserInteraction removes it and posts it again on every interaction, so
     * the controls hide 5 seconds after the last one.
     */
    private Runnable hideControlsRunnable;
    private List<MediaItem> videoList;
    /**
     * The main source last built by the surface listener. The add-subtitle path merges it with the
     * chosen .srt file, so it must be set before a subtitle can be added.
     */
    private ExtractorMediaSource mediaSource;
    /**
     * Handles taps and scrolls. It is fed by onTouch while unlocked and by the lock-mode listener
     * while locked.
     */
    GestureDetector gestureDetector;
    private DataSource.Factory dataSourceFactory;
    /**
     * Set only when the surface becomes available, so it names the item actually prepared. Share
     * reads it.
     */
    private String currentPath;

    private SubtitleView subtitleView;
    PopupMenu popupMenu;
    /**
     * Gates single-pointer events in onTouch. ACTION_DOWN or ACTION_UP turns it on and onScaleEnd
     * turns it off, so fingers left on the screen after a pinch cannot start a scroll-seek until
     * the next down or up.
     */
    boolean gestureActive;
    /**
     * True while the screen lock is on. It makes onSingleTapUp toggle the unlock button instead of
     * the controls.
     */
    private boolean touchLocked;
    /**
     * The lock-mode listener sets this to true before passing an event to gestureDetector, and
     * onTouch sets it back to false. onScroll ignores scrolls while it is true, so seek, volume
     * and brightness do nothing while locked.
     */
    private boolean touchConsumed = false;
    private AlertDialog snapshotDialog;
    /**
     * True while the snapshot preview dialog is open. The dialog's close and cancel paths clear
     * it, and onBackPressed checks it.
     */
    private boolean snapshotShowing;

    /**
     * Holds one of the TRANSFORM_ values. fitVideoView sets it each time the player becomes ready,
     * and toggleAspectRatio moves it one step per press of the crop button.
     */
    private int aspectMode;
    /**
     * -1 means there is no base yet. adjustBrightness reads the window brightness on the first
     * vertical scroll of a gesture, and resetGestureState sets the field back to -1 on ACTION_UP
     * so each drag starts from the current level.
     */
    private float initialBrightness = -1;
    /**
     * Same -1 sentinel as initialBrightness. It holds the music-stream volume at the start of the
     * gesture, and each scroll step adds an offset to it.
     */
    private int initialVolume = -1;
    /**
     * Music-stream maximum, read once in onCreate. Volume drags are scaled by it: a drag over the
     * whole view height moves the volume by maxVolume steps.
     */
    private int maxVolume;
    private ScaleGestureDetector scaleDetector;
    /**
     * Last zoom shown by the pinch gesture. It is recomputed only while the scaled view fits
     * inside the display, so past that point the old value is shown.
     */
    private int zoomPercent;
    /**
     * Display width in pixels. It divides by videoAspectRatio to give the fitted height in
     * fitVideoView.
     */
    private int screenWidth;
    /**
     * Video width over height, read from the player's format in the ready callback. For example,
     * 1920 by 1080 gives about 1.78.
     */
    private float videoAspectRatio;

    private AudioManager audioManager;
    /**
     * The user's pause choice, separate from the player's play-when-ready flag. onPause and the
     * snapshot button pause the player without changing it, so onResume, the surface attach and
     * the snapshot dialog resume playback only when this is false.
     */
    private boolean paused;
    /**
     * Toggle state for toggleScreenLock. It decides which branch runs on the next press of lock or
     * unlock.
     */
    private boolean screenLocked;
    /**
     * Index into videoList of the item being shown. nextItem and previousItem wrap it, and the
     * floating window receives it.
     */
    private int currentIndex;
    /**
     * Holds the last getCurrentPosition() value and is handed to seekTo when the next surface
     * attaches. It is set to 0 whenever a different item starts, so that item plays from its
     * beginning.
     */
    private int resumePosition=0;
    /**
     * One listener instance serves player events, video events and text cues. playItem removes it,
     * and the next surface attach adds it back.
     */
    private PlayerEventListener playerListener;

    /**
     * Pauses on ACTION_AUDIO_BECOMING_NOISY, for example when headphones are unplugged. It sets
     * paused as well, so onResume and a later surface attach keep the video paused. onCreate
     * registers it and onDestroy unregisters it.
     */
    BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                paused = true;
                player.setPlayWhenReady(false);
                playPauseButton.setBackgroundResource(R.drawable.ic_play_white_24dp);
            }
        }
    };

    /**
     * Sums the milliseconds skipped forward in a burst of scroll events, 1000 per event. The
     * one-second runnable in showSkipIndicator zeroes it together with backwardSkipTotal.
     */
    private long forwardSkipTotal = 0;
    private long backwardSkipTotal = 0;

    /**
     * Shows the current position and a signed total, e.g. "[+" + formatTime(2000) + "]" on the
     * third forward step of a burst. Each call posts its own reset, so the totals go back to zero
     * one second after the earliest call still pending, even in the middle of a drag.
     */
    private void showSkipIndicator(long time, boolean forward) {
        skipLayout.setVisibility(View.VISIBLE);
        totalTimeView.setText(String.valueOf(MediaUtils.formatTime(player.getCurrentPosition())));
        if (forward) {
            skipTimeView.setText("[+" + MediaUtils.formatTime(time) + "]");
        } else {
            skipTimeView.setText("[-" + MediaUtils.formatTime(time) + "]");
        }
        // A Handler created here binds to the calling thread's looper, which is the UI thread for
        // gesture callbacks, so the runnable may touch views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                forwardSkipTotal = 0;
                backwardSkipTotal = 0;
                skipLayout.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Paired with unregisterNoisyReceiver in onDestroy.
     */
    private void registerNoisyReceiver(IntentFilter filter) {
        registerReceiver(noisyReceiver, filter);
    }

    /**
     * Builds a one-item list from the file's embedded metadata when MediaStore has no row for it.
     * A missing or empty title falls back to the file name without its last extension, e.g.
     * "clip.v2.mp4" gives "clip.v2". The list is cached under the video_list key, as in
     * loadVideoFromUri.
     */
    private void loadLocalVideo(MediaMetadataRetriever metadataRetriever, String path) {
        videoList = new ArrayList<>();
        MediaItem media = new MediaItem();
        media.setUri(path);
        // extractMetadata returns null when the file has no such key, so the stored duration can
        // be null.
        media.setDuration(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        String title = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        if (title == null || title.length() == 0) {
            File file = new File(path);
            title = file.getName();
            int dot = title.lastIndexOf('.');
            if (dot != -1) {
                title = title.substring(0, dot);
            }
        }
        media.setTitle(title);
        videoList.add(media);
        ListCache.getInstance().put(getString(R.string.video_list), videoList);
    }

    /**
     * Replaces videoList with whatever the query returns. With a single-item URI built from a
     * MediaStore id this is a one-item list; with a collection URI it is every matching row.
     */
    private void loadVideoFromUri(Uri uri) {
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.CATEGORY, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DESCRIPTION, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.BOOKMARK};

        ContentResolver cr = getContentResolver();
        // Drops rows whose TITLE is the empty string. The sort is on the lower-cased title, so
        // "alpha" and "Alpha" order together.
        String where = MediaStore.Video.Media.TITLE + " != ''";
        Cursor videoCursor = cr.query(uri, projection, where, null, "LOWER(" + MediaStore.Video.Media.TITLE + ") ASC");

        // Parsing is delegated to MediaUtils.parseVideoCursor, which receives the cursor as
        // returned by query, null included.
        videoList = MediaUtils.parseVideoCursor(videoCursor);
        ListCache.getInstance().put(getString(R.string.video_list), videoList);
    }

    /**
     * If the video is wider than the display, width is left alone and height becomes screenWidth /
     * videoAspectRatio, e.g. 1080 / 2.0 = 540. Otherwise the view fills its parent, centered.
     * screenWidth is refreshed in the ready-state callback and on a configuration change.
     */
    private void fitVideoView(TextureView videoView) {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // getSize gives the current display size, so in landscape 1920 by 1080 this is about 1.78.
        // A 2.0 video is wider and takes the first branch; a 1.33 video takes the second.
        float screenAspectRatio = (float) point.x / (float) point.y;
        if (videoAspectRatio > screenAspectRatio) {
            int scaledHeight = Math.round(screenWidth / videoAspectRatio);
            // Only the height is written. The width keeps whatever the existing params held,
            // including a value left by the crop button or a pinch.
            videoView.getLayoutParams().height = scaledHeight;
            videoView.requestLayout();
            aspectMode = TRANSFORM_FIT_PARENT;
        } else {
            // Fresh params drop any width and height set earlier by toggleAspectRatio or
            // ScaleListener.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            videoView.setLayoutParams(params);
            aspectMode = TRANSFORM_FULL_BLEED;
        }
    }

    /**
     * Receives player state, video size and text cues for the current item. Only two callbacks
     * act: STATE_ENDED advances to the next item, STATE_READY refits the view and starts progress
     * updates, and cues go to subtitleView.
     */
    private final class PlayerEventListener implements ExoPlayer.EventListener, TextRenderer.Output, SimpleExoPlayer.VideoListener {
        @Override
        public void onPositionDiscontinuity() {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        /**
         * Runs on every state change while the listener is attached, so READY fires again after
         * buffering or a seek, not only after prepare.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                // With a one-item list nextItem wraps back to index 0, so the same video plays
                // again from the start.
                case ExoPlayer.STATE_ENDED:
                    nextItem();
                    // Cleared after nextItem and before playItem, because playItem may attach the
                    // surface at once and seek to this value before returning.
                    resumePosition=0;
                    playItem(currentIndex);
                    break;
                case ExoPlayer.STATE_READY:
                    // The format's width and height are read each time the player becomes ready,
                    // so a source change brings its own ratio.
                    videoAspectRatio = (float) player.getVideoFormat().width / (float) player.getVideoFormat().height;
                    screenWidth = getResources().getDisplayMetrics().widthPixels;
                    fitVideoView(videoView);
                    // Restarts the one-second refresh loop, which stops whenever play-when-ready
                    // is false.
                    startProgressUpdates();
                    break;
                default:
                    break;
            }
        }

        /**
         * Cues go straight to subtitleView; whether they are seen depends on its visibility, which
         * the subtitle menu sets.
         */
        @Override
        public void onCues(List<Cue> cues) {
            hasSubtitles = true;
            subtitleView.onCues(cues);
        }

        @Override
        public void onRenderedFirstFrame() {
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        }
    }

    /**
     * Shows the item's title and detaches the listener, so the old source's callbacks no longer
     * reach it until the new surface attach adds it back. It sets the play/pause icon from paused,
     * then leaves preparation to attachSurfaceListener. Callers set resumePosition first: 0 for a
     * new item, a saved value when resuming.
     */
    private void playItem(int index) {
       titleView.setText(videoList.get(index).getTitle());
        // Detached here; both the video listener and the event listener are set again inside
        // onSurfaceTextureAvailable.
        player.removeListener(playerListener);
        // When MusicService reports playback, it is sent command 3 before the video starts.
        if (MusicService.isPlaying()) {
            sendMusicCommand(3);
        }

        // Only the icon changes here; the player's play-when-ready is set later by the surface
        // listener from the same flag.
        if(!paused){
            playPauseButton.setBackgroundResource(R.drawable.ic_pause_white_24dp);
        }else{
            playPauseButton.setBackgroundResource(R.drawable.ic_play_white_24dp);
        }
        attachSurfaceListener(index);
    }

    /**
     * On API 23 and above, writing system settings needs the user's grant. Without it, the
     * settings screen opens with request code 1234, and onActivityResult writes the value if the
     * user granted it.
     */
    private void setAutoRotate(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1234);
            } else {
                writeRotationSetting(this, enable);
            }
        } else {
            writeRotationSetting(this, enable);
        }
    }

    /**
     * The command number travels as the intent action string, and MusicService reads it from
     * there.
     */
    private void sendMusicCommand(int command) {
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction(String.valueOf(command));
        startService(intent);
    }

    /**
     * The listener captures index and reads the item's path only when the surface becomes
     * available.
     */
    private void attachSurfaceListener(final int index) {
        // Replaces any earlier listener, so only the latest index is prepared when the surface
        // turns up.
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The path is read here, when the surface appears, not when the listener was
                // created.
                currentPath = videoList.get(index).getUri();
                player.setVideoListener(playerListener);
                player.addListener(playerListener);
                player.setTextOutput(playerListener);
                // This is the MediaSource representing the media to be played.
                DefaultExtractorsFactory extractorFactory = new DefaultExtractorsFactory();
                // The entry is wrapped as a file URI, so each list entry must hold a file-system
                // path.
                mediaSource = new ExtractorMediaSource(Uri.fromFile(new File(currentPath)), dataSourceFactory, extractorFactory, null, null);
                player.setVideoListener(playerListener);
                player.addListener(playerListener);
                player.setTextOutput(playerListener);
                player.prepare(mediaSource);
                // Runs right after prepare, when the duration may not be known yet.
                // startProgressUpdates sets the max again once the player is ready.
                setupSeekBar();
                // The player renders to this view only from this point on.
                player.setVideoTextureView(videoView);
                // The saved value is applied on every attach. As setPlayWhenReady(true) runs only
                // when paused is false, a paused session stays paused when the surface returns.
                player.seekTo(resumePosition);
                if (!paused) {
                    player.setPlayWhenReady(true);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells TextureView that the app, not the view, releases the
                // SurfaceTexture.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // The framework calls onSurfaceTextureAvailable only once per surface. For the second and
        // later items the surface already exists, so the callback is called directly here. On the
        // first call from onCreate the view is not yet laid out, so the framework calls it later.
        if (videoView.isAvailable()) {
            videoView.getSurfaceTextureListener().onSurfaceTextureAvailable(videoView.getSurfaceTexture(), videoView.getWidth(), videoView.getHeight());
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, leaving out hours when they are zero.
     * For example, 65000 gives "01:05" and 3725000 gives "1:02:05".
     */
    private String formatTime(int timeMs) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        // Integer division drops the milliseconds, so 59999 shows as "00:59".
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        // The formatter writes into formatBuilder, which was emptied just before, so the string
        // holds only this value.
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Cycles Fill → 16:9 → 4:3 → Best Fit → Fill. The 16:9 and 4:3 steps scale the video width and
     * height with integer math, multiplying first: a width of 1280 gives 1280 * 16 / 9 = 2275. When
     * getVideoFormat() is null, the mode and label stay unchanged and only the centering rule is
     * reapplied.
     */
    private void toggleAspectRatio() {
        // The cast means videoView's parent must be a RelativeLayout. The centering rule is added
        // on every press, whatever the mode.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        if (player.getVideoFormat() != null) {
            if (aspectMode == TRANSFORM_16TO9) {
                // Leaving 16:9, both sides are scaled by 4/3 from the source size, e.g. 1280 by
                // 720 gives 1706 by 960.
                params.width = player.getVideoFormat().width * 4 / 3;
                params.height = player.getVideoFormat().height * 4 / 3;
                aspectMode = TRANSFORM_4TO3;
                scaleTypeText.setText("4:3");
            } else if (aspectMode == TRANSFORM_FULL_BLEED) {
                params.width = player.getVideoFormat().width * 16 / 9;
                params.height = player.getVideoFormat().height * 16 / 9;
                aspectMode = TRANSFORM_16TO9;
                scaleTypeText.setText("16:9");
            } else if (aspectMode == TRANSFORM_4TO3) {
                // Best Fit here uses the video's own pixel size, not the fitted size from
                // fitVideoView.
                params.width = player.getVideoFormat().width;
                params.height = player.getVideoFormat().height;
                aspectMode = TRANSFORM_FIT_PARENT;
                scaleTypeText.setText("Best Fit");
            } else {
                // Any value other than 1, 3 or 4 lands here, including the starting 0 before
                // fitVideoView has run.
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                aspectMode = TRANSFORM_FULL_BLEED;
                scaleTypeText.setText("Fill");
            }
        }
        videoView.setLayoutParams(params);

    }

    /**
     * Hands playback to FloatingService and closes the activity. Four extras go with it: the
     * index, the duration, the current position (both cast to int milliseconds) and the paused
     * flag. Without the overlay permission on API 23 and above, the settings screen opens with
     * request code 5469, and onActivityResult repeats the same hand-off if the user granted it.
     */
    private void openFloatingWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android M and higher need the overlay permission
            if (!Settings.canDrawOverlays(this)) {//If the draw over permission is not available open the settings screen to grant the permission.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 5469);
            } else {
                Intent serviceIntent = new Intent(ExoVideoPlayerActivity.this, FloatingService.class);
                // The same four extra keys are read back in onCreate, where VIDEO_POSITION,
                // VIDEO_CURRENT_POS and visible_status restore index, position and pause.
                serviceIntent.putExtra(getString(R.string.VIDEO_POSITION), currentIndex);
                serviceIntent.putExtra(getString(R.string.VIDEO_DURATION), (int) player.getDuration());
                serviceIntent.putExtra(getString(R.string.VIDEO_CURRENT_POS), (int) player.getCurrentPosition());
                serviceIntent.putExtra(getString(R.string.visible_status), paused);
                startService(serviceIntent);
                // finish runs after startService, so the service has its start intent before the
                // activity and its player are destroyed.
                finish();
            }
        } else {
            Intent serviceIntent = new Intent(ExoVideoPlayerActivity.this, FloatingService.class);
            serviceIntent.putExtra(getString(R.string.VIDEO_POSITION), currentIndex);
            serviceIntent.putExtra(getString(R.string.VIDEO_DURATION), (int) player.getDuration());
            serviceIntent.putExtra(getString(R.string.VIDEO_CURRENT_POS), (int) player.getCurrentPosition());
            serviceIntent.putExtra(getString(R.string.visible_status), paused);
            startService(serviceIntent);
            finish();
        }
    }

    /**
     * Called from onResume. It records whether auto-rotate was on, then switches it on, so that
     * onStop can put the user's setting back.
     */
    private void enableAutoRotate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1234);
            } else {
                // The preference is saved before the setting is overwritten; the other order would
                // record the forced value instead of the user's.
                saveRotationPreference();
                writeRotationSetting(this, true);
            }
        } else {
            saveRotationPreference();
            writeRotationSetting(this, true);
        }
    }

    /**
     * Stores 1 when ACCELEROMETER_ROTATION is 1 and 0 in any other case, including a missing
     * value, which getInt defaults to 0.
     */
    private void saveRotationPreference() {
        SharedPreferences sharedPreferences = getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int value = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        if (value == 1) {
            editor.putInt(getString(R.string.video_orient), 1);
        } else {
            editor.putInt(getString(R.string.video_orient), 0);
        }
        // commit writes synchronously, so the saved value is in place before writeRotationSetting
        // changes the system setting.
        editor.commit();
    }

    /**
     * Locking replaces playerView's listener with one that only marks touchConsumed and feeds
     * gestureDetector. As a result, pinches never reach scaleDetector, scrolls are ignored, and
     * taps only toggle the unlock button. Unlocking puts this activity back as the listener and
     * shows the controls.
     */
    private void toggleScreenLock() {
        if (!screenLocked) {
            // Returning false lets the event continue to playerView's own handling after the
            // gesture detector has seen it.
            playerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    touchConsumed = true;
                    gestureDetector.onTouchEvent(motionEvent);
                    return false;
                }
            });
            // The controls are hidden directly, not through hideControls, so they go even while
            // the video list is open.
            if (videoView != null) {
                headerLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);
                floatWindowLayout.setVisibility(View.GONE);
                snapButton.setVisibility(View.GONE);
                lockButton.setVisibility(View.GONE);
            }
            unlockButton.setVisibility(View.VISIBLE);
            screenLocked = true;
            touchLocked = true;
        } else {
            // touchLocked is cleared with the listener swap so that the next single tap toggles
            // the controls again.
            playerView.setOnTouchListener(this);
            touchLocked = false;
            showControls();
            unlockButton.setVisibility(View.GONE);
            screenLocked = false;
        }
        // Posted on both branches: after locking it hides the unlock button 5 seconds later; after
        // unlocking the button is already hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                unlockButton.setVisibility(View.GONE);
            }
        }, 5000);
    }

    /**
     * Sets the seek bar max and the time labels, then starts a loop that refreshes them every 1000
     * ms. The loop reposts itself only while player is non-null and getPlayWhenReady() is true.
     * Once that fails it stops, and only another call restarts it. Seek bar units are player
     * values divided by 1000, and the (int) cast applies before the division.
     */
    private void startProgressUpdates() {
        progressSeekBar.setMax((int) player.getDuration() / 1000);
        elapsedText.setText(formatTime((int) player.getCurrentPosition()));
        durationText.setText(formatTime((int) player.getDuration()));
        if (handler == null) {
            handler = new Handler();
        }
        handler.post(new Runnable() {
            public void run() {
                if (player != null && player.getPlayWhenReady()) {
                    progressSeekBar.setMax((int) player.getDuration() / 1000);
                    // The (int) cast runs before the division, so 83500 ms becomes progress 83.
                    int mCurrentPosition = (int) player.getCurrentPosition() / 1000;
                    progressSeekBar.setProgress(mCurrentPosition);
                    elapsedText.setText(formatTime((int) player.getCurrentPosition()));
                    durationText.setText(formatTime((int) player.getDuration()));
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * The seek bar works in whole seconds. A user drag to 83 seeks to 83000 ms.
     */
    private void setupSeekBar() {
        progressSeekBar.setProgress(0);
        progressSeekBar.requestFocus();
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without the fromUser check, the refresh loop's setProgress calls would seek the
                // player to its own rounded-down position every second.
                if (fromUser) {
                    player.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Set to 0 first and then to the real max, here from the duration known at this point.
        progressSeekBar.setMax(0);
        progressSeekBar.setMax((int) player.getDuration() / 1000);
    }

    /**
     * Turns one-finger gestures into actions. A tap toggles the controls or, while locked, the
     * unlock button. A mostly horizontal drag seeks in one-second steps per scroll event. A
     * vertical drag on the right half sets volume and on the left half sets brightness.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * onDown sets scrollStarted, so only the first onScroll of a drag decides direction and
         * side. Later scroll events of the same drag keep that choice even if the finger turns or
         * crosses the middle.
         */
        private boolean scrollStarted;
        private boolean scrollOnRight;
        private boolean horizontalScroll;

        @Override
        public boolean onDown(MotionEvent event) {
            scrollStarted = true;
            return super.onDown(event);
        }

        /**
         * Consumes double taps without acting; the first tap of the pair still reaches
         * onSingleTapUp.
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return true;
        }

        /**
         * Controls are toggled by the header's visibility, the header standing for the whole set
         * shown and hidden together by showControls and hideControls.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {

            if (!touchLocked) {
                if (videoView != null) {

                    if (headerLayout.getVisibility() == View.VISIBLE) {
                        hideControls();
                    } else {
                        showControls();
                    }

                }
            } else {
                // Each tap while locked also posts its own 5-second hide, so the button can vanish
                // earlier than 5 seconds after the latest tap.
                if (unlockButton.getVisibility() == View.VISIBLE) {
                    unlockButton.setVisibility(View.GONE);
                } else {
                    unlockButton.setVisibility(View.VISIBLE);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unlockButton.setVisibility(View.GONE);
                    }
                }, 5000);
            }
            return true;
        }

        /**
         * distanceX and distanceY are the step since the previous scroll event and pick the drag
         * type once. deltaX and deltaY are the total travel from the down event and drive each
         * step.
         */
        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {

            // Events that came through the lock-mode listener carry touchConsumed set to true and
            // are skipped entirely.
            if (!touchConsumed) {
                float x2 = event2.getX();
                float x1 = event1.getX();
                // Start x minus current x, so a finger moving left gives a positive value and a
                // backward seek.
                float deltaX = x1 - x2;
                float deltaY = event1.getY() - event2.getY();
                DisplayMetrics display = getResources().getDisplayMetrics();
                // A drag starting at x = 700 on a 1080-pixel-wide display is past 540 and counts
                // as right side, which means volume.
                float thresholdX = display.widthPixels * 0.5f;
                if (scrollStarted) {
                    horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                    scrollOnRight = (x1 > thresholdX);
                    scrollStarted = false;
                }

                //Seek or adjust brightness/Volume according to event
                if (horizontalScroll) {
                    skipLayout.setVisibility(View.VISIBLE);
                    percentageView.setVisibility(View.GONE);
                    scaleTypeText.setVisibility(View.GONE);
                    volumeLayout.setVisibility(View.GONE);
                    // Seeks only while total horizontal travel exceeds vertical travel. Each
                    // scroll event that passes moves 1000 ms, so the skip depends on the number of
                    // events, not the distance.
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        if (deltaX > 0) {
                            seekBackward();
                        } else {
                            seekForward();
                        }
                    }
                    // Each seek step posts another one-second hide; the overlay stays up while new
                    // steps keep arriving.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            skipLayout.setVisibility(View.GONE);
                        }
                    }, 1000);
                } else {
                    skipLayout.setVisibility(View.GONE);
                    percentageView.setVisibility(View.GONE);
                    scaleTypeText.setVisibility(View.GONE);
                    volumeLayout.setVisibility(View.VISIBLE);
                    float windowHeight = videoView.getHeight();
                    // Upward travel gives a positive fraction of the view height: 324 px up on a
                    // 1080 px view gives 0.3.
                    float percent = deltaY / windowHeight;
                    if (scrollOnRight) {
                        adjustVolume(percent);
                    } else {
                        adjustBrightness(percent);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            volumeLayout.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
            }
            return super.onScroll(event1, event2, distanceX, distanceY);
        }

        //Adjust Volume
        private void adjustVolume(float percent) {
            // The base is read once per gesture and reset on ACTION_UP. With base 5, max 15 and
            // percent 0.3, the delta is (int) 4.5 = 4, so the volume becomes 9 and the label
            // "60%". Results are clamped to 0..maxVolume, and 0 shows as "off".
            if (initialVolume == -1) {
                initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (initialVolume < 0) {
                    initialVolume = 0;
                }
            }
            int delta = (int) (percent * maxVolume);
            int targetVolume = initialVolume + delta;
            if (targetVolume > maxVolume) {
                targetVolume = maxVolume;
            } else if (targetVolume < 0) {
                targetVolume = 0;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
            int volumePercent = (int) (targetVolume * 1.0 / maxVolume * 100.0);
            String label = volumePercent + "%";
            if (volumePercent == 0) {
                label = "off";
            }

            volumeIcon.setBackgroundResource(R.drawable.ic_volume_on_white_24dp);
            volumeText.setText(label);
            volumeLayout.setVisibility(View.VISIBLE);
            skipLayout.setVisibility(View.GONE);
            percentageView.setVisibility(View.GONE);
            scaleTypeText.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    volumeLayout.setVisibility(View.GONE);
                }
            }, 1000);
        }

        //Adjust Brightness
        private void adjustBrightness(float percent) {
            // A window that follows the system brightness reports a negative screenBrightness, so
            // the first drag then starts from 0.5. A positive value below 0.01 is raised to 0.01.
            if (initialBrightness < 0) {
                initialBrightness = getWindow().getAttributes().screenBrightness;
                if (initialBrightness <= 0.0f) {
                    initialBrightness = 0.5f;
                } else if (initialBrightness < 0.01f) {
                    initialBrightness = 0.01f;
                }
            }

            WindowManager.LayoutParams lpa = getWindow().getAttributes();
            // The drag fraction is added directly to the 0..1 brightness. From 0.5 with percent
            // 0.25 the result is 0.75, shown as "75%", then clamped to 0.01..1.0.
            lpa.screenBrightness = initialBrightness + percent;

            if (lpa.screenBrightness > 1.0f) {
                lpa.screenBrightness = 1.0f;
            } else if (lpa.screenBrightness < 0.01f) {
                lpa.screenBrightness = 0.01f;
            }

            volumeIcon.setBackgroundResource(R.drawable.ic_brightness);
            volumeText.setText(String.valueOf((int) (lpa.screenBrightness * 100) + "%"));
            getWindow().setAttributes(lpa);
            volumeLayout.setVisibility(View.VISIBLE);
            skipLayout.setVisibility(View.GONE);
            percentageView.setVisibility(View.GONE);
            scaleTypeText.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    volumeLayout.setVisibility(View.GONE);
                }
            }, 1000);
        }

        /**
         * Seek forward for 1sec
         **/
        void seekForward() {
            // Moves to 1000 past the current position. The indicator shows the total from
            // before this step, and this step is then added to the total.
            resumePosition = (int) player.getCurrentPosition();
            // The new target is stored in resumePosition as well, so a later surface attach
            // resumes from here.
            resumePosition = (int) (player.getCurrentPosition() + 1000);
            player.seekTo(resumePosition);
            showSkipIndicator(forwardSkipTotal, true);
            forwardSkipTotal = forwardSkipTotal + 1000;
        }

        /**
         * Seek Backward for 1sec
         **/
        void seekBackward() {
            // Near the start the target can go below zero; at position 400 ms it becomes -600 and
            // is passed to seekTo as it is.
            resumePosition = (int) player.getCurrentPosition();
            resumePosition = (int) (player.getCurrentPosition() - 1000);
            player.seekTo(resumePosition);
            showSkipIndicator(backwardSkipTotal, false);
            backwardSkipTotal = backwardSkipTotal + 1000;
        }
    }

    //Control Zooming in and Out of Video
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Working size of the video view during a pinch, copied from the view in onScaleBegin and
         * then multiplied by each scale factor.
         */
        private int scaledWidth;
        private int scaledHeight;

        /**
         * The compound assignments convert back to int, so each step truncates; 1080 at factor
         * 1.05 becomes 1134.
         */
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            scaledWidth *= scaleGestureDetector.getScaleFactor();
            scaledHeight *= scaleGestureDetector.getScaleFactor();
            // Don't let the object get too small.
            if (scaledWidth < 100) {
                // A width that falls under 100 is replaced by the view's current size, which ends
                // the shrink for that step.
                scaledWidth = videoView.getWidth();
                scaledHeight = videoView.getHeight();
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.width = scaledWidth;
            params.height = scaledHeight;
            // On a 1920 by 1080 display, a 1728 by 972 view gives (972 + 1728) * 100 / 3000 = 90%.
            // Once either side exceeds the display, the last in-bounds value stays on screen.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            if (scaledHeight <= height && scaledWidth <= width) {
                zoomPercent = (scaledHeight + scaledWidth) * 100 / (width + height);
            }
            percentageView.setVisibility(View.VISIBLE);
            scaleTypeText.setVisibility(View.GONE);
            skipLayout.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);
            percentageView.setText(zoomPercent + "%");
            videoView.setLayoutParams(params);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    percentageView.setVisibility(View.GONE);
                }
            }, 1000);
            return true;
        }

        /**
         * Starting from the laid-out size means each pinch builds on the result of the previous
         * one.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            scaledWidth = videoView.getWidth();
            scaledHeight = videoView.getHeight();
            return true;
        }

        /**
         * Stops onTouch from passing single-pointer events to gestureDetector until the next down
         * or up, so lifting one finger after a pinch does not start a seek or volume drag.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            gestureActive = false;
        }
    }


    /**
     * Binds all views and sets up the playlist panel. It needs videoList and currentIndex already
     * set, because it builds the adapter from the list and scrolls to the current index. A tile
     * for a file that still exists plays it from the start; a tile for a missing file is removed
     * from the list and the adapter.
     */
    private void initViews() {
        percentageView = findViewById(R.id.percentage_size);
        subtitleView = findViewById(R.id.subtitles);
        // Subtitles use the user's system caption style, with the size fixed at 17 sp.
        subtitleView.setUserDefaultStyle();
        subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        scaleTypeText = findViewById(R.id.scale_type);
        titleView = findViewById(R.id.videoTitle);
        videoView = findViewById(R.id.videoView);
        playPauseButton = findViewById(R.id.play_pause);
        unlockButton = findViewById(R.id.unLock);
        snapButton = findViewById(R.id.snapVideo);
        lockButton = findViewById(R.id.lockScreen);
        headerLayout = findViewById(R.id.headerView);
        footerLayout = findViewById(R.id.footerView);
        playerView = findViewById(R.id.videoPlayerView);
        videoListView = findViewById(R.id.videoRecyclerView);
        volumeLayout = findViewById(R.id.volume_layout);
        floatWindowLayout = findViewById(R.id.floatWindowLayout);
        volumeIcon = findViewById(R.id.volume_view);
        volumeText = findViewById(R.id.volume_text);
        totalTimeView = findViewById(R.id.total_time);
        skipLayout = findViewById(R.id.skipLayout);
        skipTimeView = findViewById(R.id.time_plus_minus);
        showListButton = findViewById(R.id.showList);
        progressSeekBar = findViewById(R.id.vcv_seekbar);
        volumeSeekBar = findViewById(R.id.volumeSeekBar);
        durationText = findViewById(R.id.vcv_txt_total);
        elapsedText = findViewById(R.id.vcv_txt_elapsed);
        videoListView.setVisibility(View.GONE);
        MarginDecoration divider = new MarginDecoration(this);
        videoListView.addItemDecoration(divider);
        videoListView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
        };
        videoListView.setLayoutManager(linearLayoutManager);
        volumeIcon.setBackgroundResource(R.drawable.ic_volume_on_white_24dp);
        skipLayout.setVisibility(View.GONE);
        percentageView.setVisibility(View.GONE);
        scaleTypeText.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.GONE);
        showListButton.setBackgroundResource(R.drawable.ic_left_arrow_24dp);

        if (videoList.size() > 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            videoListView.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            videoListView.setLayoutParams(layoutParams);
        }
        if (videoList != null) {
            final AlbumTileAdapter adapter = new AlbumTileAdapter(videoList, this);
            videoListView.setAdapter(adapter);
            videoListView.scrollToPosition(currentIndex);
            // The position comes from the adapter, so it indexes the same list object the adapter
            // was given.
            adapter.setOnTileClickListener(new OnPositionChangedListener() {
                @Override
                public void onPositionChanged(int position) {
                    // Existence is checked at click time, since files can be deleted while the
                    // list is shown.
                    if (new File(videoList.get(position).getUri()).exists()) {
                        resumePosition=0;
                        currentIndex = position;
                        playItem(currentIndex);
                    } else {
                        // Both notify calls follow the removal, so the adapter rebinds the rows
                        // that moved up.
                        videoList.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, videoList.size());
                    }
                }
            });
        }

    }

    /**
     * Called on ACTION_UP so the next drag reads fresh volume and brightness as its base.
     */
    private void resetGestureState() {
        initialVolume = -1;
        initialBrightness = -1;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * That happens when onCreate returned early with an empty list, because registration comes
     * after that check, and onDestroy still runs.
     */
    private void unregisterNoisyReceiver() {
        try {
            unregisterReceiver(noisyReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes 1 for on and 0 for off to ACCELEROMETER_ROTATION. Callers first make sure the write
     * permission is held on API 23 and above.
     */
    public void writeRotationSetting(Context context, boolean value) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, value ? 1 : 0);
    }

    /**
     * Does nothing while the video list panel is visible, so the automatic 5-second hide leaves
     * the controls up while the user browses the list.
     */
    public void hideControls() {
        if (videoView != null && videoListView.getVisibility() == View.GONE) {
            headerLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
            floatWindowLayout.setVisibility(View.GONE);
            snapButton.setVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);
        }
    }

    public void showControls() {
        if (videoView != null) {
            headerLayout.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
            floatWindowLayout.setVisibility(View.VISIBLE);
            snapButton.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Wraps from the first item to the last: index 0 of 5 becomes 4.
     */
    public void previousItem() {
        this.currentIndex--;
        if (this.currentIndex < 0) {
            this.currentIndex = this.videoList.size() - 1;
        }
    }

    /**
     * Wraps from the last item to the first: index 4 of 5 becomes 0.
     */
    public void nextItem() {
        this.currentIndex++;
        if (this.currentIndex >= this.videoList.size()) {
            this.currentIndex = 0;
        }
    }

    /**
     * Both branches re-check the permission, since the user can return from the settings screen
     * without granting it. A refused overlay leaves the player as it is; a refused settings write
     * opens the same settings screen again.
     */
    @TargetApi(23)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5469 is the request code from openFloatingWindow; the hand-off sends the same four
        // extras.
        if (requestCode == 5469) {//System overlay (float window activity)
            if (Settings.canDrawOverlays(this)) {
                Intent serviceIntent = new Intent(ExoVideoPlayerActivity.this, FloatingService.class);
                serviceIntent.putExtra(getString(R.string.VIDEO_POSITION), currentIndex);
                serviceIntent.putExtra(getString(R.string.VIDEO_DURATION), (int) player.getDuration());
                serviceIntent.putExtra(getString(R.string.VIDEO_CURRENT_POS), (int) player.getCurrentPosition());
                serviceIntent.putExtra(getString(R.string.visible_status), paused);
                startService(serviceIntent);
                finish();
            }
        } else if (requestCode == 1234) {
            if (!Settings.System.canWrite(this)) {
                setAutoRotate(true);
            } else {
                writeRotationSetting(this, true);
            }
        }
    }

    /**
     * While a snapshot is shown, Back only closes it and restarts playback if getPlayWhenReady() is
     * false. Otherwise the activity finishes with a custom transition.
     */
    @Override
    public void onBackPressed() {
        if (snapshotShowing) {
            if (snapshotDialog != null) {
                snapshotDialog.dismiss();
            }
            snapshotShowing = false;
            if (player != null && (!player.getPlayWhenReady())) {
                player.setPlayWhenReady(true);
                playPauseButton.setBackgroundResource(R.drawable.ic_pause_white_24dp);
            }
        } else {
            // The listener is detached before finishing, so a state change during teardown does
            // not start the next item.
            player.removeListener(playerListener);
            finish();
            // Called right after finish, which is when the framework applies a pending transition
            // to the closing activity.
            overridePendingTransition(R.anim.left_right, R.anim.right_in);
            super.onBackPressed();
        }
    }

    /**
     * Refits to the new display size, with screenWidth read again for it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        fitVideoView(videoView);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Gets the list, restores index, position and pause from the extras, and builds the views and
     * the player. The order matters: initViews needs the list, the player must exist before
     * playItem, and the touch handlers are wired after the first item is queued. An empty or
     * missing list finishes the activity before any of this runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // A floating player that is running is sent action "1" before this player takes over.
        if (FloatingService.running) {
            Intent intent = new Intent(ExoVideoPlayerActivity.this, FloatingService.class);
            intent.setAction(String.valueOf(1));
            startService(intent);
        }

        // An ACTION_VIEW intent builds the list from its data URI. Any other launch reuses the
        // list another screen cached under video_list.
        if (getIntent() != null) {
            if (TextUtils.equals(getIntent().getAction(), Intent.ACTION_VIEW)) {
                Uri videoUri = getIntent().getData();
                // For a "file" URI, the path is looked up in MediaStore's DATA column. A match is
                // loaded through its content URI so the item gets MediaStore's fields; no match
                // falls back to the file's embedded metadata.
                if (TextUtils.equals(videoUri.getScheme(), "file")) {
                    String path = videoUri.getPath();
                    // The path is bound as a selection argument, so characters in it are not read
                    // as SQL.
                    String where = MediaStore.Video.Media.DATA + "=? ";

                    String[] projection = new String[]{MediaStore.Video.Media._ID};
                    Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                            where, new String[]{path}, null);
                    if (cursor != null) {
                        // A null cursor skips both branches, which leaves videoList null, and the
                        // check below then finishes the activity.
                        if (cursor.getCount() != 0) {
                            if (cursor.moveToFirst()) {
                                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                                cursor.close();
                                // Appends the row id as the last path segment, giving a
                                // single-item URI that loadVideoFromUri queries.
                                Uri itemUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ""
                                        + id);
                                loadVideoFromUri(itemUri);
                            }
                        } else {//No MediaStore entry found, read the metadata from the file
                            // get title and length etc
                            cursor.close();
                            // Used only for this one file and released right after loadLocalVideo
                            // has read its title and duration.
                            MediaMetadataRetriever mediaMeta = new MediaMetadataRetriever();
                            mediaMeta.setDataSource(this, videoUri);
                            loadLocalVideo(mediaMeta, path);
                            try {
                                mediaMeta.release();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (TextUtils.equals(videoUri.getScheme(), "content")) {
                    loadVideoFromUri(videoUri);
                }
            } else {
                // May return null when nothing is cached, which the check below handles.
                videoList = ListCache.getInstance().get(getString(R.string.video_list));
            }
        } else {
            videoList = ListCache.getInstance().get(getString(R.string.video_list));
        }
        // Nothing to play (a cached list that has been let go, or a view whose lookup found
        // none): the player closes rather than index a list that is not there.
        if (videoList == null || videoList.isEmpty()) {
            finish();
            return;
        }

        // Defaults give a plain launch index 0, position 0 and not paused. A launch carrying these
        // extras, with the keys openFloatingWindow writes, resumes where it left off.
        currentIndex = getIntent().getIntExtra(getString(R.string.VIDEO_POSITION), 0);
        resumePosition=getIntent().getIntExtra(getString(R.string.VIDEO_CURRENT_POS), 0);
        paused=getIntent().getBooleanExtra(getString(R.string.visible_status), false);

        // Volume gestures and the volume seek bar both work on the music stream.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Listeners are created before initViews and playItem, since playItem uses playerListener
        // at once.
        gestureDetector = new GestureDetector(this, new GestureListener());
        playerListener = new PlayerEventListener();
        //Register View Components
        initViews();
        // Replaces any handler from earlier in onCreate; startProgressUpdates and the lock and tap
        // runnables all post on this one.
        handler = new Handler();
        // Reposted by onUserInteraction so the controls hide after 5 seconds without input.
        hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
           hideControls();
            }
        };

        //Create Video Player
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The same factory reads the main file and any subtitle file added later.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter);
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // Created after initViews but before playItem, which calls removeListener on it at once.
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl());
        progressSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        progressSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        showControls();//Show Player Layout
        // FLAG_KEEP_SCREEN_ON stops the display timing out during playback.
        getWindow().setFormat(PixelFormat.UNKNOWN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registered after the empty-list exit, so an early finish leaves it unregistered;
        // unregisterNoisyReceiver handles that case.
        registerNoisyReceiver(new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        videoView.requestFocus();
        // On this first call the view usually has no surface yet, so preparation waits for the
        // framework's onSurfaceTextureAvailable.
        playItem(currentIndex);
        // Subtitles
        findViewById(R.id.subtitle).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // As with every button below, the action runs on ACTION_DOWN and tints the
                // background, and UP or CANCEL clears the tint. Returning true keeps the up event
                // coming to this listener.
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        view.getBackground().setColorFilter(getResources().getColor(R.color.colorSecondary), PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        ContextThemeWrapper ctx = new ContextThemeWrapper(ExoVideoPlayerActivity.this, R.style.PopupMenu);
                        // A new popup is built on each press, so the Subtitle Track item's
                        // visibility follows hasSubtitles at that moment.
                        popupMenu = new PopupMenu(ctx, findViewById(R.id.subLayout));
                        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
                        // Subtitle Track is offered only after cues have arrived at least once.
                        if (!hasSubtitles) {
                            popupMenu.getMenu().findItem(R.id.sub).setVisible(false);
                        } else {
                            popupMenu.getMenu().findItem(R.id.sub).setVisible(true);
                        }
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.add_sub:
                                        // The chooser starts at the external storage root and
                                        // filters by the ".srt" extension.
                                        File storageDir = new File(Environment.getExternalStorageDirectory().toString());
                                        FileChooserDialog fileChooserDialog = new FileChooserDialog(ExoVideoPlayerActivity.this, storageDir, ".srt");
                                        fileChooserDialog.addFileSelectionListener(new FileChooserDialog.FileSelectionListener() {
                                            @Override
                                            public void onFileSelected(File file) {
                                                // The value read before switching sources is passed
                                                // back to seekTo right after the switch, the same
                                                // order attachSurfaceListener uses.
                                                int resumePosition = (int) player.getCurrentPosition();
                                                Uri subUri = Uri.fromFile(file);
                                                // A SubRip text format tagged as language "en".
                                                // ExoPlayer picks the parser from the MIME type.
                                                Format subFmt = Format.createTextSampleFormat(null, "application/x-subrip", null, -1, -1, "en", null);
                                                SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource(subUri, dataSourceFactory, subFmt, -9223372036854775807L);
                                                // Merged with mediaSource, the source of the item
                                                // currently prepared, so the subtitle track plays
                                                // alongside that video.
                                                MergingMediaSource mergedSource =
                                                        new MergingMediaSource(mediaSource, subtitleSource);
                                                // Re-preparing restarts the source at 0, so the
                                                // position read before this is sought back to right
                                                // after.
                                                player.prepare(mergedSource);
                                                player.seekTo(resumePosition);
                                                // Play state follows paused, not the player's state
                                                // before the switch.
                                                if (!paused) {
                                                    player.setPlayWhenReady(true);
                                                    playPauseButton.setBackgroundResource(R.drawable.ic_pause_white_24dp);
                                                } else {
                                                    player.setPlayWhenReady(false);
                                                    playPauseButton.setBackgroundResource(R.drawable.ic_play_white_24dp);
                                                }
                                            }
                                        });
                                        fileChooserDialog.showDialog();
                                        // The subtitle view is made visible when the chooser
                                        // opens, whether or not a file is then picked.
                                        subtitleView.setVisibility(View.VISIBLE);
                                        break;
                                    case R.id.sub:
                                        // Index 0 shows the subtitle view and 1 hides it. The
                                        // dialog always opens with Enable checked, whatever the
                                        // current state.
                                        CharSequence[] tracks = new CharSequence[]{" Enable", " Disable"};
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ExoVideoPlayerActivity.this);
                                        builder.setTitle("Subtitle Track");
                                        builder.setSingleChoiceItems(tracks, 0, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case 0:
                                                        subtitleView.setVisibility(View.VISIBLE);
                                                        break;
                                                    case 1:
                                                        subtitleView.setVisibility(View.GONE);
                                                        break;
                                                }
                                                // Dismissed on any choice, so one tap both applies
                                                // and closes.
                                                subtitleDialog.dismiss();
                                            }
                                        });
                                        subtitleDialog = builder.create();
                                        subtitleDialog.show();
                                        break;
                                }
                                return true;
                            }
                        });
                        popupMenu.show();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        break;
                }
                return true;
            }
        });
        //Float Window
        findViewById(R.id.floatWindow).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getBackground().setColorFilter(getResources().getColor(R.color.colorSecondary), PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        // The hand-off to the floating window waits for READ_EXTERNAL_STORAGE
                        // through PermissionHelper. Results come back through
                        // onRequestPermissionsResult.
                        PermissionHelper.Builder.create(ExoVideoPlayerActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                openFloatingWindow();
                            }

                            // A denial leaves the player as it is.
                            @Override
                            public void onDenied() {

                            }
                        }).build();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        break;
                }
                return true;
            }
        });
        //Share
        findViewById(R.id.shareVideo).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getBackground().setColorFilter(getResources().getColor(R.color.colorSecondary), PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        PermissionHelper.Builder.create(ExoVideoPlayerActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // Shares the file at currentPath as a file URI under the generic
                                // video type, through the system chooser.
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("video/*");
                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(currentPath)));
                                startActivity(Intent.createChooser(share, "Share"));
                            }

                            @Override
                            public void onDenied() {

                            }
                        }).build();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        break;
                }
                return true;
            }
        });
        //Play
        findViewById(R.id.play_pause).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The toggle reads the player's play-when-ready, not paused, and then sets
                        // paused to match, so the two agree after every press.
                        if (player.getPlayWhenReady()) {
                            paused = true;
                            player.setPlayWhenReady(false);
                            playPauseButton.setBackgroundResource(R.drawable.ic_play_white_24dp);
                        } else {
                            paused = false;
                            player.setPlayWhenReady(true);
                            playPauseButton.setBackgroundResource(R.drawable.ic_pause_white_24dp);
                        }
                        // The tint is applied after the toggle on the same down event; the icon
                        // has already changed.
                        view.getBackground().setColorFilter(getResources().getColor(R.color.colorSecondary), PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        break;
                }
                return true;
            }
        });
        //Next
        findViewById(R.id.step_next).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getBackground().setColorFilter(getResources().getColor(R.color.colorSecondary), PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        // Same step order as the ended-state path: advance the index, clear the
                        // position, then play.
                        nextItem();
                        // Must be zero before playItem, because when the surface already exists
                        // playItem seeks to this value before it returns.
                        resumePosition=0;
                        playItem(currentIndex);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        break;
                }
                return true;
            }
        });
        //Previous
        findViewById(R.id.step_prev).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getBackground().setColorFilter(getResources().getColor(R.color.colorSecondary), PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        // Wraps to the last item from the first.
                        previousItem();
                        resumePosition=0;
                        playItem(currentIndex);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        break;
                }
                return true;
            }
        });
        //ShowList
        findViewById(R.id.showList).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The arrow icon shows which way the panel will move on the next press.
                        if (videoListView.getVisibility() == View.VISIBLE) {
                            showListButton.setBackgroundResource(R.drawable.ic_left_arrow_24dp);
                            videoListView.setVisibility(View.GONE);
                        } else {
                            showListButton.setBackgroundResource(R.drawable.ic_right_arrow_24dp);
                            videoListView.setVisibility(View.VISIBLE);
                        }
                        view.getBackground().setColorFilter(getResources().getColor(R.color.colorSecondary), PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        break;
                }
                return true;
            }
        });
        //Start Scaling using Pinch Gesture
        playerView.setClickable(true);
        // Used only for multi-pointer events routed by onTouch.
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        playerView.setOnTouchListener(this);
        //Lock Screen
        findViewById(R.id.lockScreen).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getBackground().setColorFilter(getResources().getColor(R.color.colorSecondary), PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        // Both lock and unlock go through the same toggle; screenLocked picks the
                        // branch.
                        toggleScreenLock();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        break;
                }
                return true;
            }
        });
        //Unlock Screen
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleScreenLock();
            }
        });
        //Snap Photo
        findViewById(R.id.snapVideo).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getBackground().setColorFilter(getResources().getColor(R.color.colorSecondary), PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        // The player is paused but paused is left as it is. Closing the preview
                        // therefore resumes only if the user had not paused before taking the
                        // snapshot.
                        if (player.getPlayWhenReady()) {
                            player.setPlayWhenReady(false);
                            playPauseButton.setBackgroundResource(R.drawable.ic_play_white_24dp);
                        }
                        // getBitmap returns null while the TextureView has no surface, in which
                        // case a toast shows and nothing is saved.
                        Bitmap bmFrame = videoView.getBitmap();
                        if (bmFrame == null) {
                            Toast.makeText(ExoVideoPlayerActivity.this, "bmFrame == null!", Toast.LENGTH_LONG).show();
                            break;
                        }
                        // The frame is handed to MediaUtils.saveSnapshot before the preview opens.
                        MediaUtils.saveSnapshot(bmFrame);
                        //Dialog Image
                        AlertDialog.Builder builder = new AlertDialog.Builder(ExoVideoPlayerActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.dialog_image_display, null);
                        builder.setView(dialogLayout);
                        ImageView imageView = dialogLayout.findViewById(R.id.imageView);
                        imageView.setImageBitmap(bmFrame);
                        ImageButton closeButton = dialogLayout.findViewById(R.id.closePreview);
                        // Kept in a field so onBackPressed and the two listeners below can dismiss
                        // it.
                        snapshotDialog = builder.create();
                        // Touching outside the dialog cancels it, which goes through the cancel
                        // listener below.
                        snapshotDialog.setCanceledOnTouchOutside(true);
                        snapshotDialog.show();
                        snapshotShowing = true;
                        // Cancel and the close button run the same steps: dismiss, clear the flag,
                        // and resume if the user had not paused.
                        snapshotDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                snapshotDialog.dismiss();
                                snapshotShowing = false;
                                if (!player.getPlayWhenReady() && !paused) {
                                    player.setPlayWhenReady(true);
                                    playPauseButton.setBackgroundResource(R.drawable.ic_pause_white_24dp);
                                }
                            }
                        });
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                snapshotDialog.dismiss();
                                snapshotShowing = false;
                                if (!player.getPlayWhenReady() && !paused) {
                                    player.setPlayWhenReady(true);
                                    playPauseButton.setBackgroundResource(R.drawable.ic_pause_white_24dp);
                                }
                            }
                        });
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        break;
                }
                return true;
            }
        });

        findViewById(R.id.cropVideo).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The label is shown before the toggle writes the new mode name into it,
                        // and hidden again a second later.
                        scaleTypeText.setVisibility(View.VISIBLE);
                        toggleAspectRatio();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scaleTypeText.setVisibility(View.GONE);
                            }
                        }, 1000);
                        view.getBackground().setColorFilter(getResources().getColor(R.color.colorSecondary), PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        break;
                }
                return true;
            }
        });
        //Volume SeekBar Settings
        final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volumeSeekBar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            // Every change, user drag or programmatic, sets the stream volume to the bar's value.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Unregistering first avoids a leaked receiver even when the player was never created.
        unregisterNoisyReceiver();
        // Setting player to null also stops the progress loop, whose runnable checks for null
        // before reposting.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The position is saved only when the player was playing, and paused is left false, so
        // onResume starts playback again and a surface reattach seeks back here.
        if (player != null && player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
            resumePosition=(int)player.getCurrentPosition();
            playPauseButton.setBackgroundResource(R.drawable.ic_play_white_24dp);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper receives the results for requests it started for the float-window and
        // share buttons.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    @Override
    protected void onResume() {
        // Runs on every resume, including the return from the write-settings screen.
        enableAutoRotate();
        // Play state is set from paused, so a video the user paused stays paused after returning
        // to the app.
        if (!paused) {
            player.setPlayWhenReady(true);
            playPauseButton.setBackgroundResource(R.drawable.ic_pause_white_24dp);
        } else {
            player.setPlayWhenReady(false);
            playPauseButton.setBackgroundResource(R.drawable.ic_play_white_24dp);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // A missing key reads as 0, so when nothing was saved, auto-rotate is switched off on
        // stop.
        SharedPreferences sharedPreferences = getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        int value = sharedPreferences.getInt(getString(R.string.video_orient), 0);
        boolean autoRotate;
        if (value != 0) {
            autoRotate = true;
        } else {
            autoRotate = false;
        }
        // Goes through setAutoRotate, so without the write permission on API 23 and above the
        // settings screen opens here too.
        setAutoRotate(autoRotate);
        super.onStop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // getAction is compared whole here, so only the first finger's down and the last finger's
        // up turn gestureActive on.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_UP) {
            gestureActive = true;
        }
        // Cleared on every event through this unlocked path, so onScroll acts on it.
        touchConsumed = false;
        // Multi-finger events go only to scaleDetector, which keeps pinches from being read as
        // scrolls or taps.
        if (motionEvent.getPointerCount() > 1) {
            scaleDetector.onTouchEvent(motionEvent);
        } else if (gestureActive) {
            gestureDetector.onTouchEvent(motionEvent);
        }
        // The mask strips the pointer index, so ACTION_UP is matched whatever the pointer.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP: {
                resetGestureState();
                break;
            }
        }
        // Returning true claims the whole stream, so later move and up events keep coming to this
        // listener.
        return true;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key restarts the 5-second countdown to hideControls.
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, 5000);
    }
}
