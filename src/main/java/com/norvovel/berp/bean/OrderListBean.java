/*
 * Paged response: data.rows holds the OrderBean entries of one page.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one page of sales orders.
 */
public class OrderListBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public List<OrderBean> rows;
    }
}
