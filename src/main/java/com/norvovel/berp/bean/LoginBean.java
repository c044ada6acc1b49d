/*
 * Login response whose data is the token string.
 */
package com.norvovel.berp.bean;

/**
 * The response payload is the token, sent back later as header "token".
 */
public class LoginBean extends BaseResponse {
    public String data;
}
