/*
 * Plain row of an after-sales list, with ids, names and times as strings and manufacturerStatus as
 * a numeric code beside its display text.
 */
package com.norvovel.berp.bean;

/**
 * One after-sales case, a row of AfterSaleListBean.
 */
public class AfterSaleBean {
    public String id;
    public String agentName;
    public String createTime;
    public String createUserName;
    public String explain;//问题描述
    public int manufacturerStatus;//1 待处理 2 处理中
    public String manufacturerStatusStr;
}
