/*
 * Paged announcement list: data.rows holds ListBean entries with an image, time, author, content
 * and a numeric read flag. ListBean exposes getters that mirror its public fields, and it has no
 * setters.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one page of announcements.
 */
public class AnnouncementListBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public List<ListBean> rows;
    }

    public static class ListBean {
        public String id;
        public String imageUrl;
        public String createTime;
        public String createUserName;
        public String content;
        public int read;//1 已读

        public String getImageUrl() {
            return imageUrl;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCreateUserName() {
            return createUserName;
        }

        public String getContent() {
            return content;
        }

        public int getRead() {
            return read;
        }
    }
}
