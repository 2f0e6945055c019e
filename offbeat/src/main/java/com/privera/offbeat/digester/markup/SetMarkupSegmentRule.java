/*
 * Rule that takes a Markup segment and reflectively calls the configured method on the object at
 * the top of the digester stack.
 */
package com.privera.offbeat.digester.markup;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.digester3.Rule;

/**
 * 文章片断设置规则
 */
public class SetMarkupSegmentRule extends Rule implements MarkupSegmentHandler {

    private String methodName = null;

    public SetMarkupSegmentRule(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public void segment(Markup markup) throws Exception {
        final Object target = getDigester().peek(0);
        final Class<?>[] paramTypes = new Class<?>[]{Markup.class};
        // The method is looked up with a single Markup parameter.
        MethodUtils.invokeMethod(target, methodName, new Object[]{markup}, paramTypes);
    }
}
