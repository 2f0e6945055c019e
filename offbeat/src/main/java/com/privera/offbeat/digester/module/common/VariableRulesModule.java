package com.privera.offbeat.digester.module.common;

import com.privera.offbeat.core.ValueMeta;

public class VariableRulesModule extends DefaultAbstractRulesModule {

    private final String patten;

    private final String next;

    public VariableRulesModule(String patten, String next) {
        this.patten = patten;
        this.next = next;
    }

    @Override
    protected void configure() {
        // The value attribute maps to expression, and other attributes copy by matching property
        // name; the result goes to the parent through next.
        forPattern(patten).createObject().ofType(ValueMeta.class)
                .then().setProperties().addAlias("value").forProperty("expression")
                .then().setNext(next).withParameterType(ValueMeta.class);
    }
}
