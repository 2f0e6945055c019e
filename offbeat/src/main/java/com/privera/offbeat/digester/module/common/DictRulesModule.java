/*
 * Builds a DictionaryMeta for each element matching the given pattern and passes it to the parent
 * object's method named by next. Each nested entry element becomes a ValueMeta, with its key
 * attribute stored in name and its value attribute stored in expression. That ValueMeta is then
 * passed to the DictionaryMeta's add method.
 */
package com.privera.offbeat.digester.module.common;

import com.privera.offbeat.core.ValueMeta;
import com.privera.offbeat.extend.dict.DictionaryMeta;

public class DictRulesModule extends DefaultAbstractRulesModule {

    private final String pattern;

    private final String next;

    public DictRulesModule(String pattern, String next) {
        this.pattern = pattern;
        this.next = next;
    }

    @Override
    protected void configure() {
        forPattern(pattern).createObject().ofType(DictionaryMeta.class)
                .then().setProperties()
                .then().setNext(next).withParameterType(DictionaryMeta.class);

        forPattern(pattern + "/entry").createObject().ofType(ValueMeta.class)
                .then()
                .setProperties().addAlias("key").forProperty("name").addAlias("value").forProperty("expression")
                .then().setNext("add").withParameterType(ValueMeta.class);
    }
}
