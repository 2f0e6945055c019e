/*
 * Maps the root offbeat-etl element to a new ConfigCache whose properties are set from the
 * element's attributes.
 */
package com.privera.offbeat.digester.module;

import com.privera.offbeat.config.ConfigCache;
import com.privera.offbeat.digester.module.common.DefaultAbstractRulesModule;

public class OffbeatRulesModule extends DefaultAbstractRulesModule {

    @Override
    protected void configure() {
        forPattern(OFFBEAT_ETL_PATTERN).createObject().ofType(ConfigCache.class).then().setProperties();
    }


}
