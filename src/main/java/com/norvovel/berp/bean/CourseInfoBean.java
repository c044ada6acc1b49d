/*
 * Detail response for one course: name, explain text, time, content markup, and optional video,
 * audio and image urls, each a plain string.
 */
package com.norvovel.berp.bean;

/**
 * The response payload is one knowledge course.
 */
public class CourseInfoBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public String name;
        public String explain;
        public String createTime;
        public String content;//html
        public String videoUrl;
        public String audioUrl;
        public String imageUrl;
    }
}
