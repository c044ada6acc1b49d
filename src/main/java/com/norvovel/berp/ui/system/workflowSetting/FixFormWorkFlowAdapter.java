/*
 * Lays out a fixed form table as nested RecyclerViews: an outer vertical list with one item per
 * table row, and inside each row a horizontal list of that row's cells. The flat list of cell
 * entries from the table DTO is read in row-major order, so row r holds entries r*column up to
 * r*column+column-1. Tapping a cell's key edits its title, and tapping its value picks a data type
 * and required flag. Both edits are written straight into the entry objects held in subBeans as
 * well as into the views.
 */
package com.norvovel.berp.ui.system.workflowSetting;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.bean.CustomerFormDefineListBean;
import com.norvovel.berp.utils.ILog;
import com.norvovel.berp.view.EditDialog;
import com.norvovel.berp.view.FormTypeDialog;
import com.norvovel.berp.view.RecycleViewDivider;

import java.util.List;

public class FixFormWorkFlowAdapter extends RecyclerView.Adapter<FixFormWorkFlowAdapter.SubFormHolder> {

    /**
     * Flat, row-major list of cells shared by all rows; slicing expects at least row*column
     * entries.
     */
    List<CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO> subBeans;
    int column;
    int row;

    public FixFormWorkFlowAdapter(CustomerFormDefineListBean.FormTypeDataDTO.TableFixDataDTO dto){
        subBeans = dto.getTitleAndDataTypeDefineList();
        // The row count alone sets the outer item count; column only sets the slice width.
        row = dto.row;
        column = dto.col;
        ILog.INSTANCE.test(subBeans.size()+"--"+row+"---"+column);
    }

    @Override
    public SubFormHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubFormHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diyflow_create_sublist,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull SubFormHolder holder, int position) {
        holder.bindData(position);

    }

    @Override
    public int getItemCount() {
        // One outer item per table row; with row 0 the table shows nothing.
        return row;
    }

    class SubFormHolder extends RecyclerView.ViewHolder{

        RecyclerView recyclerView;
        public SubFormHolder( View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_vertical);
            // Horizontal so that the cells of one row sit side by side.
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL,false));
            recyclerView.addItemDecoration(new RecycleViewDivider(itemView.getContext(), RecyclerView.VERTICAL,0.5f,itemView.getContext().getResources().getColor(R.color.ee),0));
        }

        // each row shows its own slice of `column` cells from the flat list
        public void bindData(int position){
            // For example, with column 3 the row at position 2 gets subList(6, 9), the seventh to
            // ninth entries of the flat list.
            recyclerView.setAdapter(new SubSubFormAdapter(subBeans.subList(position*column,position*column+column),column));
        }

        class SubSubFormAdapter extends RecyclerView.Adapter<SubSubFormAdapter.SubSubHolder> {
            List<CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO> listBean;
            /**
             * The item count comes from this width, not from the size of the list passed in.
             */
            int size;
            public SubSubFormAdapter(List<CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO> listBean,int size) {
                ILog.INSTANCE.test(listBean.size());
                this.listBean = listBean;
                this.size = size;
            }

            @NonNull
            @Override
            public SubSubHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new SubSubHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diyflow_create_subform,parent,false));
            }

            @Override
            public void onBindViewHolder(@NonNull SubSubHolder holder, int position) {
                holder.setClick(listBean.get(position));
            }

            @Override
            public int getItemCount() {
                return size;
            }

            class SubSubHolder extends RecyclerView.ViewHolder {

                TextView tvKey;
                TextView tvValue;
                public SubSubHolder(View itemView) {
                    super(itemView);
                    tvKey = itemView.findViewById(R.id.tv_form_key);
                    tvValue = itemView.findViewById(R.id.tv_form_value);
                }

                /**
                 * Binds one cell and wires both of its click editors to the same entry.
                 */
                void setClick(CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO dto){

                    tvKey.setText(dto.getTitle());
                    tvKey.setOnClickListener(v->{
                        new EditDialog.Builder(itemView.getContext())
                                .setTitle("请输入标题")
                                .setLengh(10)
                                .setHint("请填写标题")
                                .setEdit(dto.getTitle())
                                .setSureClick(new EditDialog.SureClickListener() {
                                    @Override
                                    public void setContent(String s) {
                                        tvKey.setText(s);
                                        // Writing into the entry as well as the view keeps the new
                                        // title when the row is rebound or the table is read back.
                                        dto.setTitle(s);
                                    }

                                }).create().show();
                    });

                    // An entry with no data type yet shows an empty value cell.
                    if (TextUtils.isEmpty(dto.getDataType())){
                        tvValue.setText("");
                    }else{
                        tvValue.setText(dto.getTypeShow()+dto.getRequireStr());
                    }

                    tvValue.setOnClickListener(v->{

                        // The dialog opens preset to the entry's current type and required flag.
                        new FormTypeDialog(itemView.getContext(), "请选择表单类型", dto.getDataType(),  dto.getRequire(), 2, new FormTypeDialog.OnSelectListener() {
                            @Override
                            public void select(FormTypeDialog.SelTypeBean selTypeBean) {
                                dto.setDataType(selTypeBean.type);
                                dto.setRequire(selTypeBean.require);
                                // The label comes from the selection's show text, followed by the
                                // entry's required marker as it stands after the update.
                                tvValue.setText(selTypeBean.show+dto.getRequireStr());
                            }
                        }).show();
                    });
                }

            }
        }

    }
}
