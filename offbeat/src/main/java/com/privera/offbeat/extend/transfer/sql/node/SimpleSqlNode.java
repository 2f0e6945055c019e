/*
 * A plain SQL node that only passes its SQL text to SqlNode.
 */
package com.privera.offbeat.extend.transfer.sql.node;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 普通sql节点
 */
@Data
@NoArgsConstructor
public class SimpleSqlNode extends SqlNode {

    public SimpleSqlNode(String sql) {
        super(sql);
    }
}
