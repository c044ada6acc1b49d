/*
 * Paged list of knowledge types: data.rows holds RowsBean entries, nested in DataBean, each only
 * an id and a name.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one page of knowledge types.
 */
public class KnowledgeListBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public List<RowsBean> rows;

        public static class RowsBean {
            public String id;
            public String name;
        }
    }
}
