package com.norvovel.berp.ui.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.utils.Glider;
import com.norvovel.berp.utils.ILog;
import com.norvovel.berp.utils.ImageUtils;
import com.norvovel.berp.view.PicSelDialog;

import java.util.ArrayList;
import java.util.List;

public class TakePicAdapter extends RecyclerView.Adapter<TakePicAdapter.PicHolder> {

    List<String> uriList = new ArrayList<>();
    PicSelDialog.onSelcteListener selcteListener;

    public TakePicAdapter(PicSelDialog.onSelcteListener selcteListener) {
        this.selcteListener = selcteListener;
    }

    @NonNull
    @Override
    public PicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PicHolder(View.inflate(parent.getContext(), R.layout.item_takepic_withdelete, null));
    }

    /**
     * Adds every string unchanged and with no limit of 12; getItemCount only hides the add cell
     * once 12 or more are held.
     */
    public void addListData(List<String> uris) {
        uriList.addAll(uris);
        notifyDataSetChanged();
    }

    public void addData(String uris) {
        uriList.add(uris);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so outside edits change the grid without a notify.
     */
    public List<String> getUris() {
        return uriList;
    }

    /**
     * Builds a new list, in order, of the entries that do not contain "oss-cn".
     */
    public List<String> getUpUris() {
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < uriList.size(); i++) {
            if (!uriList.get(i).contains("oss-cn"))
                uris.add(uriList.get(i));
        }
        return uris;
    }

    public String getOrigUris() {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < uriList.size(); i++) {
            if (uriList.get(i).contains("oss-cn")) {
                if (sb.length() != 0)
                    sb.append(",");
                sb.append(uriList.get(i).replace("https://", ""));
            }
        }
        return sb.toString();
    }


    @Override
    public void onBindViewHolder(@NonNull PicHolder holder, int position) {
        // The add cell sits at index uriList.size() and exists only below 12 entries; for example,
        // 5 pictures give 6 cells with "5/12" on the last.
        if (position == uriList.size() && uriList.size() < 12) {
            holder.ivPic.setVisibility(View.INVISIBLE);
            holder.ivDelete.setVisibility(View.INVISIBLE);
            holder.rlNum.setVisibility(View.VISIBLE);
            holder.tvNum.setText(uriList.size() + "/12");
            holder.rlNum.setOnClickListener(v -> {
                PicSelDialog s = new PicSelDialog(holder.itemView.getContext(), selcteListener);
                s.show();
            });

        } else {
            holder.ivPic.setVisibility(View.VISIBLE);
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.rlNum.setVisibility(View.INVISIBLE);
            ILog.INSTANCE.test(uriList.get(position));
            Glider.INSTANCE.loadRound(holder.itemView.getContext(), holder.ivPic, uriList.get(position));
            holder.ivPic.setOnClickListener(v -> {
                // Passes the backing list itself, cast to ArrayList; the cast holds because
                // uriList is created as an ArrayList.
                PhotoListActivity.launch(holder.itemView.getContext(), (ArrayList) uriList, position, false);
            });

            holder.ivDelete.setOnClickListener(v -> {
                // Removes the index captured at bind time; the full refresh rebinds every row so
                // later taps use current indices.
                uriList.remove(position);
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public int getItemCount() {
        return uriList.size() >= 12 ? uriList.size() : uriList.size() + 1;
    }

    /**
     * Number of pictures, not counting the add cell.
     */
    public int getStringList() {
        return uriList.size();
    }

    static class PicHolder extends RecyclerView.ViewHolder {

        ImageView ivPic, ivDelete;
        TextView tvNum;
        RelativeLayout rlNum;

        public PicHolder(@NonNull View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.riv_item_takepic);
            tvNum = itemView.findViewById(R.id.tv_item_takepic_num);
            ivDelete = itemView.findViewById(R.id.iv_item_takepic_delete);
            rlNum = itemView.findViewById(R.id.rl_takepic_num);
            int ww = 57;
            int lh = 57;
            ImageUtils.change(ivPic, ww, lh);
            ImageUtils.change(rlNum, ww, lh);
        }
    }
}
