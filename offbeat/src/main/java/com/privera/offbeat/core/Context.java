/*
 * A HashMap of variables that also remembers a root Context; the getValue and getTemplate methods
 * pass the expression, a root and this map to ExpressionExecutor.
 */
package com.privera.offbeat.core;

import com.privera.offbeat.expression.ExpressionExecutor;

import java.util.HashMap;

public class Context extends HashMap<Object, Object> {
    private final Context root;
    /**
     * The root context is the one whose own root reference is null.
     */
    public static Context root() {
        return new Context(null);
    }

    public Context getRoot() {
        return root;
    }

    public Context(Context root) {
        super();
        this.root = root;
    }

    public <T> T getValue(String expression) {
        return ExpressionExecutor.getValue(expression, root, this);
    }
    public <T> T getTemplate(String expression) {
        return ExpressionExecutor.getTemplate(expression, root, this);
    }
    /**
     * Uses the supplied root in place of the stored one for this single lookup.
     */
    public <T> T getValue(String expression,Context root) {
        return ExpressionExecutor.getValue(expression, root, this);
    }

    public <T> T getByKey(Object key) {
        return (T) get(key);
    }
}
