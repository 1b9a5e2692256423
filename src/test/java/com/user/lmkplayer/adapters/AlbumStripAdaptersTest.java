package com.user.lmkplayer.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.callback.OnPositionChangedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The players' strips of song cards and video tiles: titles, and a tap that reports its position. */
@RunWith(RobolectricTestRunner.class)
public class AlbumStripAdaptersTest {

    private final List<Integer> tapped = new ArrayList<>();
    private final OnPositionChangedListener listener = new OnPositionChangedListener() {
        @Override
        public void onPositionChanged(int position) {
            tapped.add(position);
        }
    };

    private static List<MediaItem> items() {
        return Arrays.asList(new MediaItem(1, "a.mp3", "1000", "/m/a.mp3", "Alpha", null),
                new MediaItem(2, "b.mp3", "2000", "/m/b.mp3", "Bravo", null));
    }

    /** Shows the adapter in a horizontal strip, taps the second card, returns the titles. */
    private List<String> tapSecondCard(Activity activity, RecyclerView.Adapter adapter) {
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(adapter);
        activity.setContentView(strip);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 400);
        strip.getChildAt(1).findViewById(R.id.player_card_view).performClick();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i).findViewById(R.id.songTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void songCardTapReportsItsPosition() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AlbumCardAdapter adapter = new AlbumCardAdapter(items(), activity);
        adapter.setOnItemClickListener(listener);
        assertEquals(Arrays.asList("Alpha", "Bravo"), tapSecondCard(activity, adapter));
        assertEquals(Arrays.asList(1), tapped);
    }

    @Test
    public void videoTileTapReportsItsPosition() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AlbumTileAdapter adapter = new AlbumTileAdapter(items(), activity);
        adapter.setOnTileClickListener(listener);
        assertEquals(Arrays.asList("Alpha", "Bravo"), tapSecondCard(activity, adapter));
        assertEquals(Arrays.asList(1), tapped);
    }
}
