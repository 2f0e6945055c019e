/*
 * Holds a name together with its list of drop-down values.
 */
package com.privera.offbeat.core;

import java.util.List;

import lombok.Data;

/**
 * 名称管理器：一个名称及其下拉值列表
 */
@Data
public class NameManager {
    private String name;
    private List<String> values;
}
