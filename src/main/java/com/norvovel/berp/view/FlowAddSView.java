/*
 * Builds and edits an approval chain held as a tree of ApproverUserListBean nodes under an
 * initiator root, and draws it with the inherited refreshUserList. A flow arrives through setData
 * or setDatas. A tap goes to select, which records in waitAddUser and removeUser where new people
 * belong, then opens SelectManyUserActivity. getPeopleInfo takes the picked users and threads them
 * in as a chain below waitAddUser. The view hides itself whenever the root has no children.
 */
package com.norvovel.berp.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.norvovel.berp.bean.ApproverUserListBean;
import com.norvovel.berp.bean.SUserBean;
import com.norvovel.berp.ui.common.SelectManyUserActivity;
import com.norvovel.berp.utils.ILog;
import com.norvovel.berp.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FlowAddSView extends SuperView {
    boolean canClick;
    ApproverUserListBean waitAddUser;//将要添加给人
    /**
     * Only the previous choice sets this. getPeopleInfo detaches it from waitAddUser's children,
     * and addUsers hangs it under the last new node and then clears it.
     */
    ApproverUserListBean removeUser;//将要移除的节点

    public FlowAddSView(Context context) {
        super(context);
        init();
    }

    public FlowAddSView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 选择人的入口
     */
    public void selectPersion() {
        // Passes 702 to the picker launch. select sets waitAddUser, and removeUser if needed,
        // before this call, and getPeopleInfo reads them when it is handed the picked users.
        SelectManyUserActivity.launch((Activity) getContext(), 702);
    }

    /**
     * Drops the whole flow but leaves visibility as it was. A later getPeopleInfo then starts a
     * fresh root.
     */
    public void removeAll() {
        userListBean = null;
        refreshUserList();
    }

    /**
     * 设置数据 (设置流程,是否是从我发起,是否可以点击)
     * @param userListBean 流程
     * @param isFromMyself 是否从自己身上发起
     * @param canClick 是否带点击的方法
     */
    public void setData(ApproverUserListBean userListBean, boolean isFromMyself, boolean canClick) {
        ILog.INSTANCE.test(userListBean);
        this.userListBean=userListBean;
        this.isFromMyself=isFromMyself;
        this.canClick=canClick;
        refreshUserList();
        if(this.userListBean==null||this.userListBean.getChildren()==null||this.userListBean.getChildren().size()==0){
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
        }
    }

    public void setDatas(List<ApproverUserListBean> userListBeans, boolean isFromMyself, boolean canClick) {
        // Empty or null input only hides the view; the held flow and flags stay as they were.
        if(userListBeans==null||userListBeans.size()==0){
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
        ILog.INSTANCE.test(userListBeans);
        // Wraps the given nodes as children of a new root with id "1001". The root takes the
        // stored name and id when isFromMyself, and fixed values otherwise.
        ApproverUserListBean userListBean = new ApproverUserListBean();
        userListBean.setId("1001");
        if (isFromMyself) {
            userListBean.setUserName(SPHelper.INSTANCE.getString("name", ""));
            userListBean.setUserId(SPHelper.INSTANCE.getString("id", ""));
        } else {
            userListBean.setUserName("发起人");
            userListBean.setUserId("100001");
        }
        this.userListBean=userListBean;
        this.userListBean.setChildren(userListBeans);
        this.isFromMyself=isFromMyself;
        this.canClick=canClick;
        refreshUserList();}
    }

    /**
     * 获取当前的流程
     */
    public ApproverUserListBean getData() {
        return userListBean;
    }


    /**
     * 选择哪个用户节点
     * @param bean
     * @param parentUser 为null的情况 即不可以从前面添加人,否则可以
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
        // Each tap starts with no node to move; only the previous choice sets one again.
        removeUser = null;
        if (userListBean.getChildren() == null || userListBean.getChildren().size() == 0) {
            waitAddUser = bean;
            selectPersion();
            return;
        }
        // A null parent means nothing may go in front of the tapped node, so people are added
        // after it without showing the dialog.
        if (parentUser == null) {
            waitAddUser = bean;
            selectPersion();
        } else {
            new SelectSHManDialog(getContext(), new SelectSHManDialog.onClickDialog() {
                @Override
                public void next() {
                    waitAddUser = bean;
                    selectPersion();
                }

                @Override
                public void previous() {
                    // Adding before targets the parent and detaches the tapped node. getPeopleInfo
                    // and addUsers then put the new chain in its place and hang the node after it.
                    waitAddUser = parentUser;
                    removeUser = bean;
                    selectPersion();
                }

                @Override
                public void delete() {
                    // Splices the deleted node's children into its parent at its own position so
                    // the chain stays connected, then removes it. Example: a parent with [A, B,
                    // C], where B holds [X], becomes [A, X, B, C] and then [A, X, C].
                    if (bean.getChildren() != null) {
                        int index = parentUser.getChildren().indexOf(bean);
                        parentUser.getChildren().addAll(index, bean.getChildren());
                    }
                    parentUser.getChildren().remove(bean);

                    refreshUserList();
                }
            }).show();
        }
    }

    public void getPeopleInfo(List<SUserBean> userBeans) {
        if (userBeans == null || userBeans.size() <= 0) {
            return;
        }
        // With no flow yet, a status 2 root with id "1001" is created and becomes the target. It
        // is named from stored preferences when isFromMyself and from fixed values otherwise.
        if (userListBean == null) {
            if (isFromMyself){
                ApproverUserListBean userListBean = new ApproverUserListBean();
                userListBean.setId("1001");
                userListBean.setUserName(SPHelper.INSTANCE.getString("name", ""));
                userListBean.setStatus(2);
                userListBean.setUserId(SPHelper.INSTANCE.getString("id",""));
                this.userListBean = userListBean;
                waitAddUser=this.userListBean;
        }
            else {
                ApproverUserListBean userListBean = new ApproverUserListBean();
                userListBean.setId("1001");
                userListBean.setUserName("发起人");
                userListBean.setStatus(2);
                userListBean.setUserId("100001");
                this.userListBean = userListBean;
                waitAddUser=this.userListBean;
            }
        }
        if(waitAddUser==null){
            waitAddUser=userListBean;
        }
        if (waitAddUser.getChildren() == null) {
            //派发
            ArrayList<ApproverUserListBean> children = new ArrayList<>();

            waitAddUser.setChildren(children);
        }

        int index=-1;
        //移走
        if(removeUser!=null){
            index=waitAddUser.getChildren().indexOf(removeUser);
            waitAddUser.getChildren().remove(removeUser);
        }
        // waitAddUser and removeUser are not cleared here. removeUser is reset inside addUsers
        // and in select, so the next pick reuses the same waitAddUser unless select sets it again.
        addUsers(waitAddUser,userBeans, 0,index);
        refreshUserList();
        if(userListBean==null||userListBean.getChildren()==null||userListBean.getChildren().size()==0){
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
        }
    }



    /**
     * Adds users from start onward as one chain. The first goes under parentUser at insertIndex,
     * or at the end for -1, and each later user becomes the only new child of the one before it.
     * When the users run out, parentUser is the last new node, so a pending removeUser is hung
     * there and then cleared. Example: with P holding [B], a previous pick of u1 and u2 on B gives
     * P -> u1 -> u2 -> B.
     */
    private ApproverUserListBean addUsers(ApproverUserListBean parentUser, List<SUserBean> users, int start,int insertIndex) {
        if (users.size() -1< start) {
            if(removeUser!=null){
                if (parentUser.getChildren()==null){
                    parentUser.setChildren(new ArrayList<>());
                }
            parentUser.getChildren().add(removeUser);
            }
            removeUser=null;
            return null;
        }
        ApproverUserListBean userListBean = new ApproverUserListBean();
        userListBean.setUserName(users.get(start).getName());
        userListBean.setId(UUID.randomUUID().toString());
        userListBean.setUserId(users.get(start).getId());
        userListBean.setStatus(2);
        userListBean.setUserName(users.get(start).getName());
        if (parentUser.getChildren()==null){
            parentUser.setChildren(new ArrayList<>());
        }
        if(insertIndex==-1){
            parentUser.getChildren().add(userListBean);
        }else {
            parentUser.getChildren().add(insertIndex,userListBean);
        }
        //这是再添加
        addUsers(userListBean,users,start+1,-1);
        return userListBean;
    }
}
