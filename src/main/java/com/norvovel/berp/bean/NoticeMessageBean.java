/*
 * Paged notice list: data.rows holds MessageBean entries. Each has an id, a numeric type code,
 * title, content, time, a bizId, and a json string whose contents depend on the type.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one page of the user's notices.
 */
public class NoticeMessageBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public List<MessageBean> rows;

        public static class MessageBean {
            public String id;
            public int type;//1 订单 2 发票 3 售后 4 订货提醒 5 代理申请 6 新版本 7 审批列表 8 审批详情
            public String title;
            public String content;
            public String createTime;
            public String bizId;//业务id
            public String json;//售后消息时为AfterSaleBean的json
        }
    }
}
