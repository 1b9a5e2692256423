package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PlaylistDatabase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the library screens' tests share: the media store and storage grant, the app's database,
 * background tasks run in order, the test songs, opening a screen and reading the rows it shows.
 */
abstract class LibraryScreens {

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

    /**
     * Four songs of two artists on three albums (Nina: Blue = Alpha, Bravo; Green = Charlie.
     * Abel: Red = Delta), read back as the app reads them, by title.
     */
    static List<MediaItem> seedSongs() {
        MediaStoreFixture.addAudio("Music/alpha.mp3", "Alpha", "Nina", "Blue", 10, 61000);
        MediaStoreFixture.addAudio("Music/bravo.mp3", "Bravo", "Nina", "Blue", 10, 125000);
        MediaStoreFixture.addAudio("Music/charlie.mp3", "Charlie", "Nina", "Green", 20, 3725000);
        MediaStoreFixture.addAudio("Music/delta.mp3", "Delta", "Abel", "Red", 30, 90000);
        return MediaUtils.queryAudioFiles(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen, with one string extra if a key and value are given. */
    static <T extends Activity> T launch(Class<T> type, String... extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (extra.length == 2) {
            intent.putExtra(extra[0], extra[1]);
        }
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

    /**
     * The rows a list shows: a ListView's, or a RecyclerView's once row animations have ended
     * and it is laid out on a phone-sized area.
     */
    static ViewGroup rows(Activity activity, int listId) {
        return rows(activity.getWindow().getDecorView(), listId);
    }

    /** The same for a list under root, such as a page of the home pager. */
    static ViewGroup rows(View root, int listId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup list = root.findViewById(listId);
        if (list instanceof ListView) {
            shadowOf((ListView) list).populateItems();
        } else {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
        }
        return list;
    }

    /** The text of view textId in each shown row, top to bottom. */
    static List<String> titles(Activity activity, int listId, int textId) {
        ViewGroup list = rows(activity, listId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i).findViewById(textId)));
        }
        return titles;
    }

    static View row(Activity activity, int listId, int position, int viewId) {
        return rows(activity, listId).getChildAt(position).findViewById(viewId);
    }

    static List<String> names(Activity activity) {
        return titles(activity, R.id.listView, R.id.playListName);
    }

    static List<String> cardTitles(Activity activity) {
        return titles(activity, R.id.favRecyclerview, R.id.player_title);
    }

    static View card(Activity activity, int position) {
        return row(activity, R.id.favRecyclerview, position, R.id.player_card_view);
    }

    /** Albums and artists: with the query typed, Back clears the search; the next Back leaves. */
    static void backClearsTheSearchThenLeaves(Activity activity, String query) {
        EditText search = activity.findViewById(R.id.search_text);
        search.setText(query);
        activity.onBackPressed();
        assertEquals("", search.getText().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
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
