/*
 * Response whose data list feeds several pickers: contacts, receiving addresses, invoice
 * receivers, logistics companies, invoice contents and payment methods all arrive as the same
 * DataBean, each kind filling only the fields it needs.
 */
package com.norvovel.berp.bean;

import com.norvovel.berp.interfaces.OnnShowListener;

import java.util.List;

/**
 * The response payload is a list of contacts, receiving addresses, invoice receivers,
 * logistics companies, invoice contents or payment methods.
 */
public class ReceivListBean extends BaseResponse {

    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Each entry can be shown through OnnShowListener, and show returns only the name, so a picker
     * lists every kind of entry by its name.
     */
    public static class DataBean implements OnnShowListener {
        public String id;
        public String name;
        public String mobile;
        public String address;
        public String remark;//联系人备注
        public String invoiceContent;//发票内容
        public String explain;
        public String paymentName;//支付方式
        public String paymentUserName;//收款人
        public String paymentBank;//开户行
        public String paymentCardId;//账号

        public DataBean() {
        }

        /**
         * Fills only name and id; every other field stays null.
         */
        public DataBean(String name, String id) {
            this.name = name;
            this.id = id;
        }

        /**
         * Sets name, id, mobile and address; the remark, invoice and payment fields stay null.
         */
        public DataBean(String name, String id, String mobile, String address) {
            this.name = name;
            this.id = id;
            this.mobile = mobile;
            this.address = address;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        @Override
        public String show() {
            return name;
        }
    }
}
