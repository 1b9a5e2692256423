package com.user.lmkplayer.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test input of the album and artist screens: four songs of two artists on three albums
 * (Nina: Blue = Alpha, Bravo; Green = Charlie. Abel: Red = Delta), read back as the app reads them.
 */
final class LibrarySongs {

    private LibrarySongs() {
    }

    /** Registers the media store, adds the songs, grants storage; returns every song by title. */
    static List<MediaItem> seed() {
        MediaStoreFixture.install();
        MediaStoreFixture.grantStorage();
        MediaStoreFixture.addAudio("Music/alpha.mp3", "Alpha", "Nina", "Blue", 10, 61000);
        MediaStoreFixture.addAudio("Music/bravo.mp3", "Bravo", "Nina", "Blue", 10, 125000);
        MediaStoreFixture.addAudio("Music/charlie.mp3", "Charlie", "Nina", "Green", 20, 3725000);
        MediaStoreFixture.addAudio("Music/delta.mp3", "Delta", "Abel", "Red", 30, 90000);
        return MediaUtils.queryAudioFiles(RuntimeEnvironment.getApplication());
    }

    /** Lets pending row animations end, then lays the list out on a phone-sized area. */
    static RecyclerView layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The text of view textId in each shown row, top to bottom. */
    static List<String> texts(RecyclerView list, int textId) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
