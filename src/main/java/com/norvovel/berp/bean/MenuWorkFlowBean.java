/*
 * Response whose data is a list of WorkFlowSettingFormBean entries, one for each workflow the user
 * can start.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the workflows the user may start, for the work tab's menu.
 */
public class MenuWorkFlowBean extends BaseResponse {
    public List<WorkFlowSettingFormBean> data;
}
