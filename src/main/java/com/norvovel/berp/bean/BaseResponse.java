/*
 * Common envelope with a numeric code, message text and a success flag; isSuccess simply reads
 * that flag.
 */
package com.norvovel.berp.bean;

/**
 * Envelope of every response: code and message; each subclass declares its own data.
 */
public class BaseResponse {
    public int code;
    public String message;
    public boolean success;

    public boolean isSuccess() {
        return success;
    }
}
