/*
 * Response carrying a user profile in data: account, role, department, manufacturer, device
 * details and a list of granted authorities. All fields are public, with no accessors.
 */
package com.norvovel.berp.bean;

import java.util.List;

public class UserInfoBean extends BaseResponse {

    /**
     * account : admin
     * deviceType : ANDROID
     * canDelete : 0
     * canLogin : 1
     * createTime : 2018-02-28 08:24:43
     * lastUpdateTime : 2020-04-10 04:38:22
     * deleted : 0
     * orderNumber : 0
     * working : 离职
     * sex : 1
     */

    public DataDTO data;

    /**
     * Flags such as canDelete, canLogin and deleted are ints rather than booleans, with 0 and 1 in
     * the sample; a flag that is never set reads as 0.
     */
    public static class DataDTO {
        public String id;
        public String account;
        public String name;
        public String mobile;
        public String roleId;
        public int canDelete;
        public int canLogin;
        public String createTime;
        public String lastUpdateTime;
        public int deleted;
        public String lastUpdateUserId;
        public String lastUpdateUserName;
        public String manufacturerId;
        public String manufacturerName;
        public String token;
        public String roleName;
        public String departmentId;
        public String departmentName;
        public String createUserId;
        public String createUserName;
        public int orderNumber;
        public String ossPrefix;

        public String working;
        public int sex;
        public String deviceToken;
        public String imageUrl;

        public String deviceType;
        /**
         * Each entry names three menu levels and the workflow setting linked to that authority.
         */
        public List<AuthorityListBean> authorityList;

        public static class AuthorityListBean {
            /**
             * authorityId : 4177030500de121107a946f9bc17aff8
             * workFlowSettingId : 433d1509bb4641a8b45cd5e1b7ed054b
             * firstName : 菜单管理
             * secondName : 板块管理
             * thirdName : 附表管理(编辑|删除|查询)
             * workFlow : false
             */

            public String authorityId;//权限id
            public String workFlowSettingId;//审批流程id
            public String firstName;//一级菜单名
            public String secondName;//2级菜单名
            public String thirdName;//3级菜单名
            /**
             * A primitive boolean, so an entry without this key reads as false, the same value the
             * sample shows.
             */
            public boolean workFlow;

        }
    }
}
