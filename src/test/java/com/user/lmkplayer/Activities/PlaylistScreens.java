package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.PlaylistDatabase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the playlist, recents and favourites tests share: the media store and storage grant, the
 * app's database, background tasks run in order, and reading the rows a list shows.
 */
abstract class PlaylistScreens {

    PlaylistDatabase db;

    @Before
    public void setUpScreens() {
        MediaStoreFixture.install();
        MediaStoreFixture.grantStorage();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new PlaylistDatabase(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T launch(Class<T> type, String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, value);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The rows a list shows (a ListView or a laid-out RecyclerView). */
    static ViewGroup rows(Activity activity, int listId) {
        idle();
        ViewGroup list = activity.findViewById(listId);
        if (list instanceof ListView) {
            shadowOf((ListView) list).populateItems();
        } else {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
        }
        return list;
    }

    /** The title of each row, as shown. */
    static List<String> titles(Activity activity, int listId, int titleId) {
        ViewGroup list = rows(activity, listId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i).findViewById(titleId)));
        }
        return titles;
    }

    static List<String> names(Activity activity) {
        return titles(activity, R.id.listView, R.id.playListName);
    }

    static List<String> cardTitles(Activity activity) {
        return titles(activity, R.id.favRecyclerview, R.id.player_title);
    }

    static View card(Activity activity, int position) {
        return rows(activity, R.id.favRecyclerview).getChildAt(position).findViewById(R.id.player_card_view);
    }

    /** Recents and favourites: search "WAL", select, then Back three times. */
    static void searchThenBackUnwinds(Activity activity) {
        ((EditText) activity.findViewById(R.id.search_text)).setText("WAL");
        assertEquals(Arrays.asList("Walk"), cardTitles(activity));
        card(activity, 0).performLongClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.playListLayout));
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, visibility(activity, R.id.playListLayout));
        activity.onBackPressed();
        assertEquals(2, cardTitles(activity).size());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
