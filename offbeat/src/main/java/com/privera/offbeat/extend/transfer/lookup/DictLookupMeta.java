/*
 * Configures one dictionary lookup: its source field, dictionary, direction and optional target
 * column.
 */
package com.privera.offbeat.extend.transfer.lookup;

import lombok.Data;

@Data
public class DictLookupMeta {
    /**
     * 重命名
     */
    private String  rename;
    /**
     * 来源字段
     */
    private String  field;
    /**
     * 字典名称
     */
    private String  dict;
    /**
     * 是否反向查找
     */
    private Boolean reversed = Boolean.FALSE;
}
