/*
 * Response with the processing record of one workflow, one DataBean per step: the content written,
 * the programme id and name, who made the step, when, and any picture URL. The getters return the
 * public fields unchanged.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the processing record of one workflow.
 */
public class RecordListBean extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean {
        public String content;
        public String programmeId;
        public String programmeName;
        public String createUserName;
        public String createTime;
        public String imageUrl;

        public String getContent() {
            return content;
        }

        public String getProgrammeId() {
            return programmeId;
        }

        public String getProgrammeName() {
            return programmeName;
        }

        public String getCreateUserName() {
            return createUserName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
