/*
 * Response carrying the header definition of a custom table as a list of HeadListBean entries.
 * Each entry describes one column by field name, display name, type and sort position. Entries use
 * the same fieldName, customFieldName, fieldType and customtableSetId keys as
 * ShareInfoSearchBean.ValueBean.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * @Describe 智能表格表头Bean
 */

public class ShareInfoTableHeadBean extends BaseResponse {

    /**
     * Null until set. The list keeps the order it was given in, and nothing here sorts it by
     * fieldSort.
     */
    private List<HeadListBean> headList;

    public List<HeadListBean> getHeadList() {
        return headList;
    }

    public void setHeadList(List<HeadListBean> headList) {
        this.headList = headList;
    }

    /**
     * One column definition; every field is a plain string except fieldSort.
     */
    public static class HeadListBean {
        /**
         * businessId : 一二三
         * sharedinfoSetId : 43ea1dddcd7047839159dca0aabbb607
         * customtableSetId : f59cca0bd35647479e8c1b72c24913f3
         */
        private String fieldName;
        private String businessId;
        private String sharedinfoSetId;
        /**
         * Holds a value string next to the column metadata; nothing in this class sets or derives
         * it.
         */
        private String thisValue;
        /**
         * Kept as a string rather than a boolean or int, so any check against it has to compare
         * strings.
         */
        private String tableListShow;
        private String customFieldName;
        private String customtableSetId;
        private String fieldType;
        /**
         * A primitive int, so an entry with no sort value reads as 0 and ties with any entry whose
         * sort value is 0.
         */
        private int fieldSort;

        public int getFieldSort() {
            return fieldSort;
        }

        public void setFieldSort(int fieldSort) {
            this.fieldSort = fieldSort;
        }

        public String getThisValue() {
            return thisValue;
        }

        public void setThisValue(String thisValue) {
            this.thisValue = thisValue;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getBusinessId() {
            return businessId;
        }

        public void setBusinessId(String businessId) {
            this.businessId = businessId;
        }

        public String getSharedinfoSetId() {
            return sharedinfoSetId;
        }

        public void setSharedinfoSetId(String sharedinfoSetId) {
            this.sharedinfoSetId = sharedinfoSetId;
        }

        public String getCustomtableSetId() {
            return customtableSetId;
        }

        public void setCustomtableSetId(String customtableSetId) {
            this.customtableSetId = customtableSetId;
        }

        public String getTableListShow() {
            return tableListShow;
        }

        public void setTableListShow(String tableListShow) {
            this.tableListShow = tableListShow;
        }

        public String getCustomFieldName() {
            return customFieldName;
        }

        public void setCustomFieldName(String customFieldName) {
            this.customFieldName = customFieldName;
        }

        public String getFieldType() {
            return fieldType;
        }

        public void setFieldType(String fieldType) {
            this.fieldType = fieldType;
        }
    }
}
