package com.user.lmkplayer.callback;

/**
 * Callback notified when a boolean flag changes.
 */
public interface OnFlagChangedListener {
    /**
     * Called when the flag changes.
     *
     * @param isVisible The new flag value.
     */
    void onVisibilityChanged(boolean isVisible);
}
