/*
 * Brand list response. Each DataBean carries an id and a name, and show() returns the name so the
 * entries can be shown through OnnShowListener.
 */
package com.norvovel.berp.bean;

import com.norvovel.berp.interfaces.OnnShowListener;

import java.util.List;

/**
 * The response payload is the product brands.
 */
public class ClassificationListBean extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean implements OnnShowListener {
        public String id;
        public String name;

        @Override
        public String show() {
            return name;
        }
    }
}
