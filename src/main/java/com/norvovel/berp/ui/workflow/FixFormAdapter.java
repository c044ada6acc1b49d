/*
 * Lays out a fixed form as a grid of key/value cells: the outer adapter makes one item per row,
 * and each row hosts its own horizontal RecyclerView that shows `column` consecutive beans from
 * the flat `subBeans` list. Tapping a value cell opens an edit, date, date-time or time dialog
 * chosen by the bean's `dataType`. The chosen value is written straight into that bean and shown
 * in the cell, so the shared bean list carries the user's edits. `status` is read at bind time to
 * turn value cells on or off.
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
import com.norvovel.berp.utils.ILog;
import com.norvovel.berp.utils.TimeFormat;
import com.norvovel.berp.view.CalendarAndTimeDialog;
import com.norvovel.berp.view.CalendarNoRangeDialog;
import com.norvovel.berp.view.EditDialog;
import com.norvovel.berp.view.RecycleViewDivider;
import com.norvovel.berp.view.TimeSelectDialog;

import java.util.List;

public class FixFormAdapter extends RecyclerView.Adapter<FixFormAdapter.SubFormHolder> {
    //横向多少列
    int column;
    //总共多少条  row*column=subBeans总数量
    int row;
    /**
     * Flat, row-major list of cells; the cell at row r and column c is at index r * column + c.
     */
    List<CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO> subBeans;
    //状态
    int status;

    public FixFormAdapter(CustomerFormDefineListBean.FormTypeDataDTO.TableFixDataDTO data, int status) {
        this.subBeans = data.getTitleAndDataTypeDefineList();
        this.row = data.row;
        this.column = data.col;
        this.status = status;
        ILog.INSTANCE.test(subBeans.size() + "--" + row + "---" + column);
    }


    @Override
    public SubFormHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubFormHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diyflow_create_sublist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SubFormHolder holder, int position) {
        holder.bindData(position);
    }


    @Override
    public int getItemCount() {
        // Counts rows only, whatever the size of `subBeans`; the log line in the constructor
        // prints both so the two can be compared.
        return this.row;
    }

    class SubFormHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public SubFormHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.recycler_vertical);
            // Each row scrolls horizontally, so its cells sit side by side.
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new RecycleViewDivider(view.getContext(), 1, 0.5f, view.getContext().getResources().getColor(R.color.ee), 0));
        }

        public void bindData(int position) {
            try {
                // Takes this row's slice; with column 3 and position 2 that is indices 6 to 8. If
                // the list holds fewer than position * column + column items, subList throws, the
                // exception is caught, and the row keeps whatever adapter it had before.
                recyclerView.setAdapter(new SubSubFormAdapter(subBeans.subList(position * column, position * column + column), column));
            } catch (Exception e) {
            }
        }

        class SubSubFormAdapter extends RecyclerView.Adapter<SubSubFormAdapter.SubSubHolder> {
            int size;
            List<CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO> listBean;

            /**
             * `size` is the column count, not the slice length; the two match whenever the slice
             * was built.
             */
            public SubSubFormAdapter(List<CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO> listBeans, int size) {
                ILog.INSTANCE.test(listBeans.size());
                this.listBean = listBeans;
                this.size = size;
            }

            @Override
            public SubSubHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new SubSubHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diyflow_create_subform, parent, false));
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
                TextView tvKey, tvValue;

                public SubSubHolder(View view) {
                    super(view);
                    tvKey = view.findViewById(R.id.tv_form_key);
                    tvValue = view.findViewById(R.id.tv_form_value);
                }

                /**
                 * Every branch sets text, drawables and listeners, because recycled holders still
                 * carry the previous cell's state.
                 */
                void setClick(CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO data) {
                    // An empty `dataType` is a blank placeholder cell: no text, no icons and no
                    // tap handling.
                    if (TextUtils.isEmpty(data.dataType)) {
                        tvKey.setText("");
                        tvValue.setText("");
                        setEndDrawable(tvValue, 0);
                        setStartDrawable(tvKey, 0);
                        tvKey.setOnClickListener(null);
                        tvValue.setOnClickListener(null);
                    } else {
                        tvKey.setText(data.title);
                        // Required fields get a start icon on the key.
                        if (data.getRequire())
                            setStartDrawable(tvKey, R.mipmap.bzxh);
                        else setStartDrawable(tvKey, 0);

                        // Both text kinds are typed in, so they get an input hint and no dropdown
                        // icon; every other type shows a select hint and a dropdown arrow.
                        if ("Text".equals(data.dataType) || "TextNumber".equals(data.dataType)) {
                            tvValue.setHint("请输入" + data.title);
                            setEndDrawable(tvValue, 0);
                            if (!TextUtils.isEmpty(data.getDataTypeText().text))
                                tvValue.setText(data.getDataTypeText().text);
                            else tvValue.setText("");
                        } else {
                            tvValue.setHint("请选择" + data.title);
                            setEndDrawable(tvValue, R.mipmap.xiala);
                            if (!TextUtils.isEmpty(data.getDataTypeDateData().getDateStr()))
                                tvValue.setText(data.getDataTypeDateData().getDateStr());
                            else tvValue.setText("");
                        }

                        // A disabled view delivers no clicks, so with status 2 none of the dialogs
                        // below can open.
                        tvValue.setEnabled(status != 2);

                        tvValue.setOnClickListener(view -> {
                            // A `dataType` that matches none of these cases gives a tap that does
                            // nothing.
                            switch (data.dataType) {
                                case "Text":
                                    new EditDialog.Builder(itemView.getContext())
                                            .setEdit(data.getDataTypeText().text)
                                            .setTitle(data.title)
                                            .setHint("请输入" + data.title)
                                            .setSureClick(value -> {
                                                // An empty entry is ignored, so the old value stays
                                                // in both the bean and the cell.
                                                if (!TextUtils.isEmpty(value)) {
                                                    data.getDataTypeText().text = value;
                                                    tvValue.setText(value);
                                                }
                                            }).create().show();
                                    break;
                                case "TextNumber":
                                    // Same as the text case, but also calls setInput(2) on the
                                    // dialog builder.
                                    new EditDialog.Builder(itemView.getContext())
                                            .setEdit(data.getDataTypeText().text)
                                            .setInput(2)
                                            .setTitle(data.title)
                                            .setHint("请输入" + data.title)
                                            .setSureClick(value -> {
                                                if (!TextUtils.isEmpty(value)) {
                                                    data.getDataTypeText().text = value;
                                                    tvValue.setText(value);
                                                }
                                            }).create().show();
                                    break;
                                case "Date":
                                    // The calendar starts on the stored date, or on the current
                                    // date when none is stored; the picked day is turned back into
                                    // a string for both the bean and the cell.
                                    new CalendarNoRangeDialog(itemView.getContext(), TextUtils.isEmpty(data.getDataTypeDateData().getDateStr()) ? TimeFormat.getNowCalendar() : TimeFormat.getCalendar(data.getDataTypeDateData().getDateStr()), calendar -> {
                                        data.getDataTypeDateData().setDateStr(TimeFormat.getData(calendar));
                                        tvValue.setText(TimeFormat.getData(calendar));
                                    }).show();
                                    break;
                                case "DateTime":
                                    // This dialog takes and returns a string, so the stored value
                                    // goes in as is, or `TimeFormat.getDT()` when it is empty.
                                    new CalendarAndTimeDialog(itemView.getContext(), TextUtils.isEmpty(data.getDataTypeDateData().getDateStr()) ? TimeFormat.getDT() : data.getDataTypeDateData().getDateStr(), s -> {
                                        data.getDataTypeDateData().setDateStr(s);
                                        tvValue.setText(s);
                                    }).show();
                                    break;
                                case "Time":
                                    // Unlike the date cases, no stored value is passed, so the
                                    // picker does not start from the saved time.
                                    new TimeSelectDialog(itemView.getContext(), ((hourOfDay, minute) -> {
                                        data.getDataTypeDateData().setDateStr(TimeFormat.getTimeStr(hourOfDay, minute));
                                        tvValue.setText(TimeFormat.getTimeStr(hourOfDay, minute));
                                    })).show();

                                    break;
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to its
     * minimum size. Each call replaces all four compound drawables, and passing 0 clears them all.
     */
    private static void setStartDrawable(TextView tv, int drawable) {
        if (drawable == 0)
            tv.setCompoundDrawables(null, null, null, null);
        else {
            Drawable d = tv.getResources().getDrawable(drawable);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            tv.setCompoundDrawables(d, null, null, null);
        }
    }

    /**
     * Same as setStartDrawable but puts the icon at the end; it also clears any start drawable on
     * the same view.
     */
    private static void setEndDrawable(TextView tv, int drawable) {
        if (drawable == 0)
            tv.setCompoundDrawables(null, null, null, null);
        else {
            Drawable d = tv.getResources().getDrawable(drawable);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            tv.setCompoundDrawables(null, null, d, null);
        }
    }
}
