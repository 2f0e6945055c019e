/*
 * Whether a statement runs once or per row; SqlMeta defaults to once.
 */
package com.privera.offbeat.extend.transfer.sql.enums;

public enum SqlExecuteType {
    once,byRow
}
