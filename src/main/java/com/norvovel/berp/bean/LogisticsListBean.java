/*
 * Tracking response nested three deep. data.showapi_res_body holds the carrier name and a list of
 * events, each with a time string and context text. The field name data appears at both the outer
 * and the innermost level.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload wraps the express-tracking answer of one tracking number.
 */
public class LogisticsListBean extends BaseResponse {

    public DataBeanX data;

    public static class DataBeanX {
        public ShowapiResBodyBean showapi_res_body;

        public static class ShowapiResBodyBean {
            public String expTextName;//快递公司
            public List<DataBean> data;

            public static class DataBean {
                public String time;//yyyy-MM-dd HH:mm:ss
                public String context;
            }
        }
    }
}
