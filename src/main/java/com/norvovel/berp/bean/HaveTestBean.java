/*
 * Quiz response: data lists the questions, each with a title, the right answer as a string, and
 * its option strings.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the quiz questions of one course.
 */
public class HaveTestBean extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean {
        public String title;
        public String rightAnswer;
        public List<String> sets;//选项
    }
}
