package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.text.subrip.SubripDecoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer's SimpleExoPlayer, playing through android.media.MediaPlayer. Events
 * reach the listeners on the main thread: state 2 (buffering) on prepare, 3 (ready) once prepared
 * and whenever playWhenReady changes, 4 (ended) at the end, 1 (idle) after stop or an error. A
 * SubRip track merged with the media is read as a whole and its cues are handed to the text
 * output as the position passes them.
 */
public class SimpleExoPlayer {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    /** C.TIME_UNSET: the duration before it is known. */
    private static final long TIME_UNSET = -9223372036854775807L;
    private static final long SUBTITLE_TICK_MS = 150;
    private static final long SURFACE_RETRY_MS = 100;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** A set, so a listener added twice is told once. */
    private final Set<ExoPlayer.EventListener> listeners = new CopyOnWriteArraySet<>();
    private VideoListener videoListener;
    private TextRenderer.Output textOutput;

    private MediaPlayer mediaPlayer;
    private Uri mediaUri;
    private SubripDecoder subtitles;
    private List<Cue> shownCues = Collections.emptyList();
    private Surface surface;
    private boolean ownSurface;
    private boolean prepared;
    private boolean playWhenReady;
    private int state = ExoPlayer.STATE_IDLE;
    /** Seek asked for before prepare ends, or -1. */
    private long pendingSeek = -1;
    /** Target of a seek still running, or -1: the position reads as the target meanwhile. */
    private long seekTarget = -1;
    private Format videoFormat;

    private final Runnable subtitleTick = new Runnable() {
        @Override
        public void run() {
            if (subtitles != null && state == ExoPlayer.STATE_READY) {
                List<Cue> cues = subtitles.getCues(getCurrentPosition());
                if (!cues.equals(shownCues)) {
                    shownCues = cues;
                    if (textOutput != null) {
                        textOutput.onCues(cues);
                    }
                }
                handler.postDelayed(this, SUBTITLE_TICK_MS);
            }
        }
    };

    private final Runnable surfaceRetry = new Runnable() {
        @Override
        public void run() {
            applySurface();
        }
    };

    public SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(ExoPlayer.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ExoPlayer.EventListener listener) {
        listeners.remove(listener);
    }

    /** Replaces the previous video listener. */
    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    /** Replaces the previous text output. */
    public void setTextOutput(TextRenderer.Output output) {
        textOutput = output;
    }

