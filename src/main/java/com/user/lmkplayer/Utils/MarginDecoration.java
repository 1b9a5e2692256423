/*
 * Gives every RecyclerView item the same margin, read once from the item_margin dimension, on all
 * four sides.
 */
package com.user.lmkplayer.Utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.user.lmkplayer.R;

public class MarginDecoration extends RecyclerView.ItemDecoration {
	private int margin;

	public MarginDecoration(Context context) {
		margin = context.getResources().getDimensionPixelSize(R.dimen.item_margin);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view,
			RecyclerView parent, RecyclerView.State state) {
		// Adjacent items each add their own margin, so the gap between them is twice the
		// dimension.
		outRect.set(margin, margin, margin, margin);
	}
}
