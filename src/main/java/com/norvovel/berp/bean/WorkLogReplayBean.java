package com.norvovel.berp.bean;

/**
 * Response of the work-log reply list; no screen reads its payload.
 */
public class WorkLogReplayBean extends BaseResponse {
}
