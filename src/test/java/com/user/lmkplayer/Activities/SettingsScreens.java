/*
 * Static helpers used by the settings, theme, skin and editor screen tests, gathered in a final
 * class with a private constructor. They reach the app's LA_PLAYER_PREF preferences, launch an
 * activity and drain the main looper, and force a RecyclerView layout so a row can be fetched by
 * position. They also poll with a deadline for work done on other threads and inject single touch
 * events.
 */
package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.user.lmkplayer.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Steps that the settings, theme, skin and editor screen tests share. */
final class SettingsScreens {

    private SettingsScreens() {
    }

    static SharedPreferences prefs() {
        // The same private preferences file that the settings screens read and write, so tests can
        // seed values and check them.
        return RuntimeEnvironment.getApplication().getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
    }

    static <T extends Activity> T open(Class<T> type) {
        // setup takes the activity through create, start and resume; idling the main looper then
        // runs posted work, so the screen is settled before the caller reads it.
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The row at position of the screen's strip (R.id.recyclerView), scrolled into view. */
    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Scrolling only requests a layout. Measuring and laying out at the list's current size
        // applies it at once, so a holder exists for the position. For a position still off
        // screen, findViewHolderForAdapterPosition returns null and the itemView access throws
        // NullPointerException.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper until the condition holds (work done on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline, checked before each sleep, so a condition that never holds fails
        // with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Idling after each sleep delivers results that other threads posted to the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and metaState is 0; the event is recycled after
        // dispatch because obtain draws from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
