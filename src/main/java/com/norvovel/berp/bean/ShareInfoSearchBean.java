/*
 * Holds shared-info results split into text, file and table groups, each a list of SubBean. Table
 * groups arrive as raw JsonObject rows plus a header JSON string. The first getTableList call
 * turns each row into a TableListBean whose ValueBean list pairs each header field with that row's
 * cell, and stores the result in SubBean.tables. Later calls find tables already set on the first
 * group and return the stored list unchanged. TextListBean and FileListBean are the element types
 * of SubBean's text and file lists.
 */
package com.norvovel.berp.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表信息bean
 */
public class ShareInfoSearchBean extends BaseResponse {

    /**
     * Each list holds SubBean groups; only the table list is processed further when read.
     */
    private List<SubBean> textList;
    private List<SubBean> fileList;
    private List<SubBean> tableList;

    public List<SubBean> getTextList() {
        return textList;
    }

    public void setTextList(List<SubBean> textList) {
        this.textList = textList;
    }

    public List<SubBean> getFileList() {
        return fileList;
    }

    public void setFileList(List<SubBean> fileList) {
        this.fileList = fileList;
    }

    public void setTableList(List<SubBean> tableList) {
        this.tableList = tableList;
    }

    /**
     * Converts on first read and changes the stored SubBeans in place, so the first call does the
     * parsing and later ones skip it. Only the first group's tables field is checked, since a
     * single pass fills every group.
     */
    public List<SubBean> getTableList() {
        // Returns a fresh empty list without storing it, so callers get a non-null list, but items
        // added to it are not kept by the bean.
        if (tableList == null || tableList.size() == 0) {
            return new ArrayList<>();
        } else if (tableList.get(0).getTables() != null) {
            //不作处理
        } else {
            // Each group is converted with its own header, so groups with different columns stay
            // independent.
            for (SubBean s : tableList) {
                // Built fresh for each group and attached at the end, replacing any earlier tables
                // value.
                List<TableListBean> tables = new ArrayList<>();
                for (JsonObject o : s.getTableList()) {
                    // The row object is parsed directly into TableListBean, so keys such as
                    // sharedinfoCustomtableDataId, updateTime and updatePersonName are picked up
                    // by name, and all other cell keys are ignored at this step.
                    TableListBean tableListBean = new Gson().fromJson(o.toString(), TableListBean.class);
                    // Parsing the header again for each row gives every row its own ValueBean
                    // objects; one shared list would leave all rows showing the last row's values.
                    // For a header [{"fieldName":"a"},{"fieldName":"b"}] and a row {"a":4}, this
                    // row gets a="4" and b=null.
                    List<ValueBean> valueBeans = new Gson().fromJson(s.getTableHeadJson(), new TypeToken<List<ValueBean>>() {
                    }.getType());
                    // Cells follow the header JSON's order, not the row's key order.
                    for (ValueBean value : valueBeans) {
                        // Reads the row cell whose key equals the header field name; a header with
                        // no matching key, or a JSON null cell, leaves the value null.
                        JsonElement sharedinfoTextId = o.get(value.getFieldName());
                        value.setFieldValue(sharedinfoTextId == null || sharedinfoTextId.isJsonNull() ? null : sharedinfoTextId.getAsString());
                    }
                    tableListBean.setValueBeans(valueBeans);
                    tables.add(tableListBean);
                }
                // Setting tables here is what marks the group as converted for later calls.
                s.setTables(tables);
            }
        }

        // Returns the stored list itself, so the caller and the bean share the converted SubBeans.
        return tableList;
    }

    /**
     * One shared file entry with its id, title, creator, creation time, file name and path, all
     * plain strings.
     */
    public static class FileListBean {
        /**
         * sharedinfoFileId : 05e0704526b14492854f314d05b31638
         * createTime :
         * fileTitle : 文件大小1805KB---20200317133901
         */
        private String fileName;
        private String sharedinfoFileId;
        private String createTime;
        private String fileTitle;
        private String createPersonName;
        private String filePath;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getSharedinfoFileId() {
            return sharedinfoFileId;
        }

        public void setSharedinfoFileId(String sharedinfoFileId) {
            this.sharedinfoFileId = sharedinfoFileId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFileTitle() {
            return fileTitle;
        }

        public void setFileTitle(String fileTitle) {
            this.fileTitle = fileTitle;
        }

        public String getCreatePersonName() {
            return createPersonName;
        }

        public void setCreatePersonName(String createPersonName) {
            this.createPersonName = createPersonName;
        }

    }

    /**
     * One cell of a table row: header metadata parsed from the header JSON, plus fieldValue, which
     * getTableList fills from the row.
     */
    public static class ValueBean {
        /**
         * customtableSetId : 8e814bca672b45bd8b86195a8641d190 表头id
         * fieldName : test数字 表头字段名字
         * fieldValue : 4 表头原始数据
         * fieldType : 2 字段类型
         * customFieldName : 测试数字
         */

        private String customtableSetId;
        private String fieldName;
        private String fieldValue;
        private String fieldType;
        private String customFieldName;

        public String getCustomtableSetId() {
            return customtableSetId;
        }

