/*
 * Response to saving a customer; its data is the new customer's id as a string.
 */
package com.norvovel.berp.bean;

/**
 * The response payload is the id of the customer just saved.
 */
public class AddCustomerBean extends BaseResponse {
    public String data;
}
