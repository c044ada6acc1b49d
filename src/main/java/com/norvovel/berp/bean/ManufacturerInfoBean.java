/*
 * All fields are flat strings. sexStr and workingStr are display texts, and the department and the
 * role each come as an id plus a name.
 */
package com.norvovel.berp.bean;

/**
 * The response payload is the company (manufacturer) or one of its users.
 */
public class ManufacturerInfoBean extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public String name;
        public String mobile;
        public String contactPerson;
        public String systemName;
        public String account;
        public String sexStr;//男/女
        public String workingStr;//在职/离职
        public String departmentId;
        public String roleId;
        public String departmentName;
        public String roleName;
    }
}
