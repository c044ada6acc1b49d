/*
 * Response wrapper whose data field carries a list of OrderOutBean entries; the list is null if
 * never set.
 */
package com.norvovel.berp.bean;

import java.util.List;

public class OrderOutListBean extends BaseResponse {


    private List<OrderOutBean> data;

    public List<OrderOutBean> getData() {
        return data;
    }

    public void setData(List<OrderOutBean> data) {
        this.data = data;
    }


}
