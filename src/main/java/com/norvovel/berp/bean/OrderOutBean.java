/*
 * Stock-out record with its id, creator, time and OrderProductBean lines, plus the isSel flag.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * One stock-out of a sales order.
 */
public class OrderOutBean {
    public String id;
    public String createTime;
    public String createUserName;
    public List<OrderProductBean> orderOutProductList;
    public boolean isSel;//本地选中状态
}
