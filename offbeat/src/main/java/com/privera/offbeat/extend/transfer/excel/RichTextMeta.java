package com.privera.offbeat.extend.transfer.excel;

import com.privera.offbeat.core.Context;

import lombok.Data;

/**
 * 富文本的一段 &lt;rich-text font="" value=""/&gt;, value 为表达式
 */
@Data
public class RichTextMeta {
    /**
     * 字体引用
     */
    private String font;
    private String value;

    /**
     * 本段文本, 表达式为空值时为空字符串
     */
    public String value(Context context) {
        Object text = context.getValue(value);
        return text == null ? "" : text.toString();
    }
}
