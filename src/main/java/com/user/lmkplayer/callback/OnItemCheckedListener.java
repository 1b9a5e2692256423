package com.user.lmkplayer.callback;

import android.widget.CompoundButton;

/**
 * Interface for observing check state changes of items, with the item's position.
 */
public interface OnItemCheckedListener {
    /**
     * Called when the checked state of an item has changed.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     * @param position   The position of the item.
     */
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);
}
