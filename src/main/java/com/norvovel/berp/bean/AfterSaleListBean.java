/*
 * Paged list response: data.rows holds the AfterSaleBean entries of the requested page.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one page of after-sales cases.
 */
public class AfterSaleListBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public List<AfterSaleBean> rows;
    }
}
