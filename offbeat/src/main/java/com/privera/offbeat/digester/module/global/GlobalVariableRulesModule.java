/*
 * Applies the variable rules to offbeat-etl/var elements, handing each resulting ValueMeta to the
 * parent's addConfig method.
 */
package com.privera.offbeat.digester.module.global;

import com.privera.offbeat.digester.module.common.VariableRulesModule;

public class GlobalVariableRulesModule extends VariableRulesModule {


    private static final String GLOBAL_VARIABLE_PATTERN = "offbeat-etl/var";

    public GlobalVariableRulesModule() {
        super(GLOBAL_VARIABLE_PATTERN, "addConfig");
    }
}
