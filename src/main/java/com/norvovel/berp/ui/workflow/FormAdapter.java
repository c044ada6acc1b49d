/*
 * Shows a dynamic form as a RecyclerView list, one row per CustomerFormDefineListBean, with the
 * row layout picked from the bean's data type string. getItemViewType maps that string to an int,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder hands the bean to that
 * holder's bindData. Input holders write what the user enters or picks back into the bean's
 * form-type objects and refresh their own views. Table fields get a nested RecyclerView with their
 * own adapter, and the dynamic table also opens a separate activity for adding rows. The shared
 * state value, fixed at construction, disables every input when it is 2.
 */
package com.norvovel.berp.ui.workflow;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norvovel.berp.R;
import com.norvovel.berp.bean.CustomerFormDefineListBean;
import com.norvovel.berp.utils.ILog;
import com.norvovel.berp.utils.Lazys;
import com.norvovel.berp.utils.TimeFormat;
import com.norvovel.berp.view.CalendarAndTimeDialog;
import com.norvovel.berp.view.CalendarNoRangeDialog;
import com.norvovel.berp.view.EditDialog;
import com.norvovel.berp.view.RecycleViewDivider;
import com.norvovel.berp.view.TimeSelectDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class FormAdapter extends RecyclerView.Adapter {
    /*
     * 0 为标题
     * 1 单行文本
     * 2 多行文本
     * 3 数字键盘
     * 4 单选
     * 5 多选
     * 6 固定表单
     * 7 动态表单
     * 8 选择日期
     * 9 选择时间
     * 10 选择日期时间
     * */
    public static final String TITLE_S = "module";
    /**
     * The int codes below are used as RecyclerView view types, and the paired strings are matched
     * against getDataType() in getItemViewType.
     */
    public static final int TITLE = 0;
    public static final String ONE_INPUT_S = "Text";
    public static final int ONE_INPUT = 1;
    public static final String MANY_INPUT_S = "TextArea";
    public static final int MANY_INPUT = 2;
    public static final String ONE_NUMBER_S = "TextNumber";
    public static final int ONE_NUMBER = 3;
    public static final String ONE_CHOICE_S = "Radio";
    public static final int ONE_CHOICE = 4;
    public static final String MANY_CHOICE_S = "CheckBox";
    public static final int MANY_CHOICE = 5;
    public static final String CONSTANT_FORM_S = "FixTable";
    public static final int CONSTANT_FORM = 6;
    public static final String DYNAMIC_FORM_S = "DynamicTable";
    public static final int DYNAMIC_FORM = 7;
    public static final String SEL_DATE_S = "Date";
    public static final int SEL_DATE = 8;
    public static final String SEL_TIME_S = "Time";
    public static final int SEL_TIME = 9;
    public static final String SEL_DT_S = "DateTime";
    public static final int SEL_DT = 10;
    /**
     * Read by every holder except TitleHolder when binding, and passed on to the nested table
     * adapters, so changing it needs a full rebind to take effect.
     */
    public int state = 0;
    //2：不可操作状态

    public FormAdapter(List<CustomerFormDefineListBean> list, int state) {
        diyList = list;
        this.state = state;
    }

    /**
     * Logs the whole current list as JSON, which includes any values the holders have already
     * written into the beans.
     */
    public void t(){
        ILog.INSTANCE.test(ILog.INSTANCE.json(new Gson().toJson(diyList)));
    }

    /**
     * Backing list for all rows; the holders read and change the beans in it directly rather than
     * copies.
     */
    List<CustomerFormDefineListBean> diyList;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Several types share one layout: the single-line input layout serves text, number and all
        // three picker types, and the choice layout serves both radio and checkbox rows; the
        // holder, not the layout, decides the behaviour.
        if (viewType == ONE_INPUT)
            return new OneInputHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diypreview_oneinput, parent, false), false);
        if (viewType == MANY_INPUT)
            return new ManyInputHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diypreview_manyinput, parent, false));
        if (viewType == ONE_CHOICE)
            return new OneChoiceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diypreview_choice, parent, false));
        if (viewType == MANY_CHOICE)
            return new ManyChoiceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diypreview_choice, parent, false));
        if (viewType == SEL_DATE)
            return new SelectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diypreview_oneinput, parent, false), SEL_DATE);
        if (viewType == SEL_TIME)
            return new SelectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diypreview_oneinput, parent, false), SEL_TIME);
        if (viewType == SEL_DT)
            return new SelectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diypreview_oneinput, parent, false), SEL_DT);
        if (viewType == DYNAMIC_FORM)
            return new DynamicFormHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diyflow_add_dynamicform, parent, false));
        if (viewType == CONSTANT_FORM)
            return new ConstantFormHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diypreview_constantform, parent, false));
        if (viewType == ONE_NUMBER)
            return new OneInputHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diypreview_oneinput, parent, false), true);
        // Any view type not matched above, including TITLE, gets a title row.
        return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diypreview_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Logs each item as JSON on every bind, so scrolling a long form produces one log entry
        // per row shown.
        ILog.INSTANCE.test(ILog.INSTANCE.json(new Gson().toJson(diyList.get(position))));
        // The holder classes are unrelated, so the order of these checks does not matter; only the
        // dynamic table holder also needs the adapter position.
        if (holder instanceof TitleHolder)
            ((TitleHolder) holder).bindData(diyList.get(position));
        else if (holder instanceof OneInputHolder)
            ((OneInputHolder) holder).bindData(diyList.get(position));
        else if (holder instanceof ManyInputHolder)
            ((ManyInputHolder) holder).bindData(diyList.get(position));
        else if (holder instanceof SelectHolder)
            ((SelectHolder) holder).bindData(diyList.get(position));
        else if (holder instanceof OneChoiceHolder)
            ((OneChoiceHolder) holder).bindData(diyList.get(position));
        else if (holder instanceof ManyChoiceHolder)
            ((ManyChoiceHolder) holder).bindData(diyList.get(position));
        else if (holder instanceof DynamicFormHolder)
            ((DynamicFormHolder) holder).bindData(diyList.get(position), position);
        else if (holder instanceof ConstantFormHolder)
            ((ConstantFormHolder) holder).bindData(diyList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return diyList == null ? 0 : diyList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Four cases fall back to a title row: type equal to "module", no form type definition, an
        // empty data type, or a data type string not in the switch (handled after it). For example
        // a data type of "TextNumber" gives ONE_NUMBER, which becomes a numeric OneInputHolder.
        if (diyList.get(position).type.equals(TITLE_S))
            return TITLE;
        else if (diyList.get(position).getFormTypeDefine() == null)
            return TITLE;
        else if (TextUtils.isEmpty(diyList.get(position).getFormTypeDefine().getDataType()))
            return TITLE;
        else
            switch (diyList.get(position).getFormTypeDefine().getDataType()) {
                case ONE_INPUT_S:
                    return ONE_INPUT;
                case MANY_INPUT_S:
                    return MANY_INPUT;
                case ONE_NUMBER_S:
                    return ONE_NUMBER;
                case ONE_CHOICE_S:
                    return ONE_CHOICE;
                case MANY_CHOICE_S:
                    return MANY_CHOICE;
                case CONSTANT_FORM_S:
                    return CONSTANT_FORM;
                case DYNAMIC_FORM_S:
                    return DYNAMIC_FORM;
                case SEL_DATE_S:
                    return SEL_DATE;
                case SEL_TIME_S:
                    return SEL_TIME;
                case SEL_DT_S:
                    return SEL_DT;
            }
        return TITLE;
    }

    /**
     * Only holder that is static, as it does not read the outer adapter's state.
     */
    static class TitleHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.textview);
        }

        void bindData(CustomerFormDefineListBean bean) {
            // Shows the bean's module field, not the form name used by the input rows.
            tvTitle.setText(bean.module);
        }
    }

    /**
     * Used for both plain text and number rows; isNum only changes the keyboard type of the edit
     * dialog.
     */
    class OneInputHolder extends RecyclerView.ViewHolder {
        boolean isNum;

        public OneInputHolder(@NonNull View itemView, boolean isNum) {
            super(itemView);
            this.isNum = isNum;
            tvTitle = itemView.findViewById(R.id.tv_money);
            tvHint = itemView.findViewById(R.id.tv_hint);
            ivMust = itemView.findViewById(R.id.iv_must);
            ivSelect = itemView.findViewById(R.id.iv_select);
            // The selector icon is hidden here, while SelectHolder shows it on the same layout.
            ivSelect.setVisibility(View.INVISIBLE);
        }

        TextView tvTitle, tvHint;
        ImageView ivMust, ivSelect;

        void bindData(CustomerFormDefineListBean bean) {
            tvTitle.setText(bean.getFormTypeDefine().getFormName());
            tvHint.setHint("请输入" + bean.getFormTypeDefine().getFormName());
            // An empty stored value clears the text here, so a recycled row does not show the
            // previous item's text.
            if (!TextUtils.isEmpty(bean.getFormTypeDefine().getDataTypeText().text))
                tvHint.setText(bean.getFormTypeDefine().getDataTypeText().text);
            else tvHint.setText("");
            // The field is disabled in state 2.
            tvHint.setEnabled(state != 2);
            // Each bind replaces the listener, so a recycled holder always edits the bean it was
            // last bound to.
            tvHint.setOnClickListener(view -> {
                // Number rows allow decimals through TYPE_NUMBER_FLAG_DECIMAL, so input such as
                // 12.5 is accepted; other rows get plain text.
                new EditDialog.Builder(itemView.getContext()).setInput(isNum ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT)
                        .setTitle(bean.getFormTypeDefine().getFormName())
                        .setHint("请输入" + bean.getFormTypeDefine().getFormName())
                        .setSureClick(s -> {
                            // An empty confirmation is ignored, so the stored value and the shown
                            // text stay as they were; a value cannot be cleared through this
                            // dialog.
                            if (!TextUtils.isEmpty(s)) {
                                bean.getFormTypeDefine().getDataTypeText().text = s;
                                tvHint.setText(s);
                            }
                        })
                        .create().show();
            });
            // Required fields show the marker icon; the else branch resets it for recycled
            // holders.
            if (bean.getFormTypeDefine().getRequire()) ivMust.setVisibility(View.VISIBLE);
            else ivMust.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Multi-line text row; it reads and writes the same text field as OneInputHolder but passes
     * setMaxEms(200) to the dialog instead of an input type.
     */
    class ManyInputHolder extends RecyclerView.ViewHolder {
        public ManyInputHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_money);
            tvContent = itemView.findViewById(R.id.tv_hint);
            ivMust = itemView.findViewById(R.id.iv_must);

        }

        TextView tvTitle, tvContent;
        ImageView ivMust;

        void bindData(CustomerFormDefineListBean bean) {
            tvTitle.setText(bean.getFormTypeDefine().getFormName());
            tvContent.setEnabled(state != 2);
            tvContent.setOnClickListener(view -> {
                new EditDialog.Builder(itemView.getContext()).setMaxEms(200)
                        .setTitle(bean.getFormTypeDefine().getFormName())
                        .setHint("请输入" + bean.getFormTypeDefine().getFormName())
                        .setSureClick(s -> {
                            // As with single-line input, empty confirmations leave the value
                            // unchanged.
                            if (!TextUtils.isEmpty(s)) {
                                bean.getFormTypeDefine().getDataTypeText().text = s;
                                tvContent.setText(s);
                            }
                        })
                        .create().show();
            });
            tvContent.setHint("请输入" + bean.getFormTypeDefine().getFormName());
            // Set on every bind with no empty check, so a null or empty stored text shows only the
            // hint.
            tvContent.setText(bean.getFormTypeDefine().getDataTypeText().text);
            if (bean.getFormTypeDefine().getRequire()) ivMust.setVisibility(View.VISIBLE);
            else ivMust.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Date, time and date-time picker row; type is fixed at creation from the view type and
     * selects which dialog a click opens.
     */
    class SelectHolder extends RecyclerView.ViewHolder {
        int type;

        public SelectHolder(@NonNull View itemView, int type) {
            super(itemView);
            this.type = type;
            tvTitle = itemView.findViewById(R.id.tv_money);
            tvHint = itemView.findViewById(R.id.tv_hint);
            ivMust = itemView.findViewById(R.id.iv_must);
            ivSelect = itemView.findViewById(R.id.iv_select);
            // Shown here, unlike OneInputHolder, which hides it on the same layout.
            ivSelect.setVisibility(View.VISIBLE);
        }

        TextView tvTitle, tvHint;
        ImageView ivMust, ivSelect;

        void bindData(CustomerFormDefineListBean bean) {
            tvTitle.setText(bean.getFormTypeDefine().getFormName());
            tvHint.setHint("请选择" + bean.getFormTypeDefine().getFormName());
            // All three picker types store their result as a string in the bean's date object, and
            // it is shown as-is here.
            tvHint.setText(bean.getFormTypeDefine().getDataTypeDate().getDateStr());
            if (bean.getFormTypeDefine().getRequire()) ivMust.setVisibility(View.VISIBLE);
            else ivMust.setVisibility(View.INVISIBLE);
            // The whole row, not just the text view, is the click target and is disabled in state
            // 2.
            itemView.setEnabled(state != 2);
            itemView.setOnClickListener(view -> {
                // The date-time dialog returns a ready string that is stored unchanged; the date
                // and time branches format their raw results through TimeFormat first.
                if (type == SEL_DT) {
                    // The dialog is given TimeFormat.getNowCalendar() rather than the stored
                    // value.
                    CalendarAndTimeDialog dialog = new CalendarAndTimeDialog(itemView.getContext(), TimeFormat.getNowCalendar(), s -> {
                        bean.getFormTypeDefine().getDataTypeDate().setDateStr(s);
                        // Clearing the hint keeps the placeholder hidden once a value is chosen.
                        tvHint.setHint("");
                        tvHint.setText(s);
                    });
                    dialog.show();
                } else if (type == SEL_DATE) {
                    CalendarNoRangeDialog dialog = new CalendarNoRangeDialog(itemView.getContext(), TimeFormat.getNowCalendar(), calendar -> {
                        // The Calendar from the dialog is turned into a string with
                        // TimeFormat.getData before storing, and the view then shows the stored
                        // string.
                        bean.getFormTypeDefine().getDataTypeDate().setDateStr(TimeFormat.getData(calendar));
                        tvHint.setHint("");
                        tvHint.setText(bean.getFormTypeDefine().getDataTypeDate().getDateStr());
                    });
                    dialog.show();
                } else if (type == SEL_TIME) {
                    TimeSelectDialog dialog = new TimeSelectDialog(itemView.getContext(), (hours, min) -> {
                        // Hours and minutes are combined with TimeFormat.getTimeStr before
                        // storing.
                        bean.getFormTypeDefine().getDataTypeDate().setDateStr(TimeFormat.getTimeStr(hours, min));
                        tvHint.setHint("");
                        tvHint.setText(bean.getFormTypeDefine().getDataTypeDate().getDateStr());

                    });
                    dialog.show();
                }

            });
        }
    }

    /**
     * Single-choice row; the bean stores one selected option string.
     */
    class OneChoiceHolder extends RecyclerView.ViewHolder {
        public OneChoiceHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_money);
            ivMust = itemView.findViewById(R.id.iv_must);
            tagFlow = itemView.findViewById(R.id.flayout_choice);
        }

        TextView tvTitle;
        ImageView ivMust;
        TagFlowLayout tagFlow;

        void bindData(CustomerFormDefineListBean bean) {
            tvTitle.setText(bean.getFormTypeDefine().getFormName());
            if (bean.getFormTypeDefine().getRequire()) ivMust.setVisibility(View.VISIBLE);
            else ivMust.setVisibility(View.INVISIBLE);
            // With no option list the tag layout gets no new adapter and no click listener on this
            // bind.
            if (bean.getFormTypeDefine().getDataTypeRadioData().getOptionList() != null) {
                tagFlow.setAdapter(new TagAdapter<String>(bean.getFormTypeDefine().getDataTypeRadioData().getOptionList()) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        // A new tag view is inflated for each option every time the adapter is
                        // built.
                        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diypreview_subchoice, parent, false);
                        TextView tvhint = v.findViewById(R.id.textview);

                        tvhint.setText(s);
                        // Selection is matched by string equality, so two options with the same
                        // text would both show as selected.
                        if (s.equals(bean.getFormTypeDefine().getDataTypeRadioData().getSelected()))
                            Lazys.setStartDrawable(true, tvhint);
                        else Lazys.setStartDrawable(false, tvhint);
                        return v;
                    }
                });
                // The tag layout is disabled in state 2.
                tagFlow.setEnabled(state != 2);
                tagFlow.setOnTagClickListener((view, position, parent) -> {
                    // Stores the tapped option's string, replacing any earlier choice.
                    bean.getFormTypeDefine().getDataTypeRadioData().setSelected(bean.getFormTypeDefine().getDataTypeRadioData().getOptionList().get(position));
                    // Rebinding builds a fresh TagAdapter so the selection marks are redrawn from
                    // the bean.
                    bindData(bean);
                    return false;
                });
            }
        }
    }

    /**
     * Multi-choice row; the bean keeps a list of selected option strings.
     */
    class ManyChoiceHolder extends RecyclerView.ViewHolder {
        public ManyChoiceHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_money);
            ivMust = itemView.findViewById(R.id.iv_must);
            tagFlow = itemView.findViewById(R.id.flayout_choice);
        }

        TextView tvTitle;
        ImageView ivMust;
        TagFlowLayout tagFlow;

        void bindData(CustomerFormDefineListBean bean) {
            tvTitle.setText(bean.getFormTypeDefine().getFormName());
            if (bean.getFormTypeDefine().getRequire()) ivMust.setVisibility(View.VISIBLE);
            else ivMust.setVisibility(View.INVISIBLE);
            // Unlike the single-choice row, the option list is not null-checked before building
            // the adapter.
            tagFlow.setAdapter(new TagAdapter<String>(bean.getFormTypeDefine().getDataTypeCheckBox().getOptionList()) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diypreview_subchoice, parent, false);
                    TextView tvhint = v.findViewById(R.id.textview);
                    tvhint.setText(s);
                    // Each tag starts unmarked and is marked only if its option equals an entry in
                    // the selected list.
                    Lazys.setStartDrawable(false, tvhint);
                    // A null selected list leaves all tags unmarked.
                    if (bean.getFormTypeDefine().getDataTypeCheckBox().getSelectedList() != null)
                        for (int i = 0; i < bean.getFormTypeDefine().getDataTypeCheckBox().getSelectedList().size(); i++)
                            if (bean.getFormTypeDefine().getDataTypeCheckBox().getOptionList().get(position).equals(bean.getFormTypeDefine().getDataTypeCheckBox().getSelectedList().get(i))) {
                                // Stops at the first matching entry, since one match is enough to
                                // mark the tag.
                                Lazys.setStartDrawable(true, tvhint);
                                return v;
                            }

                    return v;
                }
            });
            tagFlow.setEnabled(state != 2);
            // A tap toggles the option: it is removed if already selected, otherwise added. For
            // example with options [A, B, C] and selected [B], tapping C gives [B, C], then
            // tapping B gives [C].
            tagFlow.setOnTagClickListener((view, position, parent) -> {
                if (bean.getFormTypeDefine().getDataTypeCheckBox().getSelectedList().contains(bean.getFormTypeDefine().getDataTypeCheckBox().getOptionList().get(position))) {
                    // List.remove(Object) drops only the first equal entry.
                    bean.getFormTypeDefine().getDataTypeCheckBox().getSelectedList().remove(bean.getFormTypeDefine().getDataTypeCheckBox().getOptionList().get(position));
                } else {
                    bean.getFormTypeDefine().getDataTypeCheckBox().getSelectedList().add(bean.getFormTypeDefine().getDataTypeCheckBox().getOptionList().get(position));
                }
                // Rebinds so the tag marks reflect the changed selection list.
                bindData(bean);
                return false;
            });
        }
    }


    /**
     * Fixed-table field, shown as a nested list driven by FixFormAdapter.
     */
    class ConstantFormHolder extends RecyclerView.ViewHolder {
        public ConstantFormHolder(@NonNull View itemView) {
            super(itemView);
            recyclerForm = itemView.findViewById(R.id.recycler_form_subform);
            tvTitle = itemView.findViewById(R.id.tv_money);
            // The layout manager and divider are added once here, not in bindData, so rebinding
            // does not stack extra dividers.
            recyclerForm.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            recyclerForm.addItemDecoration(new RecycleViewDivider(itemView.getContext(), LinearLayoutManager.VERTICAL, 1, itemView.getContext().getResources().getColor(R.color.ee), 0));

        }

        RecyclerView recyclerForm;
        TextView tvTitle;

        void bindData(CustomerFormDefineListBean bean) {
            ILog.INSTANCE.test(ILog.INSTANCE.json(new Gson().toJson(bean)));
            tvTitle.setText(bean.getFormTypeDefine().getFormName());
            // A new adapter is created on every bind from the bean's fixed table data, carrying
            // the same state.
            FixFormAdapter formAdapter = new FixFormAdapter(bean.getFormTypeDefine().getTableFixData(),state);
            recyclerForm.setAdapter(formAdapter);
        }
    }

    /**
     * Dynamic-table field: a nested list of existing rows plus an add button that opens another
     * activity.
     */
    class DynamicFormHolder extends RecyclerView.ViewHolder {
        public DynamicFormHolder(@NonNull View itemView) {
            super(itemView);
            tvAddDynimc = itemView.findViewById(R.id.tv_adddynimc);
            tvTitle = itemView.findViewById(R.id.tv_money);
            recyclerDye = itemView.findViewById(R.id.recycler_dyform);
            recyclerDye.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            // Set up once in the constructor for the same reason as the fixed table; this one
            // passes 0.5f instead of 1 to the divider.
            recyclerDye.addItemDecoration(new RecycleViewDivider(itemView.getContext(), LinearLayoutManager.VERTICAL, 0.5f, itemView.getContext().getResources().getColor(R.color.ee), 0));
        }

        TextView tvTitle, tvAddDynimc;
        RecyclerView recyclerDye;

        /**
         * pos is the adapter position at bind time; it is passed to the add activity along with
         * the bean.
         */
        void bindData(CustomerFormDefineListBean bean, int pos) {
            tvTitle.setText(bean.getFormTypeDefine().getFormName());

            ILog.INSTANCE.test(ILog.INSTANCE.json(new Gson().toJson(bean.getFormTypeDefine().getTableDynamicData())));
            // Rebuilt on each bind from the bean's dynamic table data.
            DynamicFormAdapter adapter = new DynamicFormAdapter(bean.getFormTypeDefine().getTableDynamicData(),state);
            recyclerDye.setAdapter(adapter);
            tvAddDynimc.setOnClickListener(view -> {
                // The item view's context is cast to Activity, so this adapter must be attached
                // inside an Activity, or the tap throws ClassCastException. The bean is sent as a
                // JSON string, not as an object.
                AddDynimcFormActivity.start((Activity) itemView.getContext(), pos, new Gson().toJson(bean));
            });
        }
    }
}
