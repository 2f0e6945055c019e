/*
 * Holds a table's rows in one of two modes. In non-batch mode, add puts rows straight into the
 * rows list. In batch mode, add puts them in a deque, and forEach moves them into rows while
 * passing each one to the consumer. Batch mode lasts until end(true) is set; forEach then flushes
 * what is left, clears the queue and turns batch off, so afterwards size and get see every row.
 * The batch and end flags are volatile, so a write from one thread is visible to a forEach loop
 * running in another.
 */
package com.privera.offbeat.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import lombok.Data;
import org.springframework.util.CollectionUtils;

/**
 * 用于数据存储格式化
 */
@Data
public class RowData {
    private volatile Boolean batch = Boolean.FALSE;
    private volatile Boolean end = Boolean.FALSE;
    private List<List<Object>> rows = new ArrayList<>();
    private LinkedBlockingDeque<List<Object>> queue = new LinkedBlockingDeque<>();
    public boolean batch() {
        return this.batch;
    }
    public RowData batch(Boolean batch) {
        this.batch = batch;
        return this;
    }
    public boolean end() {
        return this.end;
    }
    public RowData end(Boolean end) {
        this.end = end;
        return this;
    }
    /**
     * 根据列数据创建
     *
     * @param batch 是否是流式
     * @param rows  所有行数据
     * @return
     */
    public static RowData create(Boolean batch, List<List<Object>> rows) {
        RowData result = new RowData();
        result.setBatch(batch);
        if (!CollectionUtils.isEmpty(rows)) {
            rows.forEach(result::add);
        }
        return result;
    }

    /**
     * 提供迭代方式
     *
     * @param consumer
     */
    public void forEach(BiConsumer<Integer, List<Object>> consumer) {
        if (consumer == null) {
            return;
        }
        AtomicInteger index = new AtomicInteger(0);
        if (batch()) {
            // Keeps looping without blocking until end is set, taking one queued row per pass;
            // once end is seen, the rows still queued are delivered in order before the method
            // returns.
            while (true) {
                if (end()) {
                    Iterator<List<Object>> iterator = getQueue().iterator();
                    while (iterator.hasNext()) {
                        List<Object> value = iterator.next();
                        getRows().add(value);
                        consumer.accept(index.getAndIncrement(), value);
                    }
                    queue.clear();
                    batch(Boolean.FALSE);
                    return;
                }
                if (getQueue().peekFirst() != null) {
                    List<Object> value = getQueue().pollFirst();
                    getRows().add(value);
                    consumer.accept(index.getAndIncrement(), value);
                }
            }
        } else {
            rows.forEach(row -> consumer.accept(index.getAndIncrement(), row));
        }
    }

    /**
     * 新增一行数据
     *
     * @param row
     */
    public void add(List<Object> row) {
        if (batch()) {
            queue.addLast(row);
        } else {
            rows.add(row);
        }
    }

    /**
     * 为每一行数据的最后一列添加一个数据
     *
     * @param value
     */
    public void add2LastColumn(Object value) {
        // In batch mode the queued rows get the value too, then the rows already stored; for
        // example, two queued rows and three stored rows each grow by one column.
        if (batch()) {
            for (List<Object> row : queue) {
                row.add(value);
            }
        }
        for (List<Object> row : rows) {
            row.add(value);
        }
    }

    public int size() {
        return rows.size();
    }

    public List<Object> get(int rowIndex) {
        return rows.get(rowIndex);
    }
}
