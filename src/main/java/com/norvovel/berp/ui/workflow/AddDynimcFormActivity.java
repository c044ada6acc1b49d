/*
 * Fills in one entry of a dynamic form: it receives a form definition as JSON and a position,
 * lists one item per field of the definition's dynamic table, and returns the filled fields as
 * JSON. onCreate parses the JSON into bean and keeps its field list in selNoColumnBeans. The
 * adapter reads that list, and its holders change the field objects in place: text fields through
 * a TextWatcher, date and time fields through picker dialogs. submit checks the required fields,
 * serializes the same list and hands it back with the original position as the activity result.
 */
package com.norvovel.berp.ui.workflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.haibin.calendarview.Calendar;
import com.norvovel.berp.R;
import com.norvovel.berp.app.BaseActivity;
import com.norvovel.berp.bean.CustomerFormDefineListBean;
import com.norvovel.berp.utils.ILog;
import com.norvovel.berp.utils.IToast;
import com.norvovel.berp.utils.TimeFormat;
import com.norvovel.berp.view.CalendarAndTimeDialog;
import com.norvovel.berp.view.CalendarNoRangeDialog;
import com.norvovel.berp.view.TimeSelectDialog;

import java.util.List;

public class AddDynimcFormActivity extends BaseActivity {

    RecyclerView recyclerView;
    public CustomerFormDefineListBean bean;

    public List<CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO> selNoColumnBeans;

