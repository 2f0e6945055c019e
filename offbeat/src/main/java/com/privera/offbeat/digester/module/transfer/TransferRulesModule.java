/*
 * Creates a TransferModuleMeta for each offbeat-etl/transfer element and copies its attributes,
 * with startPoint mapped to startPointStr. The result is passed to the parent's addConfig method,
 * which is looked up with an Object parameter.
 */
package com.privera.offbeat.digester.module.transfer;

import com.privera.offbeat.digester.module.common.DefaultAbstractRulesModule;
import com.privera.offbeat.extend.transfer.module.TransferModuleMeta;

public class TransferRulesModule extends DefaultAbstractRulesModule {
    @Override
    protected void configure() {
        forPattern(TRANSFER_PATTERN).createObject().ofType(TransferModuleMeta.class).then().setProperties()
                .addAlias("startPoint").forProperty("startPointStr").then().setNext("addConfig").withParameterType(Object.class);
    }
}
