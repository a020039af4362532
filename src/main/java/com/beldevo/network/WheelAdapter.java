package com.beldevo.network;

/**
 * The items of a WheelView: an array shown by their text.
 */
public class WheelAdapter<T> {
    private final T[] items;

    public WheelAdapter(T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    /** The text of item index, or null outside the items. */
    public String getItem(int index) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        return String.valueOf(items[index]);
    }
}
