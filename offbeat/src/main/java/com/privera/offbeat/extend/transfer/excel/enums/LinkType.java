/*
 * Hyperlink kinds that map by name onto POI's HyperlinkType.
 */
package com.privera.offbeat.extend.transfer.excel.enums;

import org.apache.poi.common.usermodel.HyperlinkType;

/**
 * 超链接类型
 */
public enum LinkType {
    /**
     * 无
     */
    none,
    /**
     * 网页超链接类型
     */
    url,
    /**
     * 文档链接类型
     */
    document,
    /**
     * 邮件超链接类型
     */
    email,
    /**
     * 文件超链接类型
     */
    file;

    /**
     * For example, url becomes "URL" and resolves to HyperlinkType.URL, so renaming a constant
     * breaks the lookup.
     */
    public HyperlinkType type() {
        return HyperlinkType.valueOf(this.name().toUpperCase());
    }
}
