/*
 * Response listing the customers who have gone without ordering, each with contact, business and
 * owner names, the idle days, and their order count and total price, all as text.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the customers who have not ordered for a while.
 */
public class RemindListBean extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean {
        public String customerId;
        public String customerName;
        public String mobile;
        public String businessName;
        public String ownerUserName;
        public String lastOrderToNow;//距今未订货天数
        public String orderTotalCount;
        public String orderTotalPrice;
    }
}
