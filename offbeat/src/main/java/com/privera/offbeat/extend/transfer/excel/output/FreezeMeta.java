/*
 * Lombok's @Data generates accessors, equals and toString for four nullable Integer split and
 * position settings.
 */
package com.privera.offbeat.extend.transfer.excel.output;

import lombok.Data;

@Data
public class FreezeMeta {
    private Integer colSplit;
    private Integer rowSplit;
    private Integer leftmostColumn;
    private Integer topRow;
}
