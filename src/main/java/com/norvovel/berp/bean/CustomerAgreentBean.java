/*
 * Agreement record together with its file list, where each file is a DataBean pairing a server
 * path with a local path. showUri decides for each file which path to display, so a freshly picked
 * picture shows from the device before it has a stored path.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * One customer agreement with its files; also the body of agreement add and update.
 */
public class CustomerAgreentBean {
    public String id;
    public String customerId;
    public String agreementName;
    public String beginShow;
    public String endShow;
    public String createUserName;
    public String createTime;
    public List<DataBean> customerAgreementFileList;

    /**
     * One picture: its stored path on the server (without scheme) and/or its local file path.
     */
    public static class DataBean {
        public String fullFilePath;
        public String phonePath;

        public DataBean(String fullFilePath, String phonePath) {
            this.fullFilePath = fullFilePath;
            this.phonePath = phonePath;
        }

        public String getFullFilePath() {
            return fullFilePath;
        }

        public String getPhonePath() {
            return phonePath;
        }

        /**
         * The uri to show: the local file if there is one, otherwise the stored picture.
         */
        public String showUri() {
            return phonePath == null || phonePath.isEmpty() ? "https://" + fullFilePath : phonePath;
        }
    }
}
