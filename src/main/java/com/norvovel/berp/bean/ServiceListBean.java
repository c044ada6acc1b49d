/*
 * Response with the service records of one customer, each holding its id, creator, time, text and
 * picture URLs.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the service records of one customer.
 */
public class ServiceListBean extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String createTime;
        public String createUserName;
        public String content;
        public String imageUrl;//逗号分隔
    }
}
