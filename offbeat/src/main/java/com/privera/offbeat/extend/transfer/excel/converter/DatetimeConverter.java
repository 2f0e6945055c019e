/*
 * Turns a cell value into a Date. Date objects pass through unchanged, a LocalDateTime is placed
 * in the system default time zone, and any other value is parsed from its text form with
 * DateUtils, using the given pattern or "yyyy-MM-dd HH:mm:ss" when the pattern is blank.
 */
package com.privera.offbeat.extend.transfer.excel.converter;

import com.privera.offbeat.utils.DateUtils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.springframework.util.StringUtils;

/**
 * 日期转换器类
 * 该类负责将不同类型的对象转换为标准的日期类型 (Date) 对象。
 * 它支持直接返回已经是Date类型的对象、从LocalDateTime转换以及根据提供的格式串解析字符串。
 */
public class DatetimeConverter implements Converter {

    /**
     * 将(日期或字符串)转换为日期类型
     * 该方法能够根据传入值的类型和提供的格式串，将其转换为Date对象
     *
     * @param value   日期对象(Date类型)、LocalDateTime或日期字符串
     * @param pattern 日期格式串,当value为字符串时,此参数用于指定日期格式
     * @return 转换后的日期对象
     */
    @Override
    public Date converter(Object value, String pattern) {
        // 直接返回已经是Date类型的对象
        if (value instanceof Date) {
            return (Date) value;
        }

        // 将LocalDateTime转换为Date
        if (value instanceof LocalDateTime) {
            LocalDateTime time = (LocalDateTime) value;
            // The same LocalDateTime gives a different instant on hosts whose default zones
            // differ.
            Instant instant = time.atZone(ZoneId.systemDefault()).toInstant();
            return Date.from(instant);
        }

        // 根据提供的格式串解析日期字符串
        if (StringUtils.hasText(pattern)) {
            // hasText treats null, empty and whitespace-only patterns alike, so all of them fall
            // through to the default pattern.
            return DateUtils.parse(value.toString(), pattern);
        }

        // 使用默认格式解析日期字符串
        return DateUtils.parse(value.toString(), "yyyy-MM-dd HH:mm:ss");
    }
}
