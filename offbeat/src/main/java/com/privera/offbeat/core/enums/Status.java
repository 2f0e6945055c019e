package com.privera.offbeat.core.enums;

/**
 * 插件执行状态
 */
public enum Status {
    //初始化
    INIT,
    //执行结束
    FINISHED,
    //执行中
    EXECUTING;
}
