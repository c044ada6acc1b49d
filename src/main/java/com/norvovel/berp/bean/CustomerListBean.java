/*
 * Paged customer list: data.rows holds CustomerBean entries, and data.total the overall count,
 * kept as a string.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one page of customers and the total count.
 */
public class CustomerListBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public String total;
        public List<CustomerBean> rows;
    }
}
