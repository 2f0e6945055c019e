/*
 * Holds an anchor's type, offsets, and column and row positions with Lombok-generated accessors;
 * rowIndex maps row 3 to index 2 and null to -1.
 */
package com.privera.offbeat.extend.transfer.excel;

import lombok.Data;

@Data
public class AnchorMeta {
    private String type;
    private Integer dx1;
    private Integer dy1;
    private Integer dx2;
    private Integer dy2;
    private String col1;
    private String col2;
    private Integer row1;
    private Integer row2;


    public Integer rowIndex(Integer row){
        if(row!=null){
            return row-1;
        }
        return -1;
    }

}
