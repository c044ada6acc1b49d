/*
 * Response wrapper whose data field carries a list of OrderProductBean entries; the list is null
 * if never set.
 */
package com.norvovel.berp.bean;

import java.util.List;

public class OutEditListBean extends BaseResponse {


    private List<OrderProductBean> data;

    public List<OrderProductBean> getData() {
        return data;
    }

    public void setData(List<OrderProductBean> data) {
        this.data = data;
    }

}
