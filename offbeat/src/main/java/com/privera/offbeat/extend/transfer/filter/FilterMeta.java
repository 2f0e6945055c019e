/*
 * Configuration that keeps an ordered list of ValueMeta entries and passes itself to a new Filter
 * through create.
 */
package com.privera.offbeat.extend.transfer.filter;

import com.privera.offbeat.core.TransferBaseMeta;
import com.privera.offbeat.core.TransferMeta;
import com.privera.offbeat.core.ValueMeta;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选配置
 */
@Data
public class FilterMeta extends TransferBaseMeta implements TransferMeta {
    private List<ValueMeta> filters = new ArrayList<>();

    /**
     * Insertion order is the order in which the filters are applied.
     */
    public void add(ValueMeta meta) {
        // The Lombok setter can set the list to null, so add recreates it before appending.
        if (this.filters == null) {
            this.filters = new ArrayList<>();
        }
        this.filters.add(meta);
    }

    /**
     * Each call builds a new Filter from this same configuration object.
     */
    @Override
    public Object create() {
        return new Filter(this);
    }
}
