package com.user.lmkplayer.callback;

/**
 * Callback interface used to notify when an index has been selected.
 */
public interface OnIndexSelectedListener {
    /**
     * Invoked when an index has been selected.
     *
     * @param index The index of the selection.
     */
    void onSelected(int index);
}
