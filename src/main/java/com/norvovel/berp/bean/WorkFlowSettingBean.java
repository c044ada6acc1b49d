/*
 * Response with one workflow setting, whether its flow is fixed, and the department roles allowed
 * to launch it and to change it.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is one workflow setting with the roles that may start and change it.
 */
public class WorkFlowSettingBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public WorkFlowSettingFormBean workFlowSettingForm;
        public int fixed;//1 固定流程
        public List<DepartmentListBean.DataBean.Department> launchRoleList;
        public List<DepartmentListBean.DataBean.Department> updateRoleList;
    }
}
