/*
 * Sends MusicService the numbered action intents that the mini player, the sleep timer and the
 * notification send. A MusicServiceRunner takes the system's part by delivering each start and
 * destroying the service once it stops itself. Before each test, PlayerMedia's songs are seeded,
 * and AudioCardsFragment's static handler is replaced with one that records each message code
 * together with the visible song title preference at that moment. This lets tests check both the
 * order of mini-player updates and the title saved before each one. After each test the service is
 * destroyed and the static handler is cleared.
 */
package com.user.lmkplayer.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.user.lmkplayer.Activities.AudioPlayerActivity;
import com.user.lmkplayer.Activities.ExoVideoPlayerActivity;
import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.fragments.AudioCardsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** MusicService's commands as the mini player, the sleep timer and the notification send them. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MusicServiceRunner service = new MusicServiceRunner();
    /**
     * Read directly to check what the service saved, such as the paused position, the play flag
     * and the visible song.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
    private List<MediaItem> songs;
    /** Held here: ListCache keeps only a weak reference. */
    private List<MediaItem> videos;
    /** What the mini player's handler received, with the title pref seen at that moment. */
    private final List<String> miniPlayer = new ArrayList<>();

    @Before
    public void seedSongs() {
        MediaStoreFixture.install();
        songs = PlayerMedia.songs();
        AudioCardsFragment.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The title preference is read when the message is handled, not when it is sent,
                // so an entry such as "15 Beta" shows the preference already named Beta by then.
                miniPlayer.add(msg.what + " " + prefs.getString(key(R.string.visible_song_title), ""));
            }
        };
    }

    @After
    public void stopService() {
        service.stop();
        AudioCardsFragment.handler = null;
    }

    private String key(int id) {
        return context.getString(id);
    }

    private Intent command(int action) {
        return new Intent(context, MusicService.class).setAction(String.valueOf(action));
    }

    private void play(int position) {
        service.start(command(0).putExtra(key(R.string.SONG_POSITION), position));
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Delivering after idling passes on any starts the service sent to itself during that
        // time, and destroys it if it stopped itself.
        service.deliver();
    }

    @Test
    public void miniPlayerPausesAndResumesWhereItStopped() {
        play(0);
        idle(5000);
        // Action 4 pauses playback and saves the position, 5000 ms after five seconds of play,
        // with play_song set to false.
        service.start(command(4));
        assertFalse(MusicService.isPlaying());
        assertEquals(5000, prefs.getInt(key(R.string.visible_current_position), 0));
        assertFalse(prefs.getBoolean(key(R.string.play_song), true));
        // Destroying the service makes the next command a cold start.
        service.stop();

        // Not started: the mini player sends action 0 with the saved position.
        service.start(command(0).putExtra(key(R.string.SONG_POSITION), 0)
                .putExtra(key(R.string.CURRENT_POSITION), 5000).putExtra(key(R.string.mini_player), false));
        assertTrue(MusicService.isPlaying());
        assertEquals(5000, MusicService.getCurrentPosition());
        // The handler saw 15 on the first play, 5 on the pause and 15 again on the resumed start,
        // each with Alpha as the title.
        assertEquals("[15 Alpha, 5 Alpha, 15 Alpha]", miniPlayer.toString());
    }

    @Test
    public void aVideoStartingPausesTheMusic() {
        play(0);
        videos = PlayerMedia.videos();
        ListCache.getInstance().put(key(R.string.video_list), videos);
        // Building the video player with the video list in ListCache pauses the music, so only the
        // pause message 5 follows the first 15.
        Robolectric.buildActivity(ExoVideoPlayerActivity.class).setup();
        service.deliver();

        assertFalse(MusicService.isPlaying());
        assertEquals("[15 Alpha, 5 Alpha]", miniPlayer.toString());
    }

    @Test
    public void nextAnswersAfterThePrefs() {
        play(0);
        // Action 16 moves to the next song. Message 15 with Beta comes before 16, so the
        // preferences already name Beta when 16 is handled.
        service.start(command(16));

        assertEquals("[15 Alpha, 15 Beta, 16 Beta]", miniPlayer.toString());
        // The visible_album_id preference must hold the id of the second song.
        assertEquals(String.valueOf(songs.get(1).getId()), prefs.getString(key(R.string.visible_album_id), ""));
    }

    @Test
    public void sleepTimerStopsPlayback() {
        play(0);
        // A time earlier today means that time tomorrow.
        service.start(command(18).putExtra(key(R.string.X_MINUTES), -1000L));
        // Two seconds later the music still plays, so the past time did not stop it at once.
        idle(2000);
        assertTrue(MusicService.isPlaying());

        // The second timer runs with sleep_status set to true; when it fires, the service stops
        // and the flag is cleared.
        prefs.edit().putBoolean(key(R.string.sleep_status), true).commit();
        service.start(command(18).putExtra(key(R.string.X_MINUTES), 60000L));
        // After 59 seconds the music still plays; the next 2 seconds pass the 60000 ms mark.
        idle(59000);
        assertTrue(MusicService.isPlaying());
        idle(2000);
        assertFalse(MusicService.isRunning());
        assertFalse(prefs.getBoolean(key(R.string.sleep_status), true));
    }

    @Test
    public void actionTwoOpensThePlayer() {
        // Action 2, on a service that has not started, opens AudioPlayerActivity and forwards the
        // position, current position, visible status and mini_player extras unchanged.
        service.start(command(2).putExtra(key(R.string.SONG_POSITION), 1)
                .putExtra(key(R.string.CURRENT_POSITION), 4000)
                .putExtra(key(R.string.visible_status), true)
                .putExtra(key(R.string.mini_player), true));

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra(key(R.string.SONG_POSITION), 0));
        assertEquals(4000, opened.getIntExtra(key(R.string.CURRENT_POSITION), 0));
        assertTrue(opened.getBooleanExtra(key(R.string.visible_status), false));
        assertTrue(opened.getBooleanExtra(key(R.string.mini_player), false));
    }

    @Test
    public void notificationWhilePlayingOpensThePlayerAndCloses() throws Exception {
        play(1);
        // While playing, the service runs in the foreground with a notification titled by the
        // current song, Beta at position 1.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Beta", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AudioPlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra(key(R.string.from_notification), false));
        assertEquals(1, tap.getIntExtra(key(R.string.SONG_POSITION), 0));

        // Buttons: previous, pause, next, close.
        assertEquals(4, notification.actions.length);
        // Sending the second action and delivering pauses playback; sending the fourth stops the
        // service altogether.
        notification.actions[1].actionIntent.send();
        service.deliver();
        assertFalse(MusicService.isPlaying());
        notification.actions[3].actionIntent.send();
        service.deliver();
        assertFalse(MusicService.isRunning());
    }
}
