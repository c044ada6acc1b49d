/*
 * Response that lists categories or levels as DataBean entries, each with an id, a name and a
 * price string. DataBean implements OnnShowListener, and its show() returns the name. Data2Bean is
 * a separate value built through its constructor that ties a classification id and a customer
 * level id to a price.
 */
package com.norvovel.berp.bean;

import com.norvovel.berp.interfaces.OnnShowListener;

import java.util.List;

/**
 * The response payload is the customer categories or the customer levels.
 */
public class CategoryListBean extends BaseResponse {

    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements OnnShowListener {
        public String id;
        public String name;
        public String price;//该等级的出货价,编辑产品时填写

        public DataBean() {
        }

        /**
         * Mind the argument order: name comes before id, the reverse of DialogBean's two-argument
         * constructor.
         */
        public DataBean(String name, String id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String show() {
            return name;
        }
    }

    /**
     * The price of one product for one customer level, sent as "list" when saving a product.
     */
    public static class Data2Bean {
        public String classificationId;
        public String customerLevelId;
        public String price;

        public Data2Bean(String classificationId, String customerLevelId, String price) {
            this.classificationId = classificationId;
            this.customerLevelId = customerLevelId;
            this.price = price;
        }
    }
}
