/*
 * Applies the dictionary rules to offbeat-etl/dict elements, passing each DictionaryMeta to the
 * parent's addConfig method.
 */
package com.privera.offbeat.digester.module.global;

import com.privera.offbeat.digester.module.common.DictRulesModule;

public class GlobalDictRulesModule extends DictRulesModule {

    private static final String GLOBAL_DICT_PATTERN = "offbeat-etl/dict";

    public GlobalDictRulesModule() {
        super(GLOBAL_DICT_PATTERN, "addConfig");
    }
}
