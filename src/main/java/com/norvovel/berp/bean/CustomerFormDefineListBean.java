/*
 * Models a customizable form field as two parallel payloads per field kind: a Define, which is the
 * template, and a Data, which is the filled value. The field is wrapped with a module and a type.
 * Getters prefer Data. If Data is missing, they fall back to Define by storing that same instance
 * into the Data field, and if both are missing they create an empty payload. So callers rarely see
 * null, and edits made through a returned object can reach the template too. makeDataFromType
 * resets the payloads and seeds the Define for a chosen dataType. Table kinds hold lists of
 * TitleAndDataTypeDataListDTO column descriptors, and display helpers turn dataType codes and the
 * require flag into Chinese labels.
 */
package com.norvovel.berp.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level wrapper whose module and type are public fields and also have accessors, so they can
 * be written either way.
 */
public class CustomerFormDefineListBean{
    /**
     * Template for the field; it is read through getFormTypeDefine, which may hand back
     * formTypeData instead.
     */
    private FormTypeDataDTO formTypeDefine;
    /**
     * Filled-in field; when non-null it shadows formTypeDefine in getFormTypeDefine.
     */
    private FormTypeDataDTO formTypeData;
    public String module;
    public String type;

    /**
     * Returns Data when present, else the Define, which is created empty on first call and kept.
     * Example: once formTypeData is set, a freshly set formTypeDefine is ignored here; with both
     * null, two calls return the same new instance.
     */
    public FormTypeDataDTO getFormTypeDefine() {
        if (formTypeData != null) return formTypeData;
        if (formTypeDefine == null) formTypeDefine = new FormTypeDataDTO();
        return formTypeDefine;
    }

    public void setFormTypeDefine(FormTypeDataDTO formTypeDefine) {
        this.formTypeDefine = formTypeDefine;
    }

    /**
     * Plain accessor with no fallback or lazy creation, so this returns null until setFormTypeData
     * is called.
     */
    public FormTypeDataDTO getFormTypeData() {
        return formTypeData;
    }

