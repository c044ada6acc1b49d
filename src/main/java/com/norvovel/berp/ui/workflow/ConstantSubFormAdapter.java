/*
 * Shows a fixed grid of form cells as a list in which each item is one row of up to four key/value
 * TextView pairs. The adapter keeps the bean's flat cell list and reports a clamped row count.
 * bindData walks the columns of its row, picks each cell by row-major index, reveals the matching
 * pair and passes the cell to setClick. setClick writes the title, hint, icons and current value,
 * then installs a click listener that opens an edit, date, time or date-time dialog chosen by
 * dataType. Non-empty edits and confirmed picks are written back into the cell bean and shown in
 * the view.
 */
package com.norvovel.berp.ui.workflow;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.bean.CustomerFormDefineListBean;
import com.norvovel.berp.utils.TimeFormat;
import com.norvovel.berp.view.CalendarAndTimeDialog;
import com.norvovel.berp.view.CalendarNoRangeDialog;
import com.norvovel.berp.view.EditDialog;
import com.norvovel.berp.view.TimeSelectDialog;

public class ConstantSubFormAdapter extends RecyclerView.Adapter<ConstantSubFormAdapter.SubFormHolder> {
    /**
     * Source of every cell; its list is read by index on each bind, and the dialogs change its
     * entries in place.
     */
    CustomerFormDefineListBean.FormTypeDataDTO.TableFixDataDTO subBeans;
    /**
     * Form status supplied by the caller; only the value 2 is checked, and it disables every bound
     * value view.
     */
    int status;
    /**
     * Column count bound per row, used as the loop bound in bindData; the list stride uses the
     * bean's own col instead.
     */
    int col;
    /**
     * Row count reported to the RecyclerView, at most 8; rows past the end of the cell list are
     * still counted and bind with all four pairs hidden.
     */
    int row;

    /**
     * The clamped counts are copied here once, so later changes to the bean's row or col are not
     * seen by this adapter.
     */
    public ConstantSubFormAdapter(CustomerFormDefineListBean.FormTypeDataDTO.TableFixDataDTO subBeans, int status) {
        this.subBeans = subBeans;
        this.status = status;
        // The counts are clamped to at most 4 and 8 in this adapter only; the bean keeps its own
        // col and row. Four is the number of key/value TextView pairs in the item layout. A higher
        // col would read cells that have no view to show them in.
        this.col = Math.min(subBeans.col, 4);
        this.row = Math.min(subBeans.row, 8);

    }

