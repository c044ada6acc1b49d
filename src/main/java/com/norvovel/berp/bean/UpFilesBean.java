/*
 * Response for a multi-file upload, reusing UpFileBean's path entry once per stored file.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the stored paths of several uploaded files.
 */
public class UpFilesBean extends BaseResponse {
    public List<UpFileBean.DataBean> data;
}
