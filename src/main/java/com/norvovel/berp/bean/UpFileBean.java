/*
 * Response for a single upload; its data holds the stored path that later requests send back, as
 * CustomerAgreementAddActivity does.
 */
package com.norvovel.berp.bean;

/**
 * The response payload is the stored path of one uploaded file.
 */
public class UpFileBean extends BaseResponse {

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String fullFilePath;//不带https://

        public String getFullFilePath() {
            return fullFilePath;
        }
    }
}