    @NonNull
    @Override
    public ConstantSubFormAdapter.SubFormHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the same four-pair layout; unused pairs are hidden at bind time
        // rather than removed.
        return new ConstantSubFormAdapter.SubFormHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diypreview_subform, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ConstantSubFormAdapter.SubFormHolder holder, int position) {
        // All row data lives in the adapter's fields, so only the position is passed.
        holder.bindData(position);

    }

    @Override
    public int getItemCount() {
        // A null cell list gives no rows; otherwise the clamped row count is returned even if the
        // list holds fewer cells.
        if (subBeans.getTitleAndDataTypeDataList() == null) return 0;
        return row;


    }

    /**
     * Holds the four fixed key/value pairs of one row; a recycled holder keeps the visibility and
     * listeners of its last bind until bindData overwrites them.
     */
    class SubFormHolder extends RecyclerView.ViewHolder {

        TextView tvFormKey1,tvFormKey2,tvFormKey3,tvFormKey4;
        TextView tvFormValue1,tvFormValue2,tvFormValue3,tvFormValue4;

        public SubFormHolder(@NonNull View itemView) {
            super(itemView);
            tvFormKey1 = itemView.findViewById(R.id.tv_form_key1);
            tvFormValue1 = itemView.findViewById(R.id.tv_form_value1);
            tvFormKey2 = itemView.findViewById(R.id.tv_form_key2);
            tvFormValue2 = itemView.findViewById(R.id.tv_form_value2);
            tvFormKey3 = itemView.findViewById(R.id.tv_form_key3);
            tvFormValue3 = itemView.findViewById(R.id.tv_form_value3);
            tvFormKey4 = itemView.findViewById(R.id.tv_form_key4);
            tvFormValue4 = itemView.findViewById(R.id.tv_form_value4);
        }


        /**
         * Columns are handled in order because visibility depends on it: column 0 hides pairs 2 to
         * 4, and each later column j shows pair j+1 again. With col = 3 and all cells present,
         * pairs 1 to 3 end visible and pair 4 stays hidden. When col is 0 the loop does not run
         * and the views keep their previous state.
         */
        public void bindData(int position) {
            for (int j = 0; j < col; j++) {
                try {
                    // Cells are laid out row-major: with col = 3, row 2 reads list entries 6, 7
                    // and 8. If the list is shorter than row * col, get() throws, and the catch
                    // hides that column and every later one in the row.
                    final int index = subBeans.col * position + j;
                    // The stride is the bean's unclamped col: with a bean col of 6, row 1 reads
                    // entries 6 to 9, so entries 10 and 11 are never shown.
                    final CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO titleAndDataTypeDataListDTO = subBeans.getTitleAndDataTypeDataList().get(index);
                    // Pair 1 is made visible only after a lookup succeeds, so a row whose first
                    // cell is missing leaves it hidden by hideFrom.
                    tvFormKey1.setVisibility(View.VISIBLE);
                    tvFormValue1.setVisibility(View.VISIBLE);
                    if (j == 0) {
                        setClick(tvFormKey1, tvFormValue1,titleAndDataTypeDataListDTO);
                    }

                    // Columns not yet reached are hidden; already shown ones stay visible
                    if (j == 1) {
                        tvFormKey2.setVisibility(View.VISIBLE);
                        tvFormValue2.setVisibility(View.VISIBLE);
                        setClick(tvFormKey2, tvFormValue2,titleAndDataTypeDataListDTO);
                    } else if (j < 1) {
                        tvFormKey2.setVisibility(View.GONE);
                        tvFormValue2.setVisibility(View.GONE);
                    }

                    if (j == 2) {
                        tvFormKey3.setVisibility(View.VISIBLE);
                        tvFormValue3.setVisibility(View.VISIBLE);
                        setClick(tvFormKey3, tvFormValue3,titleAndDataTypeDataListDTO);
                    } else if (j < 2) {
                        tvFormKey3.setVisibility(View.GONE);
                        tvFormValue3.setVisibility(View.GONE);
                    }

                    if (j == 3) {
                        tvFormKey4.setVisibility(View.VISIBLE);
                        tvFormValue4.setVisibility(View.VISIBLE);
                        setClick(tvFormKey4, tvFormValue4,titleAndDataTypeDataListDTO);
                    } else if (j < 3) {
                        tvFormKey4.setVisibility(View.GONE);
                        tvFormValue4.setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    // Any exception lands here, so a failure inside setClick for a present cell
                    // also hides that column and the ones after it. The loop keeps going, and on a
                    // short list each later column fails and hides again.
                    hideFrom(j);
                }
            }
        }

        /**
         * Hides the pairs from column j through the fourth and drops their listeners, so a hidden
         * value view can no longer open a dialog; j = 2 hides pairs 3 and 4.
         */
        private void hideFrom(int j) {
            TextView[] keys = {tvFormKey1, tvFormKey2, tvFormKey3, tvFormKey4};
            TextView[] values = {tvFormValue1, tvFormValue2, tvFormValue3, tvFormValue4};
            for (int k = j; k < keys.length; k++) {
                keys[k].setVisibility(View.GONE);
                values[k].setVisibility(View.GONE);
                keys[k].setOnClickListener(null);
                values[k].setOnClickListener(null);
            }
        }

        /**
         * Replaces any listener from an earlier bind, which keeps a recycled pair tied to the cell
         * it now shows.
         */
        void setClick(TextView tvKey, TextView tvValue, CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO subBeansOne) {

            // An empty or null dataType marks a blank cell: texts, icons and listeners are cleared
            // while the views stay visible.
            if (TextUtils.isEmpty(subBeansOne.dataType)) {
                tvKey.setText("");
                tvValue.setText("");
                setEndDrawable(tvValue, 0);
                setStartDrawable(tvKey, 0);
                tvKey.setOnClickListener(null);
                tvValue.setOnClickListener(null);

            } else {
                tvKey.setText(subBeansOne.title);
                // Required cells get a start marker on the key. setStartDrawable replaces all four
                // compound drawables, so the key never carries another icon.
                if (subBeansOne.getRequire()) {
                    setStartDrawable(tvKey, R.mipmap.bzxh);
                } else {
                    setStartDrawable(tvKey, 0);
                }


                // Only Text and TextNumber read getDataTypeText(); every other non-empty type,
                // known or not, takes the picker branch and reads getDataTypeDateData().
                if ("Text".equals(subBeansOne.dataType) || "TextNumber".equals(subBeansOne.dataType)){
                    tvValue.setHint("请输入" +  subBeansOne.title);
                    setEndDrawable(tvValue, 0);
                    if (!TextUtils.isEmpty(subBeansOne.getDataTypeText().text)){
                        tvValue.setText( subBeansOne.getDataTypeText().text );
                    }else {
                        tvValue.setText( "" );
                    }
                }else {
                    // Picker types show a select-style hint and a drop-down icon at the end of the
                    // value.
                    tvValue.setHint("请选择" +  subBeansOne.title);
                    setEndDrawable(tvValue, R.mipmap.xiala);
                    if (!TextUtils.isEmpty(subBeansOne.getDataTypeDateData().getDateStr())){
                        tvValue.setText( subBeansOne.getDataTypeDateData().getDateStr() );
                    }else {
                        tvValue.setText( "" );
                    }
                }

                // A disabled view delivers no clicks, so under status 2 the listener below is
                // installed but never fires.
                tvValue.setEnabled(status != 2);
                // The lambda captures this cell and this TextView. A dataType that matches none of
                // the cases below does nothing on tap.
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
                            // The two text branches differ only in setInput(2), which is passed
                            // for TextNumber.
                            if ("TextNumber".equals(subBeansOne.dataType)){ // 纯数字输入
                                new EditDialog.Builder(itemView.getContext())
                                        .setEdit( subBeansOne.getDataTypeText().text )
                                        .setInput(2)
                                        .setTitle(subBeansOne.title)
                                        .setHint("请输入" +  subBeansOne.title)
                                        .setSureClick(edit -> {
                                            // An empty entry is ignored, so the dialog cannot
                                            // clear a stored value; a non-empty one goes into the
                                            // cell's text object and the view.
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
                            // The picker opens on the stored date when there is one and on the
                            // current calendar otherwise; the confirmed date is formatted once for
                            // the bean and again for the view.
                            new CalendarNoRangeDialog(itemView.getContext(), TextUtils.isEmpty(subBeansOne.getDataTypeDateData().getDateStr()) ? TimeFormat.getNowCalendar() : TimeFormat.getCalendar(subBeansOne.getDataTypeDateData().getDateStr()), new CalendarNoRangeDialog.OnCalendarSelect() {
                                @Override
                                public void onCalendarSure(com.haibin.calendarview.Calendar calendar) {
                                    subBeansOne.getDataTypeDateData().setDateStr(TimeFormat.getData(calendar));
                                    tvValue.setText(TimeFormat.getData(calendar));
                                }
                            }).show();

                            break;
                        case "Time": // 时间选择
                            // No starting value is passed, so the dialog does not show a stored
                            // time; the chosen hour and minute are formatted by
                            // TimeFormat.getTimeStr and kept in the same date field the other
                            // pickers use.
                            new TimeSelectDialog(itemView.getContext(), new TimeSelectDialog.onTimeSelectListener() {
                                @Override
                                public void onTimeSelectListener(int hour, int min) {
                                    subBeansOne.getDataTypeDateData().setDateStr( TimeFormat.getTimeStr(hour , min) );
                                    tvValue.setText( TimeFormat.getTimeStr(hour , min) );
                                }
                            }).show();
                            break;

                        case "DateTime":
                            // The stored string, or TimeFormat.getDT() when it is empty, seeds the
                            // dialog, and the returned string is stored unchanged.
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


    /**
     * Id 0 clears all four compound drawables, not only the start one. setCompoundDrawables draws
     * with the bounds set here, and a drawable with unset bounds has zero size, so the icon is
     * sized to its minimum width and height.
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
     * Same pattern for the end side; calling it with 0 also removes any start icon on the view.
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
