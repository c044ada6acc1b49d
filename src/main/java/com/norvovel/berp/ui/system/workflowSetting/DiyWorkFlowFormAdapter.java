/*
 * Drives the list editor for a custom workflow form, where each entry is either a section title or
 * a form field. Entries whose type is "module" are shown as title rows and all others as form
 * rows. Both row kinds change the adapter's shared list directly when deleting or reordering, then
 * redraw the whole list. A form row writes its edits straight into the bean and shows one editor
 * chosen by the field's data type: a fixed table, a dynamic table, or radio/checkbox option tags.
 * Table cells are handed to FixFormWorkFlowAdapter or DynamicFormWorkFlowAdapter, which edit the
 * same bean's lists.
 */
package com.norvovel.berp.ui.system.workflowSetting;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.bean.CustomerFormDefineListBean;
import com.norvovel.berp.interfaces.OnnShowListener;
import com.norvovel.berp.utils.ILog;
import com.norvovel.berp.utils.IToast;
import com.norvovel.berp.view.CustomSelectDialog;
import com.norvovel.berp.view.EditDialog;
import com.norvovel.berp.view.FormTypeDialog;
import com.norvovel.berp.view.InputNumberDialog;
import com.norvovel.berp.view.MyAlertDialog;
import com.norvovel.berp.view.RecycleViewDivider;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class DiyWorkFlowFormAdapter extends RecyclerView.Adapter {
    /**
     * Shared by both holders, which remove and insert entries in place. A null list counts as zero
     * rows.
     */
    List<CustomerFormDefineListBean> list;

    public DiyWorkFlowFormAdapter(List<CustomerFormDefineListBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 comes from getItemViewType for "module" entries; every other value inflates
        // a form row.
        if (viewType == 0)
            return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diyflow_create_title, parent, false));
        else
            return new FormHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diyflow_create_form, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleHolder)
            ((TitleHolder) holder).bindData(list.get(position), position);
        else if (holder instanceof FormHolder)
            ((FormHolder) holder).bindData(list.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        // Calling equals on the literal means a null type does not throw; it becomes a form row.
        if ("module".equals(list.get(position).getType()))
            return 0;
        else
            return 1;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Row for one form field: position, delete, name, type and a type-specific editor section. The
     * three picker lists are built once per holder and reused across rebinds.
     */
    class FormHolder extends RecyclerView.ViewHolder {
        TextView tvPosition;
        TextView tvDelete;
        TextView tvChooseName;
        TextView tvChooseType;
        TextView tvRow;
        TextView tvColumn;//尺寸和行
        /**
         * Column choices 2, 4, 6, 8 for the fixed table; the bean stores half of the picked value.
         */
        List<ColumnBean> columnBeans = new ArrayList<>();
        /**
         * Row choices 1 to 10 for the fixed table.
         */
        List<ColumnBean> rowBeans = new ArrayList<>();
        LinearLayout llRowColumn;//整个布局

        TextView tvColumnNogd;//列数
        /**
         * Column choices 1 to 8 for the dynamic table.
         */
        List<ColumnBean> noColumnBeans = new ArrayList<>();
        LinearLayout llColumn;

        LinearLayout llChoice;
        TagFlowLayout tagFlow;

        HorizontalScrollView horscrollFormNogd;
        RecyclerView recyclerDyForm;
        HorizontalScrollView horscrollForm;
        RecyclerView recyclerForm;

        public FormHolder(@NonNull View view) {
            super(view);
            for (int i = 0; i < 4; i++)
                columnBeans.add(new ColumnBean((i + 1) * 2));
            for (int i = 0; i < 10; i++)
                rowBeans.add(new ColumnBean(i + 1));
            for (int i = 0; i < 8; i++)
                noColumnBeans.add(new ColumnBean(i + 1));

            tvPosition = view.findViewById(R.id.tv_position);
            tvDelete = view.findViewById(R.id.tv_delete);
            tvChooseName = view.findViewById(R.id.tv_choose_name);
            tvChooseType = view.findViewById(R.id.tv_choose_type);
            tvRow = view.findViewById(R.id.tv_row);
            tvColumn = view.findViewById(R.id.tv_column);
            llRowColumn = view.findViewById(R.id.ll_row_column);

            tvColumnNogd = view.findViewById(R.id.tv_column_nogd);
            llColumn = view.findViewById(R.id.ll_column);

            llChoice = view.findViewById(R.id.ll_choice);
            tagFlow = view.findViewById(R.id.tfl_choice);

            horscrollFormNogd = view.findViewById(R.id.horscroll_form_nogd);
            recyclerDyForm = view.findViewById(R.id.recycler_form_dyform);
            horscrollForm = view.findViewById(R.id.horscroll_form);
            recyclerForm = view.findViewById(R.id.recycler_form_subform);

            // Dynamic table cells scroll sideways, one per column, while fixed table cells are
            // stacked vertically.
            recyclerDyForm.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerDyForm.addItemDecoration(new RecycleViewDivider(view.getContext(), LinearLayoutManager.HORIZONTAL, 0.5f, view.getContext().getResources().getColor(R.color.ee), 0));
            recyclerForm.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerForm.addItemDecoration(new RecycleViewDivider(view.getContext(), LinearLayoutManager.VERTICAL, 0.5f, view.getContext().getResources().getColor(R.color.ee), 0));
        }

        /**
         * Listeners capture this bean and the position it was bound at. Changes that alter the
         * list call notifyDataSetChanged, so every row rebinds with fresh positions.
         */
        void bindData(CustomerFormDefineListBean bean, int formPosition) {
            tvPosition.setText(formPosition + 1 + "");
            tvDelete.setOnClickListener(v -> {
                new MyAlertDialog.Builder(itemView.getContext()).setTitle("确定要删除吗？").setSureClick(v1 -> {
                    // Removes by object, not by index, so the bean is found even if the list
                    // changed since binding.
                    list.remove(bean);
                    notifyDataSetChanged();
                }).create().show();
            });
            tvPosition.setOnClickListener(v -> {
                new InputNumberDialog.Builder(itemView.getContext()).setNum(formPosition + 1 + "").setEtType(2).setTitle("请输入更改后的顺序").setSureClick(value -> {
                    // The bean is removed before the target is clamped, so the size check uses the
                    // list without it. With 5 entries, entering 9 leaves size 4, 9 > 4, so the
                    // bean is appended and ends up 5th. Entering 0 or nothing clamps to 1, giving
                    // index 0.
                    list.remove(bean);
                    int position = 0;
                    if (!TextUtils.isEmpty(value))
                        position = Integer.valueOf(value);
                    if (position < 1)
                        position = 1;
                    if (position > list.size())
                        list.add(bean);
                    else
                        list.add(position - 1, bean);
                    notifyDataSetChanged();
                }).create().show();
            });
            tvChooseName.setOnClickListener(v -> {
                new EditDialog.Builder(itemView.getContext()).setTitle("请输入标题").setEdit(tvChooseName.getText().toString()).setLengh(10).setHint("请填写标题").setSureClick(value -> {
                    bean.getFormTypeDefine().setFormName(value);
                    tvChooseName.setText(value);
                }).create().show();
            });
            tvChooseType.setOnClickListener(v -> {
                new FormTypeDialog(itemView.getContext(), "请选择表单类型", bean.getFormTypeDefine().getDataType(), bean.getFormTypeDefine().getRequire(), 1, new FormTypeDialog.OnSelectListener() {
                    @Override
                    public void select(FormTypeDialog.SelTypeBean selTypeBean) {
                        // The type is rebuilt from the chosen type, and then the whole row is
                        // rebound. This refreshes the type text and switches the editor section to
                        // match the new type.
                        bean.getFormTypeDefine().makeDataFromType(selTypeBean.type);
                        bean.getFormTypeDefine().setRequire(selTypeBean.require);
                        bindData(bean, formPosition);
                    }
                }).show();
            });
            initData(bean);
        }

        /**
         * Every editor section is hidden first, so a recycled holder never keeps the section of a
         * previous bean. Then at most one section is shown for the current type.
         */
        void initData(CustomerFormDefineListBean bean) {
            tvChooseName.setText(bean.getFormTypeDefine().getFormName());
            if (TextUtils.isEmpty(bean.getFormTypeDefine().getDataType())) {
                tvChooseType.setText("");
            } else {
                tvChooseType.setText(bean.getFormTypeDefine().getTypeShow() + bean.getFormTypeDefine().getRequireStr());
            }
            horscrollForm.setVisibility(View.GONE);
            horscrollFormNogd.setVisibility(View.GONE);
            llRowColumn.setVisibility(View.GONE);
            llColumn.setVisibility(View.GONE);
            llChoice.setVisibility(View.GONE);
            // Prefixing "" turns a null data type into the string "null", so the switch does not
            // throw and no section is shown.
            switch ("" + bean.getFormTypeDefine().getDataType()) {
                case "FixTable":
                    setFormData(bean);
                    break;
                case "DynamicTable":
                    setDynamicFormData(bean);
                    break;
                case "Radio":
                    setChoiceData(bean.getFormTypeDefine().getDataTypeRadioData().getOptionList());
                    break;
                case "CheckBox":
                    setChoiceData(bean.getFormTypeDefine().getDataTypeCheckBox().getOptionList());
                    break;
            }
        }

        /**
         * Shows the options as tags with one extra trailing "add" tag. The list it is given is
         * changed in place when options are added or removed.
         */
        void setChoiceData(List<String> optionList) {
            llChoice.setVisibility(View.VISIBLE);
            tagFlow.setAdapter(new TagAdapter<String>(optionList) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diyflow_create_choices, parent, false);
                    TextView tvShow = view.findViewById(R.id.tv_choices_show);
                    ImageView ivDelete = view.findViewById(R.id.iv_cha);
                    // The extra slot sits at index optionList.size(). With 3 options, getCount
                    // returns 4 and position 3 is the add tag, which has its delete icon hidden.
                    if (position == optionList.size()) {
                        tvShow.setText("+ 添加选项");
                        ivDelete.setVisibility(View.INVISIBLE);
                    } else {
                        tvShow.setText(optionList.get(position));
                        ivDelete.setVisibility(View.VISIBLE);
                    }
                    return view;
                }

                @Override
                public int getCount() {
                    return optionList.size() + 1;
                }

                @Override
                public String getItem(int position) {
                    if (position == optionList.size()) {
                        return "+ 添加选项";
                    } else
                        return optionList.get(position);
                }
            });
            tagFlow.setOnTagClickListener((view, position, parent) -> {
                // Tapping the add tag asks for a new option; tapping any other tag asks to delete
                // that option.
                if (position == optionList.size()) {//添加选项
                    new EditDialog.Builder(itemView.getContext()).setTitle("请输入选项").setLengh(10).setHint("请填写选项").setSureClick(value -> {
                        // Duplicates are rejected by comparing trimmed text, but the value is
                        // stored as typed. For example, " A" is rejected when "A" exists.
                        for (int i = 0; i < optionList.size(); i++) {
                            if (optionList.get(i).trim().equals(value.trim())) {
                                IToast.show("选项不能完全一样");
                                return;
                            }
                        }
                        optionList.add(value);
                        tagFlow.getAdapter().notifyDataChanged();
                    }).create().show();
                } else {
                    new MyAlertDialog.Builder(itemView.getContext()).setTitle("确定要删除吗？").setSureClick(value -> {
                        // Removes by index, using the position of the tapped tag.
                        optionList.remove(position);
                        tagFlow.getAdapter().notifyDataChanged();
                    }).create().show();
                }
                return false;
            });
        }

        /**
         * Shows the dynamic table editor. An empty column list is padded to 2 columns before
         * display. After a new column count is picked, the method runs again to refresh the count
         * text and build a new cell adapter over the resized list.
         */
        void setDynamicFormData(CustomerFormDefineListBean bean) {
            llColumn.setVisibility(View.VISIBLE);
            horscrollFormNogd.setVisibility(View.VISIBLE);
            tvColumnNogd.setOnClickListener(v -> {
                new CustomSelectDialog<ColumnBean>(itemView.getContext(), false, "请选择列数", noColumnBeans, bean1 -> {
                    setFormColum(bean, bean1.number);
                    setDynamicFormData(bean);
                }).show();
            });
            if (bean.getFormTypeDefine().getTableDynamicData().getTitleAndDataTypeDefineList().size() == 0) {
                setFormColum(bean, 2);
            }
            tvColumnNogd.setText("" + bean.getFormTypeDefine().getTableDynamicData().getTitleAndDataTypeDefineList().size());
            recyclerDyForm.setAdapter(new DynamicFormWorkFlowAdapter(bean.getFormTypeDefine().getTableDynamicData()));
        }

        /**
         * Resizes the dynamic table's column list to exactly column entries. Surplus entries are
         * cut from the end, for example 5 with column 3 keeps the first 3. A shortfall is padded
         * with blank entries, for example 2 with column 4 adds 2.
         */
        void setFormColum(CustomerFormDefineListBean bean, int column) {
            if (bean.getFormTypeDefine().getTableDynamicData().getTitleAndDataTypeDefineList().size() > column) {//太多了，缩小
                bean.getFormTypeDefine().getTableDynamicData().setTitleAndDataTypeDefineList(bean.getFormTypeDefine().getTableDynamicData().getTitleAndDataTypeDefineList().subList(0, column));
            } else if (bean.getFormTypeDefine().getTableDynamicData().getTitleAndDataTypeDefineList().size() < column) {//太少，添加
                int num = column - bean.getFormTypeDefine().getTableDynamicData().getTitleAndDataTypeDefineList().size();
                for (int i = 0; i < num; i++)
                    bean.getFormTypeDefine().getTableDynamicData().getTitleAndDataTypeDefineList().add(new CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO());
            }
        }

        /**
         * Shows the fixed table editor. Zero values default to col 1 (shown as 2 columns) and row
         * 2. Picking a value writes it to the bean and reruns this method, which resizes the cells
         * and rebuilds their adapter.
         */
        void setFormData(CustomerFormDefineListBean bean) {
            horscrollForm.setVisibility(View.VISIBLE);
            llRowColumn.setVisibility(View.VISIBLE);
            if (bean.getFormTypeDefine().getTableFixData().col == 0)
                bean.getFormTypeDefine().getTableFixData().col = 1;
            if (bean.getFormTypeDefine().getTableFixData().row == 0)
                bean.getFormTypeDefine().getTableFixData().row = 2;
            // col holds half the displayed column count, so col 3 shows "6".
            tvColumn.setText((bean.getFormTypeDefine().getTableFixData().col * 2) + "");
            tvRow.setText((bean.getFormTypeDefine().getTableFixData().row) + "");
            tvColumn.setOnClickListener(v -> {
                new CustomSelectDialog<ColumnBean>(itemView.getContext(), false, "请选择列数", columnBeans, bean1 -> {
                    tvColumn.setText(bean1.number + "");
                    // Picking 6 stores col 3. Every choice in columnBeans is even, so no remainder
                    // is lost.
                    bean.getFormTypeDefine().getTableFixData().col = bean1.number / 2;
                    setFormData(bean);
                }).show();
            });
            tvRow.setOnClickListener(v -> {
                new CustomSelectDialog<ColumnBean>(itemView.getContext(), false, "请选择行数", rowBeans, bean1 -> {
                    tvRow.setText(bean1.number + "");
                    bean.getFormTypeDefine().getTableFixData().row = bean1.number;
                    setFormData(bean);
                }).show();
            });
            initFixFormData(bean);
        }

        /**
         * Trims or pads the fixed table's cell list to getTotalSize() entries, the same way
         * setFormColum does for columns, then builds a new cell adapter over the result.
         */
        void initFixFormData(CustomerFormDefineListBean bean) {
            int num = bean.getFormTypeDefine().getTableFixData().getTotalSize();
            if (bean.getFormTypeDefine().getTableFixData().getTitleAndDataTypeDefineList().size() > num) {//太多了，缩小
                bean.getFormTypeDefine().getTableFixData().setTitleAndDataTypeDefineList(bean.getFormTypeDefine().getTableFixData().getTitleAndDataTypeDefineList().subList(0, num));
            } else if (bean.getFormTypeDefine().getTableFixData().getTitleAndDataTypeDefineList().size() < num) {//太少，添加
                int i = num - bean.getFormTypeDefine().getTableFixData().getTitleAndDataTypeDefineList().size();
                for (int j = 0; j < i; j++)
                    bean.getFormTypeDefine().getTableFixData().getTitleAndDataTypeDefineList().add(new CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO());
                ILog.INSTANCE.test(num + "--" + i);
            }
            recyclerForm.setAdapter(new FixFormWorkFlowAdapter(bean.getFormTypeDefine().getTableFixData()));
        }
    }

    /**
     * Row for a section title, with only position, title and delete.
     */
    class TitleHolder extends RecyclerView.ViewHolder {
        TextView tvPosition;
        TextView tvWriteName;
        TextView tvDelete;

        public TitleHolder(@NonNull View view) {
            super(view);
            tvPosition = view.findViewById(R.id.tv_position);
            tvWriteName = view.findViewById(R.id.tv_write_name);
            tvDelete = view.findViewById(R.id.tv_delete);

        }

        /**
         * Delete and reorder work exactly as in FormHolder.bindData, including the clamping of the
         * typed position. The title is stored in the bean's module field.
         */
        public void bindData(CustomerFormDefineListBean bean, int position) {
            tvDelete.setOnClickListener(v -> {
                new MyAlertDialog.Builder(itemView.getContext()).setTitle("确定要删除吗？").setSureClick(v1 -> {
                    list.remove(bean);
                    notifyDataSetChanged();
                }).create().show();
            });
            tvPosition.setOnClickListener(v -> {
                new InputNumberDialog.Builder(itemView.getContext()).setNum(position + 1 + "").setEtType(2).setTitle("请输入更改后的顺序").setSureClick(value -> {
                    list.remove(bean);
                    int index = 0;
                    if (!TextUtils.isEmpty(value))
                        index = Integer.valueOf(value);
                    if (index < 1)
                        index = 1;
                    if (index > list.size())
                        list.add(bean);
                    else
                        list.add(index - 1, bean);
                    notifyDataSetChanged();
                }).create().show();
            });
            tvWriteName.setOnClickListener(v -> {
                new EditDialog.Builder(itemView.getContext()).setTitle("请输入标题").setEdit(tvWriteName.getText().toString()).setLengh(10).setHint("请填写标题").setSureClick(value -> {
                    bean.setModule(value);
                    tvWriteName.setText(value);
                }).create().show();
            });
            tvWriteName.setText(bean.getModule());
            tvPosition.setText(position + 1 + "");
        }
    }

    /**
     * Number option for CustomSelectDialog; show() supplies the text shown in the picker.
     */
    public static class ColumnBean implements OnnShowListener {
        int number;

        ColumnBean(int number) {
            this.number = number;
        }

        @Override
        public String show() {
            return number + "";
        }
    }
}
