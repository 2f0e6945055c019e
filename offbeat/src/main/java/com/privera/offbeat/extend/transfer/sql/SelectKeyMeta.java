/*
 * Holds the target field and the SQL text of a key lookup run after an insert.
 */
package com.privera.offbeat.extend.transfer.sql;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 插入后查询生成主键 &lt;select-key field=""&gt;sql&lt;/select-key&gt;
 */
@Data
@AllArgsConstructor
public class SelectKeyMeta {
    private String field;
    private String sql;
}
