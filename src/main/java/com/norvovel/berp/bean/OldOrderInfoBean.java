/*
 * Response wrapper whose data field carries one OldOrderBean, or null.
 */
package com.norvovel.berp.bean;

public class OldOrderInfoBean extends BaseResponse {


    private OldOrderBean data;

    public OldOrderBean getData() {
        return data;
    }

    public void setData(OldOrderBean data) {
        this.data = data;
    }
}
