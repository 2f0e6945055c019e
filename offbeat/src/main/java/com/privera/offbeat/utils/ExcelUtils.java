/*
 * Converts between Excel column letters and zero-based indexes, turns character widths into POI
 * column-width units, and strips special characters from names.
 */
package com.privera.offbeat.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Excel 工具类
 */
public class ExcelUtils {

    private static final BigDecimal _256 = new BigDecimal("256");
    private static final BigDecimal _6 = new BigDecimal("6");
    private static final BigDecimal _184 = new BigDecimal("184");
    private static final Integer _255X256 = 255 * 256;

    /**
     * A character class matching each listed symbol individually, including brackets, braces,
     * parentheses, slash and backslash.
     */
    private static final String SPECIAL_CHARACTERS_REGEX = "[&@#$%*+\\-/\\\\:;?!=\"\\[\\]{}()]";

    /**
     * 列名转为索引，列的数字从0开始
     *
     * @param colLetter Excel的列名，例如A、B、C
     * @return 列索引
     */
    public static int column2Int(final String colLetter) {
        int result = 0;
        String colLetterUpper = colLetter.trim().toUpperCase();
        for (int i = 0; i < colLetterUpper.length(); i++) {
            // Bijective base-26 with A=1 through Z=26. For example "ab" becomes "AB", giving 1*26
            // + 2 = 28, and the final minus one yields index 27.
            result += (colLetterUpper.charAt(i) - 'A' + 1) *
                    (int) Math.pow(26, colLetterUpper.length() - i - 1);
        }
        return result - 1;
    }

    /**
     * 索引转为列名
     *
     * @param column Excel的列名索引，0开始即0为A，1为B，2为C
     * @return 列名
     */
    public static String int2Column(final int column) {

        final int system = 26;// 26个字母

        // An int produces at most seven base-26 digits, so 100 slots are never exhausted.
        char[] digArr = new char[100];// 存储每一位数字

        int ind = 0;
        // Works on column+1 so the digits are 1..26. A remainder of 0 becomes Z, and (col-1)/26
        // carries. For example, column 26 gives col 27: mod 1 is A, then col 1 gives A, so the
        // result is "AA".
        for (int col = column + 1; col > 0; ) {
            int mod = col % system;
            if (mod == 0) {
                mod = system;
            }
            digArr[ind++] = dig2Char(mod);
            col = (col - 1) / system;
        }
        StringBuffer bf = new StringBuffer(ind);
        for (int i = ind - 1; i >= 0; i--) {
            bf.append(digArr[i]);
        }
        return bf.toString();
    }

    /**
     * 将一个自然数换为相应的ASCLL码
     *
     * @param dig 数字，大于0
     * @return ASSCL码
     */
    private static char dig2Char(final int dig) {
        final int acs = dig - 1 + 'A';
        return (char) acs;
    }

    /**
     * 将占位数转为像素
     * Apache POI列宽是根据像素计算的
     * 占位数*256/6，最大为255*256
     *
     * @param width 占位数
     * @return 像素
     */
    public static Integer getPixel(Integer width) {
        // Rounds up. A width of 10 gives 2560/6 = 426.67, which becomes 427, and the result is
        // capped at 255*256 = 65280.
        Integer result = _256.multiply(new BigDecimal(width)).divide(_6, RoundingMode.CEILING).intValue();
        return (result < _255X256) ? result : _255X256;
    }

    /**
     * 将非法字符转空字符串
     *
     * @param filename 文件名
     * @return 替换后的文件名
     */
    public static String replaceSpecialCharacters(String filename) {
        return replaceSpecialCharacters(filename, "");
    }

    /**
     * 将非法字符替换为指定字符
     *
     * @param name        文件名
     * @param replacement 替换字符
     * @return 替换后的文件名
     */
    public static String replaceSpecialCharacters(String name, String replacement) {
        // replaceAll treats the replacement as a regex replacement string, so a $ or \ in it is
        // interpreted rather than inserted literally.
        return name.replaceAll(SPECIAL_CHARACTERS_REGEX, replacement);
    }
}
