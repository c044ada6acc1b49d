/*
 * Response for one page of entries of a shared-information set, reached through data.records. One
 * RecordsDTO shape serves every set kind: file entries fill the file fields, text entries the
 * title and content, and table entries a list of cells, each a column name with its value. The
 * record itself carries no kind, so readers go by the set's type.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one page of the entries of a shared-information set.
 */
public class ShareInoItemBean extends BaseResponse {

    public DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        public List<RecordsDTO> records;

        public List<RecordsDTO> getRecords() {
            return records;
        }

        /**
         * One entry: a file, a text or a table row, by the set's type.
         */
        public static class RecordsDTO {
            public String id;
            public String createUserName;
            public String createTime;
            public String fileName;
            public String fileTitle;
            public String fileUrl;
            public String title;
            public String content;
            /**
             * Filled for table entries, one cell per column of the row.
             */
            public List<ThisValListBean> thisValueList;
            public boolean showAll;//本地展开状态

            public String getId() {
                return id;
            }

            public String getCreateUserName() {
                return createUserName;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getFileName() {
                return fileName;
            }

            public String getFileTitle() {
                return fileTitle;
            }

            public String getFileUrl() {
                return fileUrl;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public List<ThisValListBean> getThisValueList() {
                return thisValueList;
            }

            public boolean isShowAll() {
                return showAll;
            }

            /**
             * The flag lives on the entry object, so it survives row recycling but is false again
             * once the page is fetched anew and new objects replace these.
             */
            public void setShowAll(boolean showAll) {
                this.showAll = showAll;
            }

            /**
             * One cell of a table row: the column name and its value.
             */
            public static class ThisValListBean {
                public String thisKey;
                public String thisValue;

                public String getThisKey() {
                    return thisKey;
                }

                public String getThisValue() {
                    return thisValue;
                }
            }
        }
    }
}
