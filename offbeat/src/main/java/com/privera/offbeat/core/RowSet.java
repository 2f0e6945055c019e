/*
 * Carries a named table between steps: rowMeta gives the column names and order, rowData holds the
 * rows, and each row's values line up by position with the columns. Name-based access goes through
 * getColIndexByName, which ignores case and gives -1 for an unknown name. Iteration, grouping,
 * copying and conversion all run through RowData.forEach, so on a batch RowData they keep waiting
 * until end() is called. Only after that do size and getRow see the streamed rows.
 */
package com.privera.offbeat.core;

import com.privera.offbeat.exception.TransferException;
import com.privera.offbeat.utils.BeanUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.SneakyThrows;
import lombok.ToString;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 用于在执行器之间传输数据，包括元数据，以及数据
 */
@ToString
@Data
public class RowSet {
    private String name;
    private RowMeta rowMeta;
    private RowData rowData;

    /**
     * Each constructor starts with a non-batch RowData, so added rows are stored directly and
     * counted by size at once.
     */
    public RowSet() {
        rowMeta = new RowMeta();
        rowData = RowData.create(Boolean.FALSE, new ArrayList<>());
    }

    public RowSet(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
        rowData = RowData.create(Boolean.FALSE, new ArrayList<>());
    }

    public RowSet(RowMeta rowMeta, List<List<Object>> rowData) {
        this.rowMeta = rowMeta;
        this.rowData = RowData.create(Boolean.FALSE, rowData);
    }

    /**
     * 结束当前的资源流
     *
     * @return
     */
    public RowSet end() {
        getRowData().end(Boolean.TRUE);
        return this;
    }

    /**
     * 新增字段列，字段已存在时不做处理
     *
     * @param field
     * @return
     */
    public RowSet addRowMeta(String field) {
        // Pads every existing row with null so the rows stay aligned with the new column; a name
        // already present in any case leaves everything unchanged.
        if (!exists(field)) {
            rowMeta.getValueMeta().add(new ValueMeta(field));
            add2LastColumn(null);
        }
        return this;
    }

    /**
     * 为每一行数据的最后一列添加一个数据
     *
     * @param value
     */
    public void add2LastColumn(Object value) {
        rowData.add2LastColumn(value);
    }

    /**
     * 新增行数据数据
     *
     * @param row
     * @return
     */
    public RowSet addRow(List<Object> row) {
        getRowData().add(row);
        return this;
    }

    /**
     * 新增行数据数据
     *
     * @param rows
     * @return
     */
    public RowSet addRows(List<List<Object>> rows) {
        if (!CollectionUtils.isEmpty(rows)) {
            rows.forEach(this::addRow);
        }
        return this;
    }
    /**
     * 根据名称和值创建一个只有一行一列的结果集
     *
     * @param name
     * @param value
     * @return
     */
    public static RowSet createSingleRowSet(String name, Object value) {
        RowSet rowSet = new RowSet();
        rowSet.getRowMeta().addValueMeta(new ValueMeta(name));
        List<Object> row = new ArrayList<>();
        row.add(value);
        rowSet.getRowData().add(row);
        return rowSet;
    }

    /**
     * 根据某一列进行分组
     *
     * @param fieldName 分组的字段
     * @return 分组后的结果
     */
    public Map<Object, RowSet> groupBy(String fieldName) {
        Map<Object, RowSet> result = new LinkedHashMap<>();
        // A blank field name throws here. Keys follow first-seen order, and null values are
        // grouped under NullObject. Every group shares this rowMeta instance and the same row
        // lists, not copies. For example, column values a, null, a give group a with rows 0 and 2,
        // and a NullObject group with row 1.
        int colIndex = getColIndexByName(fieldName);
        if (colIndex < 0) {
            return result;
        }
        if(rowData==null) {
            return result;
        }
        AtomicInteger rowIndex = new AtomicInteger();
        rowData.forEach((index, row) -> {
            // Reads by counter rather than from the row argument; RowData.forEach stores each row
            // in its list before the callback, so the counter points at the row being handled.
            Object value = getValue(rowIndex.getAndIncrement(), colIndex);
            Object key = value == null ? NullObject.getInstance() : value;
            RowSet rowSet = result.get(key);
            if (rowSet == null) {
                rowSet = new RowSet(rowMeta);
            }
            rowSet.addRow(row);
            result.put(key, rowSet);
        });
        return result;
    }

