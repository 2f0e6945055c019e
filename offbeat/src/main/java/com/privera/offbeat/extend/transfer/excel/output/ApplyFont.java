/*
 * Records which font covers one run of rich text, from startIndex inclusive to endIndex exclusive.
 * create fills all three fields in one call.
 */
package com.privera.offbeat.extend.transfer.excel.output;

import lombok.Data;
import org.apache.poi.ss.usermodel.Font;

/**
 * 富文本中一段文字 [startIndex, endIndex) 应用的字体
 */
@Data
public class ApplyFont {
    private int startIndex;
    private int endIndex;
    private Font font;

    public static ApplyFont create(int startIndex, int endIndex, Font font) {
        ApplyFont applyFont = new ApplyFont();
        applyFont.setStartIndex(startIndex);
        applyFont.setEndIndex(endIndex);
        applyFont.setFont(font);
        return applyFont;
    }
}
