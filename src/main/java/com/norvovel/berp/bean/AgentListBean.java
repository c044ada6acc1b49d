/*
 * Paged list of agent applications: data.rows holds DataBean entries with agent and manufacturer
 * names, contact details, explain text, and status as both a code and statusCHN text. PageBean and
 * DataBean are siblings, so the row type is AgentListBean.DataBean.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one page of agent applications; DataBean is the row.
 */
public class AgentListBean extends BaseResponse {

    public PageBean data;

    public static class PageBean {
        public List<DataBean> rows;
    }

    public static class DataBean {
        public String id;
        public String agentName;
        public String manufacturerName;
        public String agentMobile;
        public String createTime;
        public String agentContact;
        public String statusCHN;
        public String explain;
        public int status;//0 待处理 1 已拒绝 2 已签约 3 已解约
    }
}
