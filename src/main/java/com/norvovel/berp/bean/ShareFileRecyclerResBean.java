/*
 * Request body naming one file or folder to throw into the recycle bin; the constructor sets both
 * its id and its type.
 */
package com.norvovel.berp.bean;

/**
 * The body of throwInTheTrash: the file or folder to put in the recycle bin.
 */
public class ShareFileRecyclerResBean {
    public String id;
    public int type;//1 文件 2 文件夹

    public ShareFileRecyclerResBean(String id, int type) {
        this.id = id;
        this.type = type;
    }
}
