/*
 * Delivery list response. Each DataDTO gives the carrier id and name, tracking number, creator and
 * time, the attachInvoice flag, one imageUrl string, and orderOutVOList, the OrderOutBean
 * stock-outs it covers.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the deliveries of one sales order.
 */
public class OrderDeliverListBean extends BaseResponse {

    public List<DataDTO> data;

    public static class DataDTO {
        public String id;
        public String logisticsCompanyId;
        public String logisticsCompany;
        public String trackingNumber;
        public String createUserName;
        public String createTime;
        public int attachInvoice;//0 不随货附发票
        public String imageUrl;//逗号分隔
        public List<OrderOutBean> orderOutVOList;
    }
}
