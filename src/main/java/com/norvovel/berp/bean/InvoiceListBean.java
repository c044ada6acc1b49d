/*
 * Response holding a page of invoice rows. Each row has customer, title, amount and a numeric
 * status mapped to a display label.
 */
package com.norvovel.berp.bean;

import java.util.List;

public class InvoiceListBean extends BaseResponse {
    public DataBean data;

    public static class DataBean {
        public List<SubDataBean> rows;

        public static class SubDataBean {
            public String id;
            public String customerId;
            public String customerName;
            public String invoiceType;
            public String title;
            public String titleType;
            public String invoiceContent;
            public String total;
            public int status;//0 待开票 1已开票 2已作废
            public String customerMobile;
            public String createTime;

            /**
             * Values outside 0, 1 and 2 fall through the switch and give an empty string, never an
             * exception.
             */
            public String getStatusC() {
                switch (status) {
                    case 0:
                        return "待开票";
                    case 1:
                        return "已开票";
                    case 2:
                        return "已作废";
                }
                return "";
            }
        }
    }
}
