/*
 * Keeps a dictionary's configured entries in insertion order, plus an optional expression. create
 * hands this metadata to a new Dictionary, which does the lookups.
 */
package com.privera.offbeat.extend.dict;

import com.privera.offbeat.core.Meta;
import com.privera.offbeat.core.ValueMeta;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * 字典 &lt;dict name="" expression=""&gt;&lt;entry key="" value=""/&gt;&lt;/dict&gt;
 */
@Data
public class DictionaryMeta implements Meta {
    private String name;
    /**
     * 返回Map的表达式，首次查找时求值并并入条目
     */
    private String expression;
    /**
     * 字典条目 key -> value
     */
    private Map<Object, Object> entry = new LinkedHashMap<>();

    public void add(ValueMeta meta) {
        // The child's name becomes the key and its expression string the value, unevaluated. A
        // repeated name replaces the earlier value but keeps its original position.
        this.entry.put(meta.getName(), meta.getExpression());
    }

    @Override
    public Dictionary create() {
        Dictionary dictionary = new Dictionary();
        dictionary.setMeta(this);
        return dictionary;
    }
}
