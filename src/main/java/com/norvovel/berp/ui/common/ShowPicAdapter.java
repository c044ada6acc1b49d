/*
 * Shows a read-only row of round thumbnails, built from either a comma-separated string or a ready
 * list. Tapping one opens PhotoListActivity at the tapped picture with the full list and a true
 * flag.
 */
package com.norvovel.berp.ui.common;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.utils.Glider;
import com.norvovel.berp.utils.ImageUtils;

import java.util.ArrayList;

public class ShowPicAdapter extends RecyclerView.Adapter<ShowPicAdapter.PicHolder> {

    ArrayList<String> uriList;

    public ShowPicAdapter(String uriList) {
        if (!TextUtils.isEmpty(uriList)) {
            String[] sb = uriList.split(",");
            this.uriList = new ArrayList<>();
            for (int i = 0; i < sb.length; i++) {
                this.uriList.add("https://" + sb[i]);
            }
        }
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up after a
     * notify.
     */
    public ShowPicAdapter(ArrayList<String> uris  ) {
        this.uriList = uris;
    }

    @NonNull
    @Override
    public PicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PicHolder(View.inflate(parent.getContext(), R.layout.item_takepic_show, null));
    }

    @Override
    public void onBindViewHolder(@NonNull PicHolder holder, int position) {
        Glider.INSTANCE.loadRound(holder.itemView.getContext(), holder.ivPic, uriList.get(position));
        holder.ivPic.setOnClickListener(v -> {

            PhotoListActivity.launch(holder.itemView.getContext(), uriList, position, true);
        });

    }

    @Override
    public int getItemCount() {
        return uriList == null ? 0 : uriList.size();
    }


    static class PicHolder extends RecyclerView.ViewHolder {

        ImageView ivPic;

        public PicHolder(@NonNull View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.riv_item_takepic);
            // Each thumbnail is passed to ImageUtils.change with 54 and 54; the editable adapters
            // use 57.
            int ww = 54;
            int lh = 54;
            ImageUtils.change(ivPic, ww, lh);
        }
    }
}
