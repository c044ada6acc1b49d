/*
 * Lists record entries, each showing the creator's name, creation time, an optional content line
 * and an optional grid of pictures. The content line shows the content text, coloured by which
 * marker substring it contains. When content is empty it shows the programme name instead, and it
 * is hidden when both are empty.
 */
package com.norvovel.berp.ui.workflow;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.bean.RecordListBean;
import com.norvovel.berp.ui.common.ShowPicAdapter;

import java.util.List;

public class RecorkAdapter extends RecyclerView.Adapter<RecorkAdapter.RecorkHolder>{
    /**
     * Held as given; a null list shows zero rows.
     */
    List<RecordListBean.DataBean> beans;
    public RecorkAdapter(List<RecordListBean.DataBean> beans){
        this.beans=beans;
    }
    @NonNull
    @Override
    public RecorkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecorkHolder(View.inflate(parent.getContext(), R.layout.item_workflow_info,null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecorkHolder holder, int position) {
        String content = beans.get(position).getContent();
        String programmeId = beans.get(position).getProgrammeId();
        if (!TextUtils.isEmpty(content)) {
            holder.tvContent.setVisibility(View.VISIBLE);
            // Clears the listener a recycled holder may still have from a programme-name row.
            holder.tvContent.setOnClickListener(null);
            holder.tvContent.setText(beans.get(position).getContent());
            // The first matching check decides the colour; content matching none of the checks
            // gets the same colour as the first branch.
            if (content.contains(" ")) holder.tvContent.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.orage));
            else if (content.contains("办理完成")) holder.tvContent.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_color));
            else  if (content.contains("流程详情")) holder.tvContent.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.grey));
            else holder.tvContent.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.orage));

        }else if (!TextUtils.isEmpty(programmeId)) {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_color));
            holder.tvContent.setText(beans.get(position).getProgrammeName());
            holder.tvContent.setOnClickListener(view -> {
            });
        } else {
            // Hidden only when both content and programme id are empty.
            holder.tvContent.setVisibility(View.GONE);
        }
        holder.tvName.setText(beans.get(position).getCreateUserName());
        holder.tvTime.setText(beans.get(position).getCreateTime());
        // The picture grid is hidden when there is no image URL; otherwise ShowPicAdapter gets the
        // URL string itself.
        if (TextUtils.isEmpty(beans.get(position).getImageUrl()))
            holder.recyclerPic.setVisibility(View.GONE);
        else {
            holder.recyclerPic.setVisibility(View.VISIBLE);
            holder.recyclerPic.setAdapter(new ShowPicAdapter(beans.get(position).getImageUrl()));
        }
    }

    @Override
    public int getItemCount() {
        return beans==null?0:beans.size();
    }
    static class RecorkHolder extends RecyclerView.ViewHolder {
        public RecorkHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_item_workflow_recork_name);
            tvContent = itemView.findViewById(R.id.tv_item_workflow_recork_content);
            tvTime = itemView.findViewById(R.id.tv_item_workflow_recork_time);
            recyclerPic = itemView.findViewById(R.id.recycler_item_workflow_recork_pics);
            // The five-column grid is set once per holder, so it is not recreated on rebind.
            recyclerPic.setLayoutManager(new GridLayoutManager(itemView.getContext(), 5));
        }
        TextView tvName, tvContent, tvTime ;
        RecyclerView recyclerPic;
   }
}