        public void setCustomtableSetId(String customtableSetId) {
            this.customtableSetId = customtableSetId;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getFieldValue() {
            return fieldValue;
        }

        public void setFieldValue(String fieldValue) {
            this.fieldValue = fieldValue;
        }

        public String getFieldType() {
            return fieldType;
        }

        public void setFieldType(String fieldType) {
            this.fieldType = fieldType;
        }

        public String getCustomFieldName() {
            return customFieldName;
        }

        public void setCustomFieldName(String customFieldName) {
            this.customFieldName = customFieldName;
        }

        @Override
        public String toString() {
            return "ValueBean{" +
                    "customtableSetId='" + customtableSetId + '\'' +
                    ", fieldName='" + fieldName + '\'' +
                    ", fieldValue='" + fieldValue + '\'' +
                    ", fieldType='" + fieldType + '\'' +
                    ", customFieldName='" + customFieldName + '\'' +
                    '}';
        }
    }

    /**
     * One converted table row: the id and update fields parsed from the row JSON, plus valueBeans
     * set by getTableList.
     */
    public static class TableListBean {
        /**
         * getTableList does not fill this flag; it stays false unless setShowAll is called or the
         * row JSON carries a key named isShowAll.
         */
        private boolean isShowAll;
        /**
         * sharedinfoCustomtableDataId : 72354e5c7eaa4f1ca4cf4b5e939a21aa
         * updateTime : null
         */
        private String sharedinfoCustomtableDataId;
        private String updateTime;
        private String updatePersonName;
        private List<ValueBean> valueBeans;

        public boolean isShowAll() {
            return isShowAll;
        }

        public void setShowAll(boolean showAll) {
            isShowAll = showAll;
        }

        public String getSharedinfoCustomtableDataId() {
            return sharedinfoCustomtableDataId;
        }

        public void setSharedinfoCustomtableDataId(String sharedinfoCustomtableDataId) {
            this.sharedinfoCustomtableDataId = sharedinfoCustomtableDataId;
        }

        public String getUpdatePersonName() {
            return updatePersonName;
        }

        public void setUpdatePersonName(String updatePersonName) {
            this.updatePersonName = updatePersonName;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public List<ValueBean> getValueBeans() {
            return valueBeans;
        }

        public void setValueBeans(List<ValueBean> valueBeans) {
            this.valueBeans = valueBeans;
        }

    }

    /**
     * One text entry: id, title, update time and updater name, all as strings.
     */
    public static class TextListBean {
        /**
         * sharedinfoTextId : c4394015273e44adb6429b1f4ea8e9f8
         * updateTime : 2020-03-17T10:13:50
         * title : 测试
         */
        private String sharedinfoTextId;
        private String tableHeadJson;
        private String updateTime;
        private String title;
        private String updatePersonName;

        public String getSharedinfoTextId() {
            return sharedinfoTextId;
        }

        public void setSharedinfoTextId(String sharedinfoTextId) {
            this.sharedinfoTextId = sharedinfoTextId;
        }

        public String getUpdatePersonName() {
            return updatePersonName;
        }

        public void setUpdatePersonName(String updatePersonName) {
            this.updatePersonName = updatePersonName;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

    /**
     * A single shared-info group. Raw table rows live in tableList and the header in
     * tableHeadJson; tables holds the converted rows and stays null until
     * ShareInfoSearchBean.getTableList runs.
     */
    public static class SubBean {
        private String sharedinfoSetType;
        private String sharedinfoSetId;
        private String tableHeadJson;
        private String sharedinfoName;

        /**
         * Kept as JsonObject so rows with any column keys can later be read by header field name.
         */
        private List<JsonObject> tableList;
        private List<TextListBean> textList;
        private List<FileListBean> fileList;
        /**
         * A null value marks an unconverted group; getTableList fills it once.
         */
        private List<TableListBean> tables;

        public List<JsonObject> getTableList() {
            return tableList;
        }

        public void setTableList(List<JsonObject> tableList) {
            this.tableList = tableList;
        }

        public List<TableListBean> getTables() {
            return tables;
        }

        public void setTables(List<TableListBean> tables) {
            this.tables = tables;
        }

        public String getSharedinfoSetType() {
            return sharedinfoSetType;
        }

        public void setSharedinfoSetType(String sharedinfoSetType) {
            this.sharedinfoSetType = sharedinfoSetType;
        }

        public String getSharedinfoSetId() {
            return sharedinfoSetId;
        }

        public void setSharedinfoSetId(String sharedinfoSetId) {
            this.sharedinfoSetId = sharedinfoSetId;
        }

        public String getTableHeadJson() {
            return tableHeadJson;
        }

        public void setTableHeadJson(String tableHeadJson) {
            this.tableHeadJson = tableHeadJson;
        }

        public String getSharedinfoName() {
            return sharedinfoName;
        }

        public void setSharedinfoName(String sharedinfoName) {
            this.sharedinfoName = sharedinfoName;
        }

        public List<TextListBean> getTextList() {
            return textList;
        }

        public void setTextList(List<TextListBean> textList) {
            this.textList = textList;
        }

        public List<FileListBean> getFileList() {
            return fileList;
        }

        public void setFileList(List<FileListBean> fileList) {
            this.fileList = fileList;
        }

        /**
         * Prints the raw rows and the converted tables side by side, which shows whether
         * conversion has run.
         */
        @Override
        public String toString() {
            return "subBean{" +
                    "sharedinfoSetType='" + sharedinfoSetType + '\'' +
                    ", sharedinfoSetId='" + sharedinfoSetId + '\'' +
                    ", tableHeadJson='" + tableHeadJson + '\'' +
                    ", sharedinfoName='" + sharedinfoName + '\'' +
                    ", textList=" + textList +
                    ", tableList=" + tableList +
                    ", tables=" + tables +
                    ", fileList=" + fileList +
                    '}';
        }


    }
}
