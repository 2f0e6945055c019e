/*
 * Names two execution modes, once and byRow, with no behaviour of their own.
 */
package com.privera.offbeat.extend.transfer.java.enums;

public enum MethodExecuteType {
    once, byRow
}
