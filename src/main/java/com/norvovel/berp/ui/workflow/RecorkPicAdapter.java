/*
 * Shows the record's picked pictures as rounded thumbnails, each with a delete mark and no number
 * badge. The list of Uri strings is filled from outside through addListData or addData and read
 * back through getUris, while a tap opens the full-screen viewer at that position and a delete
 * mark removes one entry. Every change calls notifyDataSetChanged, so all visible rows rebind at
 * once.
 */
package com.norvovel.berp.ui.workflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.ui.common.PhotoListActivity;
import com.norvovel.berp.utils.Glider;
import com.norvovel.berp.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures picked for a workflow record, each with a delete mark; pictures are added from the
 * screen's own picture button, so there is no add cell.
 */
public class RecorkPicAdapter extends RecyclerView.Adapter<RecorkPicAdapter.PicHolder> {

    /**
     * Backing list of picture Uris; getUris hands out this same list, so outside edits show only
     * after a notify.
     */
    List<String> uriList = new ArrayList<>();

    @NonNull
    @Override
    public PicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PicHolder(View.inflate(parent.getContext(), R.layout.item_takepic_withdelete, null));
    }

    /**
     * Appends in order; duplicates are kept as separate cells.
     */
    public void addListData(List<String> uris) {
        uriList.addAll(uris);
        notifyDataSetChanged();
    }

    public void addData(String uri) {
        uriList.add(uri);
        notifyDataSetChanged();
    }

    public void clearData() {
        uriList.clear();
        notifyDataSetChanged();
    }

    public List<String> getUris() {
        return uriList;
    }

    @Override
    public void onBindViewHolder(@NonNull PicHolder holder, int position) {
        holder.rlNum.setVisibility(View.INVISIBLE);
        Glider.INSTANCE.loadRound(holder.itemView.getContext(), holder.ivPic, uriList.get(position));
        // The viewer receives the live list cast to ArrayList, together with the tapped index.
        holder.ivPic.setOnClickListener(v -> PhotoListActivity.launch(holder.itemView.getContext(), (ArrayList) uriList, position, false));
        // The full notify after removal rebinds every row, so each delete listener captures the
        // position it now has; deleting index 1 of three shifts the old index 2 to 1 before the
        // next tap.
        holder.ivDelete.setOnClickListener(v -> {
            uriList.remove(position);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return uriList.size();
    }

    static class PicHolder extends RecyclerView.ViewHolder {

        ImageView ivPic, ivDelete;
        RelativeLayout rlNum;

        public PicHolder(@NonNull View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.riv_item_takepic);
            ivDelete = itemView.findViewById(R.id.iv_item_takepic_delete);
            rlNum = itemView.findViewById(R.id.rl_takepic_num);
            // Sizes both views to a 57dp square, so the hidden number area covers the picture
            // exactly.
            ImageUtils.change(ivPic, 57, 57);
            ImageUtils.change(rlNum, 57, 57);
        }
    }
}
