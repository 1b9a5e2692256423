package com.user.lmkplayer.callback;

/**
 * Interface for listening to position changes.
 */
public interface OnPositionChangedListener {
    /**
     * Invoked when the position has changed.
     *
     * @param position The current position.
     */
    void onPositionChanged(int position);
}
