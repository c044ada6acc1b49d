/*
 * Response grouping employees by department, each DataDTO holding the department name and its
 * SUserBean children. check is false on a fresh parse unless the payload carries it, and is
 * flipped through setCheck.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the employees grouped by department.
 */
public class UserTreeBean extends BaseResponse {

    public List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        public String name;//部门名称
        public List<SUserBean> children;
        public boolean check;//本地选中状态

        public String getName() {
            return name;
        }

        public List<SUserBean> getChildren() {
            return children;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
