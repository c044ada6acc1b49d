/*
 * One employee as listed in the user tree and among a workflow's copied-to users: id, name,
 * mobile, role name and picture URL, all read through plain getters.
 */
package com.norvovel.berp.bean;

/**
 * One employee of the user tree.
 */
public class SUserBean {
    public String id;
    public String name;
    public String mobile;
    public String roleName;
    public String imageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
