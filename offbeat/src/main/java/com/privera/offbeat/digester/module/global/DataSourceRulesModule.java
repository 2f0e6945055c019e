/*
 * Builds a DatasourceMeta from each offbeat-etl/datasource element, copying its attributes into
 * same-named properties, and hands it to the addConfig method of the object created for the
 * enclosing element.
 */
package com.privera.offbeat.digester.module.global;

import com.privera.offbeat.digester.module.common.DefaultAbstractRulesModule;
import com.privera.offbeat.extend.datasource.DatasourceMeta;

public class DataSourceRulesModule extends DefaultAbstractRulesModule {

    public static final String DATA_SOURCE_PATTERN = "offbeat-etl/datasource";

    @Override
    protected void configure() {
        forPattern(DATA_SOURCE_PATTERN).createObject().ofType(DatasourceMeta.class)
                .then().setProperties()
                .then().setNext("addConfig").withParameterType(DatasourceMeta.class);
        // Each child element's body text sets the DatasourceMeta property that has the child's
        // name, converted by BeanUtils to the property type. For example,
        // <maxPoolSize>10</maxPoolSize> sets maxPoolSize from the text 10. setProperties runs at
        // the datasource start tag and child bodies are applied later, so when an attribute and a
        // child element set the same property, the child element wins.
        forPattern(DATA_SOURCE_PATTERN + "/jdbcUrl").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/username").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/password").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/driverClassName").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/catalog").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/schema").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/connectionTestQuery").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/validationTimeout").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/idleTimeout").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/leakDetectionThreshold").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/maxLifetime").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/maxPoolSize").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/minIdle").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/autoCommit").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/readOnly").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/isolateInternalQueries").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/registerMbeans").setBeanProperty();
        forPattern(DATA_SOURCE_PATTERN + "/allowPoolSuspension").setBeanProperty();
    }
}