    /**
     * 创建副本
     *
     * @return
     */
    public RowSet copy() {
        // Only column names are carried over, into fresh ValueMeta objects; each row becomes a new
        // list, but the values inside are shared.
        RowSet result = new RowSet();
        result.getRowMeta().addName(getRowMeta().getMetaNameList());
        this.forEach((index, row) -> result.addRow(new ArrayList<>(row)));
        return result;
    }

    /**
     * 获取行数
     *
     * @return
     */
    public int size() {
        if (rowData != null) {
            return rowData.size();
        }
        return 0;
    }

    /**
     * 读取数据值
     *
     * @param rowIndex
     * @param colIndex
     * @return
     */
    public Object getValue(int rowIndex, int colIndex) {
        List<Object> row = getRow(rowIndex);
        if (row == null) {
            return null;
        }
        // A row shorter than the requested column gives null, for example column 4 of a
        // three-value row, while a row index out of range still throws from getRow.
        if (colIndex >= row.size()) {
            return null;
        }
        return getRow(rowIndex).get(colIndex);
    }

    /**
     * 根据列名称读取该行指定列的数据
     *
     * @param rowIndex
     * @param field
     * @param <T>
     * @return
     */
    public <T> T getValue(int rowIndex, String field) {
        // An unknown column gives null; the value is cast unchecked to the caller's T.
        int colIndex = getColIndexByName(field);
        if (colIndex == -1) {
            return null;
        }
        return (T) getRow(rowIndex).get(colIndex);
    }

    /**
     * 根据列名查找对应的序号
     * 找到返回索引，找不到返回-1
     *
     * @param field
     * @return
     */
    public int getColIndexByName(String field) {
        // A null or whitespace-only name throws instead of returning -1; matching ignores case,
        // passes over columns with null names and returns the first hit.
        if (!StringUtils.hasText(field)) {
            throw new TransferException("字段不能为空");
        }
        AtomicInteger index = new AtomicInteger();
        for (ValueMeta valueMeta : rowMeta.getValueMeta()) {
            if (valueMeta.getName() != null && valueMeta.getName().equalsIgnoreCase(field)) {
                return index.get();
            }
            index.getAndIncrement();
        }
        return -1;
    }

    /**
     * 是否存在字段
     *
     * @param fieldName
     * @return
     */
    public boolean exists(String fieldName) {
        return getColIndexByName(fieldName) != -1;
    }

    /**
     * 读取一行数据
     *
     * @param rowIndex 行号
     * @return
     */
    public List<Object> getRow(int rowIndex) {
        return rowData.get(rowIndex);
    }

    /**
     * 设置一个值
     *
     * @param rowIndex 行号
     * @param name     字段名称
     * @param value    值
     */
    public void setValue(int rowIndex, String name, Object value) {
        setValue(rowIndex, getColIndexByName(name), value);
    }

    /**
     * 设置一个值
     *
     * @param rowIndex 行号
     * @param colIndex 列号
     * @param value    值
     */
    public void setValue(int rowIndex, Integer colIndex, Object value) {
        // A negative index, such as -1 for an unknown name, makes the call do nothing; the row
        // must already have that position, because List.set does not grow it.
        if (colIndex > -1) {
            getRow(rowIndex).set(colIndex, value);
        }
    }

    /**
     * 将结果集以表格形式显示
     */
    public void print() {
        // Writes a header line, a separator line of --- cells and one line per row to standard
        // output, with cells separated by |.
        List<String> columns = rowMeta.getValueMeta().stream().map(ValueMeta::getName).collect(Collectors.toList());
        printRow(columns, true);
        rowData.forEach((index, data) -> {
            printRow(data, false);
        });
    }

