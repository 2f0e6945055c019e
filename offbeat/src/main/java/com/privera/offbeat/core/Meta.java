package com.privera.offbeat.core;

/**
 * <p>metaInterface</p>
 **/
public interface Meta {
    /**
     * 获取转换/输入/步骤节点名称
     * @return 名称
     */
    String getName();
    /**
     * Builds a new instance from this meta; RowMeta returns an empty row list.
     */
    Object create();
}
