package com.user.lmkplayer.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.user.lmkplayer.Activities.MultHomePageActivity;
import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opens the home screen for the tests of its pages and reads what a page shows. */
public final class HomePages {

    private HomePages() {
    }

    /** Registers the media-store stand-in and grants storage; the test then adds its files. */
    public static void prepare() {
        MediaStoreFixture.install();
        MediaStoreFixture.grantStorage();
    }

    /** Starts the home screen over the media store's rows. */
    public static ActivityController<MultHomePageActivity> open() {
        ActivityController<MultHomePageActivity> controller = Robolectric.buildActivity(MultHomePageActivity.class).setup();
        idle(controller.get());
        return controller;
    }

    public static void idle(Activity activity) {
        shadowOf(activity.getMainLooper()).idle();
    }

    /** Shows the pager's page at index (0 video, 1 audio, 2 directories) and returns its view. */
    public static View page(MultHomePageActivity home, int index) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        idle(home);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The page's list, laid out at a phone's size so that every row is bound. */
    private static RecyclerView list(View page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.mult_card_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** The row at the adapter position: the view that takes taps and long presses. */
    public static View row(View page, int position) {
        return list(page).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.player_card_view);
    }

    /** The titles of the rows that the page's list shows, in order. */
    public static List<String> titles(View page) {
        RecyclerView list = list(page);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.player_title)).getText().toString());
        }
        return titles;
    }

    /** Taps each button of the page in turn and checks the screen that it opens. */
    public static void opensEach(Activity home, View page, int[] buttons, Class<?>... screens) {
        for (int i = 0; i < buttons.length; i++) {
            page.findViewById(buttons[i]).performClick();
            idle(home);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
