/*
 * Container for DataBean, the delivery record. It holds the order id, the delivered lines (reusing
 * OldOrderBean.OrderProductListBean), tracking number, carrier, explain text, one imageUrl string,
 * creator, creation time and receipt time. DeliverBean itself declares no fields.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * Holder of DataBean, one delivery of an order of the old order module.
 */
public class DeliverBean {

    /**
     * One delivery: a row of DeliverListBean and the body of deliver add and update.
     */
    public static class DataBean {
        public String orderId;
        public List<OldOrderBean.OrderProductListBean> orderDeliverProductList;
        public String trackingNumber;//物流单号
        public String logisticsCompany;//物流公司
        public String explain;
        public String imageUrl;//逗号分隔
        public String createUserName;
        public String createTime;
        public String confirmReceiptTime;//为空则未收货
    }
}
