/*
 * Lists the columns of one dynamic table, with one row per entry of the table's title-and-type
 * list. Each row shows the column title and its data type. Tapping either one opens a dialog whose
 * result is written straight into that entry. The adapter keeps the list reference it got at
 * construction. DiyWorkFlowFormAdapter therefore builds a new instance after each column-count
 * change, because that change may replace the table's list.
 */
package com.norvovel.berp.ui.system.workflowSetting;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.bean.CustomerFormDefineListBean;
import com.norvovel.berp.view.EditDialog;
import com.norvovel.berp.view.FormTypeDialog;

import java.util.List;

public class DynamicFormWorkFlowAdapter extends RecyclerView.Adapter<DynamicFormWorkFlowAdapter.SubSubHolder> {
    /**
     * Same list the table holds at construction time, so edits made to its entries reach the table
     * bean.
     */
    List<CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO> subBeans;

    public DynamicFormWorkFlowAdapter(CustomerFormDefineListBean.FormTypeDataDTO.TableDynamicDataDTO bean) {
        subBeans = bean.getTitleAndDataTypeDefineList();
    }

    @NonNull
    @Override
    public SubSubHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubSubHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diyflow_create_dynamicform, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SubSubHolder holder, int position) {
        // Listeners are set again on every bind, so a recycled holder edits only the entry it
        // currently shows.
        holder.setClick(subBeans.get(position));
    }

    @Override
    public int getItemCount() {
        return subBeans.size();
    }

    class SubSubHolder extends RecyclerView.ViewHolder {
        TextView tvKey;
        TextView tvValue;

        public SubSubHolder(@NonNull View view) {
            super(view);
            tvKey = view.findViewById(R.id.tv_form_key);
            tvValue = view.findViewById(R.id.tv_form_value);
        }

        void setClick(CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO subBean) {
            tvKey.setText(subBean.getTitle());
            tvKey.setOnClickListener(v -> {
                new EditDialog.Builder(itemView.getContext()).setTitle("请输入标题").setLengh(10).setHint("请填写标题").setEdit(subBean.getTitle()).setSureClick(value -> {
                    tvKey.setText(value);
                    subBean.setTitle(value);
                }).create().show();
            });
            // An entry with no data type yet shows a blank value instead of type text.
            if (TextUtils.isEmpty(subBean.getDataType())) {
                tvValue.setText("");
            } else {
                tvValue.setText(subBean.getTypeShow() + subBean.getRequireStr());
            }
            tvValue.setOnClickListener(v -> {
                // Mode 2 is passed here, while the form-level type picker passes 1.
                FormTypeDialog formTypeDialog = new FormTypeDialog(itemView.getContext(), "请选择表单类型", subBean.getDataType(), subBean.getRequire(), 2, new FormTypeDialog.OnSelectListener() {
                    @Override
                    public void select(FormTypeDialog.SelTypeBean selTypeBean) {
                        subBean.setDataType(selTypeBean.type);
                        subBean.setRequire(selTypeBean.require);
                        // The shown text comes from the dialog's selection, while the requirement
                        // suffix is read back from the entry after it has been updated.
                        tvValue.setText(selTypeBean.show + subBean.getRequireStr());
                    }
                });
                formTypeDialog.show();
            });
        }
    }

}
