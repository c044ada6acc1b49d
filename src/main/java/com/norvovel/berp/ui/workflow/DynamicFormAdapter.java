/*
 * Shows a dynamic table as a vertical list of rows, each row a horizontal RecyclerView of
 * key/value cells. The outer adapter holds the list of row lists. On each bind a row holder gets a
 * fresh inner adapter for its row, flagged to show keys only for the first row, so titles act as a
 * header line. Inner holders fill each cell's title, hint, icons and value and attach a dialog
 * chosen by dataType. Confirmed input is written back into the cell bean and the view, and status
 * is read from the outer adapter, where the value 2 disables every value view.
 */
package com.norvovel.berp.ui.workflow;

import android.graphics.drawable.Drawable;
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
import com.norvovel.berp.utils.TimeFormat;
import com.norvovel.berp.view.CalendarAndTimeDialog;
import com.norvovel.berp.view.CalendarNoRangeDialog;
import com.norvovel.berp.view.EditDialog;
import com.norvovel.berp.view.RecycleViewDivider;
import com.norvovel.berp.view.TimeSelectDialog;

import java.util.List;

public class DynamicFormAdapter extends RecyclerView.Adapter<DynamicFormAdapter.SubFormHolder> {
    /**
     * One inner list per displayed row; there is no cap on how many rows or cells are shown.
     */
    List<List<CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO>> subBeans;

    /**
     * Read by every inner holder; only the value 2 is checked, and it disables value views.
     */
    int status;

    /**
     * Only the row lists are taken from the bean; the bean itself is not kept.
     */
    public DynamicFormAdapter(CustomerFormDefineListBean.FormTypeDataDTO.TableDynamicDataDTO subBeanss,  int status) {
        this.subBeans = subBeanss.getDynamicDataList();
        this.status = status;
    }