    private void printRow(List<?> list, boolean header) {
        StringJoiner content = new StringJoiner("|");
        StringJoiner headers = new StringJoiner("|");
        for (Object value : list) {
            content.add(value == null ? "null" : value.toString());
            if (header) {
                headers.add("---");
            }
        }
        System.out.println("|" + content.toString() + "|");
        if (header) {
            System.out.println("|" + headers.toString() + "|");
        }
    }

    /**
     * 新增空行数据，并返回行号
     *
     * @return
     */
    public Integer addEmptyRow() {
        // Adds one null per column so later setValue calls by column fit the row; the returned
        // size() - 1 is, for example, 0 for the first row.
        List<Object> row = new ArrayList<>();
        getRowMeta().getValueMeta().forEach(meta -> {
            row.add(null);
        });
        addRow(row);
        return size() - 1;
    }

    /**
     * 按当前列名从Map列表中读取行数据
     *
     * @param list
     * @return
     */
    @SneakyThrows
    public <K, V> List<List<Object>> readFormMap(List<Map<K, V>> list) {
        List<List<Object>> result = new ArrayList<>();
        List<String> columns = getRowMeta().getMetaNameList();
        // Builds one list per map in column order, looking up the exact column name, so a key that
        // differs only in case gives null; the rows are returned, not added to this set.
        for (Map<K, V> rows : list) {
            List<Object> row = new ArrayList<>();
            for (String column : columns) {
                V value = rows.get(column);
                row.add(value);
            }
            result.add(row);
        }
        return result;
    }

    /**
     * 将当前的结果集转换成Map列表
     *
     * @return
     */
    public List<Map<String, Object>> toMap() {
        List<Map<String, Object>> list = new ArrayList<>();
        int size = size();
        for (int index = 0; index < size; index++) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : getRowMeta().getMetaNameList()) {
                row.put(field, getValue(index, field));
            }
            list.add(row);
        }
        return list;
    }

    /**
     * 转换成指定对象列表
     *
     * @param clazz
     * @param <T>
     * @return
     */
    public <T> List<T> toObject(Class<T> clazz) {
        List<T> result = new ArrayList<>();
        List<String> columns = rowMeta.getMetaNameList();
        // One map is cleared and refilled for each row before conversion, so each row must hold at
        // least as many values as there are columns.
        Map<String, Object> value = new HashMap<>();
        this.forEach((index, row) -> {
            value.clear();
            for (int colIndex = 0; colIndex < columns.size(); colIndex++) {
                value.put(columns.get(colIndex), row.get(colIndex));
            }
            T t = BeanUtils.convertValue(value, clazz);
            result.add(t);
        });
        return result;
    }

    /**
     * 行遍历
     *
     * @param consumer
     */
    public void forEach(BiConsumer<Integer, List<Object>> consumer) {
        rowData.forEach(consumer::accept);
    }

    /**
     * 将一个结果集的所有数据写入本结果集中
     * 两个结果集的元数据必须一致
     * @param rowSet
     */

    public void putAll(RowSet rowSet) {
        // Relies on RowMeta.equals, meaning the same column count and an equal ValueMeta at each
        // position; the incoming row lists are added as they are, without copying.
        if (rowSet.getRowMeta() == null || !rowSet.getRowMeta().equals(getRowMeta())) {
            throw new TransferException("合并结果集失败");
        }
        rowSet.getRowData().forEach((index, rowData) -> {
            addRow(rowData);
        });
    }

    /**
     * 读出所有结果集中的错误信息
     *
     * @return
     */
    public List<String> errors() {
        // Takes the offbeat_message column from every row in order and adds null for empty cells,
        // so positions match rows; without that column the list is empty.
        int colIndex = getColIndexByName("offbeat_message");
        List<String> messages = new ArrayList<>();
        if (colIndex != -1) {
            this.forEach((index, rowData) -> {
                Object value = rowData.get(colIndex);
                if (value != null) {
                    messages.add(value.toString());
                } else {
                    messages.add(null);
                }
            });
        }
        return messages;
    }

    public void append(RowSet rowSet) {

    }
}
