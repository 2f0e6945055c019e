/*
 * TransferBaseMeta holds a step's name and three arrays of step names: start points, inputs and
 * outputs. The arrays can be set directly or from comma-separated strings. Equality, hashing and
 * toString work on array contents, not array identity.
 */
package com.privera.offbeat.core;

import java.util.Arrays;

/**
 * 转换的基础元数据
 */
public class TransferBaseMeta {
    /**
     * 转换名称
     */
    protected String name;

    /**
     * 标记转换为起点
     */
    protected String[] startPoint;

    /**
     * 设置输入数据的名称
     */
    protected String[] input;

    /**
     * 设置输出的数据名称
     */
    protected String[] output;

    /**
     * The value is split on commas with no trimming, and trailing empty parts are dropped.
     * Example: "a, b," gives ["a", " b"]. A null value throws NullPointerException. The next two
     * setters work the same way.
     */
    public void setInputStr(String value) {
        this.input = value.split(",");
    }

    public void setOutputStr(String value) {
        this.output = value.split(",");
    }

    public void setStartPointStr(String value) {
        this.startPoint = value.split(",");
    }

    public String getName() {
        return this.name;
    }

    public String[] getStartPoint() {
        return this.startPoint;
    }

    public String[] getInput() {
        return this.input;
    }

    public String[] getOutput() {
        return this.output;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setStartPoint(final String[] startPoint) {
        this.startPoint = startPoint;
    }

    public void setInput(final String[] input) {
        this.input = input;
    }

    public void setOutput(final String[] output) {
        this.output = output;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TransferBaseMeta)) return false;
        final TransferBaseMeta other = (TransferBaseMeta) o;
        if (!other.canEqual(this)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        // Arrays are compared by content and order, so ["a","b"] and ["b","a"] differ.
        if (!Arrays.deepEquals(this.getStartPoint(), other.getStartPoint())) return false;
        if (!java.util.Arrays.deepEquals(this.getInput(), other.getInput())) return false;
        if (!java.util.Arrays.deepEquals(this.getOutput(), other.getOutput())) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TransferBaseMeta;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        // deepHashCode agrees with the deepEquals checks in equals.
        result = result * PRIME + Arrays.deepHashCode(this.getStartPoint());
        result = result * PRIME + java.util.Arrays.deepHashCode(this.getInput());
        result = result * PRIME + java.util.Arrays.deepHashCode(this.getOutput());
        return result;
    }

    @Override
    public String toString() {
        // deepToString prints array elements rather than array identity.
        return "TransferBaseMeta(name=" + this.getName() + ", startPoint=" + Arrays.deepToString(this.getStartPoint()) + ", input=" + java.util.Arrays.deepToString(this.getInput()) + ", output=" + java.util.Arrays.deepToString(this.getOutput()) + ")";
    }
}
