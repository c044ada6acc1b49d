/*
 * Response whose data is a list of DeliverBean.DataBean delivery records.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the deliveries of one order of the old order module.
 */
public class DeliverListBean extends BaseResponse {
    public List<DeliverBean.DataBean> data;
}
