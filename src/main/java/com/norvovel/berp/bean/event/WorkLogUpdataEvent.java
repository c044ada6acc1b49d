package com.norvovel.berp.bean.event;

/**
 * 工作日志有更新
 */

public class WorkLogUpdataEvent {
}
