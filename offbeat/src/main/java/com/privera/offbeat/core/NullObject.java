/*
 * A single shared marker that stands in for null, for example as a RowSet.groupBy key, and prints
 * as "null".
 */
package com.privera.offbeat.core;

public class NullObject {
    private NullObject() {
    }
    private static NullObject INSTANCE = new NullObject();

    public static NullObject getInstance() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "null";
    }
}
