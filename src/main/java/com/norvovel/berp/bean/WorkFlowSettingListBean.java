/*
 * Response for one page of workflow settings, each row a WorkFlowSettingFormBean.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one page of workflow settings.
 */
public class WorkFlowSettingListBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public List<WorkFlowSettingFormBean> rows;
    }
}
