/*
 * Bottom dialog that lists form control types and lets the user pick one and mark it required or
 * optional. initData builds the choices for a mode and preselects the entry whose type matches.
 * RAdapter draws every entry and tracks the pick in sBean, along with each entry's require flag.
 * The sure button hands sBean to OnSelectListener and closes the dialog. Cancel, back or an
 * outside tap close it without a callback.
 */
package com.norvovel.berp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.interfaces.OnnShow2Listener;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于选择表单控件类型
 */
public class FormTypeDialog extends Dialog {

    private View mLayout;
    private RecyclerView recyclerView;
    private TextView tvCancle;
    private TextView tvSure;
    private TextView tvTitle;
    private OnSelectListener clickDate;
    private List<SelTypeBean> beans=new ArrayList<>();
    /**
     * The picked entry. It is null when no entry matched the given type and none has been tapped,
     * and sure skips the callback while it is null.
     */
    private SelTypeBean sBean;
    RAdapter adapter;

    public FormTypeDialog(Context context, String title,String type,boolean require,int mode,OnSelectListener clickDate) {
        super(context);
        initData(type,require,mode);
        initView(context,title);
        this.clickDate=clickDate;
        initDialog();
    }

    private void initData(String type,boolean require,int mode) {

        // Mode 1 gives ten types and mode 2 a five-entry subset; any other mode leaves the list
        // empty.
        if(mode==1){
            beans.add(new SelTypeBean("Text","单行输入"));
            beans.add(new SelTypeBean("TextArea","多行输入"));
            beans.add(new SelTypeBean("TextNumber","数字输入"));
            beans.add(new SelTypeBean("Radio","单选"));
            beans.add(new SelTypeBean("CheckBox","多选"));
            beans.add(new SelTypeBean("FixTable","固定表格"));
            beans.add(new SelTypeBean("DynamicTable","动态表格"));
            beans.add(new SelTypeBean("Date","日期选择器"));
            beans.add(new SelTypeBean("Time","时分秒选择器"));
            beans.add(new SelTypeBean("DateTime","日期时分秒选择器"));
        }else if(mode==2){
            beans.add(new SelTypeBean("Text","单行输入"));
            beans.add(new SelTypeBean("TextNumber","数字输入"));
            beans.add(new SelTypeBean("Date","日期选择器"));
            beans.add(new SelTypeBean("Time","时分秒选择器"));
            beans.add(new SelTypeBean("DateTime","日期时分秒选择器"));
        }
        // Only the entry whose type matches keeps the passed require flag and becomes the
        // selection; every other entry starts as required. Example: mode 2 with type "Date" and
        // require false shows five rows, with Date selected and optional and the rest required. A
        // null or unknown type leaves nothing selected.
        for(SelTypeBean bean:beans){
            if(bean.type.equals(type)){
                bean.require=require;
                sBean=bean;
            }else {
                bean.require=true;
            }
        }
    }

    private void initView(Context context,String title) {
        mLayout = View.inflate(context,R.layout.v_select_custom,null);
        tvTitle = mLayout.findViewById(R.id.tv_select_title);
        tvTitle.setText(title);
        //菜单显示
        recyclerView = mLayout.findViewById(R.id.recycler_customdialog_pro);
        tvCancle = mLayout.findViewById(R.id.tv_distribution_cancel);
        tvSure = mLayout.findViewById(R.id.tv_distribution_sure);

        tvCancle.setOnClickListener(v -> {
            dismiss();
        });

        // Hands over the entry with its current require flag; with nothing picked, the dialog just
        // closes.
        tvSure.setOnClickListener(v -> {
            if(sBean!=null){
               clickDate.select(sBean);
            }
            dismiss();
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, 1
                , getContext().getResources().getColor(R.color.ee), 15));
        adapter = new RAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void initDialog(){
        // Places the dialog at the bottom, full width and with no decor padding.
        setContentView(mLayout);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window w = getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
        w.getDecorView().setBackgroundColor(0xffffff00);
    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);


    }


    public interface OnSelectListener {
        /**
         * @param bean 选择的类型
         */
        void select(SelTypeBean bean);
    }

    /**
     * Rows read beans and sBean straight from the dialog. Every tap changes them and rebinds all
     * rows.
     */
    class RAdapter extends RecyclerView.Adapter<RAdapter.RHolder>{

        @Override
        public RHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RHolder(View.inflate(parent.getContext(), R.layout.item_diytype,null));
        }

        @Override
        public void onBindViewHolder(@NonNull RHolder holder, int position) {
            holder.tvName.setText(beans.get(position).show);
            // This compares by identity, since SelTypeBean does not override equals. Only the
            // picked row is highlighted and shows its yes and no toggles. Other rows hide them
            // with INVISIBLE, so the row layout keeps its size.
            if(beans.get(position).equals(sBean)){
                holder.tvName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_color));
                holder.tvNo.setVisibility(View.VISIBLE);
                holder.tvYes.setVisibility(View.VISIBLE);
            }else {
                holder.tvName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.black2));
                holder.tvNo.setVisibility(View.INVISIBLE);
                holder.tvYes.setVisibility(View.INVISIBLE);
            }

            // The require flag decides which toggle gets the theme color and the checked icon.
            if(beans.get(position).require){
                holder.tvYes.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_color));
                holder.tvNo.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.grey));
                setDrawable(holder.tvYes,true);
                setDrawable(holder.tvNo,false);
            }else {
                holder.tvNo.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_color));
                holder.tvYes.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.grey));
                setDrawable(holder.tvYes,false);
                setDrawable(holder.tvNo,true);
            }

            // Tapping the row selects it and leaves its require flag as it is. Tapping yes or no
            // sets the flag and selects the row in one step.
            holder.itemView.setOnClickListener(v -> {
                sBean=beans.get(position);
                notifyDataSetChanged();
            });

            holder.tvYes.setOnClickListener(v -> {
                beans.get(position).require=true;
                sBean=beans.get(position);
                notifyDataSetChanged();
            });

            holder.tvNo.setOnClickListener(v -> {
                beans.get(position).require=false;
                sBean=beans.get(position);
                notifyDataSetChanged();
            });
        }

        /**
         * Chooses the checked or unchecked icon and gives it bounds from its minimum size.
         * setCompoundDrawables draws with the drawable's own bounds, so they must be set.
         */
        private void setDrawable(TextView textView,boolean enble){
            int x=R.mipmap.xzbq;
            if(!enble){
                x=R.mipmap.wxzbq;
            }
            Drawable drawable = textView.getResources().getDrawable(x);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable,null,null,null);
        }

        @Override
        public int getItemCount() {
            return beans == null ? 0 : beans.size();
        }
        class RHolder extends RecyclerView.ViewHolder{
            TextView tvName,tvYes,tvNo;

            public RHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_item_depselect);
                tvYes = itemView.findViewById(R.id.tv_yes);
                tvNo = itemView.findViewById(R.id.tv_no);
            }

        }
    }

    /**
     * One choice. type is the key handed back and show is the label drawn in the row. require is
     * the flag toggled by yes and no, and show() and choose() return the label and the flag.
     */
    public class SelTypeBean implements OnnShow2Listener {
        public String type;
        public String show;
        public boolean require=true;

        public SelTypeBean(String type,String show){
            this.type=type;
            this.show=show;
        }
        @Override
        public String show() {
            return show;
        }

        @Override
        public boolean choose() {
            return require;
        }
    }
}
