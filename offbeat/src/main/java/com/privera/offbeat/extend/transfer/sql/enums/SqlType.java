/*
 * Statement kind, assigned by SqlExecutorMeta.addSelect or addExecute.
 */
package com.privera.offbeat.extend.transfer.sql.enums;

public enum SqlType {
    select,execute
}
