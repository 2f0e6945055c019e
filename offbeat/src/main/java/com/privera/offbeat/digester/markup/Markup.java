/*
 * Collects the text content and start-tag attributes of one markup fragment in mutable holders.
 * Callers append to the returned builder directly and call clear to reuse the instance for the
 * next fragment.
 */
package com.privera.offbeat.digester.markup;

import java.util.HashMap;
import java.util.Map;

/**
 * 标签片断：文本内容及起始标签的属性
 */
public class Markup {
    private final StringBuilder value = new StringBuilder();
    private final Map<String, Object> attribute = new HashMap<>();

    public StringBuilder getValue() {
        return value;
    }

    public Map<String, Object> getAttribute() {
        return attribute;
    }

    public void attribute(String name, Object value) {
        this.attribute.put(name, value);
    }

    public void clear() {
        this.value.setLength(0);
        this.attribute.clear();
    }
}
