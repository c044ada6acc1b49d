/*
 * Response for one page of products priced for the customer's level, reached through data.rows.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one page of products, priced for the customer's level.
 */
public class ProductListBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public List<ProductBean> rows;
    }
}
