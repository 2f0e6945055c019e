package com.privera.offbeat.extend.transfer.excel;

import com.privera.offbeat.extend.transfer.excel.enums.LinkType;

import lombok.Data;

/**
 * 超链接 &lt;link type="url" address="" label=""/&gt;, address 与 label 为表达式
 */
@Data
public class HyperlinkMeta {
    /**
     * @see LinkType
     */
    private String type = LinkType.url.name();
    private String address;
    private String label;

    public LinkType type() {
        return LinkType.valueOf(type);
    }
}
