/*
 * Response that carries five pending-item counts under data, read through getData. Each count is a
 * primitive int, so a count that is never set reads as 0.
 */
package com.norvovel.berp.bean;

/**
 * 代办数量bean
 */
public class ReadNumBean extends BaseResponse {


    /**
     * data : {"orderCount":1,"remindCount":1,"agentApplicationCount":2,"invoiceCount":3,"afgerSaleCount":4}
     */

    private DataBean data;

    /**
     * Nothing here creates a default DataBean, so the result is null until data has been set.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Groups the counts as the data object. The field names follow the sample keys above, so
     * renaming one would stop name-matched mapping from filling it.
     */
    public static class DataBean {
        /**
         * orderCount : 1
         * remindCount : 1
         * agentApplicationCount : 2
         * invoiceCount : 3
         * afgerSaleCount : 4
         */

        private int orderCount;//待处理订单数量
        private int remindCount;//待确认提醒数量
        private int agentApplicationCount;//待处理售后申请数量
        private int invoiceCount;//待处理发票申请数量
        /**
         * Spelled afgerSaleCount to match the sample key; the getter and setter use the same
         * spelling.
         */
        private int afgerSaleCount;//待处理维修数量

        public int getAfgerSaleCount() {
            return afgerSaleCount;
        }

        public void setAfgerSaleCount(int afgerSaleCount) {
            this.afgerSaleCount = afgerSaleCount;
        }

        public int getAgentApplicationCount() {
            return agentApplicationCount;
        }

        public void setAgentApplicationCount(int agentApplicationCount) {
            this.agentApplicationCount = agentApplicationCount;
        }

        public int getInvoiceCount() {
            return invoiceCount;
        }

        public void setInvoiceCount(int invoiceCount) {
            this.invoiceCount = invoiceCount;
        }

        public int getOrderCount() {
            return orderCount;
        }

        public void setOrderCount(int orderCount) {
            this.orderCount = orderCount;
        }

        public int getRemindCount() {
            return remindCount;
        }

        public void setRemindCount(int remindCount) {
            this.remindCount = remindCount;
        }
    }
}
