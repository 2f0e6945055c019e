/*
 * Wraps an endpoint's answer as a success flag, a message and optional data. The static factories
 * set the flag and the message, and only the two-argument error form sets data.
 */
package com.privera.offbeat.boot;

import lombok.Data;

/**
 * 接口返回结果
 */
@Data
public class OffbeatResult<T> {
    private boolean success;
    private String message;
    private T data;

    public static <T> OffbeatResult<T> success(String message) {
        OffbeatResult<T> result = new OffbeatResult<>();
        result.setSuccess(true);
        result.setMessage(message);
        return result;
    }

    public static <T> OffbeatResult<T> error(String message) {
        // Delegates to the two-argument form, so the data stays null on a plain error.
        return error(message, null);
    }

    public static <T> OffbeatResult<T> error(String message, T data) {
        OffbeatResult<T> result = new OffbeatResult<>();
        result.setSuccess(false);
        result.setMessage(message);
        result.setData(data);
        return result;
    }
}
