/*
 * One paged response type shared by several lists: data.rows holds Department entries, and each
 * list uses only the fields it needs. Department implements OnnShowListener, so the same rows can
 * feed pickers through show(). getData and getRows return the public fields themselves.
 */
package com.norvovel.berp.bean;

import com.norvovel.berp.interfaces.OnnShowListener;

import java.util.List;

/**
 * The response payload is one page of departments, roles, users or login records.
 */
public class DepartmentListBean extends BaseResponse {

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public List<Department> rows;

        public List<Department> getRows() {
            return rows;
        }

        /**
         * One row; a role also names its department, a login record has account, addr and time.
         */
        public static class Department implements OnnShowListener {
            public String id;
            public String name;
            public String departmentId;
            public String departmentName;
            public String explain;
            public int canDelete;//0 不可删除
            public String addr;
            public String account;
            public String createTime;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getDepartmentName() {
                return departmentName;
            }

            public int getCanDelete() {
                return canDelete;
            }

            public String getAddr() {
                return addr;
            }

            public String getAccount() {
                return account;
            }

            public String getCreateTime() {
                return createTime;
            }

            /**
             * "department-role" for a role, the name alone for a department.
             */
            @Override
            public String show() {
                // For example, departmentName "Sales" with name "Manager" shows "Sales-Manager". A
                // null or empty departmentName shows the name alone, e.g. "Sales" for a department
                // row.
                return departmentName == null || departmentName.isEmpty() ? name : departmentName + "-" + name;
            }
        }
    }
}
