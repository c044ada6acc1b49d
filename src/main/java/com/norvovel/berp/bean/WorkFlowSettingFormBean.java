/*
 * Plain data holder for one workflow setting form, with no logic or validation. It carries the
 * custom form definitions, the role ids allowed to launch and to update the flow, the approver
 * users, one approver, the flow id, several int status flags, an icon and a name. All fields are
 * public, so the four list getters and setters are only one of two ways in, and lists are stored
 * as passed, never copied.
 */
package com.norvovel.berp.bean;

import java.util.List;

public class WorkFlowSettingFormBean {

    public List<CustomerFormDefineListBean> customerFormDefineList;
    public List<String> launchRoleIdList;
    public List<String> updateRoleIdList;
    public List<ApproverUserListBean> approveUserList;

    public List<CustomerFormDefineListBean> getCustomerFormDefineList() {
        return customerFormDefineList;
    }

    public void setCustomerFormDefineList(List<CustomerFormDefineListBean> customerFormDefineList) {
        this.customerFormDefineList = customerFormDefineList;
    }

    public List<String> getLaunchRoleIdList() {
        return launchRoleIdList;
    }

    public void setLaunchRoleIdList(List<String> launchRoleIdList) {
        this.launchRoleIdList = launchRoleIdList;
    }

    public List<String> getUpdateRoleIdList() {
        return updateRoleIdList;
    }

    public void setUpdateRoleIdList(List<String> updateRoleIdList) {
        this.updateRoleIdList = updateRoleIdList;
    }

    public List<ApproverUserListBean> getApproveUserList() {
        return approveUserList;
    }

    public void setApproveUserList(List<ApproverUserListBean> approveUserList) {
        this.approveUserList = approveUserList;
    }

    /**
     * The single approver, the id, the int flags, the icon and the name have no accessors and are
     * reached only through the public fields.
     */
    public ApproverUserListBean approveUser;
    public String id;
    public int fixed;
    public int customerStatus;
    public int orderStatus;
    public int status;
    public int uploadImageStatus;
    public int workContentStatus;
    public String workFlowIcon;
    public String workFlowName;
}
