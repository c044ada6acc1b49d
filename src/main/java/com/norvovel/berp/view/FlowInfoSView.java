/*
 * Shows an approval chain of ApproverUserListBean nodes with rules for each node. A node's head,
 * tail and fixed flags decide whether people may be added before it or after it, and whether it
 * may be deleted. To add people, the view launches SelectManyUserActivity with BEFORE or NEXT and
 * keeps the target node in waitAddUser. getPeopleInfo then appends the picked users as a chain
 * under that target. Deletion is passed to WorkFlowInfoActivity by approve id, and this view does
 * not change the chain for it.
 */
package com.norvovel.berp.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.norvovel.berp.bean.ApproverUserListBean;
import com.norvovel.berp.bean.SUserBean;
import com.norvovel.berp.ui.common.SelectManyUserActivity;
import com.norvovel.berp.ui.workflow.WorkFlowInfoActivity;
import com.norvovel.berp.utils.ILog;
import com.norvovel.berp.utils.IToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FlowInfoSView extends SuperView {
    /**
     * Launch types passed to the picker: BEFORE for adding before a node, NEXT for adding after
     * it.
     */
    public static final int BEFORE=710;
    public static final int NEXT=711;
    boolean canClick;
    ApproverUserListBean waitAddUser;
    /**
     * Supplied by setData; delete needs it to remove a node by approve id.
     */
    WorkFlowInfoActivity activity;

    public FlowInfoSView(Context context) {
        super(context);
        init();
    }

    public FlowInfoSView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 选择人的入口
     */
    public void selectPersion(int type) {
        SelectManyUserActivity.launch((Activity) getContext(), type);
    }

    /**
     * 设置数据 (设置流程,是否可以点击)
     * @param userListBean 流程
     * @param canClick 是否带点击的方法
     */
    public void setData(ApproverUserListBean userListBean,  boolean canClick,WorkFlowInfoActivity activity) {
        ILog.INSTANCE.test(userListBean);
        this.userListBean=userListBean;
        this.canClick=canClick;
        this.activity=activity;
        refreshUserList();
        if(this.userListBean==null||this.userListBean.getChildren()==null||this.userListBean.getChildren().size()==0){
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
        }
    }


    /**
     * 获取当前的流程
     */
    public ApproverUserListBean getData() {
        return userListBean;
    }


    /**
     * 选择哪个用户节点
     */
    @Override
    public void select(ApproverUserListBean bean, ApproverUserListBean parentUser) {
        ILog.INSTANCE.test(bean);
        if(!canClick){
            return;
        }
        if (bean == null) {
            return;
        }
        // With an empty chain, any tap adds people after the tapped node and skips the flag
        // checks.
        if (userListBean.getChildren() == null || userListBean.getChildren().size() == 0) {
            waitAddUser = bean;
            selectPersion(NEXT);
            return;
        }
        // A fixed node that allows neither head nor tail insertion offers no edits, so no dialog
        // opens.
        if(bean.getFixed()==1&&bean.getHead()==0&&bean.getTail()==0){
            return;
        }
            new SelectSHManDialog(getContext(), new SelectSHManDialog.onClickDialog() {
                @Override
                public void next() {
                    //添加之后
                    if(bean.getTail()==1) {
                        waitAddUser = bean;
                        selectPersion(NEXT);
                    }else {
                        IToast.err("不可以在后面添加流程");
                    }
                }

                @Override
                public void previous() {
                    //添加之前
                    if(bean.getHead()==1) {
                        // Adding before only retargets to the parent. The tapped node is not
                        // moved, so the new chain is appended to the parent's children.
                        waitAddUser = parentUser;
                        selectPersion(BEFORE);
                    }else {
                        IToast.err("不可以在之前添加");
                    }
                }

                @Override
                public void delete() {
                    //固定节点无法删除
                    if (bean.getFixed()==0) {
                        // The chain is left unchanged here; the activity handles the removal.
                        activity.deleteApprove(bean.getApproveId());
                    }else {
                        IToast.err("不可以删除该节点");
                    }

                }
            }).show();
    }

    /**
     * Lets the host read which node the picked users will be placed under.
     */
    public ApproverUserListBean getWaitAddUser(){
        return waitAddUser;
    }

    public void getPeopleInfo(List<SUserBean> userBeans) {
        if (userBeans == null || userBeans.size() <= 0) {
            return;
        }
        // Falls back to the root when no node was chosen. waitAddUser is not cleared afterwards,
        // so later picks reuse it.
        if (waitAddUser == null) {
            waitAddUser = userListBean;
        }
        if (waitAddUser.getChildren() == null) {

            //派发
            ArrayList<ApproverUserListBean> children = new ArrayList<>();

            waitAddUser.setChildren(children);
        }

        addUsers(waitAddUser, userBeans, 0);
        refreshUserList();
        if(userListBean==null||userListBean.getChildren()==null||userListBean.getChildren().size()==0){
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
        }
    }



    /**
     * Builds the chain like the add view does, but with no insert index and no reattached node.
     * The first user is appended under parentUser, and each later user becomes the only new child
     * of the one before. Example: users u1 and u2 under T give T -> u1 -> u2. New nodes get no
     * status here.
     */
    private ApproverUserListBean addUsers(ApproverUserListBean parentUser, List<SUserBean> users, int start) {
        if (users.size() -1< start) {

            return null;
        }
        ApproverUserListBean userListBean = new ApproverUserListBean();
        userListBean.setUserName(users.get(start).getName());
        userListBean.setId(UUID.randomUUID().toString());
        userListBean.setUserId(users.get(start).getId());
        userListBean.setUserName(users.get(start).getName());
        if (parentUser.getChildren()==null){
            parentUser.setChildren(new ArrayList<>());
        }
            parentUser.getChildren().add(userListBean);
        //这是再添加
        addUsers(userListBean,users,start+1);
        return userListBean;
    }


}
