/*
 * Tests of the full-screen video player under Robolectric, with the player's texture view shadowed
 * by PlayerMedia and the media store filled by MediaStoreFixture. Before each test, the fixture is
 * installed, storage is granted, FloatingService.running is cleared and the list of videos is
 * loaded; index 0 is Alpha (5 s), 1 is Beta (3 s) and 2 is Gamma (4 s). open() puts that list in
 * ListCache and passes a position, while start() accepts any intent; both build the activity
 * through setup() and then run the main looper. Playing time is moved on with play(ms), and taps,
 * drags and pinches are built as MotionEvents. The tests check times and titles, the controls,
 * gestures, the rotation setting, snapshots, subtitles, the overlay pop-out, sharing and the cases
 * that close the player.
 */
package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Service.FloatingService;
import com.user.lmkplayer.Service.PlayerMedia;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The full-screen video player, driven as a user would, with three videos in the media store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerMedia.ShadowLiveTextureView.class)
public class ExoVideoPlayerActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private List<MediaItem> videos;
    private ActivityController<ExoVideoPlayerActivity> controller;
    private ExoVideoPlayerActivity activity;

    @Before
    public void setUp() {
        MediaStoreFixture.install();
        MediaStoreFixture.grantStorage();
        // The flag is static, so it is reset here; openingClosesARunningOverlay sets it to true.
        FloatingService.running = false;
        videos = PlayerMedia.videos();
    }

    /** Opens the player on videos[index] as the in-app lists do. */
    private void open(int index) {
        // The player reads the list from ListCache under the video_list key and starts at the
        // VIDEO_POSITION extra.
        ListCache.getInstance().put(app.getString(R.string.video_list), videos);
        start(new Intent(app, ExoVideoPlayerActivity.class).putExtra(app.getString(R.string.VIDEO_POSITION), index));
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible; play(0) then runs whatever is due at once.
        controller = Robolectric.buildActivity(ExoVideoPlayerActivity.class, intent).setup();
        activity = controller.get();
        play(0);
    }

    private static void play(long ms) {
        // This advances the main looper clock by ms and runs every task due by then, which also
        // moves playback forward by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int visibility(int id) {
        return view(id).getVisibility();
    }

    private int icon(int id) {
        // getCreatedFromResId gives the resource id the background was loaded from, so the icons
        // can be compared with R.drawable ids.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    /** The next activity started with this action (the settings screens may come first). */
    private Intent started(String action) {
        Intent intent;
        do {
            // Started intents with other actions are dropped. If none has this action, the queue
            // empties, getNextStartedActivity returns null and getAction() throws a
            // NullPointerException.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (!action.equals(intent.getAction()));
        return intent;
    }

    private static MotionEvent event(int action, float x, float y, long time) {
        // The down time is 0 and the event time is the given time, in ms, with no meta state.
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    private void tap(int id) {
        view(id).dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Down at 0 ms and up at 10 ms in the same place makes a tap.
        view(id).dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1, 10));
    }

    /** A one-finger drag on the player from (x1, y1) to (x2, y2). */
    private void drag(float x1, float y1, float x2, float y2) {
        View player = view(R.id.videoPlayerView);
        player.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x1, y1, 0));
        // The move comes at 50 ms and the finger lifts at 60 ms at the end point.
        player.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x2, y2, 50));
        player.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x2, y2, 60));
    }

    @Test
    public void playsChosenVideoWithTitleAndTimes() {
        open(1);
        assertEquals("Beta", text(R.id.videoTitle));
        assertEquals("00:03", text(R.id.vcv_txt_total));
        play(2500);
        // After 2500 ms the elapsed text shows 00:02 and the seek bar shows 2, so both count whole
        // seconds.
        assertEquals("00:02", text(R.id.vcv_txt_elapsed));
        assertEquals(2, ((SeekBar) view(R.id.vcv_seekbar)).getProgress());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void playPauseStaysPausedAcrossPauseAndResume() {
        open(0);
        assertEquals(R.drawable.ic_pause_white_24dp, icon(R.id.play_pause));
        tap(R.id.play_pause);
        assertEquals(R.drawable.ic_play_white_24dp, icon(R.id.play_pause));
        play(2000);
        // While paused, 2 s of looper time leave the elapsed time at 00:00.
        assertEquals("00:00", text(R.id.vcv_txt_elapsed));
        // Passing through pause and resume must not start a paused video again.
        controller.pause().resume();
        assertEquals(R.drawable.ic_play_white_24dp, icon(R.id.play_pause));
        tap(R.id.play_pause);
        play(1500);
        // After unpausing, 1.5 s of playback shows 00:01.
        assertEquals("00:01", text(R.id.vcv_txt_elapsed));
    }

    @Test
    public void nextPreviousWrapAndTheListLoopsAtTheEnd() {
        open(2);
        // The list wraps in both directions: next from index 2 goes to Alpha, and previous from
        // index 0 goes to Gamma.
        tap(R.id.step_next);
        play(0);
        assertEquals("Alpha", text(R.id.videoTitle));
        tap(R.id.step_prev);
        play(0);
        assertEquals("Gamma", text(R.id.videoTitle));
        // Gamma runs 4 s, so after 4.1 s the list loops back to Alpha, whose total reads 00:05.
        play(4100);
        assertEquals("Alpha", text(R.id.videoTitle));
        assertEquals("00:05", text(R.id.vcv_txt_total));
    }

    @Test
    public void seekBarAndVolumeBarFollowTheUser() {
        open(0);
        SeekBar bar = (SeekBar) view(R.id.vcv_seekbar);
        // Calling the listener with fromUser true acts like a user drag to 3 s; one second later
        // the bar reads 3 or 4, depending on where the tick falls.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
        play(1000);
        assertTrue(bar.getProgress() == 3 || bar.getProgress() == 4);
        SeekBar volume = (SeekBar) view(R.id.volumeSeekBar);
        // Volume bar progress goes straight to the STREAM_MUSIC volume: a progress of 2 gives a
        // volume of 2.
        volume.setProgress(2);
        assertEquals(2, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void swipesSeekAndSetVolumeAndBrightness() {
        open(0);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // A horizontal drag on the player shows skipLayout with the target time and a signed
        // offset in brackets; the two drags of different lengths give the two offsets asserted.
        drag(10, 200, width / 2f, 200);
        assertEquals(View.VISIBLE, visibility(R.id.skipLayout));
        assertEquals("00:01", text(R.id.total_time));
        assertEquals("[+00:00]", text(R.id.time_plus_minus));
        drag(10, 200, width / 2f - 10, 200);
        assertEquals("[+00:01]", text(R.id.time_plus_minus));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 0, so the upward drag near the right edge has to raise it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        drag(width - 10, 300, width - 10, 100);
        assertEquals(View.VISIBLE, visibility(R.id.volume_layout));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        assertTrue(text(R.id.volume_text).endsWith("%"));

        // The same upward drag near the left edge raises the window's screenBrightness and
        // switches the shared overlay's icon to the brightness drawable.
        drag(10, 300, 10, 100);
        assertTrue(activity.getWindow().getAttributes().screenBrightness > 0.5f);
        assertEquals(R.drawable.ic_brightness, icon(R.id.volume_view));
        // Both overlays hide again within one second.
        play(1000);
        assertEquals(View.GONE, visibility(R.id.volume_layout));
        assertEquals(View.GONE, visibility(R.id.skipLayout));
    }

    /** Two fingers on the player, at x = left and x = right. */
    private static MotionEvent pinch(int action, float left, float right, long time) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The two fingers need different pointer ids, 0 and 1.
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = left;
        at[1].x = right;
        at[0].y = at[1].y = 200;
        // Two pointers, x and y precision of 1, and zero for the meta state, button state, device,
        // edge flags, source and flags.
        return MotionEvent.obtain(0, time, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchResizesTheVideoAndShowsThePercentage() {
        open(0);
        View player = view(R.id.videoPlayerView);
        player.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 200, 0));
        // The action code carries pointer index 1 in its high bits; the fingers start 200 px
        // apart.
        player.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 10));
        // The fingers spread to 280 px and then 320 px apart.
        player.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 60, 340, 20));
        player.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 40, 360, 30));
        assertEquals(View.VISIBLE, visibility(R.id.percentage_size));
        assertTrue(text(R.id.percentage_size).endsWith("%"));
        // The requested width now goes past the current width, so the pinch enlarged the video.
        assertTrue(view(R.id.videoView).getLayoutParams().width > view(R.id.videoView).getWidth());
    }

    @Test
    public void autoRotateIsOnWhileWatchingAndRestoredAfter() {
        android.content.ContentResolver settings = app.getContentResolver();
        // Auto-rotate is switched off first, so the value of 1 during playback comes from the
        // player, and stopping the player puts 0 back.
        android.provider.Settings.System.putInt(settings, android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
        open(0);
        assertEquals(1, android.provider.Settings.System.getInt(settings, android.provider.Settings.System.ACCELEROMETER_ROTATION, -1));
        controller.pause().stop();
        assertEquals(0, android.provider.Settings.System.getInt(settings, android.provider.Settings.System.ACCELEROMETER_ROTATION, -1));
    }

    @Test
    public void tapTogglesControlsThatHideAfterFiveSeconds() {
        open(0);
        // A drag with no movement counts as a tap: the first one hides the controls and the second
        // shows them again.
        drag(50, 50, 50, 50);
        assertEquals(View.GONE, visibility(R.id.headerView));
        drag(50, 50, 50, 50);
        assertEquals(View.VISIBLE, visibility(R.id.footerView));
        activity.onUserInteraction();
        play(5000);
        // After a user interaction, the controls hide once 5 s have passed.
        assertEquals(View.GONE, visibility(R.id.headerView));
    }

    @Test
    public void aspectButtonCyclesAndLockBlocksControls() {
        open(0);
        // Each tap moves to the next scale label, in this order.
        String[] labels = {"Fill", "16:9", "4:3", "Best Fit"};
        for (String label : labels) {
            tap(R.id.cropVideo);
            assertEquals(label, text(R.id.scale_type));
        }
        tap(R.id.lockScreen);
        assertEquals(View.GONE, visibility(R.id.headerView));
        assertEquals(View.VISIBLE, visibility(R.id.unLock));
        // While locked, a seek drag is ignored and skipLayout stays gone.
        drag(10, 200, 300, 200);
        assertEquals(View.GONE, visibility(R.id.skipLayout));
        view(R.id.unLock).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.headerView));
        assertEquals(View.GONE, visibility(R.id.unLock));
    }

    @Test
    public void listDrawerOpensAndPlaysTheTappedVideo() {
        open(0);
        tap(R.id.showList);
        play(0);
        assertEquals(View.VISIBLE, visibility(R.id.videoRecyclerView));
        assertEquals(R.drawable.ic_right_arrow_24dp, icon(R.id.showList));
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view(R.id.videoRecyclerView);
        // The drawer list is measured and laid out by hand at 300 x 800 so that a view holder for
        // position 2 exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 800);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.player_card_view).performClick();
        play(0);
        assertEquals("Gamma", text(R.id.videoTitle));
    }

    @Test
    public void snapshotIsSavedAsJpegAndPreviewed() throws IOException {
        open(0);
        tap(R.id.snapVideo);
        // The snapshot goes in the "LA Player/Snapshots" folder under the fixture's external
        // storage.
        File[] shots = new File(MediaStoreFixture.external("LA Player"), "Snapshots").listFiles();
        assertEquals(1, shots.length);
        byte[] jpeg = Files.readAllBytes(shots[0].toPath());
        // The file starts with the bytes FF D8, the JPEG start-of-image marker, read here as one
        // value.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        // Taking a snapshot pauses playback, and closing the preview resumes it.
        assertEquals(R.drawable.ic_play_white_24dp, icon(R.id.play_pause));
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        preview.findViewById(R.id.closePreview).performClick();
        assertFalse(preview.isShowing());
        assertEquals(R.drawable.ic_pause_white_24dp, icon(R.id.play_pause));
    }

    @Test
    public void subtitleFileIsShownAndCanBeTurnedOff() throws IOException {
        File srt = MediaStoreFixture.external("subs.srt");
        try (FileWriter out = new FileWriter(srt)) {
            // Cue 1 runs from 0.5 s to 2.0 s and carries an italic tag; cue 2 runs from 3 s to 4
            // s.
            out.write("1\r\n00:00:00,500 --> 00:00:02,000\r\nHello <i>there</i>\r\n\r\n2\r\n00:00:03,000 --> 00:00:04,000\r\nBye\r\n");
        }
        open(0);
        tap(R.id.subtitle);
        // The test reaches the activity's popupMenu field directly; add_sub opens a file picker
        // with fileList.
        activity.popupMenu.getMenu().performIdentifierAction(R.id.add_sub, 0);
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.fileList);
        int row = 0;
        // This scans the rows until the adapter item equals the file name.
        while (!"subs.srt".equals(files.getAdapter().getItem(row))) {
            row++;
        }
        files.performItemClick(null, row, row);
        play(1000);
        TextView subtitles = (TextView) view(R.id.subtitles);
        // At 1 s cue 1 shows with its tag removed; at 2.5 s, between the cues, the text is empty.
        assertEquals("Hello there", subtitles.getText().toString());
        play(1500);
        assertEquals("", subtitles.getText().toString());

        tap(R.id.subtitle);
        assertTrue(activity.popupMenu.getMenu().findItem(R.id.sub).isVisible());
        activity.popupMenu.getMenu().performIdentifierAction(R.id.sub, 0);
        AlertDialog tracks = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing item 1 in the track dialog hides the subtitles view.
        shadowOf(tracks).clickOnItem(1);
        assertEquals(View.GONE, subtitles.getVisibility());
    }

    @Test
    public void pausedVideoPopsOutPausedOnceOverlayIsAllowed() {
        // Without overlay permission, the float button first opens the overlay settings screen.
        ShadowSettings.setCanDrawOverlays(false);
        open(1);
        tap(R.id.play_pause);
        tap(R.id.floatWindow);
        Intent settings = started(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        ShadowSettings.setCanDrawOverlays(true);
        // After a RESULT_OK return with permission now granted, FloatingService starts with
        // position 1 and visible_status true, and the player closes.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatingService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getIntExtra(app.getString(R.string.VIDEO_POSITION), -1));
        assertTrue(service.getBooleanExtra(app.getString(R.string.visible_status), false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedOverlayDoesNotReopenItsSettings() {
        ShadowSettings.setCanDrawOverlays(false);
        open(1);
        tap(R.id.floatWindow);
        Intent settings = started(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // After a cancelled return, nothing else starts and the player stays open.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nothingToPlayClosesThePlayer() {
        ListCache.getInstance().put(app.getString(R.string.video_list), null);
        Intent fromList = new Intent(app, ExoVideoPlayerActivity.class);
        // A null cached list and no position extra make the player finish during create.
        assertTrue(Robolectric.buildActivity(ExoVideoPlayerActivity.class, fromList).create().get().isFinishing());
        // Media id 999 has no row in the fixture, so this view intent finishes the player as well.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "999"));
        assertTrue(Robolectric.buildActivity(ExoVideoPlayerActivity.class, view).create().get().isFinishing());
    }

    @Test
    public void openingClosesARunningOverlay() {
        FloatingService.running = true;
        // The finally block resets the static flag even if open() throws, so later tests start
        // with it cleared.
        try {
            open(0);
        } finally {
            FloatingService.running = false;
        }
        Intent close = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // While the overlay is running, opening the player starts a service intent whose action is
        // "1".
        assertEquals("1", close.getAction());
    }

    @Test
    public void viewIntentPlaysAFileWithOrWithoutItsMediaStoreRow() throws IOException {
        // A file Uri that matches a media store row plays under that row's title and duration.
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(MediaStoreFixture.external("Movies/c.mp4"))));
        assertEquals("Gamma", text(R.id.videoTitle));
        assertEquals("00:04", text(R.id.vcv_txt_total));

        File loose = MediaStoreFixture.external("Download/holiday.clip.mp4");
        loose.getParentFile().mkdirs();
        assertTrue(loose.createNewFile());
        // The fixture is given media information for a file that has no media store row.
        MediaStoreFixture.mediaInfo(PlayerMedia.frameSize(loose), null, 7000);
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(loose)));
        // With no media store row, the title is the file name minus its last extension, so
        // "holiday.clip.mp4" becomes "holiday.clip".
        assertEquals("holiday.clip", text(R.id.videoTitle));
        List<MediaItem> cached = ListCache.getInstance().get(app.getString(R.string.video_list));
        // The player caches a list whose first item holds the file's absolute path.
        assertEquals(loose.getAbsolutePath(), cached.get(0).getUri());
    }

    @Test
    public void shareSendsTheVideoFile() {
        open(2);
        tap(R.id.shareVideo);
        // The share is wrapped in a chooser; the inner ACTION_SEND holds c.mp4 as a file Uri.
        Intent chooser = started(Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(MediaStoreFixture.external("Movies/c.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void unpluggedHeadphonesPauseAndBackLeaves() {
        open(0);
        // The AUDIO_BECOMING_NOISY broadcast pauses the player, and the pause icon turns into the
        // play icon.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        play(0);
        assertEquals(R.drawable.ic_play_white_24dp, icon(R.id.play_pause));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
