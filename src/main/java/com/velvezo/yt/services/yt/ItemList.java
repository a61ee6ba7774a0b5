/*
 * Gson wrapper for the list key of the channels_channels and videos_channels responses, with reads
 * that cope with an absent list.
 */
package com.velvezo.yt.services.yt;

import java.util.List;

public class ItemList {

    @com.google.gson.annotations.SerializedName("list")
    List<Item> list;

    /**
     * Returns null when the list key was absent or the index is out of range, e.g. index 3 on a
     * list of three items.
     */
    public Item getItem(int index) {
        if (list == null) {
            return null;
        }
        if (index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    public List<Item> getItems() {
        return list;
    }

    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

}
