/*
 * Message-thread response whose data is a flat list with one entry per message. Each entry carries
 * agentId, a numeric messageType, the message text, its author and time, and an image url.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the message thread of one after-sales case.
 */
public class AfterSaleMessageBean extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean {
        public String agentId;//为空则是本方发送
        public int messageType;//1 文字 2 物流单号 其它 图片
        public String message;
        public String createUserName;
        public String createTime;
        public String imageUrl;//头像
    }
}
