/*
 * Response for one page of workflows under a setting; each WorkItemBean gives id, creation time,
 * starter, status text and content.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one page of workflows of a setting.
 */
public class WorkListBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public List<WorkItemBean> rows;
    }

    public static class WorkItemBean {
        public String id;
        public String createTime;
        public String createUserName;
        public String statusCHN;
        public String content;
    }
}
