/*
 * Holds a start and an end value of one type; create builds and fills one in a single call.
 */
package com.privera.offbeat.view;

import lombok.Data;

/**
 * 范围：起始值与结束值
 */
@Data
public class Range<T> {
    private T start;
    private T end;

    public static <T> Range<T> create(T start, T end) {
        Range<T> range = new Range<>();
        range.setStart(start);
        range.setEnd(end);
        return range;
    }
}
