/*
 * Turns pool settings read from configuration into a new HikariCP pool on each create call. Name,
 * URL, user and password are always copied, even when null. Each other setting is applied only
 * when configured, so unset ones keep the pool's defaults.
 */
package com.privera.offbeat.extend.datasource;

import com.privera.offbeat.core.Meta;

import java.util.Optional;

import lombok.Data;

/**
 * 数据源配置 &lt;datasource name=""&gt;，子元素与 HikariCP 的同名配置对应
 */
@Data
public class DatasourceMeta implements Meta {
    private String name;
    private String jdbcUrl;
    private String username;
    private String password;
    private String driverClassName;
    private String catalog;
    private String schema;
    private String connectionTestQuery;
    private Long validationTimeout;
    private Long idleTimeout;
    private Long leakDetectionThreshold;
    private Long maxLifetime;
    private Integer maxPoolSize;
    private Integer minIdle;
    private Boolean autoCommit;
    private Boolean readOnly;
    private Boolean isolateInternalQueries;
    private Boolean registerMbeans;
    private Boolean allowPoolSuspension;

    @Override
    public Datasource create() {
        // Each call builds a separate pool object.
        Datasource datasource = new Datasource();
        // The configured name becomes the pool name, which the pool uses in its thread names and
        // log lines.
        datasource.setPoolName(name);
        datasource.setJdbcUrl(jdbcUrl);
        datasource.setUsername(username);
        datasource.setPassword(password);
        // Optional.ofNullable skips the setter on null; for the Long, Integer and Boolean fields
        // this also avoids unboxing null into the primitive setters, which would throw.
        Optional.ofNullable(driverClassName).ifPresent(datasource::setDriverClassName);
        Optional.ofNullable(catalog).ifPresent(datasource::setCatalog);
        Optional.ofNullable(schema).ifPresent(datasource::setSchema);
        Optional.ofNullable(connectionTestQuery).ifPresent(datasource::setConnectionTestQuery);
        Optional.ofNullable(validationTimeout).ifPresent(datasource::setValidationTimeout);
        Optional.ofNullable(idleTimeout).ifPresent(datasource::setIdleTimeout);
        Optional.ofNullable(leakDetectionThreshold).ifPresent(datasource::setLeakDetectionThreshold);
        Optional.ofNullable(maxLifetime).ifPresent(datasource::setMaxLifetime);
        // The names differ here: maxPoolSize feeds maximum pool size and minIdle feeds minimum
        // idle.
        Optional.ofNullable(maxPoolSize).ifPresent(datasource::setMaximumPoolSize);
        Optional.ofNullable(minIdle).ifPresent(datasource::setMinimumIdle);
        Optional.ofNullable(autoCommit).ifPresent(datasource::setAutoCommit);
        Optional.ofNullable(readOnly).ifPresent(datasource::setReadOnly);
        Optional.ofNullable(isolateInternalQueries).ifPresent(datasource::setIsolateInternalQueries);
        Optional.ofNullable(registerMbeans).ifPresent(datasource::setRegisterMbeans);
        Optional.ofNullable(allowPoolSuspension).ifPresent(datasource::setAllowPoolSuspension);
        return datasource;
    }
}
