package com.privera.offbeat.config;

/**
 * resource.xml, transfer.xml 读取配置
 */
public interface ResourceConfig {
    /**
     * resource.xml所在的目录
     */
    String RESOURCE_XML = "classpath*:offbeat-etl/resource/*.xml";
    /**
     * transfer 转换所在的目录
     */
    String TRANSFER_XML = "classpath*:offbeat-etl/transfer/**/*.xml";
}
