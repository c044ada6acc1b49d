/*
 * Response carrying the payments of one order, each with payer, amount as text, explanation and
 * picture URL.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the payments of one order of the old order module.
 */
public class PayInfoBean extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean {
        public String payer;
        public String paymentAmount;
        public String explain;
        public String imageUrl;
    }
}
