/*
 * Response whose data is a single ProductBean, wholesale prices included.
 */
package com.norvovel.berp.bean;

/**
 * The response payload is one product with its wholesale prices.
 */
public class ProductInfoBean extends BaseResponse {
    public ProductBean data;
}
