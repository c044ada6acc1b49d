/*
 * Fixed picker option whose show() returns the name. The one-argument constructor leaves id null;
 * the two-argument one takes id first, then name.
 */
package com.norvovel.berp.bean;

import com.norvovel.berp.interfaces.OnnShowListener;

/**
 * One fixed option of a picker dialog.
 */
public class DialogBean implements OnnShowListener {
    public String id;
    public String name;

    public DialogBean(String name) {
        this.name = name;
    }

    public DialogBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String show() {
        return name;
    }
}
