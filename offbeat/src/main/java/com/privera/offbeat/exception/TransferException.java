/*
 * Signals a transfer failure either with a message and cause or with a row set of error details,
 * which getExceptionInfo returns.
 */
package com.privera.offbeat.exception;

import com.privera.offbeat.core.RowSet;

/**
 * 转换异常，可携带异常信息结果集
 */
public class TransferException extends OffbeatException {
    /**
     * 异常信息结果集，TransferManager 以其名称作为输出
     */
    private RowSet exceptionInfo;

    public TransferException(String message) {
        super(message);
    }

    public TransferException(String message, Throwable cause) {
        super(message, cause);
    }

    public TransferException(Throwable cause) {
        super(cause);
    }

    /**
     * Passes no message to the parent, so the details are carried only in the row set.
     */
    public TransferException(RowSet exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
    }

    public RowSet getExceptionInfo() {
        return exceptionInfo;
    }
}
