/*
 * Detail response for one announcement: its content, an image url, and two display strings for
 * readers and non-readers, kept as sent.
 */
package com.norvovel.berp.bean;

/**
 * The response payload is one announcement with who has and hasn't read it.
 */
public class AnnouncemenDetailBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public String content;
        public String unReadUesrShow;
        public String readUesrShow;
        public String imageUrl;
    }
}
