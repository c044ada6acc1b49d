/*
 * Response holding one page of a brand's products, reached through data.rows as ProductBean
 * entries.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one page of products of a brand.
 */
public class Product2ListBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public List<ProductBean> rows;
    }
}
