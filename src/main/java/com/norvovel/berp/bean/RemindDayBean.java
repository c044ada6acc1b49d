/*
 * Response carrying the single order-reminder setting, the day threshold in data.orderIntervalDay.
 */
package com.norvovel.berp.bean;

/**
 * The response payload is the order-reminder setting.
 */
public class RemindDayBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public int orderIntervalDay;//超过该天数未订货则提醒
    }
}
