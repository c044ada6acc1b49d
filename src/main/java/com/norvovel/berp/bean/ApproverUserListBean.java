/*
 * Node of an approver tree. Each node names one user and carries the status, fixed, head and tail
 * codes that say whether it is current and how the chain may be edited around it. Its followers
 * are held in children. Only id, userId, userName, status and children have setters; approveId,
 * fixed, head and tail have getters only, though their public fields can still be assigned
 * directly.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * One approver in an approval chain; the chain is a tree through children.
 */
public class ApproverUserListBean {
    public String id;
    public String userId;
    public String userName;
    public int status;//3 当前审批人
    public String approveId;
    public int fixed;//1 不可删除
    public int head;//1 可在前面加人
    public int tail;//1 可在后面加人
    /**
     * Sub-nodes of this approver; setChildren stores the given list reference itself.
     */
    public List<ApproverUserListBean> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getApproveId() {
        return approveId;
    }

    public int getFixed() {
        return fixed;
    }

    public int getHead() {
        return head;
    }

    public int getTail() {
        return tail;
    }

    public List<ApproverUserListBean> getChildren() {
        return children;
    }

    public void setChildren(List<ApproverUserListBean> children) {
        this.children = children;
    }
}
