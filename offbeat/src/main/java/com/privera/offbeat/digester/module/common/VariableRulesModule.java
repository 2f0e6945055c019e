/*
 * Turns each element matching the given pattern into a ValueMeta. Its value attribute is stored as
 * expression, and other attributes are set by their own names. The ValueMeta is then passed to the
 * parent's method named by next.
 */
package com.privera.offbeat.digester.module.common;

import com.privera.offbeat.core.ValueMeta;

public class VariableRulesModule extends DefaultAbstractRulesModule {

    private final String pattern;

    private final String next;

    public VariableRulesModule(String pattern, String next) {
        this.pattern = pattern;
        this.next = next;
    }

    @Override
    protected void configure() {
        forPattern(pattern).createObject().ofType(ValueMeta.class)
                .then().setProperties().addAlias("value").forProperty("expression")
                .then().setNext(next).withParameterType(ValueMeta.class);
    }
}
