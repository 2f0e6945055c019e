/*
 * Pairs a name with an expression string. create returns this same instance, so the metadata
 * itself serves as the built object.
 */
package com.privera.offbeat.core;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 命名表达式：变量、字典条目、筛选条件、方法及列的元数据
 */
@Data
@NoArgsConstructor
public class ValueMeta implements Meta {
    /**
     * 名称
     */
    private String name;
    /**
     * 表达式
     */
    private String expression;

    public ValueMeta(String name) {
        this.name = name;
    }

    @Override
    public Object create() {
        return this;
    }
}
