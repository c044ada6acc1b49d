/*
 * Shows announcement rows in a RecyclerView, each with the creator's name, the time, the content,
 * a read or unread label and a nested five-column grid of images fed to ShowPicAdapter. Callers
 * append rows with addData or empty the list with clearData, and both calls redraw the whole list.
 * The constructor flag hides the read label on every row. Row taps go to the listener set through
 * setClickListener, which receives the row's bean and position.
 */
package com.norvovel.berp.ui.announcement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.bean.AnnouncementListBean;
import com.norvovel.berp.ui.common.ShowPicAdapter;

import java.util.ArrayList;
import java.util.List;

public class AnnounceListAdapter extends RecyclerView.Adapter<AnnounceListAdapter.FlowHolder> {
    /**
     * Created by the first addData call and null until then; getItemCount treats null as zero
     * rows.
     */
    public List<AnnouncementListBean.ListBean> beans;
    OnClickItemListener clickItemListener;
    /**
     * When true, onBindViewHolder makes the read label invisible on every row, so it still takes
     * up space.
     */
    boolean isOut;

    public AnnounceListAdapter(boolean b) {
        this.isOut = b;
    }

    public void addData(List<AnnouncementListBean.ListBean> beans) {
        if (this.beans == null)
            this.beans = new ArrayList<>();
        // A null argument leaves the list as it is but still triggers the redraw below.
        if (beans != null)
            this.beans.addAll(beans);
        notifyDataSetChanged();
    }

    public interface OnClickItemListener {
        void onClick(AnnouncementListBean.ListBean listBean, int pos);
    }

    public void setClickListener(OnClickItemListener listener) {
        this.clickItemListener = listener;
    }


    /**
     * Empties the list and redraws, so no old row stays on screen.
     */
    public void clearData() {
        if (beans != null)
            beans.clear();
        notifyDataSetChanged();
    }

    @Override
    public FlowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FlowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_announce, parent, false));
    }

    @Override
    public void onBindViewHolder(FlowHolder holder, int position) {
        AnnouncementListBean.ListBean listBean = beans.get(position);
        holder.recyclerView.setAdapter(new ShowPicAdapter(listBean.getImageUrl()));
        holder.tvTime.setText(listBean.getCreateTime());
        holder.tvName.setText(listBean.getCreateUserName());
        // Only a read value of exactly 1 counts as read; any other value, including 0, shows the
        // unread label in the orange colour.
        if (1 == listBean.getRead()) {
            holder.tvState.setText("已读");
            holder.tvState.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_color));
        } else {
            holder.tvState.setText("未读");
            holder.tvState.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.orage));
        }
        if (isOut) {
            holder.tvState.setVisibility(View.INVISIBLE);
        } else {
            holder.tvState.setVisibility(View.VISIBLE);
        }
        holder.tvContent.setText(listBean.getContent());
        // Tapping a row whose read value is 0 switches its label to read at once, before the
        // listener runs; this lambda does not change the bean's read value.
        holder.itemView.setOnClickListener(v -> {
            if (listBean.getRead() == 0) {
                holder.tvState.setText("已读");
                holder.tvState.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_color));
            }
            if (clickItemListener != null) {
                // position is the one captured when the row was bound, not looked up again at
                // click time.
                clickItemListener.onClick(listBean, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }


    static class FlowHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvState;
        TextView tvTime;
        TextView tvContent;

        RecyclerView recyclerView;

        public FlowHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_item_flowlist_name);
            tvState = itemView.findViewById(R.id.tv_item_flowlist_state);
            tvTime = itemView.findViewById(R.id.tv_item_flowlist_time);
            tvContent = itemView.findViewById(R.id.tv_item_flowlist_content);
            recyclerView = itemView.findViewById(R.id.recycler_pic);
            // The layout manager is set once per holder, so the five-across grid is reused when
            // the holder is rebound to another row.
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 5));
        }
    }
}
