/*
 * Fast-scroll control for a RecyclerView: a handle follows the list as it scrolls and, when
 * dragged, scrolls the list by proportion and shows a label bubble beside it. The scroll listener
 * and the touch handling both place the handle through setHandlePosition. The handle's selected
 * state marks a drag and stops the listener from moving the handle meanwhile.
 */
package com.user.lmkplayer.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.user.lmkplayer.callback.LabelProvider;

/**
 * Draggable scroll handle for a RecyclerView, with a bubble that shows the label of the item at
 * the handle when the adapter is a LabelProvider. The adapter is read at use time, so it may be
 * set or replaced after setRecyclerView().
 */
public class FastScroller extends LinearLayout {

    private final TextView bubble;
    private final View handle;
    private RecyclerView recyclerView;

    /**
     * Maps the scroll offset to 0..1 of the scrollable range; a list that fits (range 0 or less)
     * pins the handle to the top.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (handle.isSelected()) {
                return;
            }
            int offset = rv.computeVerticalScrollOffset();
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            setHandlePosition(range <= 0 ? 0f : (float) offset / range);
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);

        bubble = new TextView(context);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bubble.setGravity(Gravity.CENTER);
        GradientDrawable bubbleShape = new GradientDrawable();
        bubbleShape.setCornerRadius(dp(8));
        bubbleShape.setColor(0xCC3F51B5);
        bubble.setBackground(bubbleShape);
        bubble.setVisibility(INVISIBLE);
        // The bubble takes the width left of the handle.
        addView(bubble, new LayoutParams(0, dp(40), 1f));

        handle = new View(context);
        GradientDrawable handleShape = new GradientDrawable();
        handleShape.setCornerRadius(dp(4));
        handleShape.setColor(0xFFBDBDBD);
        handle.setBackground(handleShape);
        addView(handle, new LayoutParams(dp(8), dp(48)));
    }

    /**
     * The cast truncates, so fractional pixels are dropped.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Detaches from the previous list first, so only one list drives the handle.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Downs more than 16 dp left of the handle go to LinearLayout, so the bubble area does
            // not start a drag.
            if (event.getX() < handle.getX() - dp(16)) {
                return super.onTouchEvent(event);
            }
            handle.setSelected(true);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Finger height over view height, clamped to 0..1 below.
            float proportion = getHeight() == 0 ? 0f : event.getY() / getHeight();
            proportion = Math.max(0f, Math.min(1f, proportion));
            setHandlePosition(proportion);
            scrollTo(proportion);
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            handle.setSelected(false);
            bubble.setVisibility(INVISIBLE);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Scrolls the list to the item at the proportion and shows its label in the bubble. */
    private void scrollTo(float proportion) {
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int count = adapter.getItemCount();
        // 50 items at 0.5 gives position 25; the min keeps proportion 1 on the last item, 49.
        int position = Math.min(count - 1, (int) (proportion * count));
        recyclerView.scrollToPosition(position);
        if (adapter instanceof LabelProvider) {
            bubble.setText(((LabelProvider) adapter).labelFor(position));
            bubble.setVisibility(VISIBLE);
        }
    }

    private void setHandlePosition(float proportion) {
        // The handle top moves over height minus handle height so it stays inside the view; the
        // bubble is centred on the handle and clamped within the view.
        float handleY = (getHeight() - handle.getHeight()) * proportion;
        handle.setY(handleY);
        bubble.setY(Math.max(0f, Math.min(getHeight() - bubble.getHeight(),
                handleY + handle.getHeight() / 2f - bubble.getHeight() / 2f)));
    }
}
