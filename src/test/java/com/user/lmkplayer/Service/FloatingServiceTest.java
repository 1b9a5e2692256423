/*
 * Drives the floating video overlay service as a user would, over three videos from PlayerMedia
 * placed in ListCache under the video_list key. popOut builds and starts the service with the list
 * index, start position and paused flag that the full-screen player sends. It then takes the first
 * view added to the window manager as the overlay. Time moves only through play, which idles the
 * main looper, so the elapsed times, automatic advance and hiding of controls all follow from the
 * milliseconds passed. The static FloatingService.running flag is shared across tests and reset
 * after each one.
 */
package com.user.lmkplayer.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.user.lmkplayer.Activities.ExoVideoPlayerActivity;
import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MediaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The floating video window, driven as a user would, with three videos in the media store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerMedia.ShadowLiveTextureView.class)
public class FloatingServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /** Held here: ListCache keeps only a weak reference. */
    private List<MediaItem> videos;
    /**
     * Kept so that closeButtonAndRemoteCloseRemoveTheWindow can send a second start command to the
     * same service instance.
     */
    private ServiceController<FloatingService> controller;
    /**
     * The overlay's root view, set by popOut and read by text, click, touch and the layout checks.
     */
    private View window;

    @Before
    public void setUp() {
        MediaStoreFixture.install();
        videos = PlayerMedia.videos();
        ListCache.getInstance().put(app.getString(R.string.video_list), videos);
    }

    @After
    public void tearDown() {
        // running is static, so without this reset a test could see the value left by an earlier
        // one.
        FloatingService.running = false;
    }

    /** Pops out videos[index] at positionMs, as the full-screen player does. */
    private void popOut(int index, int positionMs, boolean paused) {
        Intent intent = new Intent(app, FloatingService.class)
                .putExtra(app.getString(R.string.VIDEO_POSITION), index)
                .putExtra(app.getString(R.string.VIDEO_CURRENT_POS), positionMs)
                .putExtra(app.getString(R.string.visible_status), paused);
        // Flags 0 and start id 1 match a first start by the system.
        controller = Robolectric.buildService(FloatingService.class, intent).create().startCommand(0, 1);
        window = windows().get(0);
        // play(0) runs the work the service posted during its start without moving the clock.
        play(0);
    }

    private static List<View> windows() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The shadow's list of added views; it is empty once the overlay has been removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        window.findViewById(id).performClick();
        play(0);
    }

    private int playPauseIcon() {
        // Compares the resource the drawable was loaded from, so the tests read the pause icon as
        // playing and the play icon as paused.
        return shadowOf(((ImageView) window.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId();
    }

    private void touch(int action, float rawX, float rawY) {
        // The drag test feeds these coordinates as screen positions and expects the window to move
        // by their difference.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        window.dispatchTouchEvent(event);
    }

    @Test
    public void overlayPlaysTheVideoFromTheGivenPosition() {
        popOut(1, 1000, false);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // The overlay is square, 60% of the shorter screen side; on a 320 by 470 display the side
        // is 320, so both width and height are 192.
        int side = Math.min(app.getResources().getDisplayMetrics().widthPixels, app.getResources().getDisplayMetrics().heightPixels);
        assertEquals((int) (side * 0.6), params.width);
        assertEquals(params.width, params.height);
        assertTrue(FloatingService.running);
        assertEquals("Beta", text(R.id.videoTitle));
        assertEquals(R.drawable.ic_pause_white_24dp, playPauseIcon());
        // Starting at 1000 ms and playing 1500 ms reaches 2500 ms, shown as "00:02", while Beta's
        // total shows as "00:03".
        play(1500);
        assertEquals("00:02", text(R.id.vcv_txt_elapsed));
        assertEquals("00:03", text(R.id.vcv_txt_total));
    }

    @Test
    public void pausedOverlayWaitsForPlay() {
        popOut(0, 1000, true);
        assertEquals(R.drawable.ic_play_white_24dp, playPauseIcon());
        // While paused, two seconds pass and the elapsed time stays at the 1000 ms start, "00:01".
        play(2000);
        assertEquals("00:01", text(R.id.vcv_txt_elapsed));
        click(R.id.playPauseLayout);
        assertEquals(R.drawable.ic_pause_white_24dp, playPauseIcon());
        // After resuming from 1000 ms, another 1500 ms reaches 2500 ms, shown as "00:02".
        play(1500);
        assertEquals("00:02", text(R.id.vcv_txt_elapsed));
    }

    @Test
    public void nextPreviousWrapAndTheListLoops() {
        popOut(2, 0, false);
        // From the last video, index 2, next wraps to the first, Alpha; previous from Alpha then
        // wraps back to Gamma.
        click(R.id.stepNextLayout);
        assertEquals("Alpha", text(R.id.videoTitle));
        click(R.id.stepPrevLayout);
        assertEquals("Gamma", text(R.id.videoTitle));
        // Playing Gamma for 4.1 seconds lets it end, and playback moves on to the first video
        // again.
        play(4100);
        assertEquals("Alpha", text(R.id.videoTitle));
    }

    @Test
    public void seekBarSeeks() {
        popOut(0, 0, false);
        SeekBar bar = (SeekBar) window.findViewById(R.id.vcv_seekbar);
        // The listener is called directly with fromUser true, as dragging the bar would. Either 3
        // or 4 is accepted, since a second of playback may or may not have moved the progress past
        // the seek point.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
        play(1000);
        assertTrue(bar.getProgress() == 3 || bar.getProgress() == 4);
    }

    @Test
    public void draggingMovesTheWindowAndTouchesToggleControls() {
        popOut(0, 0, false);
        // The first press toggles the controls, so the header is hidden.
        touch(MotionEvent.ACTION_DOWN, 100, 70);
        assertEquals(View.GONE, window.findViewById(R.id.headerView).getVisibility());
        touch(MotionEvent.ACTION_MOVE, 160, 100);
        touch(MotionEvent.ACTION_UP, 160, 100);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // Dragging from (100, 70) to (160, 100) leaves the window at x 60 and y 30, the drag's
        // offset.
        assertEquals(60, params.x);
        assertEquals(30, params.y);
        // A second press shows the controls again, and five idle seconds hide the footer once
        // more.
        touch(MotionEvent.ACTION_DOWN, 160, 100);
        assertEquals(View.VISIBLE, window.findViewById(R.id.footerView).getVisibility());
        play(5000);
        assertEquals(View.GONE, window.findViewById(R.id.footerView).getVisibility());
    }

    @Test
    public void closeButtonAndRemoteCloseRemoveTheWindow() {
        popOut(0, 0, false);
        click(R.id.closeLayout);
        assertTrue(windows().isEmpty());
        assertFalse(FloatingService.running);

        popOut(0, 0, false);
        // Action "1", sent as a later command with start id 2 to the same running service, removes
        // the overlay.
        controller.withIntent(new Intent(app, FloatingService.class).setAction("1")).startCommand(0, 2);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void expandContinuesFullScreenAtTheSamePlaceAndPauseState() {
        popOut(1, 2000, true);
        click(R.id.expandLayout);
        assertTrue(windows().isEmpty());
        // Expanding removes the overlay and starts the full-screen player with
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when a service starts an activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ExoVideoPlayerActivity activity = Robolectric.buildActivity(ExoVideoPlayerActivity.class, intent).setup().get();
        // Built from that intent and idled for one second, the player shows Beta still at "00:02"
        // and paused. Here the icon is read from the view's background, not an ImageView drawable.
        play(1000);
        assertEquals("Beta", ((TextView) activity.findViewById(R.id.videoTitle)).getText().toString());
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.vcv_txt_elapsed)).getText().toString());
        assertEquals(R.drawable.ic_play_white_24dp,
                shadowOf(activity.findViewById(R.id.play_pause).getBackground()).getCreatedFromResId());
    }
}
