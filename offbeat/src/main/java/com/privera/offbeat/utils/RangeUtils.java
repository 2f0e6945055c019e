/*
 * Parses a comma-separated list of single values and hyphenated spans, such as "1,3,32-45", into
 * Range objects. Each bound is mapped through the caller's function, and list order is kept.
 */
package com.privera.offbeat.utils;

import com.privera.offbeat.view.Range;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.springframework.util.StringUtils;

/**
 * RangeUtils  数值范围求解
 * <p>
 * 1,3,4,5,19,32-45,98
 * <p>
 * 多个定值,定值的范围是一个值
 * -分隔
 */
public class RangeUtils {

    private static final String VALUES_SPLIT = ",";
    private static final String RANGE_SPLIT = "-";

    /**
     * 得到范围
     *
     * @param content  内容
     * @param function 转换函数
     * @return 范围列表
     */
    public static <T> List<Range<T>> solve(String content, Function<String, T> function) {
        List<Range<T>> result = new ArrayList<>();
        String[] array = content.split(VALUES_SPLIT);
        for (String value : array) {
            // Empty or whitespace-only segments, as in "1,,3", are skipped.
            if (StringUtils.hasText(value)) {
                // "32-45" becomes Range(32,45) and "5" becomes Range(5,5). A segment that splits
                // into three or more parts, such as "1-2-3", adds nothing.
                String[] values = value.split(RANGE_SPLIT);
                String start = values[0].trim();
                if (values.length == 1) {
                    result.add(Range.create(function.apply(start), function.apply(start)));
                } else if (values.length == 2) {
                    String end = values[1].trim();
                    result.add(Range.create(function.apply(start), function.apply(end)));
                }
            }
        }
        return result;
    }


}
