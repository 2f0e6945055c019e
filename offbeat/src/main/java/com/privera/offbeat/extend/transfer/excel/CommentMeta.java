/*
 * Holds the settings for a spreadsheet cell comment: visibility, text, an anchor for placement, a
 * font name, and rich-text runs when rich is set. addRichText creates the run list on first use.
 */
package com.privera.offbeat.extend.transfer.excel;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class CommentMeta {
    /**
     * 是否可见
     */
    private Boolean visible = false;
    /**
     * 评论值
     */
    private String value;
    /**
     * 评论元，用于锚定评论的位置等
     */
    private AnchorMeta anchor;
    /**
     * 字体
     */
    private String font;
    /**
     * 是否为富文本
     */
    private Boolean rich = false;
    /**
     * 富文本元数据
     */
    private List<RichTextMeta> richTextMetas;

    /**
     * Appends in call order; a null list becomes an empty one before the first add.
     */
    public void addRichText(RichTextMeta richTextMeta) {
        if (richTextMetas == null) {
            richTextMetas = new ArrayList<>();
        }
        richTextMetas.add(richTextMeta);
    }
}
