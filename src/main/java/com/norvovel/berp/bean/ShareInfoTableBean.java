/*
 * Response holding a list of table records. Each record has its set id, data id, update time and
 * updater, plus a list of key, id and value cells. Both nested types implement Serializable, so a
 * record and its cells can go through Java serialization as long as the list holding them is
 * itself serializable.
 */
package com.norvovel.berp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @Describe 自定义表单一条信息的数值
 */

public class ShareInfoTableBean extends BaseResponse {

    /**
     * thisSharedinfoSetId : b91ef11185ce4cb8b0e687f74ecc03c9  //表头id
     * thisValList : Array[5]
     * updateTimeStr : 2020-03-16    //创建时间
     * thisSharedinfoCustomtableDataId : 43ea1dddcd7047839159dca0aabbb607 //表头数据id
     */

    private List<DataListBean> dataList;

    /**
     * Null until set; no empty default is supplied.
     */
    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * One record. ThisValListBean implements Serializable as well, since a non-serializable
     * element in thisValList would make writing the record fail.
     */
    public static class DataListBean implements Serializable {
        private String updatePersonName;
        private String thisSharedinfoSetId;
        private String updateTimeStr;
        private String thisSharedinfoCustomtableDataId;
        private List<ThisValListBean> thisValList;
        /**
         * A flag with no counterpart among the sample keys above; it defaults to false and changes
         * only through setShowAll or a matching key in the input.
         */
        private boolean isShowAll;

        public boolean isShowAll() {
            return isShowAll;
        }

        public void setShowAll(boolean showAll) {
            isShowAll = showAll;
        }

        public String getThisSharedinfoSetId() {
            return thisSharedinfoSetId;
        }

        public void setThisSharedinfoSetId(String thisSharedinfoSetId) {
            this.thisSharedinfoSetId = thisSharedinfoSetId;
        }

        public String getUpdatePersonName() {
            return updatePersonName;
        }

        public void setUpdatePersonName(String updatePersonName) {
            this.updatePersonName = updatePersonName;
        }

        public String getThisSharedinfoCustomtableDataId() {
            return thisSharedinfoCustomtableDataId;
        }

        public void setThisSharedinfoCustomtableDataId(String thisSharedinfoCustomtableDataId) {
            this.thisSharedinfoCustomtableDataId = thisSharedinfoCustomtableDataId;
        }

        public String getUpdateTimeStr() {
            return updateTimeStr;
        }

        public void setUpdateTimeStr(String updateTimeStr) {
            this.updateTimeStr = updateTimeStr;
        }

        public List<ThisValListBean> getThisValList() {
            return thisValList;
        }

        public void setThisValList(List<ThisValListBean> thisValList) {
            this.thisValList = thisValList;
        }

        /**
         * One cell: thisKey names the header field, thisId holds its header id, and thisValue the
         * raw value, all as strings.
         */
        public static class ThisValListBean implements Serializable {
            private String thisValue;   //表头原始数据
            private String thisId;    //表头名字id
            private String thisKey;   //表头名字

            public String getThisValue() {
                return thisValue;
            }

            public void setThisValue(String thisValue) {
                this.thisValue = thisValue;
            }

            public String getThisId() {
                return thisId;
            }

            public void setThisId(String thisId) {
                this.thisId = thisId;
            }

            public String getThisKey() {
                return thisKey;
            }

            public void setThisKey(String thisKey) {
                this.thisKey = thisKey;
            }
        }
    }
}
