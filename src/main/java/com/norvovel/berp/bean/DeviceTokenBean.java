/*
 * Response type that adds no fields of its own to BaseResponse.
 */
package com.norvovel.berp.bean;

public class DeviceTokenBean extends BaseResponse {
}
