/*
 * Builds an Apache POI font in the given workbook from these settings; each create call adds a new
 * font, so callers needing one shared font should reuse the result. Name, color, underline and
 * type offset apply only when set; the rest always apply.
 */
package com.privera.offbeat.extend.transfer.excel;

import com.privera.offbeat.extend.transfer.excel.enums.FontTypeOffset;
import com.privera.offbeat.extend.transfer.excel.enums.FontUnderline;
import com.privera.offbeat.utils.ColorUtils;

import lombok.Data;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.util.StringUtils;

@Data
public class FontMeta {

    // 引用
    private String ref;
    // 字体
    private String name;
    // 大小
    private short size = 10;
    // 颜色
    private String color = "BLACK";
    // 斜体
    private Boolean italic = false;
    // 删除线
    private Boolean strikeout = false;
    // 是否加粗
    private Boolean bold = false;
    // 下划线
    private String underline;
    // 偏移
    private String typeOffset;

    private final static byte X_DEFAULT_CHARSET = 0x01;

    /**
     * 创建字体
     *
     * @param workbook 工作簿
     * @return 字体
     */
    public Font create(Workbook workbook) {
        Font font = workbook.createFont();
        if (StringUtils.hasText(name)) {
            font.setFontName(this.name);
        }
        font.setCharSet(X_DEFAULT_CHARSET);
        if (StringUtils.hasText(this.color)) {
            font.setColor(ColorUtils.getColorIndex(this.color));
        }
        // italic, strikeout and bold are unboxed here, so they must stay non-null.
        font.setItalic(italic);
        font.setStrikeout(strikeout);
        font.setBold(this.bold);

        if (StringUtils.hasText(this.underline)) {
            // The text must match a FontUnderline constant name exactly, or valueOf throws
            // IllegalArgumentException; the same holds for typeOffset below.
            font.setUnderline(FontUnderline.valueOf(this.underline).value());
        }

        if (StringUtils.hasText(this.typeOffset)) {
            font.setTypeOffset(FontTypeOffset.valueOf(this.typeOffset).value());
        }

        // Size is in points, so the default 10 gives a 10-point font.
        font.setFontHeightInPoints(this.size);
        return font;
    }
}
