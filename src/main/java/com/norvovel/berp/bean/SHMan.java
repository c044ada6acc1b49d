/*
 * One cell of the approval grid, placed by row and column and tied to another cell through
 * parentId; state follows the approver status values. Besides real approvers the grid holds blank
 * filler cells, made by the two-argument constructor.
 */
package com.norvovel.berp.bean;

/**
 * One cell of the approval grid: a person at a row and column, linked to its parent cell.
 */
public class SHMan {
    public String id;
    public String userName;
    public String userId;
    public String parentId;
    public int row;
    public int column;
    public int state;//审批状态,同ApproverUserListBean.status

    public SHMan() {
    }

    /**
     * A blank filler cell.
     */
    public SHMan(int row, int column) {
        // Filler cells get an id of "" instead of null and keep userName, userId and parentId
        // null; only the position is set, and state stays 0.
        this.id = "";
        this.row = row;
        this.column = column;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
