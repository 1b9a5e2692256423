package com.user.lmkplayer.callback;

/**
 * Provides a label for a position.
 */
public interface LabelProvider {
    /**
     * Gets the label for the item at the specified position.
     *
     * @param position The position of the item.
     * @return The label string corresponding to the position.
     */
    String labelFor(int position);
}
