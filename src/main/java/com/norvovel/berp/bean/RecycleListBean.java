/*
 * Response listing the files and folders in the recycle bin, each with its id, stored and remark
 * names, creator and creation time.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the files and folders in the recycle bin.
 */
public class RecycleListBean extends BaseResponse {

    public List<DataDTO> data;

    public static class DataDTO {
        public String sourceId;
        public int sourceType;//1 文件 其它 文件夹
        public String sourceName;
        public String sourceRemarkName;
        public String createUserName;
        public String createTime;
    }
}
