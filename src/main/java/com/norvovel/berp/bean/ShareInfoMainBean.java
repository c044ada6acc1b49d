/*
 * Response for one page of shared-information sets, reached through data.rows. Each SsListBean
 * describes one set: its id, name and creator, whether the user has read it, and the kind of
 * entries it holds. The getters return the public fields unchanged.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one page of shared-information sets.
 */
public class ShareInfoMainBean extends BaseResponse {

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public List<SsListBean> rows;

        public List<SsListBean> getRows() {
            return rows;
        }
    }

    public static class SsListBean {
        public String id;
        public String sharedInfoName;
        public int read;//0 未读
        public String sharedInfoSetType;//file table text
        public String createUserName;

        public String getId() {
            return id;
        }

        public String getSharedInfoName() {
            return sharedInfoName;
        }

        public int getRead() {
            return read;
        }

        public String getSharedInfoSetType() {
            return sharedInfoSetType;
        }

        public String getCreateUserName() {
            return createUserName;
        }
    }
}
