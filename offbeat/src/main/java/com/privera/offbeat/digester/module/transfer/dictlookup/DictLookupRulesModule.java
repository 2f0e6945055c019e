/*
 * Maps a dict-lookup element and its lookup children onto metadata objects while the configuration
 * XML is parsed. Each dict-lookup becomes a DictLookupsMeta filled from its attributes, with
 * output and input renamed to outputStr and inputStr, and is then handed to the enclosing object's
 * addTransfer. Each nested lookup becomes a DictLookupMeta passed to that DictLookupsMeta's add.
 */
package com.privera.offbeat.digester.module.transfer.dictlookup;

import com.privera.offbeat.digester.module.common.DefaultAbstractRulesModule;
import com.privera.offbeat.extend.transfer.lookup.DictLookupMeta;
import com.privera.offbeat.extend.transfer.lookup.DictLookupsMeta;

/**
 * 字典标签的解析模块 <dict-lookup input="" output="">
 * <lookup></lookup>
 * </dict-lookup>
 */
public class DictLookupRulesModule extends DefaultAbstractRulesModule {

    public static final String DICT_LOOKUP_PATTERN = "offbeat-etl/transfer/dict-lookup";

    @Override
    protected void configure() {
        // 扫描所有字典标签，支持多个
        this.forPattern(DICT_LOOKUP_PATTERN)
                .createObject()
                .ofType(DictLookupsMeta.class )
                .then()
                .setProperties()
                .addAlias("output").forProperty("outputStr")
                .addAlias("input").forProperty("inputStr")
                .then()
                .setNext("addTransfer")
                .withParameterType(DictLookupsMeta.class);

        // 字典标签的详细List
        this.forPattern(DICT_LOOKUP_PATTERN +"/lookup")
                .createObject()
                .ofType(DictLookupMeta.class)
                .then()
                .setProperties()
                .then()
                .setNext("add")
                .withParameterType(DictLookupMeta.class);
    }
}
