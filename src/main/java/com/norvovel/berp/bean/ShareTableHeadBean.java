/*
 * Response listing the columns of a shared table, one DataDTO per column with its set id, field
 * name and value. The same DataDTO is sent back to add or update a row: the caller fills value for
 * each column and, when updating, sets id as well.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the columns of a shared table; DataDTO is also the body of table add and update.
 */
public class ShareTableHeadBean extends BaseResponse {

    public List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        public String id;//修改时为记录id
        public String sharedInfoCustomerSetId;
        public String customerFieldName;
        public String value;

        public void setId(String id) {
            this.id = id;
        }

        public String getSharedInfoCustomerSetId() {
            return sharedInfoCustomerSetId;
        }

        public void setSharedInfoCustomerSetId(String sharedInfoCustomerSetId) {
            this.sharedInfoCustomerSetId = sharedInfoCustomerSetId;
        }

        public String getCustomerFieldName() {
            return customerFieldName;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
