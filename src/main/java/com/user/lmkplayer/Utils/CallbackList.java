/*
 * Holds listeners in insertion order, duplicates included, and runs one action on each; forEach
 * walks a snapshot, so listeners added mid-call wait for the next call.
 */
package com.user.lmkplayer.Utils;

import java.util.ArrayList;
import java.util.List;

class CallbackList<L> {
    private List<L> items = new ArrayList<>();

    interface Action<L> {

        void apply(L item);
    }

    void forEach(final Action<L> action) {
        // Iterate over a copy of the listeners list
        List<L> itemsCopy = new ArrayList<>(items);
        for (L item : itemsCopy) {
            action.apply(item);
        }
    }

    public void add(L item) {
        items.add(item);
    }
}
