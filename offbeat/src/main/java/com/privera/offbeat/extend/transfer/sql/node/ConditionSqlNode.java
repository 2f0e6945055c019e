/*
 * Adds a test expression to a SQL fragment; the node only stores it, and its caller decides
 * whether to include the fragment.
 */
package com.privera.offbeat.extend.transfer.sql.node;

/**
 * 条件sql节点 &lt;if test=""&gt;，test为true时才加入
 */
public class ConditionSqlNode extends SqlNode {

    private final String test;

    public ConditionSqlNode(String sql, String test) {
        super(sql);
        this.test = test;
    }

    public String getTest() {
        return test;
    }
}
