/*
 * Builds and transforms RowSet tables: from name managers, column lists, maps, or objects read by
 * reflection. It can also render a table as Markdown or regroup several named tables by a field
 * value. Each builder first defines the column metas and then adds rows in the same column order.
 */
package com.privera.offbeat.utils;

import com.privera.offbeat.core.NameManager;
import com.privera.offbeat.core.RowData;
import com.privera.offbeat.core.RowMeta;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.core.ValueMeta;
import com.privera.offbeat.exception.TransferException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class RowSetUtils {
    
    /**
     * markdown 输出
     *
     * @param rowSet 数据
     * @return markdown
     */
    public static String markdown(RowSet rowSet) {
        // A null table renders as an empty string rather than throwing.
        if (rowSet == null) {
            return "";
        }
        List<String> columns = rowSet.getRowMeta().getMetaNameList();
        StringBuilder content = new StringBuilder();
        // Writes a header line, then a separator with one "---" per column, then one line per row.
        // Null cells render as empty text.
        content.append("|");
        for (String column : columns) {
            content.append(column).append("|");
        }
        content.append(System.lineSeparator());
        content.append("|");
        for (String column : columns) {
            content.append("---").append("|");
        }
        content.append(System.lineSeparator());
        rowSet.getRowData().forEach((index, row) -> {
            content.append("|");
            row.forEach(value -> content.append(value == null ? "" : value.toString()).append("|"));
            content.append(System.lineSeparator());
        });
        return content.toString();
    }
    
    /**
     * 创建 名称管理器
     *
     * @param managers 名称管理器
     * @return 表格
     */
    public static RowSet createNameManager(List<NameManager> managers) {
        RowSet rowSet = new RowSet();
        // Two fixed columns, and each manager becomes one row of its name and values.
        rowSet.addRowMeta("name").addRowMeta("values");
        for (NameManager manager : managers) {
            List<Object> row = new ArrayList<>();
            row.add(manager.getName());
            row.add(manager.getValues());
            rowSet.addRow(row);
        }
        return rowSet;
    }
    
    /**
     * 创建表格
     *
     * @param fields 字段
     * @return 表格
     */
    public static RowSet createRowSet(String... fields) {
        RowSet rowSet = new RowSet();
        // Creates columns only, with no rows.
        Arrays.stream(fields).forEach(name -> rowSet.getRowMeta().addValueMeta(new ValueMeta(name)));
        return rowSet;
    }
    
    /**
     * 按字段对每个数据进行分组 再分组映射
     *  组名 dataSourceName rowSet
     * @param inputData input
     * @param field     分组字段
     * @return 分组map
     */
    public static Map<Object, Map<String, RowSet>> groupBy(Map<String, RowSet> inputData, String field) {
        //检测分组字段
        if (!StringUtils.hasText(field)) {
            throw new TransferException("分组字段不能为空");
        }
        Map<Object, Map<String, RowSet>> result = new LinkedHashMap<>();
        // Each source table is split by the field's values and then transposed, so the outer key
        // is the group value and the inner key is the source name. For example, source A with
        // groups east and west and source B with only east give {east:{A,B}, west:{A}}.
        inputData.forEach((key, value) -> {
            Map<Object, RowSet> groupResult = value.groupBy(field);
            groupResult.forEach((groupKey, groupValue) -> {
                Map<String, RowSet> rowSetMap = result.get(groupKey);
                if (rowSetMap == null) {
                    rowSetMap = new LinkedHashMap<>();
                }
                rowSetMap.put(key, groupValue);
                result.put(groupKey, rowSetMap);
            });
        });
        //补全空白数据
        for (Map.Entry<Object, Map<String, RowSet>> resultEntry : result.entrySet()) {
            for (Map.Entry<String, RowSet> rowSetEntry : inputData.entrySet()) {
                if (resultEntry.getValue().get(rowSetEntry.getKey()) == null) {
                    RowSet nullDataRowSet = new RowSet();
                    nullDataRowSet.setRowMeta(rowSetEntry.getValue().getRowMeta());
                    resultEntry.getValue().put(rowSetEntry.getKey(), nullDataRowSet);
                }
            }
        }
        return result;
    }
    
    /**
     * 通过字段和数据创建数据集
     *
     * @param columns 数据字段
     * @param rows    数据
     * @return 数据集
     */
    public static RowSet createFormColumnAndData(List<String> columns, List<Map<?, ?>> rows) {
        RowSet rowSet = new RowSet();
        RowMeta rowMeta = new RowMeta();
        // Columns follow the given list order.
        List<ValueMeta> metas = columns.stream().map(ValueMeta::new).collect(Collectors.toList());
        rowMeta.addValueMeta(metas);
        rowSet.setRowMeta(rowMeta);
        AtomicInteger index = new AtomicInteger();
        for (Map<?, ?> row : rows) {
            // The counter must match the position of the row just appended. This holds because the
            // table starts with no rows.
            int rowIndex = index.getAndIncrement();
            rowSet.addEmptyRow();
            //生成所有字段内容
            columns.forEach(field -> rowSet.setValue(rowIndex, field, row.get(field)));
        }
        return rowSet;
    }
    
    /**
     * 从map 创建
     * key为字段 value为值
     *
     * @param list list
     * @param <K>  k
     * @param <V>  v
     * @return rowset
     */
    public static <K, V> RowSet createFromMap(List<Map<K, V>> list) {
        RowSet rowSet = new RowSet();
        // A null or empty list gives a table with no columns.
        if (CollectionUtils.isEmpty(list)) {
            return rowSet;
        }
        // Column names come only from the first map's keys, and a null key becomes the column
        // "null".
        Map<K, V> meta = list.get(0);
        rowSet.getRowMeta().addValueMeta(meta.keySet().stream().map(obj -> new ValueMeta(obj == null ? "null" : obj.toString())).collect(Collectors.toList()));
        //初始化数据
        for (Map<K, V> map : list) {
            List<Object> row = new ArrayList<>();
            for (String name : rowSet.getRowMeta().getMetaNameList()) {
                row.add(map.get(name));
            }
            rowSet.addRow(row);
        }
        return rowSet;
    }
    
    /**
     * 从对象中创建
     * 默认按顺序
     *
     * @param list  数据
     * @param clazz 对象类型
     * @param <T>   类型
     * @return 返回数据集
     */
    public static <T> RowSet createFromObject(List<T> list, Class<T> clazz) {
        // Defaults to non-batch reading.
        return createFromObject(list, false, clazz);
    }
    
    /**
     * 从对象中创建
     *
     * @param list  数据
     * @param batch 是否批量读取
     * @param clazz 对象类型
     * @param <T>   类型
     * @return 返回数据集
     */
    @SneakyThrows
    public static <T> RowSet createFromObject(List<T> list, boolean batch, Class<T> clazz) {
        RowSet rowSet = new RowSet();
        if (CollectionUtils.isEmpty(list)) {
            return rowSet;
        }
        // Column names are the field names in FieldUtils order. readFormObject fetches the field
        // list again, so values line up only if that order is stable between calls.
        List<Field> fields = FieldUtils.getFields(clazz);
        fields.forEach(field -> field.setAccessible(true));
        //数据列信息
        rowSet.getRowMeta().addValueMeta(fields.stream().map(field -> new ValueMeta(field.getName())).collect(Collectors.toList()));
        //根据是否批量读取 处理数据
        rowSet.setRowData(RowData.create(batch, readFormObject(list, clazz)));
        return rowSet;
    }
    
    /**
     * 从对象中读取数据
     *
     * @param list  对象列表
     * @param clazz 类型
     * @param <T>   类型
     * @return 数据
     */
    @SneakyThrows
    public static <T> List<List<Object>> readFormObject(List<T> list, Class<T> clazz) {
        List<Field> fields = FieldUtils.getFields(clazz);
        fields.forEach(f -> f.setAccessible(true));
        List<List<Object>> rows = new ArrayList<>();
        for (T object : list) {
            List<Object> row = new ArrayList<>();
            for (Field field : fields) {
                // Reflection access failures are rethrown unchecked via @SneakyThrows.
                row.add(field.get(object));
            }
            rows.add(row);
        }
        return rows;
    }
    
    /**
     * 读取对象作为行数据
     *
     * @param object 对象
     * @return 数据行
     */
    @SneakyThrows
    public static List<Object> readFormObject(Object object) {
        // Uses the object's runtime class, so a null object fails here with NullPointerException.
        List<Field> fields = FieldUtils.getFields(object.getClass());
        fields.forEach(f -> f.setAccessible(true));
        List<Object> row = new ArrayList<>();
        for (Field field : fields) {
            row.add(field.get(object));
        }
        return row;
    }
}
