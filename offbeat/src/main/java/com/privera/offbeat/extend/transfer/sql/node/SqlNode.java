/*
 * Stores a raw SQL fragment and, on each call, derives its parameter expressions, its variable
 * names and the JDBC form of its text.
 */
package com.privera.offbeat.extend.transfer.sql.node;

import com.privera.offbeat.extend.transfer.sql.parsing.StringParse;

import java.util.List;

/**
 * sql片断：#{表达式} 作为JDBC参数，${名称} 作为文本替换
 */
public abstract class SqlNode {

    private String sql;

    public SqlNode() {
    }

    public SqlNode(String sql) {
        this.sql = sql;
    }

    /**
     * #{...} 中的表达式，按出现顺序
     */
    public List<String> getParams() {
        return StringParse.parseParams(sql);
    }

    /**
     * ${...} 中的变量名称
     */
    public List<String> getVariables() {
        return StringParse.parseVariables(sql);
    }

    /**
     * 每个 #{...} 替换为 ? 之后的sql
     */
    public String getSql() {
        // Example: "a = #{x} and b = #{y}" becomes "a = ? and b = ?"; ${...} parts are left for
        // text replacement.
        return sql.replaceAll("#\\{[^}]*}", "?");
    }
}
