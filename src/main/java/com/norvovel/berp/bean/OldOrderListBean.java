/*
 * Paged response: data.rows holds the OldOrderBean entries of one page.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one page of orders of the old order module.
 */
public class OldOrderListBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public List<OldOrderBean> rows;
    }
}
