package com.user.lmkplayer.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.user.lmkplayer.Activities.AudioPlayerActivity;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.MyApplication;
import com.user.lmkplayer.Utils.PlaylistDatabase;
import com.user.lmkplayer.fragments.AudioCardsFragment;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Plays the song list held by MyApplication in the background. Commands arrive as start-service
 * intents whose action is a number sent as a string: 0 play SONG_POSITION from CURRENT_POSITION,
 * 2 open AudioPlayerActivity, 3 pause for a video, 4 play/pause, 7 seek to SEEK_POSITION,
 * 8 repeat, 11 shuffle, 16 next, 17 previous, 18 sleep after X_MINUTES ms (0 cancels), 14 close.
 * Answers go to AudioPlayerActivity.playbackHandler and AudioCardsFragment.handler: 15 playing,
 * 5 paused, 9/10 repeat on/off, 12/13 shuffle on/off, 16/17 new SONG_POSITION, 14 closed.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    private static final String TAG = "MusicService";
    private static final int NOTIFICATION_ID = 1;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** The running service, or null: the static getters read its player. */
    private static MusicService instance;

    private MediaPlayer player;
    /** True while player holds a prepared song. */
    private boolean prepared;
    /** Index of the loaded song in MyApplication's list, and the song itself. */
    private int index;
    private MediaItem current;
    private SharedPreferences prefs;
    private final Handler handler = new Handler();
    private final Random random = new Random();

    private final Runnable sleepStop = new Runnable() {
        @Override
        public void run() {
            prefs.edit().putBoolean(getString(R.string.sleep_status), false)
                    .putLong(getString(R.string.milli_sec), 0).commit();
            close();
        }
    };

    public static boolean isRunning() {
        return instance != null;
    }

    public static boolean isStarted() {
        return instance != null && instance.prepared;
    }

    public static boolean isPlaying() {
        return isStarted() && instance.player.isPlaying();
    }

    public static long getDuration() {
        return isStarted() ? instance.player.getDuration() : 0;
    }

    public static long getCurrentPosition() {
        return isStarted() ? instance.player.getCurrentPosition() : 0;
    }

    /** Audio session of the player, for EqualizerActivity; 0 (the output mix) with no service. */
    public static int getAudioSessionId() {
        return instance != null ? instance.player.getAudioSessionId() : 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE);
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getAction()) {
            case "0":
                int position = intent.getIntExtra(getString(R.string.SONG_POSITION), 0);
                // From the mini player the song that is already loaded keeps playing as it is.
                if (intent.getBooleanExtra(getString(R.string.mini_player), false) && prepared && position == index) {
                    replyState();
                } else {
                    playSong(position, intent.getIntExtra(getString(R.string.CURRENT_POSITION), 0),
                            intent.getBooleanExtra(getString(R.string.visible_status), true));
                }
                break;
            case "2":
                Intent open = new Intent(this, AudioPlayerActivity.class);
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                open.putExtra(getString(R.string.SONG_POSITION), intent.getIntExtra(getString(R.string.SONG_POSITION), 0));
                open.putExtra(getString(R.string.CURRENT_POSITION), intent.getIntExtra(getString(R.string.CURRENT_POSITION), 0));
                open.putExtra(getString(R.string.visible_status), intent.getBooleanExtra(getString(R.string.visible_status), false));
                open.putExtra(getString(R.string.mini_player), intent.getBooleanExtra(getString(R.string.mini_player), false));
                startActivity(open);
                break;
            case "3":
                if (isPlaying()) {
                    pause();
                }
                break;
            case "4":
                if (!prepared) {
                    playLastSong();
                } else if (player.isPlaying()) {
                    pause();
                } else {
                    play();
                }
                break;
            case "7":
                if (prepared) {
                    player.seekTo(intent.getIntExtra(getString(R.string.SEEK_POSITION), 0));
                }
                break;
            case "8":
                boolean repeat = !intent.getBooleanExtra(getString(R.string.repeat_status), isRepeat());
                prefs.edit().putBoolean(getString(R.string.repeat_status), repeat).commit();
                send(AudioPlayerActivity.playbackHandler, repeat ? 9 : 10, null);
                break;
            case "11":
                boolean shuffle = !intent.getBooleanExtra(getString(R.string.shuffle_status), isShuffle());
                prefs.edit().putBoolean(getString(R.string.shuffle_status), shuffle).commit();
                send(AudioPlayerActivity.playbackHandler, shuffle ? 12 : 13, null);
                break;
            case "16":
                step(1, 16);
                break;
            case "17":
                step(-1, 17);
                break;
            case "18":
                handler.removeCallbacks(sleepStop);
                long delay = intent.getLongExtra(getString(R.string.X_MINUTES), 0);
                // A time earlier than now today means that time tomorrow.
                if (delay < 0) {
                    delay += DAY_MS;
                }
                if (delay > 0) {
                    handler.postDelayed(sleepStop, delay);
                }
                break;
            case "14":
                close();
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (isRepeat()) {
            playSong(index, 0, true);
            sendBoth(16, positionData());
        } else {
            step(1, 16);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        savePosition();
        prepared = false;
        player.release();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean isRepeat() {
        return prefs.getBoolean(getString(R.string.repeat_status), false);
    }

    private boolean isShuffle() {
        return prefs.getBoolean(getString(R.string.shuffle_status), false);
    }

    private List<MediaItem> items() {
        return ((MyApplication) getApplicationContext()).getItems();
    }

    /**
     * Loads the song at position, seeks to from when it is above 0 and starts it if play is set.
     * The song's prefs are written and the song is recorded as recent before the state answer.
     */
    private void playSong(int position, int from, boolean play) {
        MediaItem item = items().get(position);
        index = position;
        current = item;
        prepared = false;
        player.reset();
        try {
            player.setDataSource(item.getUri());
            player.prepare();
        } catch (IOException e) {
            Log.e(TAG, "Cannot play " + item.getUri(), e);
            replyState();
            return;
        }
        prepared = true;
        if (from > 0) {
            player.seekTo(from);
        }
        prefs.edit().putString(getString(R.string.visible_song_title), item.getTitle())
                .putString(getString(R.string.visible_song_artist), item.getArtist())
                .putString(getString(R.string.visible_album_id), String.valueOf(item.getId()))
                .putInt(getString(R.string.visible_current_position), from)
                .commit();
        PlaylistDatabase database = new PlaylistDatabase(this);
        database.open();
        database.insertRecentAudio(item.getId(), item.getName(), item.getDuration(), item.getAlbum(),
                item.getAlbumId(), item.getArtist(), item.getUri(), item.getTitle(),
                MediaUtils.getCurrentTimestamp());
        database.close();
        if (play) {
            play();
        } else {
            showNotification(false);
            replyState();
        }
    }

    /**
     * Toggle with nothing loaded (the service was stopped): reloads the song the mini player
     * shows, found by its id, from the position saved when it stopped.
     */
    private void playLastSong() {
        List<MediaItem> items = items();
        String id = prefs.getString(getString(R.string.visible_album_id), "");
        for (int i = 0; items != null && i < items.size(); i++) {
            if (String.valueOf(items.get(i).getId()).equals(id)) {
                playSong(i, prefs.getInt(getString(R.string.visible_current_position), 0), true);
                return;
            }
        }
    }

    /**
     * Moves by direction through the list, wrapping at both ends, or to a random other song when
     * shuffle is on; plays it and answers with what (16 next, 17 previous).
     */
    private void step(int direction, int what) {
        int size = items().size();
        int next = (index + direction + size) % size;
        if (isShuffle() && size > 1) {
            next = (index + 1 + random.nextInt(size - 1)) % size;
        }
        playSong(next, 0, true);
        sendBoth(what, positionData());
    }

    private void play() {
        player.start();
        prefs.edit().putBoolean(getString(R.string.play_song), true).commit();
        showNotification(true);
        replyState();
    }

    private void pause() {
        player.pause();
        savePosition();
        prefs.edit().putBoolean(getString(R.string.play_song), false).commit();
        showNotification(false);
        replyState();
    }

    /** Stops playback for good (close button, sleep timer) and finishes the player screen. */
    private void close() {
        if (isPlaying()) {
            player.pause();
        }
        savePosition();
        prefs.edit().putBoolean(getString(R.string.play_song), false).commit();
        sendBoth(5, null);
        send(AudioPlayerActivity.playbackHandler, 14, null);
        stopForeground(true);
        stopSelf();
    }

    private void savePosition() {
        if (prepared) {
            prefs.edit().putInt(getString(R.string.visible_current_position), player.getCurrentPosition()).commit();
        }
    }

    /**
     * Shows the playing song with previous, play/pause, next and close buttons; a tap opens the
     * player. The service is in the foreground only while it plays.
     */
    private void showNotification(boolean playing) {
        Intent open = new Intent(this, AudioPlayerActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open.putExtra(getString(R.string.SONG_POSITION), index);
        open.putExtra(getString(R.string.visible_status), playing);
        open.putExtra(getString(R.string.mini_player), true);
        open.putExtra(getString(R.string.from_notification), true);
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_play_white_24dp)
                .setContentTitle(current.getTitle())
                .setContentText(current.getArtist())
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(playing)
                .addAction(R.drawable.ic_previous_white_24dp, getString(R.string.music_previous), action(17))
                .addAction(playing ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_white_24dp,
                        getString(playing ? R.string.music_pause : R.string.music_play), action(4))
                .addAction(R.drawable.ic_next_white_24dp, getString(R.string.music_next), action(16))
                .addAction(R.drawable.ic_close_white_24dp, getString(R.string.close), action(14))
                .build();
        if (playing) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(false);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
    }

    private PendingIntent action(int action) {
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction(String.valueOf(action));
        return PendingIntent.getService(this, action, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Bundle positionData() {
        Bundle data = new Bundle();
        data.putInt(getString(R.string.SONG_POSITION), index);
        return data;
    }

    /** 15 while playing, else 5, to both screens. */
    private void replyState() {
        sendBoth(isPlaying() ? 15 : 5, null);
    }

    private void sendBoth(int what, Bundle data) {
        send(AudioPlayerActivity.playbackHandler, what, data);
        send(AudioCardsFragment.handler, what, data);
    }

    private static void send(Handler target, int what, Bundle data) {
        if (target != null) {
            Message message = target.obtainMessage(what);
            if (data != null) {
                message.setData(data);
            }
            target.sendMessage(message);
        }
    }
}
