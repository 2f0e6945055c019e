/*
 * Keeps the ordered column descriptions of a row set, where a column's position in the list is its
 * index in every row. Name lookups ignore case and return the first match. putAllIgnoreSame and
 * putMeta check a name first and skip it if present, while putAll, addName and addValueMeta append
 * even when the name already exists.
 */
package com.privera.offbeat.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.ToString;

/**
 * 行数据元数据信息
 */
@Data
@ToString
public class RowMeta implements Meta {
    /**
     * 列元数据
     */
    private List<ValueMeta> valueMeta = new ArrayList<>();

    /**
     * 将传入的行数据中存在同名字段过滤后放入当前行中
     *
     * @param rowMeta
     */
    public void putAllIgnoreSame(RowMeta rowMeta) {
        for (ValueMeta vMeta : rowMeta.getValueMeta()) {
            if (getValueMeta(vMeta.getName()) == null) {
                addValueMeta(vMeta);
            }
        }
    }

    public void putAll(RowMeta rowMeta) {
        valueMeta.addAll(rowMeta.getValueMeta());
    }

    /**
     * 将字段名称放入结果集中
     *
     * @param names 新增的字段名称
     */
    public void addName(String... names) {
        for (String name : names) {
            addValueMeta(new ValueMeta(name));
        }
    }

    /**
     * 将字段名称放入结果集中
     *
     * @param names
     */
    public void addName(List<String> names) {
        for (String name : names) {
            addValueMeta(new ValueMeta(name));
        }
    }

    /**
     * 新增字段元数据信息
     *
     * @param meta
     */
    public void addValueMeta(ValueMeta... meta) {
        // Copies the array into a list and hands it to the collection overload, which first
        // creates the list if it is null.
        addValueMeta(Arrays.stream(meta).collect(Collectors.toList()));
    }

    /**
     * 将传入的字段集进行新增
     * @param meta
     */
    public void addValueMeta(Collection<ValueMeta> meta) {
        if (valueMeta == null) {
            valueMeta = new ArrayList<>(1);
        }
        valueMeta.addAll(meta);
    }

    /**
     * 获取一个列的元数据信息
     *
     * @param index 索引
     * @return
     */
    public ValueMeta getValueMeta(int index) {
        // An index past the end gives null; for example, index 3 with three columns fails 3 < 3 +
        // 1.
        if (valueMeta == null || valueMeta.size() < index + 1) {
            return null;
        }
        return valueMeta.get(index);
    }

    /**
     * 根据字段名获取元数据
     *
     * @param name
     * @return
     */
    public ValueMeta getValueMeta(String name) {
        if (valueMeta == null || name == null) {
            return null;
        }
        for (ValueMeta vMeta : valueMeta) {
            // Every stored column must have a non-null name here; "ID" matches a column named
            // "id".
            if (vMeta.getName().equalsIgnoreCase(name)) {
                return vMeta;
            }
        }
        return null;
    }

    @Override
    public Object create() {
        // The capacity only reserves room for one value per column, so the returned row starts
        // with size 0.
        int size = 0;
        if (valueMeta != null) {
            size = valueMeta.size();
        }
        return new ArrayList<>(size);
    }

    @Override
    public String getName() {
        return null;
    }

    /**
     * 将不存在的字段名称加入元数据
     *
     * @param nameCollection 所有字段名称
     */
    public void putMeta(Collection<String> nameCollection) {
        // A name already present in any letter case is skipped, and a name repeated within
        // nameCollection is added once, because each addition is seen by the next lookup.
        for (String name : nameCollection) {
            if (getValueMeta(name) == null) {
                this.addValueMeta(new ValueMeta(name));
            }
        }
    }

    /**
     * 将列名称列表输出
     *
     * @return
     */
    public List<String> getMetaNameList() {
        return valueMeta.stream().map(ValueMeta::getName).collect(Collectors.toList());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RowMeta) {
            RowMeta rowMeta = (RowMeta) obj;
            // Equal only when both hold the same number of columns with an equal ValueMeta at each
            // position, so the same columns in another order compare unequal.
            if (rowMeta.getValueMeta() != null && rowMeta.getValueMeta().size() == this.valueMeta.size()) {
                int i = 0;
                for (ValueMeta valueMeta : this.valueMeta) {
                    if (!valueMeta.equals(rowMeta.getValueMeta(i))) {
                        return false;
                    }
                    i++;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前元数据大小
     *
     * @return
     */
    public int size() {
        return valueMeta.size();
    }
}
