package com.norvovel.berp.bean;

/**
 * Response of the work-log lists; no screen reads its payload.
 */
public class WorklogListBean extends BaseResponse {
}
