/*
 * Signals a failed validation as a TransferException, carrying either the offending RowSet or a
 * message with its underlying cause.
 */
package com.privera.offbeat.extend.transfer.validator.exception;

import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.exception.TransferException;

/**
 * 校验失败异常
 */
public class ValidateFailedException extends TransferException {
    public ValidateFailedException(RowSet info) {
        super(info);
    }

    public ValidateFailedException(String content, Throwable th) {
        super(content, th);
    }
}