    public void setFormTypeData(FormTypeDataDTO formTypeData) {
        this.formTypeData = formTypeData;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * One field: its dataType code, name, require flag, a text payload, and Define/Data pairs for
     * checkbox, date, radio and the two table kinds. After makeDataFromType, at most the Define
     * matching dataType is non-null.
     */
    public static class FormTypeDataDTO {
        private String dataType;
        private String formName;
        private Boolean require;
        private DataTypeCheckBoxDataDTO dataTypeCheckBoxData;
        private DataTypeDateDataDTO dataTypeDateData;
        private DataTypeTextDataDTO dataTypeText;
        private DataTypeRadioDataDTO dataTypeRadioData;
        private TableDynamicDataDTO tableDynamicData;
        private TableFixDataDTO tableFixData;
        private DataTypeCheckBoxDataDTO dataTypeCheckBoxDefine;
        private DataTypeDateDataDTO dataTypeDateDefine;
        private DataTypeRadioDataDTO dataTypeRadioDefine;
        private TableDynamicDataDTO tableDynamicDefine;
        private TableFixDataDTO tableFixDefine;

        public String getDataType() {
            return dataType;
        }

        /**
         * Goes through getRequire, so an unset flag counts as required and the unboxing for the
         * ternary never meets null.
         */
        public String getRequireStr(){
            return getRequire() ? "(必填)" : "(非必填)";
        }
        /**
         * A null or empty dataType and any code not listed give an empty string. Matching is
         * case-sensitive, so "text" also gives an empty string.
         */
        public String getTypeShow(){
            if (TextUtils.isEmpty(dataType)) return "";
            switch (dataType){
                case "Text":return "单行输入";
                case "TextArea":return "多行输入";
                case "TextNumber":return "数字输入";
                case "Radio":return "单选";
                case "CheckBox":return "多选";
                case "FixTable":return "固定表格";
                case "DynamicTable":return "动态表格";
                case "Date":return "日期选择器";
                case "Time":return "时间选择器";
                case "DateTime":return "日期时间选择器";
            }
            return "";
        }
        /**
         * Switching type drops every old Define payload and its Data payload, so a field never
         * carries settings from its previous type. A null dataType throws at the switch.
         */
        public void makeDataFromType(String dataType){
            this.dataType = dataType;
            // Chained assignment nulls both halves of each pair. dataTypeText is not touched by
            // this reset, so text entered earlier survives a type switch.
            dataTypeRadioDefine = dataTypeRadioData = null;
            dataTypeCheckBoxDefine = dataTypeCheckBoxData = null;
            tableFixDefine = tableFixData = null;
            tableDynamicDefine = tableDynamicData = null;
            dataTypeDateDefine = dataTypeDateData = null;
            // With a null argument, dataType and every pair are already cleared when the switch
            // throws, so the object is left with no type rather than its old one. Text, TextArea,
            // TextNumber and unknown codes match no case and leave every pair null; their getters
            // then build empty payloads on demand.
            switch (dataType){
                case "Radio":
                    dataTypeRadioDefine = new DataTypeRadioDataDTO();
                    break;
                case "CheckBox":
                    dataTypeCheckBoxDefine = new DataTypeCheckBoxDataDTO();
                    break;
                case "FixTable":
                    tableFixDefine = new TableFixDataDTO();
                    // A new fixed table starts as 2 rows by 1 column, so getTotalSize reports 2
                    // until it is resized.
                    tableFixDefine.row = 2;
                    tableFixDefine.col = 1;
                    break;
                case "DynamicTable":
                    tableDynamicDefine = new TableDynamicDataDTO();
                    break;
                case "Date":
                case "Time":
                case "DateTime":
                    dataTypeDateDefine = new DataTypeDateDataDTO();
                    break;

            }
        }
        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public String getFormName() {
            return formName;
        }

        public void setFormName(String formName) {
            this.formName = formName;
        }

        /**
         * Null is replaced by true and written back, so fields default to required. A later
         * setRequire(null) turns back into true on the next read.
         */
        public Boolean getRequire() {
            if (require == null)
                require = true;
            return require;
        }

        public void setRequire(Boolean require) {
            this.require = require;
        }

        /**
         * Checks Data first. Otherwise the Define instance is stored as Data and returned, so both
         * fields then point at one object and options added through it also change the Define.
         * Example: after makeDataFromType("CheckBox"), the first call returns the new Define and
         * the second finds it in Data. With neither set, a new empty payload is stored only as
         * Data.
         */
        public DataTypeCheckBoxDataDTO getDataTypeCheckBox() {
            if (dataTypeCheckBoxData != null) return dataTypeCheckBoxData;
            if (dataTypeCheckBoxDefine != null) return dataTypeCheckBoxData = dataTypeCheckBoxDefine;
            return dataTypeCheckBoxData = new DataTypeCheckBoxDataDTO();
        }

        public void setDataTypeCheckBoxData(DataTypeCheckBoxDataDTO dataTypeCheckBoxData) {
            this.dataTypeCheckBoxData = dataTypeCheckBoxData;
        }

        /**
         * Same Data-then-Define-then-new order as getDataTypeCheckBox, with the same sharing after
         * the fallback.
         */
        public DataTypeDateDataDTO getDataTypeDate() {
            if (dataTypeDateData != null) return dataTypeDateData;
            if (dataTypeDateDefine != null) return dataTypeDateData = dataTypeDateDefine;
            return dataTypeDateData = new DataTypeDateDataDTO();
        }

        public void setDataTypeDateData(DataTypeDateDataDTO dataTypeDateData) {
            this.dataTypeDateData = dataTypeDateData;
        }

        /**
         * No Define counterpart exists for text; the payload is created once and kept.
         */
        public DataTypeTextDataDTO getDataTypeText() {
            if (dataTypeText == null)
                dataTypeText = new DataTypeTextDataDTO();
            return dataTypeText;
        }

        public void setDataTypeText(DataTypeTextDataDTO dataTypeText) {
            this.dataTypeText = dataTypeText;
        }

        /**
         * Same order and sharing as the checkbox getter: after makeDataFromType("Radio"), the
         * Define becomes the Data on first read.
         */
        public DataTypeRadioDataDTO getDataTypeRadioData() {
            if (dataTypeRadioData != null) return dataTypeRadioData;
            if (dataTypeRadioDefine != null) return dataTypeRadioData = dataTypeRadioDefine;
            return dataTypeRadioData = new DataTypeRadioDataDTO();
        }

        public void setDataTypeRadioData(DataTypeRadioDataDTO dataTypeRadioData) {
            this.dataTypeRadioData = dataTypeRadioData;
        }

        /**
         * Like getTableDynamicData but with no empty fallback. With neither payload set it returns
         * null and stores null back into the Data field, so callers must check the result.
         */
        public TableDynamicDataDTO getTableDynamicDataWithData() {
            if (tableDynamicData != null) return tableDynamicData;
            return tableDynamicData = tableDynamicDefine;
        }

        /**
         * Never returns null. It falls back to the Define, aliasing it as Data, then to a new
         * empty table stored as Data.
         */
        public TableDynamicDataDTO getTableDynamicData() {
            if (tableDynamicData != null) return tableDynamicData;
            if (tableDynamicDefine != null) return tableDynamicData = tableDynamicDefine;
            return tableDynamicData = new TableDynamicDataDTO();
        }

        public void setTableDynamicData(TableDynamicDataDTO tableDynamicData) {
            this.tableDynamicData = tableDynamicData;
        }

        /**
         * Same fallback order. A table created here, rather than through makeDataFromType, has row
         * and col both 0, so getTotalSize gives 0.
         */
        public TableFixDataDTO getTableFixData() {
            if (tableFixData != null) return tableFixData;
            if (tableFixDefine != null) return tableFixData = tableFixDefine;
            return tableFixData = new TableFixDataDTO();
        }

        public void setTableFixData(TableFixDataDTO tableFixData) {
            this.tableFixData = tableFixData;
        }

        /**
         * Option and selected lists are created empty on first read and kept, so these getters
         * never return null and callers can add to the returned list directly.
         */
        public static class DataTypeCheckBoxDataDTO {
            private List<String> optionList;

            public List<String> getOptionList() {
                if (optionList == null) optionList = new ArrayList<>();
                return optionList;
            }

            public void setOptionList(List<String> optionList) {
                this.optionList = optionList;
            }

            public List<String> getSelectedList() {
                if (selectedList == null) selectedList = new ArrayList<>();
                return selectedList;
            }

            public void setSelectedList(List<String> selectedList) {
                this.selectedList = selectedList;
            }

            private List<String> selectedList;
        }

        /**
         * Plain strings with no parsing or defaults here; both may be null.
         */
        public static class DataTypeDateDataDTO {
            private String dateFormat;

            public String getDateFormat() {
                return dateFormat;
            }

            public void setDateFormat(String dateFormat) {
                this.dateFormat = dateFormat;
            }

            public String getDateStr() {
                return dateStr;
            }

            public void setDateStr(String dateStr) {
                this.dateStr = dateStr;
            }

            private String dateStr;
        }

        /**
         * Holds the entered value of a text-kind field in a public field.
         */
        public static class DataTypeTextDataDTO {
            /**
             * text : 张三
             */

            public String text;
        }

        /**
         * A choice list plus the single chosen entry; selected is not checked against optionList
         * here.
         */
        public static class DataTypeRadioDataDTO {
            public String getSelected() {
                return selected;
            }

            public void setSelected(String selected) {
                this.selected = selected;
            }

            /**
             * Created empty on first read and kept, so adding to the returned list changes this
             * object.
             */
            public List<String> getOptionList() {
                if (optionList == null) optionList = new ArrayList<>();
                return optionList;
            }

            public void setOptionList(List<String> optionList) {
                this.optionList = optionList;
            }

            /**
             * optionList : ["湖南","湖北"]
             * selected : 湖北
             */
            private String selected;
            private List<String> optionList;

        }

        /**
         * Column descriptors come in a Define list and a Data list. Rows live in dynamicDataList,
         * each row being its own list of cell descriptors.
         */
        public static class TableDynamicDataDTO {
            /**
             * Created empty on first read and kept.
             */
            public List<List<TitleAndDataTypeDataListDTO>> getDynamicDataList() {
                if (dynamicDataList == null) dynamicDataList = new ArrayList<>();
                return dynamicDataList;
            }

            public void setDynamicDataList(List<List<TitleAndDataTypeDataListDTO>> dynamicDataList) {
                this.dynamicDataList = dynamicDataList;
            }

            private List<TitleAndDataTypeDataListDTO> titleAndDataTypeDefineList;
            private List<TitleAndDataTypeDataListDTO> titleAndDataTypeDataList;
            private List<List<TitleAndDataTypeDataListDTO>> dynamicDataList;

            /**
             * Checks the Data list first, then the Define list, which is aliased as Data. With
             * neither set, one new list is stored in both fields, so getTitleAndDataTypeDefineList
             * afterwards returns that same list.
             */
            public List<TitleAndDataTypeDataListDTO> getTitleAndDataTypeList() {
                if (titleAndDataTypeDataList != null) return titleAndDataTypeDataList;
                if (titleAndDataTypeDefineList != null) return titleAndDataTypeDataList = titleAndDataTypeDefineList;
                return titleAndDataTypeDefineList = titleAndDataTypeDataList = new ArrayList<>();
            }

            /**
             * Reads only the Define list, ignoring any Data list, and creates it empty if absent.
             */
            public List<TitleAndDataTypeDataListDTO> getTitleAndDataTypeDefineList() {
                if (titleAndDataTypeDefineList == null)
                    titleAndDataTypeDefineList = new ArrayList<>();
                return titleAndDataTypeDefineList;
            }

            public void setTitleAndDataTypeDataList(List<TitleAndDataTypeDataListDTO> titleAndDataTypeList) {
                this.titleAndDataTypeDataList = titleAndDataTypeList;
            }

            public void setTitleAndDataTypeDefineList(List<TitleAndDataTypeDataListDTO> titleAndDataTypeList) {
                this.titleAndDataTypeDefineList = titleAndDataTypeList;
            }
        }

        /**
         * A grid of row by col cells; the public fields and the accessors read and write the same
         * values.
         */
        public static class TableFixDataDTO {
            public int col;
            public int row;
            private List<TitleAndDataTypeDataListDTO> titleAndDataTypeDefineList;
            private List<TitleAndDataTypeDataListDTO> titleAndDataTypeDataList;

            /**
             * Cell count: for example, 2 rows by 1 column gives 2. The int multiplication wraps if
             * the product passes Integer.MAX_VALUE.
             */
            public int getTotalSize(){
                return col*row;
            }
            public int getCol() {
                return col;
            }

            public void setCol(int col) {
                this.col = col;
            }

            public int getRow() {
                return row;
            }

            public void setRow(int row) {
                this.row = row;
            }

            public List<TitleAndDataTypeDataListDTO> getTitleAndDataTypeDataList() {
                // Data takes priority here, as in getTitleAndDataTypeDefineList.
                // After either call both fields point to the same list.
                if (titleAndDataTypeDataList != null)
                    return titleAndDataTypeDefineList = titleAndDataTypeDataList;
                if (titleAndDataTypeDefineList != null) return titleAndDataTypeDataList = titleAndDataTypeDefineList;
                // With neither list set, the new list goes into Data only; Define is aliased to it
                // on the next call of either getter.
                return titleAndDataTypeDataList = new ArrayList<>();
            }

            public List<TitleAndDataTypeDataListDTO> getTitleAndDataTypeDefineList() {
                // This checks Data before Define, the same as getTitleAndDataTypeDataList. Both
                // fields end up sharing one list.
                if (titleAndDataTypeDataList != null)
                    return titleAndDataTypeDefineList = titleAndDataTypeDataList;
                if (titleAndDataTypeDefineList != null) return titleAndDataTypeDataList = titleAndDataTypeDefineList;
                // Mirror case: the new list goes into Define only, and the next call of either
                // getter stores it into Data as well.
                return titleAndDataTypeDefineList = new ArrayList<>();
            }

            public void setTitleAndDataTypeDefineList(List<TitleAndDataTypeDataListDTO> titleAndDataTypeList) {
                this.titleAndDataTypeDefineList = titleAndDataTypeList;
            }

            public void setTitleAndDataTypeDataList(List<TitleAndDataTypeDataListDTO> titleAndDataTypeList) {
                this.titleAndDataTypeDataList = titleAndDataTypeList;
            }
        }

        /**
         * Describes one table column or cell: a type code, a title, a require flag, and only text
         * and date payloads, both created lazily.
         */
        public static class TitleAndDataTypeDataListDTO {
            /**
             * dataType : Text
             * title : 车牌颜色
             * dataTypeText : {"text":"蓝色"}
             */
            public String dataType;

            public String getDataType() {
                return dataType;
            }
            /**
             * Same code-to-label table as FormTypeDataDTO.getTypeShow; the two must be edited
             * together to stay in step.
             */
            public String getTypeShow(){
                if (TextUtils.isEmpty(dataType)) return "";
                switch (dataType){
                    case "Text":return "单行输入";
                    case "TextArea":return "多行输入";
                    case "TextNumber":return "数字输入";
                    case "Radio":return "单选";
                    case "CheckBox":return "多选";
                    case "FixTable":return "固定表格";
                    case "DynamicTable":return "动态表格";
                    case "Date":return "日期选择器";
                    case "Time":return "时间选择器";
                    case "DateTime":return "日期时间选择器";
                }
                return "";
            }
            /**
             * Relies on getRequire's default, so an unset flag reads as required.
             */
            public String getRequireStr(){
                return getRequire() ? "(必填)" : "(非必填)";
            }
            public void setDataType(String dataType) {
                this.dataType = dataType;
            }

            /**
             * Created empty on first read and kept.
             */
            public DataTypeTextDataDTO getDataTypeText() {
                if (dataTypeText == null)
                    dataTypeText = new DataTypeTextDataDTO();
                return dataTypeText;
            }

            public void setDataTypeText(DataTypeTextDataDTO dataTypeText) {
                this.dataTypeText = dataTypeText;
            }

            /**
             * Created empty on first read and kept.
             */
            public DataTypeDateDataDTO getDataTypeDateData() {
                if (dataTypeDateData == null)
                    dataTypeDateData = new DataTypeDateDataDTO();
                return dataTypeDateData;
            }

            public void setDataTypeDateData(DataTypeDateDataDTO dataTypeDateData) {
                this.dataTypeDateData = dataTypeDateData;
            }

            /**
             * Null becomes true and is stored, matching FormTypeDataDTO.getRequire.
             */
            public Boolean getRequire() {
                if (require == null)
                    require = true;
                return require;
            }

            public void setRequire(Boolean require) {
                this.require = require;
            }

            private DataTypeTextDataDTO dataTypeText;
            private DataTypeDateDataDTO dataTypeDateData;
            private Boolean require;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String title;
        }
    }
}
