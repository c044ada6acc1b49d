/*
 * Order record of the old module. It holds a status code with its statusCHN text, times, the
 * agent's contact and address, two notes, confirmation details, totalPrice and payment term as
 * strings, and orderProductList with the product lines.
 */
package com.norvovel.berp.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * One order of the old order module: a row of OldOrderListBean, the payload of OldOrderInfoBean.
 */
public class OldOrderBean {
    public String id;
    public int status;//1-5 9
    public String statusCHN;
    public String createTime;
    public String agentName;
    public String agentContact;
    public String agentContactMobile;
    public String agentAddress;
    public String note1;//下单备注
    public String note2;//确认备注
    public String confirmUserName;
    public String confirmTime;
    public String totalPrice;
    public String paymentTerm;//付款方式
    public List<OrderProductListBean> orderProductList;

    /**
     * One product line of the order.
     */
    public static class OrderProductListBean {
        public String productId;
        public String name;
        public String classificationName;
        public String factoryModel;
        public String productUnit;
        public String imageUrl;
        /**
         * price and productNumber are BigDecimal, so line amounts multiply exactly, e.g. 12.50
         * times 3 gives 37.50 with no binary rounding.
         */
        public BigDecimal price;
        public BigDecimal productNumber;
    }
}
