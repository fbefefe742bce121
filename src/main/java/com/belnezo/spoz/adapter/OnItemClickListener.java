package com.belnezo.spoz.adapter;

/**
 * Reports a click on the item at the given adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
