package com.user.lmkplayer.callback;

/**
 * A simple callback to notify when an enabled state has changed.
 */
public interface OnToggleListener {
    /**
     * Invoked when the enabled state has changed.
     *
     * @param isEnabled The new state.
     */
    void onEnabledChanged(boolean isEnabled);
}
