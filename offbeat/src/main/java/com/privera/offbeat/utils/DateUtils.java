/*
 * Parses text with the given pattern through a new SimpleDateFormat on each call, turning a parse
 * failure into an OffbeatException that names the text and the pattern.
 */
package com.privera.offbeat.utils;

import com.privera.offbeat.exception.OffbeatException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期解析
 */
public class DateUtils {
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new OffbeatException("日期[" + text + "]不符合格式[" + pattern + "]", e);
        }
    }
}