    @NonNull
    @Override
    public SubFormHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubFormHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diyflow_create_sublist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DynamicFormAdapter.SubFormHolder holder, int position) {
        // The position goes along so bindData can tell the first row apart.
        holder.bindData(subBeans.get(position),position);
    }

    @Override
    public int getItemCount() {
        return subBeans.size();
    }

    class SubFormHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public SubFormHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_vertical);
            // Layout manager and divider are set once, when the holder is created; adding the
            // decoration in bindData would stack another divider on every rebind.
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            recyclerView.addItemDecoration(new RecycleViewDivider(itemView.getContext(), LinearLayoutManager.VERTICAL, 0.5f, itemView.getContext().getResources().getColor(R.color.ee), 0));
        }


        public void bindData(List<CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO> subBeans, int position) {
            // A new inner adapter is made on every bind, so a row holder reused for another row
            // rebuilds its cells from that row's list. isShow is true only for position 0.
            recyclerView.setAdapter(new suBAdapter(subBeans,position == 0));
        }

        public class suBAdapter extends RecyclerView.Adapter<suBAdapter.SubSubHolder> {
            List<CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO> subBeans;
            boolean isShow;
            /**
             * Holds one row's cells by reference, so dialog edits change the entries of the outer
             * list.
             */
            public suBAdapter(List<CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO> subBeans,boolean isShow) {
                this.subBeans = subBeans;
                this.isShow = isShow;
            }

            @NonNull
            @Override
            public SubSubHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new SubSubHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diyflow_create_dynamicform, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull suBAdapter.SubSubHolder holder, int position) {
                // Every cell uses the same layout; there is no view type choice per cell.
                holder.setClick(subBeans.get(position));
            }

            @Override
            public int getItemCount() {
                return subBeans.size();
            }

            class SubSubHolder extends RecyclerView.ViewHolder {
                TextView tvKey;
                TextView tvValue;
                public SubSubHolder(@NonNull View itemView) {
                    super(itemView);
                    tvKey = itemView.findViewById(R.id.tv_form_key);
                    tvValue = itemView.findViewById(R.id.tv_form_value);
                    // Key visibility is fixed when the holder is created, from the isShow of the
                    // adapter that created it; setClick never changes it. Cells of row 0 therefore
                    // show titles, and cells of other rows show values only.
                    if (isShow){
                        tvKey.setVisibility(View.VISIBLE);
                    }else {
                        tvKey.setVisibility(View.GONE);
                    }
                }

                /**
                 * Text, icons and listener are all replaced on each bind, so a reused cell holder
                 * shows only its current cell.
                 */
                void setClick(CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO subBeansOne) {

                    // A null or empty dataType yields a blank cell with no texts, icons or tap
                    // action.
                    if (TextUtils.isEmpty(subBeansOne.dataType)) {
                        tvKey.setText("");
                        tvValue.setText("");
                        setEndDrawable(tvValue, 0);
                        setStartDrawable(tvKey, 0);
                        tvKey.setOnClickListener(null);
                        tvValue.setOnClickListener(null);

                    } else {
                        tvKey.setText(subBeansOne.title);
                        // setStartDrawable clears the other three sides as well, so the key holds
                        // at most the required marker.
                        if (subBeansOne.getRequire()) {
                            setStartDrawable(tvKey, R.mipmap.bzxh);
                        } else {
                            setStartDrawable(tvKey, 0);
                        }

                        // Text and TextNumber read getDataTypeText(); any other non-empty type
                        // falls to the picker branch and reads getDataTypeDateData().
                        if ("Text".equals(subBeansOne.dataType) || "TextNumber".equals(subBeansOne.dataType)){
                            tvValue.setHint("请输入" +  subBeansOne.title);
                            setEndDrawable(tvValue, 0);
                            if (!TextUtils.isEmpty(subBeansOne.getDataTypeText().text)){
                                tvValue.setText( subBeansOne.getDataTypeText().text );
                            }else {
                                tvValue.setText( "" );
                            }
                        }else {
                            tvValue.setHint("请选择" +  subBeansOne.title);
                            // Picker cells show a select-style hint and a drop-down icon at the
                            // value's end.
                            setEndDrawable(tvValue, R.mipmap.xiala);
                            if (!TextUtils.isEmpty(subBeansOne.getDataTypeDateData().getDateStr())){
                                tvValue.setText( subBeansOne.getDataTypeDateData().getDateStr() );
                            }else {
                                tvValue.setText( "" );
                            }
                        }


                        // Under status 2 the value view is disabled, so taps never reach the
                        // listener set next.
                        tvValue.setEnabled(status != 2);
                        // The lambda captures this cell and this view; a dataType with no matching
                        // case below ignores the tap.
                        tvValue.setOnClickListener(v -> {
                            // Text：文本输入型
                            // Date：日期选择型
                            // Time：时间选择型
                            // DateTime：日期时间选择型
                            // TextNumber：文本数字输入型
                            switch (subBeansOne.dataType) {
                                // 文本编辑框
                                case "TextNumber":
                                case "Text":
                                    // TextNumber differs from Text only by setInput(2) on the
                                    // dialog.
                                    if ("TextNumber".equals(subBeansOne.dataType)){ // 纯数字输入
                                        new EditDialog.Builder(itemView.getContext())
                                                .setEdit( subBeansOne.getDataTypeText().text )
                                                .setInput(2)
                                                .setTitle(subBeansOne.title)
                                                .setHint("请输入" +  subBeansOne.title)
                                                .setSureClick(edit -> {
                                                    // Empty input is dropped, so the stored text cannot
                                                    // be cleared here; other input is stored in the cell
                                                    // and shown.
                                                    if (!TextUtils.isEmpty(edit)){
                                                        subBeansOne.getDataTypeText().text = edit;
                                                        tvValue.setText( edit );
                                                    }
                                                }).create().show();
                                    }else { // 文字输入
                                        new EditDialog.Builder(itemView.getContext())
                                                .setEdit(subBeansOne.getDataTypeText().text)
                                                .setTitle(subBeansOne.title)
                                                .setHint("请输入" +  subBeansOne.title)
                                                .setSureClick(edit -> {
                                                    if (!TextUtils.isEmpty(edit)){
                                                        subBeansOne.getDataTypeText().text = edit;
                                                        tvValue.setText( edit );
                                                    }
                                                }).create().show();
                                    }

                                    break;

                                case "Date": // 日期选择
                                    // The stored date seeds the calendar when present, the current
                                    // calendar otherwise; the pick is formatted by
                                    // TimeFormat.getData for both bean and view.
                                    new CalendarNoRangeDialog(itemView.getContext(), TextUtils.isEmpty(subBeansOne.getDataTypeDateData().getDateStr()) ? TimeFormat.getNowCalendar() : TimeFormat.getCalendar(subBeansOne.getDataTypeDateData().getDateStr()), new CalendarNoRangeDialog.OnCalendarSelect() {
                                        @Override
                                        public void onCalendarSure(com.haibin.calendarview.Calendar calendar) {
                                            subBeansOne.getDataTypeDateData().setDateStr(TimeFormat.getData(calendar));
                                            tvValue.setText(TimeFormat.getData(calendar));
                                        }
                                    }).show();

                                    break;
                                case "Time": // 时间选择
                                    // The time dialog starts without the stored value; the result
                                    // from TimeFormat.getTimeStr goes into the date field shared
                                    // by all picker types.
                                    new TimeSelectDialog(itemView.getContext(), new TimeSelectDialog.onTimeSelectListener() {
                                        @Override
                                        public void onTimeSelectListener(int hour, int min) {
                                            subBeansOne.getDataTypeDateData().setDateStr( TimeFormat.getTimeStr(hour , min) );
                                            tvValue.setText( TimeFormat.getTimeStr(hour , min) );
                                        }
                                    }).show();
                                    break;

                                case "DateTime":
                                    // The dialog opens on the stored string or, when that is
                                    // empty, on TimeFormat.getDT(), and the confirmed string is
                                    // stored as returned.
                                    new CalendarAndTimeDialog(itemView.getContext() , TextUtils.isEmpty(subBeansOne.getDataTypeDateData().getDateStr()) ? TimeFormat.getDT() :  subBeansOne.getDataTypeDateData().getDateStr(), new CalendarAndTimeDialog.OnCalendarAndTimeSelect() {
                                        @Override
                                        public void onCalendarAndTimeSure(String date) {
                                            subBeansOne.getDataTypeDateData().setDateStr( date );
                                            tvValue.setText(  date );
                                        }
                                    }).show();
                                    break;
                            }
                        });

                    }

                }
            }
        }
    }


    /**
     * Id 0 removes all four compound drawables. Otherwise the icon gets bounds at its minimum
     * size, since setCompoundDrawables uses the drawable's own bounds, which start empty.
     */
    private static void setStartDrawable(TextView textView, int drawable) {
        if (drawable == 0) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable1 = textView.getResources().getDrawable(drawable);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            textView.setCompoundDrawables(drawable1, null, null, null);
        }
    }

    /**
     * Mirror of setStartDrawable for the end side; passing 0 also removes a start icon from the
     * same view.
     */
    private static void setEndDrawable(TextView textView, int drawable) {
        if (drawable == 0) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawab = textView.getResources().getDrawable(drawable);
            drawab.setBounds(0, 0, drawab.getMinimumWidth(), drawab.getMinimumHeight());
            textView.setCompoundDrawables(null, null, drawab, null);
        }
    }
}
