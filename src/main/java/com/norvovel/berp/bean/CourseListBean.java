/*
 * Paged course list: data.rows holds RowsBean entries, nested in DataBean, each with the id, image
 * url, name, creation time and explain text of one course.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one page of courses of a knowledge type.
 */
public class CourseListBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public List<RowsBean> rows;

        public static class RowsBean {
            public String id;
            public String imageUrl;
            public String name;
            public String createTime;
            public String explain;
        }
    }
}
