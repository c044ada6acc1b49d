/*
 * Backs an editable grid of pictures held as CustomerAgreentBean.DataBean entries, with a trailing
 * add cell while fewer than 12 are held. The add cell opens a PicSelDialog wired to the listener
 * given in the constructor. Callers fill the list through the add methods, which put each string
 * into either the first or the second DataBean constructor argument depending on the method. They
 * read it back through getters that filter or join by getFullFilePath, showUri or getPhonePath.
 * Tapping a picture opens PhotoListActivity over all showUri values, and each delete button
 * removes its entry.
 */
package com.norvovel.berp.ui.common;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.bean.CustomerAgreentBean;
import com.norvovel.berp.utils.Glider;
import com.norvovel.berp.utils.ILog;
import com.norvovel.berp.utils.ImageUtils;
import com.norvovel.berp.view.PicSelDialog;

import java.util.ArrayList;
import java.util.List;

public class Take2PicAdapter extends RecyclerView.Adapter<Take2PicAdapter.PicHolder> {

    List<CustomerAgreentBean.DataBean> uriList = new ArrayList<>();
    PicSelDialog.onSelcteListener selcteListener;

    public Take2PicAdapter(PicSelDialog.onSelcteListener selcteListener) {
        this.selcteListener = selcteListener;
    }

    @NonNull
    @Override
    public PicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PicHolder(View.inflate(parent.getContext(), R.layout.item_takepic_withdelete, null));
    }


    /**
     * Wraps each string as the second DataBean argument with an empty first one, then refreshes
     * the whole grid once.
     */
    public void addListData(List<String> uris) {
        for (String str : uris) {
            uriList.add(new CustomerAgreentBean.DataBean("",
                    str));
        }

        notifyDataSetChanged();
    }

    /**
     * Mirror of addListData: each string goes into the first DataBean argument and the second is
     * left empty.
     */
    public void addNullBeanDataWithOss(List<String> uris) {

        for (String str : uris) {
            CustomerAgreentBean.DataBean mbean = new CustomerAgreentBean.DataBean(str, "");
            uriList.add(mbean);
        }
        notifyDataSetChanged();
    }


    /**
     * None of the add methods limits the count to 12. Once the list reaches 12 or more,
     * getItemCount drops the add cell and every entry is still shown.
     */
    public void addAllData(List<CustomerAgreentBean.DataBean> uris) {
        uriList.addAll(uris);
        notifyDataSetChanged();
    }

    public void addData(String uris) {
        uriList.add(new CustomerAgreentBean.DataBean("", uris));
        notifyDataSetChanged();
    }

    /**
     * Splits a comma-separated string into first-argument entries, so "x,y" adds two beans. A null
     * or empty string adds nothing and skips the refresh.
     */
    public void addSbData(String uris) {
        if (!TextUtils.isEmpty(uris)) {
            String[] paths = uris.split(",");
            for (int i = 0; i < paths.length; i++) {
                uriList.add(new CustomerAgreentBean.DataBean(paths[i], ""));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list, so edits to it change the grid without a notify.
     */
    public List<CustomerAgreentBean.DataBean> getUris() {
        return uriList;
    }

    /**
     * Builds a new list, in list order, of only the entries whose getFullFilePath is non-empty.
     */
    public List<CustomerAgreentBean.DataBean> getFullPathUris() {
        List<CustomerAgreentBean.DataBean> uris = new ArrayList<>();
        for (int i = 0; i < uriList.size(); i++) {
            if (!uriList.get(i).getFullFilePath().isEmpty())
                uris.add(uriList.get(i));
        }
        return uris;
    }

    public ArrayList<String> getStrUris() {
        ArrayList<String> uris = new ArrayList<>();
        for (int i = 0; i < uriList.size(); i++) {
            uris.add(uriList.get(i).showUri());
        }
        return uris;
    }

    /**
     * Joins every showUri with commas and no trailing comma, so entries a and b give "a,b". An
     * empty list gives an empty string.
     */
    public String getSB() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < uriList.size(); i++) {
            if (sb.length() != 0)
                sb.append(",");
            sb.append(uriList.get(i).showUri());
        }
        return sb.toString();
    }

    /**
     * Collects the non-empty getPhonePath values, skipping entries where it is null or empty.
     */
    public ArrayList<String> getMobileUrils() {
        ArrayList<String> uris = new ArrayList<>();
        for (int i = 0; i < uriList.size(); i++) {
            if (!TextUtils.isEmpty(uriList.get(i).getPhonePath()))
                uris.add(uriList.get(i).getPhonePath());
        }
        return uris;
    }

    @Override
    public void onBindViewHolder(@NonNull PicHolder holder, int position) {
        // The position equal to the list size is the add cell, which exists only below 12 entries.
        // With 3 pictures, positions 0 to 2 are pictures and position 3 shows "3/12". With 12
        // pictures, positions stop at 11, so this branch never runs.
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
            // Both branches set all three visibilities because a recycled holder may arrive from
            // the other kind of cell.
            holder.rlNum.setVisibility(View.INVISIBLE);
            ILog.INSTANCE.test(uriList.get(position).showUri());
            Glider.INSTANCE.loadRound(holder.itemView.getContext(), holder.ivPic, uriList.get(position).showUri());
            holder.ivPic.setOnClickListener(v -> {

                PhotoListActivity.launch(holder.itemView.getContext(), getStrUris(), position, false);
            });

            holder.ivDelete.setOnClickListener(v -> {
                // Removes the position captured when this row was bound. notifyDataSetChanged then
                // rebinds every row, so each listener gets its current index.
                uriList.remove(position);
                notifyDataSetChanged();
            });
        }

    }

    @Override
    public int getItemCount() {
        // Adds one extra cell for the add button while fewer than 12 pictures are held.
        return uriList.size() >= 12 ? uriList.size() : uriList.size() + 1;
    }

    /**
     * Count of real pictures, excluding the add cell.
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
            // The picture and the add cell are both passed to ImageUtils.change with 57 and 57, so
            // the two kinds of cell match.
            int ww = 57;
            int lh = 57;
            ImageUtils.change(ivPic, ww, lh);
            ImageUtils.change(rlNum, ww, lh);
        }
    }
}
