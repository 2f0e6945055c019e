/*
 * Converts a map into an instance of the given class through one shared Jackson mapper, ignoring
 * keys that match no property instead of failing.
 */
package com.privera.offbeat.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/**
 * Map 与对象之间的转换
 */
public class BeanUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T convertValue(Map<String, Object> value, Class<T> clazz) {
        return MAPPER.convertValue(value, clazz);
    }
}
