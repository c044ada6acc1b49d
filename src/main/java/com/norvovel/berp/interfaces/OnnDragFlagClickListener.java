/*
 * Single-method callback that hands a RecyclerView view holder to the implementer.
 */
package com.norvovel.berp.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface OnnDragFlagClickListener {
    void onRoomDragFlagClick(RecyclerView.ViewHolder holder);
}
