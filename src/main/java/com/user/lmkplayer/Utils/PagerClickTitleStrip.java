package com.user.lmkplayer.Utils;

import android.content.Context;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Title strip placed inside a ViewPager: shows the page titles, and a tap on the previous or
 * next title switches to that page.
 */
public class PagerClickTitleStrip extends PagerTitleStrip {

    public PagerClickTitleStrip(Context context) {
        this(context, null);
    }

    public PagerClickTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // PagerTitleStrip adds its three titles in the order previous, current, next.
        getChildAt(0).setOnClickListener(new PageStep(-1));
        getChildAt(2).setOnClickListener(new PageStep(1));
    }

    /** Moves the parent ViewPager by the given number of pages. */
    private class PageStep implements OnClickListener {
        private final int step;

        PageStep(int step) {
            this.step = step;
        }

        @Override
        public void onClick(View v) {
            if (getParent() instanceof ViewPager) {
                ViewPager pager = (ViewPager) getParent();
                pager.setCurrentItem(pager.getCurrentItem() + step);
            }
        }
    }
}
