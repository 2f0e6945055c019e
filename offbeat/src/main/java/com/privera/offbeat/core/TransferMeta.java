/*
 * Contract for step metadata that exposes the input, output and start-point name arrays.
 */
package com.privera.offbeat.core;

/**
 * 具体转换的元数据
 */
public interface TransferMeta extends Meta {

    String[] getInput();

    void setInput(String[] input);

    String[] getOutput();

    void setOutput(String[] output);

    String[] getStartPoint();
}
