/*
 * Groups the inputs of an approval flow: setting id, customer, order ids, image, remark, form
 * data, approvers and users to notify. All are public fields with no accessors.
 */
package com.norvovel.berp.bean;

import java.util.List;

public class UpWorkFlowBean {

    public String workFlowSettingId;//审批流程id
    public String customerId;//客户id
    public List<String> orderIdList;
    public String imageUrl;
    public String content;//流程备注
    public List<CustomerFormDefineListBean> customerFormDataList;//自定义表单列表
    public List<ApproverUserListBean> approveUserList;//审核人员列表
    public WorkFlowSettingFormBean workFlowSettingForm;//该流程下表单
    public List<String> noticeUserIdList;

}
