package com.privera.offbeat.extend.transfer.excel.output;

import lombok.Data;

/**
 * 行高 &lt;row row="" height=""/&gt;, 行号 1 开始, 高度小于0时隐藏行
 */
@Data
public class RowHeightMeta {
    private Integer row;
    private Integer height;

    public Integer getRowIndex() {
        return row - 1;
    }
}
