/*
 * Payment list response. Each PaymentBean records an amount and a time as strings, a sequence
 * number, paymentId and paymentName, and one imageUrl string.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the payments of one sales order.
 */
public class OrderPayListBean extends BaseResponse {

    public List<PaymentBean> data;

    public static class PaymentBean {
        public String id;
        public String paymentAmount;
        public String paymentTime;
        public String paymentSequenceNumber;//流水号
        public String paymentId;
        public String paymentName;
        public String imageUrl;//逗号分隔
    }
}
