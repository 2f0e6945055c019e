/*
 * Describes one spreadsheet cell style as plain strings and boxed values, then builds it as an
 * Apache POI CellStyle on a given workbook. Each getPoi method looks up its string field as an
 * exact POI enum constant name through valueOf. It returns null for a null or blank string so
 * callers can skip that setting, and an unknown name throws IllegalArgumentException. create makes
 * a new style on each call, sets borders through setAllBorder, then sets alignment, font, fill,
 * protection, format and layout flags.
 */
package com.privera.offbeat.extend.transfer.excel;

import com.privera.offbeat.utils.ColorUtils;

import lombok.Data;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.util.StringUtils;

@Data
public class CellStyleMeta {
    private String name;
    private String format;
    private String bgColor;
    private String fgColor;
    private String leftBorder;
    private String rightBorder;
    private Short rotation;
    private Short indention;
    private Boolean shrinkToFit;


    private String topBorder;
    private String bottomBorder;
    /**
     * Sets all four sides at once; any per-side border field set beside it wins for that side.
     */
    private String border;
    /**
     * @see org.apache.poi.ss.usermodel.HorizontalAlignment
     */
    private String alignment;
    private String verticalAlignment;
    /**
     * Hidden, locked and wrapText default to false and create always writes them, unlike rotation,
     * indention and shrinkToFit.
     */
    private Boolean hidden = false;

    private FontMeta font;
    private String fontRef;
    private Boolean locked = false;

    /**
     * @see org.apache.poi.ss.usermodel.FillPatternType
     */
    private String fillPattern;

    private Boolean wrapText = false;

    public IndexedColors getPoiBgColor() {
        if (!StringUtils.hasText(bgColor)) {
            return null;
        }
        return IndexedColors.valueOf(bgColor);
    }

    public IndexedColors getPoiFgColor() {
        if (StringUtils.hasText(fgColor)) {
            return IndexedColors.valueOf(fgColor);
        }
        return null;
    }

    public BorderStyle getPoiLeftBorder() {
        if (StringUtils.hasText(leftBorder)) {
            return BorderStyle.valueOf(leftBorder);
        }
        return null;
    }

    public BorderStyle getPoiRightBorder() {
        if (StringUtils.hasText(rightBorder)) {
            return BorderStyle.valueOf(rightBorder);
        }
        return null;
    }

    public BorderStyle getPoiTopBorder() {
        if (StringUtils.hasText(topBorder)) {
            return BorderStyle.valueOf(topBorder);
        }
        return null;
    }

    public BorderStyle getPoiBottomBorder() {
        if (StringUtils.hasText(bottomBorder)) {
            return BorderStyle.valueOf(bottomBorder);
        }
        return null;
    }

    public BorderStyle getPoiBorder() {
        if (StringUtils.hasText(border)) {
            return BorderStyle.valueOf(border);
        }
        return null;
    }

    public HorizontalAlignment getPoiHorizontalAlignment() {
        if (StringUtils.hasText(alignment)) {
            return HorizontalAlignment.valueOf(alignment);
        }
        return null;
    }

    public VerticalAlignment getPoiVerticalAlignment() {
        if (StringUtils.hasText(verticalAlignment)) {
            return VerticalAlignment.valueOf(verticalAlignment);
        }
        return null;
    }

    public FillPatternType getPoiFillPatternType() {
        if (StringUtils.hasText(fillPattern)) {
            return FillPatternType.valueOf(fillPattern);
        }
        return null;
    }

    /**
     * Each call adds a new style to the workbook, so styles are not shared between calls; the fill
     * steps below depend on their order.
     */
    public CellStyle create(Workbook workbook) {
        CellStyle cellStyle = workbook.createCellStyle();

        setAllBorder(cellStyle);

        // 设置水平对齐
        if (getPoiHorizontalAlignment() != null) {
            cellStyle.setAlignment(getPoiHorizontalAlignment());
        }
        // 设置垂直对齐
        if (getPoiVerticalAlignment() != null) {
            cellStyle.setVerticalAlignment(getPoiVerticalAlignment());
        }

        // 设置字体
        if (getFont() != null) {
            // The nested font is built on the same workbook, because a POI style can only use a
            // font from its own workbook.
            cellStyle.setFont(getFont().create(workbook));
        }
        // 设置是否换行
        cellStyle.setWrapText(wrapText);

        // 设置前景色
        if (StringUtils.hasText(getFgColor())) {
            // A foreground color turns on a solid fill so that the color shows. The index comes
            // from ColorUtils.getColorIndex, not from getPoiFgColor.
            cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            cellStyle.setFillForegroundColor(ColorUtils.getColorIndex(fgColor));
        }

        // 设置填充模式
        if (StringUtils.hasText(getFillPattern())) {
            // A background color is written only when a fill pattern is named. This block runs
            // after the foreground one, so a named pattern replaces SOLID_FOREGROUND: fgColor plus
            // fillPattern "THIN_HORZ_BANDS" ends with the band pattern.
            if (StringUtils.hasText(bgColor)) {
                cellStyle.setFillBackgroundColor(ColorUtils.getColorIndex(bgColor));
            }
            cellStyle.setFillPattern(getPoiFillPatternType());
        }

        //设置是否锁定
        cellStyle.setLocked(locked);

        // 设置格式化字符串
        if (StringUtils.hasText(format)) {
            // getFormat returns the index of the format string and adds the string to the
            // workbook's format table if it is not already there.
            DataFormat dataFormat = workbook.createDataFormat();
            cellStyle.setDataFormat(dataFormat.getFormat(format));
        }

        // When rotation, indention or shrinkToFit is null, the new style keeps its own default for
        // that setting.
        if (rotation != null) {
            cellStyle.setRotation(rotation);
        }

        if (indention != null) {
            cellStyle.setIndention(indention);
        }

        if (shrinkToFit != null) {
            cellStyle.setShrinkToFit(shrinkToFit);
        }

        // 隐藏
        cellStyle.setHidden(hidden);

        return cellStyle;
    }

    /**
     * The whole-border value goes on first so that per-side values can override it: border "THIN"
     * with leftBorder "THICK" gives a THICK left side and THIN top, right and bottom. With no
     * border fields set, the style's borders are left as created.
     */
    private void setAllBorder(CellStyle cellStyle) {
        BorderStyle border = getPoiBorder();
        if (border != null) {
            cellStyle.setBorderLeft(border);
            cellStyle.setBorderRight(border);
            cellStyle.setBorderTop(border);
            cellStyle.setBorderBottom(border);
        }

        // 左边框
        BorderStyle leftBorder = getPoiLeftBorder();
        if (leftBorder != null) {
            cellStyle.setBorderLeft(leftBorder);
        }

        // 右边框
        BorderStyle rightBorder = getPoiRightBorder();
        if (rightBorder != null) {
            cellStyle.setBorderRight(rightBorder);
        }

        // 顶部边框
        BorderStyle topBorder = getPoiTopBorder();
        if (topBorder != null) {
            cellStyle.setBorderTop(topBorder);
        }

        // 底部边框
        BorderStyle bottomBorder = getPoiBottomBorder();
        if (bottomBorder != null) {
            cellStyle.setBorderBottom(bottomBorder);
        }
    }
}