    /**
     * Opens this screen for a result under request code 2012, passing the caller's position and
     * the form definition JSON.
     */
    public static void start(Activity context,int position,String json) {
        Intent intent = new Intent(context, AddDynimcFormActivity.class);
        intent.putExtra("position",position);
        intent.putExtra("json",json);
        context.startActivityForResult(intent,2012);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole definition is parsed from the JSON extra, but only its dynamic table's field
        // list is edited and returned.
        bean = new Gson().fromJson(getIntent().getStringExtra("json"),CustomerFormDefineListBean.class);
        ILog.INSTANCE.test(getIntent().getStringExtra("json"));
        // This list is shared by the adapter, the holders and submit, so edits made in rows are
        // what submit sends.
        selNoColumnBeans = bean.getFormTypeDefine().getTableDynamicData().getTitleAndDataTypeList();
        setContentWithTitle("新建"+bean.getFormTypeDefine().getFormName(),R.layout.a_common_refresh_recycler);
        recyclerView = findViewById(R.id.recycler_common);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new AddFormAdapter());
        setRightTitle("提交",R.color.theme_color,v->{
            submit();
        });
    }

    /**
     * Validates the fields, then returns the filled list and ends the screen.
     */
    private void submit(){
        // Without a field list, a toast is shown and no result is set.
        if (selNoColumnBeans==null){
            IToast.show("未知错误");
            return;
        }
        for (int i = 0; i < selNoColumnBeans.size(); i++){
            // A required field needs its typed text, or its picked date or time.
            CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO f = selNoColumnBeans.get(i);
            // For example, a required Text field with empty text and an empty date string stops
            // the loop with a toast, and nothing is returned.
            if (f.getRequire() && TextUtils.isEmpty(f.getDataTypeText().text) && TextUtils.isEmpty(f.getDataTypeDateData().getDateStr())){
                IToast.show("请完整必填项");
                return;
            }
        }

        IToast.show("ok");
        // Only the field list is serialized, carrying the values written into it by the rows.
        String json = new Gson().toJson(selNoColumnBeans);
        ILog.INSTANCE.test(json);
        // The launching intent is reused, so its json extra is replaced by the filled list and the
        // position is put back unchanged.
        Intent intent = getIntent();
        intent.putExtra("json",json);
        intent.putExtra("position",getIntent().getIntExtra("position",0));
        // The result code is 200 rather than Activity.RESULT_OK, so the caller has to test for
        // 200.
        setResult(200,intent);
        finish();
    }


    class AddFormAdapter extends RecyclerView.Adapter{

        /**
         * View type codes returned by getItemViewType; both input codes share one layout and
         * differ only in keyboard type.
         */
        private int INPUT = 0;
        private int SELECT = 1;
        private int INPUT_NUM = 2;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType==SELECT){
                return new SelectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addform_select,parent,false));
            }else if (viewType==INPUT){
                return new InputHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addform_input,parent,false),INPUT);
            }else if (viewType==INPUT_NUM){
                return new InputHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addform_input,parent,false),INPUT_NUM);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SelectHolder){
                ((SelectHolder) holder).bindData(selNoColumnBeans.get(position));
            }else if(holder instanceof InputHolder){
                ((InputHolder) holder).bindData(selNoColumnBeans.get(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // "Text" gives INPUT and "TextNumber" gives INPUT_NUM; any other type, null included,
            // gives SELECT. A "Date" field, for example, becomes a select row.
            if ("Text".equals(selNoColumnBeans.get(position).getDataType())){
                return INPUT;
            }else if ("TextNumber".equals(selNoColumnBeans.get(position).getDataType())){
                return INPUT_NUM;
            }else{
                return SELECT;
            }
        }

        @Override
        public int getItemCount() {
            // A null field list shows an empty list.
            return selNoColumnBeans==null?0:selNoColumnBeans.size();
        }

        class SelectHolder extends RecyclerView.ViewHolder {

            TextView tvTitle;
            TextView tvHint;
            ImageView iv;

            public SelectHolder( View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvHint = itemView.findViewById(R.id.tv_hint);
                iv = itemView.findViewById(R.id.iv_must);
            }

            void bindData(CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO dto){
                // INVISIBLE rather than GONE keeps the marker's space, so titles stay aligned
                // whether or not a field is required.
                if (dto.getRequire()){
                    iv.setVisibility(View.VISIBLE);
                }else{
                    iv.setVisibility(View.INVISIBLE);
                }

                tvTitle.setText(dto.getTitle());
                tvHint.setHint("请选择"+dto.getTitle());
                // Shows the value stored earlier; with no date data the text is cleared and the
                // hint shows instead.
                tvHint.setText(dto.getDataTypeDateData()==null?null:dto.getDataTypeDateData().getDateStr());

                tvHint.setOnClickListener(v->{
                    // A null type is switched on as the string "null" and matches no case.
                    // Types other than the three date and time kinds do nothing on click.
                    switch (String.valueOf(dto.getDataType())){
                        case "Date":
                            new CalendarNoRangeDialog(itemView.getContext(), TimeFormat.getNowCalendar(), new CalendarNoRangeDialog.SetTimeListener() {
                                @Override
                                public void setSelectTime(Calendar time) {
                                    // The picked date is stored in the field before it is shown,
                                    // so submit and later binds both see it.
                                    dto.getDataTypeDateData().setDateStr(TimeFormat.getData(time));
                                    tvHint.setText(TimeFormat.getData(time));
                                }
                            }).show();
                            break;
                        case "DateTime":
                            new CalendarAndTimeDialog(itemView.getContext(), TimeFormat.getNowCalendar(), new CalendarAndTimeDialog.SureClick() {
                                @Override
                                public void selTime(String time) {
                                    // The dialog delivers a ready string, which is stored and
                                    // shown unchanged.
                                    dto.getDataTypeDateData().setDateStr(time);
                                    tvHint.setText(time);
                                }
                            }).show();
                            break;
                        case "Time":
                            new TimeSelectDialog(itemView.getContext(), new TimeSelectDialog.SureOnclick() {
                                @Override
                                public void sureClick(int hour, int minute) {
                                    // The hour and minute are formatted once for storage and again
                                    // for display.
                                    dto.getDataTypeDateData().setDateStr(TimeFormat.getTimeStr(hour,minute));
                                    tvHint.setText(TimeFormat.getTimeStr(hour,minute));

                                }
                            }).show();
                            break;
                    }
                });

            }
        }

        class InputHolder extends RecyclerView.ViewHolder {
            EditText etContent;
            TextView tvTitle;
            int type;
            TextWatcher watcher;

            ImageView iv;
            public InputHolder(@NonNull View itemView,int type) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_title);
                etContent = itemView.findViewById(R.id.et_content);
                this.type = type;
                iv = itemView.findViewById(R.id.iv_must);
            }

            void bindData(CustomerFormDefineListBean.FormTypeDataDTO.TitleAndDataTypeDataListDTO bean){
                if (bean.getRequire()){
                    iv.setVisibility(View.VISIBLE);
                }else{
                    iv.setVisibility(View.INVISIBLE);
                }
                tvTitle.setText(bean.getTitle());
                etContent.setHint("请输入"+bean.getTitle());
                // The keyboard type follows the holder's view type, which getItemViewType derived
                // from the field's data type.
                if (type==INPUT_NUM){
                    etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                }else{
                    etContent.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // Each bind removes the watcher of the previous bean before adding one for this
                // bean, so a recycled row writes only into its current bean.
                if (watcher!=null){
                    etContent.removeTextChangedListener(watcher);
                }
                // This setText runs after the old watcher is removed and before the new one is
                // added, so loading the stored text writes nothing back into any bean.
                etContent.setText(bean.getDataTypeText()==null?null:bean.getDataTypeText().text);
                watcher = new TextWatcher(){

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each change writes the field's full current text into this bean.
                        bean.getDataTypeText().text = s.toString();
                    }
                };
                etContent.addTextChangedListener(watcher);

            }

        }

    }



}
