/*
 * Adds no fields to BaseResponse; its content is whatever BaseResponse defines.
 */
package com.norvovel.berp.bean;

public class SaleOrderBean extends BaseResponse {
}
