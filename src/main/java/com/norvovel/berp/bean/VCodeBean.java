/*
 * Response to a verification SMS request, giving the sent message's id in data.messageId.
 */
package com.norvovel.berp.bean;

/**
 * The response payload names the verification SMS just sent.
 */
public class VCodeBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public String messageId;
    }
}
