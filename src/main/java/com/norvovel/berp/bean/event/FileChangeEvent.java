/*
 * Event object carrying one public string id and nothing else.
 */
package com.norvovel.berp.bean.event;

public class FileChangeEvent {
    public String id;
}
