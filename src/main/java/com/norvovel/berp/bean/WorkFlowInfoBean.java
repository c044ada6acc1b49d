/*
 * Response with one workflow in full: its status, a customer line for display, the approver data,
 * the submitted form, the linked orders and the users copied on it. WorkFlowDataForm pairs the
 * starter's field values with the workflow setting, the ids of linked orders, pictures and free
 * text.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one workflow with its form, orders and approval chain.
 */
public class WorkFlowInfoBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public int status;//1 审批中 2 已完成
        public String customerShow;
        public ApproverUserListBean approveUser;
        public WorkFlowDataForm workFlowDataForm;
        public List<OrderBean> orderList;
        public List<SUserBean> noticeUserList;//抄送人

        /**
         * What the starter filled in, and the settings of the form.
         */
        public static class WorkFlowDataForm {
            public List<CustomerFormDefineListBean> customerFormDataList;
            public WorkFlowSettingFormBean workFlowSettingForm;
            public List<String> orderIdList;
            public String imageUrl;
            public String content;
        }
    }
}