    /**
     * Drops what was playing and loads the source from position 0. An ExtractorMediaSource gives
     * the media, a SingleSampleMediaSource of type application/x-subrip its subtitles, a
     * MergingMediaSource both.
     */
    public void prepare(MediaSource source) {
        releasePlayer();
        mediaUri = null;
        subtitles = null;
        pendingSeek = -1;
        seekTarget = -1;
        videoFormat = null;
        clearCues();
        ExoPlaybackException error = collect(source);
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onReady(mp);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    setState(ExoPlayer.STATE_ENDED);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra));
                }
                // Handled: MediaPlayer would otherwise report a completion as well.
                return true;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                seekTarget = -1;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mp == mediaPlayer && width > 0 && height > 0) {
                    setVideoSize(width, height);
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && videoListener != null) {
                    videoListener.onRenderedFirstFrame();
                }
                return false;
            }
        });
        if (error == null && mediaUri == null) {
            error = new ExoPlaybackException("No media to play");
        }
        if (error == null) {
            try {
                player.setDataSource(context, mediaUri);
            } catch (IOException | RuntimeException e) {
                error = new ExoPlaybackException(e);
            }
        }
        if (error != null) {
            fail(error);
            return;
        }
        applySurface();
        setState(ExoPlayer.STATE_BUFFERING);
        player.prepareAsync();
    }

    /** Takes the media Uri and the subtitles out of a source; returns the error of a bad subtitle file. */
    private ExoPlaybackException collect(MediaSource source) {
        if (source instanceof ExtractorMediaSource) {
            mediaUri = ((ExtractorMediaSource) source).uri;
        } else if (source instanceof SingleSampleMediaSource) {
            SingleSampleMediaSource text = (SingleSampleMediaSource) source;
            if (text.format != null && "application/x-subrip".equals(text.format.sampleMimeType)) {
                try {
                    InputStream in = "file".equals(text.uri.getScheme()) ? new FileInputStream(text.uri.getPath())
                            : context.getContentResolver().openInputStream(text.uri);
                    subtitles = new SubripDecoder(in);
                } catch (IOException | RuntimeException e) {
                    return new ExoPlaybackException(e);
                }
            }
        } else if (source instanceof MergingMediaSource) {
            for (MediaSource child : ((MergingMediaSource) source).mediaSources) {
                ExoPlaybackException error = collect(child);
                if (error != null) {
                    return error;
                }
            }
        }
        return null;
    }

    private void onReady(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        if (videoFormat == null) {
            readVideoSize();
        }
        if (pendingSeek > 0) {
            seekTarget = clamp(pendingSeek);
            mp.seekTo((int) seekTarget);
        }
        pendingSeek = -1;
        if (playWhenReady) {
            mp.start();
        }
        setState(ExoPlayer.STATE_READY);
    }

    /**
     * MediaPlayer tells the size through onVideoSizeChanged, which may come after prepare; until
     * then the size is read from the file's metadata.
     */
    private void readVideoSize() {
        int width = mediaPlayer.getVideoWidth();
        int height = mediaPlayer.getVideoHeight();
        if (width <= 0 || height <= 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if ("file".equals(mediaUri.getScheme())) {
                    retriever.setDataSource(mediaUri.getPath());
                } else {
                    retriever.setDataSource(context, mediaUri);
                }
                width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (RuntimeException e) {
                width = 0;
            } finally {
                try {
                    retriever.release();
                } catch (IOException | RuntimeException ignored) {
                }
            }
        }
        if (width > 0 && height > 0) {
            setVideoSize(width, height);
        }
    }

    private static int parse(String number) {
        try {
            return number == null ? 0 : Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setVideoSize(int width, int height) {
        if (videoFormat != null && videoFormat.width == width && videoFormat.height == height) {
            return;
        }
        videoFormat = new Format(null, width, height);
        if (videoListener != null) {
            videoListener.onVideoSizeChanged(width, height, 0, 1f);
        }
    }

    /** Renders into the view's surface, if it has one now. */
    public void setVideoTextureView(TextureView view) {
        if (view.isAvailable()) {
            setSurface(new Surface(view.getSurfaceTexture()), true);
        }
    }

    /**
     * Renders into this surface. A SurfaceView's surface is often not valid yet when it is handed
     * over, so it is applied once it is.
     */
    public void setVideoSurface(Surface target) {
        setSurface(target, false);
    }

    private void setSurface(Surface target, boolean own) {
        if (ownSurface && surface != null && surface != target) {
            surface.release();
        }
        surface = target;
        ownSurface = own;
        applySurface();
    }

    private void applySurface() {
        handler.removeCallbacks(surfaceRetry);
        if (mediaPlayer == null || surface == null) {
            return;
        }
        if (surface.isValid()) {
            mediaPlayer.setSurface(surface);
        } else {
            handler.postDelayed(surfaceRetry, SURFACE_RETRY_MS);
        }
    }

    /** Plays or pauses once ready; a change is told to the listeners. */
    public void setPlayWhenReady(boolean play) {
        if (play == playWhenReady) {
            return;
        }
        playWhenReady = play;
        if (prepared && state == ExoPlayer.STATE_READY) {
            if (play) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Clamped to the media: before prepare ends the position is kept for then. */
    public void seekTo(long positionMs) {
        if (!prepared) {
            pendingSeek = Math.max(0, positionMs);
            return;
        }
        seekTarget = clamp(positionMs);
        mediaPlayer.seekTo((int) seekTarget);
    }

    private long clamp(long positionMs) {
        long duration = mediaPlayer.getDuration();
        if (duration > 0 && positionMs > duration) {
            return duration;
        }
        return Math.max(0, positionMs);
    }

    /** The media is dropped; prepare again to play. */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        prepared = false;
        clearCues();
        setState(ExoPlayer.STATE_IDLE);
    }

    /** Frees MediaPlayer and the surface made here; the player is not used after. */
    public void release() {
        releasePlayer();
        if (ownSurface && surface != null) {
            surface.release();
        }
        surface = null;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        videoListener = null;
        textOutput = null;
    }

    /** In ms, or C.TIME_UNSET before the media is prepared. */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : TIME_UNSET;
    }

    /** In ms. */
    public long getCurrentPosition() {
        if (seekTarget >= 0) {
            return seekTarget;
        }
        if (prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return Math.max(0, pendingSeek);
    }

    /** The video size once known, else null. */
    public Format getVideoFormat() {
        return videoFormat;
    }

    private void releasePlayer() {
        handler.removeCallbacks(subtitleTick);
        handler.removeCallbacks(surfaceRetry);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void fail(ExoPlaybackException error) {
        releasePlayer();
        state = ExoPlayer.STATE_IDLE;
        for (ExoPlayer.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        notifyState();
    }

    private void clearCues() {
        if (!shownCues.isEmpty()) {
            shownCues = Collections.emptyList();
            if (textOutput != null) {
                textOutput.onCues(shownCues);
            }
        }
    }

    private void setState(int newState) {
        state = newState;
        handler.removeCallbacks(subtitleTick);
        if (newState == ExoPlayer.STATE_READY && subtitles != null) {
            handler.post(subtitleTick);
        }
        notifyState();
    }

    private void notifyState() {
        boolean play = playWhenReady;
        int current = state;
        for (ExoPlayer.EventListener listener : listeners) {
            listener.onPlayerStateChanged(play, current);
        }
    }
}
