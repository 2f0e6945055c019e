/*
 * Extracts the trimmed placeholder expressions from SQL text, using #{...} for parameters and
 * ${...} for variables. It also fills #{...} placeholders from a map. The parse methods are thin
 * wrappers around find, which scans the text from left to right.
 */
package com.privera.offbeat.extend.transfer.sql.parsing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.expression.ParseException;

public class StringParse {
    public static final String VARIABLE_START = "${";
    public static final String PARAMS_START = "#{";

    public static final String END = "}";

    /**
     * 解析sql参数
     * @param content sql语句
     * @return 解析出来的参数列表
     */
    public static List<String> parseParams(String content) {
        return find(content, PARAMS_START, END);
    }


    /**
     * 解析sql中变量
     * @param content sql语句
     * @return 解析出来的变量列表
     */
    public static List<String> parseVariables(String content) {
        return find(content, VARIABLE_START, END);
    }


    /**
     * Each match ends at the first suffix after its prefix, so nesting is not supported:
     * "#{a#{b}}" yields "a#{b". Empty input yields an empty list.
     */
    public static List<String> find(String content, String prefix, String suffix) {
        List<String> result = new ArrayList<>();
        // 下一次查找的起始位置
        int startIdx = 0;
        // 逐个匹配
        while (startIdx < content.length()) {
            // 查找第一个prefix
            int prefixIndex = content.indexOf(prefix, startIdx);
            // indexOf returns -1 or a position at or after startIdx, so this test only fails when
            // no further prefix exists.
            if (prefixIndex >= startIdx) {
                // 从prefix位置后查找第一个suffix
                int afterPrefixIndex = prefixIndex + prefix.length();
                int suffixIndex = content.indexOf(suffix, afterPrefixIndex);
                // An opened prefix with no closing suffix anywhere after it is an error, and the
                // message shows the remaining text from the prefix.
                if (suffixIndex == -1) {
                    throw new RuntimeException("未匹配到:" + suffix + "以字符开头的表达式 " + prefixIndex + ": " + content.substring(prefixIndex));
                } else if (suffixIndex == afterPrefixIndex) {
                    throw new ParseException(content, prefixIndex, "分隔符内未定级表达式 '" + prefix + suffix + "' " + "位置: " + prefixIndex);
                }
                // Example: in "a #{ id } b", the prefix is at 2, the text after it starts at 4 and
                // the suffix is at 8. The expression " id " becomes "id", and scanning resumes at
                // 9.
                String expr = content.substring(prefixIndex + prefix.length(), suffixIndex);
                expr = expr.trim();
                if (expr.isEmpty())
                    throw new ParseException(content, prefixIndex, "分隔符内未定级表达式 '" + prefix + suffix + "' " + "位置 " + prefixIndex);
                // 添加到结果中
                result.add(expr);
                // 设置下一次查找的起始index
                startIdx = suffixIndex + suffix.length();
            } else {
                // No prefix remains, so the loop ends.
                startIdx = content.length();
            }
        }
        return result;
    }

    /**
     * Keys of params match the text inside #{...}. Placeholders with no matching key are left as
     * they are.
     */
    public static String replace(String text, Map<String, String> params) {
        StringSubstitutor substitutor = new StringSubstitutor(params, "#{", "}");
        return substitutor.replace(text);
    }

}
