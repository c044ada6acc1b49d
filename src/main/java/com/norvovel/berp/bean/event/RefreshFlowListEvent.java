/*
 * Event object carrying one workflow id through a plain getter and setter.
 */
package com.norvovel.berp.bean.event;

public class RefreshFlowListEvent {
    private String workflowsId;

    public String getWorkflowsId() {
        return workflowsId;
    }

    public void setWorkflowsId(String workflowsId) {
        this.workflowsId = workflowsId;
    }
}
