/*
 * Robolectric tests for the three-page home screen. Instead of LibraryScreens, they call
 * HomePages.prepare before each test and HomePages.open to get an activity controller. One song
 * and one video are added, so the audio and video lists cached on launch hold one item each. prefs
 * is the LA_PLAYER_PREF file from the application context. Tests that change theme, skin or
 * language commit to it and then pause and resume the controller, so the resume reads the new
 * values.
 */
package com.user.lmkplayer.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.PlaylistDatabase;
import com.user.lmkplayer.fragments.HomePages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home pager: pages and titles, title taps, Back per page, theme and skin, language restart. */
@RunWith(RobolectricTestRunner.class)
public class MultHomePageActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        HomePages.prepare();
        MediaStoreFixture.addAudio("Music/song.mp3", "Song", "Singer", "Record", 1, 60000);
        MediaStoreFixture.addVideo("Movies/film.mp4", "Film", 90000);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
    }

    @Test
    public void opensOnTheAudioPageAmongThreeTitledPages() {
        MultHomePageActivity home = HomePages.open().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);

        assertEquals(3, pager.getAdapter().getCount());
        // Pages are Video, Audio and Directories at indices 0, 1 and 2, so index 1 means the
        // screen opened on Audio.
        assertEquals(1, pager.getCurrentItem());
        ViewGroup strip = (ViewGroup) home.findViewById(R.id.pageTitle);
        assertEquals("Video", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Audio", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals("Directories", ((TextView) strip.getChildAt(2)).getText().toString());

        // The cache keys are the values of the audio_list and video_list string resources.
        assertEquals(1, ListCache.getInstance().get(home.getString(R.string.audio_list)).size());
        assertEquals(1, ListCache.getInstance().get(home.getString(R.string.video_list)).size());
        // A database of the test's own shows that opening the home left a FAVORITES playlist; it
        // is closed again afterwards.
        PlaylistDatabase database = new PlaylistDatabase(home).open();
        assertTrue(database.playlistExists("FAVORITES"));
        database.close();
    }

    @Test
    public void tappingATitleSwitchesThePage() {
        MultHomePageActivity home = HomePages.open().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        ViewGroup strip = (ViewGroup) home.findViewById(R.id.pageTitle);

        strip.getChildAt(2).performClick();
        // Idles the main looper so the page switch has finished before the current item is read.
        shadowOf(home.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // Two taps on the Video title before the looper idles must still end on page 0.
        strip.getChildAt(0).performClick();
        strip.getChildAt(0).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void backOnTheOtherPagesReturnsToAudioAndOnAudioCloses() {
        MultHomePageActivity home = HomePages.open().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);

        // Back from either side page returns to Audio without closing; only Back on Audio finishes
        // the screen.
        pager.setCurrentItem(0);
        home.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        home.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void resumeAppliesTheThemeAndTheSkin() {
        ActivityController<MultHomePageActivity> controller = HomePages.open();
        // commit writes synchronously, so the values are stored before the resume that reads them;
        // 0xFF336699 is an opaque ARGB colour.
        prefs.edit().putInt("app_theme", 0xFF336699).putInt("app_skin", 2).commit();
        controller.pause().resume();
        MultHomePageActivity home = controller.get();

        GradientDrawable background = (GradientDrawable) home.findViewById(R.id.viewLayout).getBackground();
        // The theme colour becomes the first gradient colour of the layout's background.
        assertEquals(0xFF336699, background.getColors()[0]);
        ImageView skin = (ImageView) home.findViewById(R.id.mult_background);
        // app_skin 2 selects entry 2 of the skin_img array, and the skin image must have been
        // created from that resource.
        int expected = home.getResources().obtainTypedArray(R.array.skin_img).getResourceId(2, 0);
        assertEquals(expected, shadowOf(skin.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLanguageChangeRestartsTheHome() {
        ActivityController<MultHomePageActivity> controller = HomePages.open();
        // The language changes while the screen is paused, so the resume sees a new language code.
        controller.pause();
        prefs.edit().putString("app_lang_code", "fr").commit();
        controller.resume();

        // The home finishes and starts itself again.
        assertTrue(controller.get().isFinishing());
        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MultHomePageActivity.class.getName(), restart.getComponent().getClassName());
    }
}
