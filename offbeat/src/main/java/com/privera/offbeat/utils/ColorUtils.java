/*
 * Turns a POI IndexedColors constant name into its palette index, rejecting blank names before the
 * enum lookup.
 */
package com.privera.offbeat.utils;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.springframework.util.Assert;

/**
 * 颜色工具类
 */
public class ColorUtils {
    public static short getColorIndex(String name) {
        Assert.hasText(name, "颜色名称不能为空");
        // The enum lookup is case-sensitive, and an unknown name throws IllegalArgumentException.
        return IndexedColors.valueOf(name).getIndex();
    }
}
