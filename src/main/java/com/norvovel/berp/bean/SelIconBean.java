/*
 * Pairs a name with an int icon resource id through public fields.
 */
package com.norvovel.berp.bean;

/**
 * @Describe 菜单实体bean
 */

public class SelIconBean {

    public String name;

    public int iconRes;

    public SelIconBean(String name, int iconRes){
        this.name = name;
        this.iconRes = iconRes;
    }
}
