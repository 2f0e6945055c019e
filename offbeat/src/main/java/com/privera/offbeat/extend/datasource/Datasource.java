package com.privera.offbeat.extend.datasource;

import com.zaxxer.hikari.HikariDataSource;

/**
 * 连接池数据源(HikariCP)，首次获取连接时启动
 */
public class Datasource extends HikariDataSource {
}
