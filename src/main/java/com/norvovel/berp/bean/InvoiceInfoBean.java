/*
 * Response wrapper whose data field carries one OrderInvoiceBean, or null.
 */
package com.norvovel.berp.bean;

public class InvoiceInfoBean extends BaseResponse {

    private OrderInvoiceBean data;

    public OrderInvoiceBean getData() {
        return data;
    }

    public void setData(OrderInvoiceBean data) {
        this.data = data;
    }
}
