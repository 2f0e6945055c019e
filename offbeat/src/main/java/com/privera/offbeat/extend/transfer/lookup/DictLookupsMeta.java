/*
 * Configures a dictionary lookup step as an ordered list of single lookups, applied in insertion
 * order, and creates the DictLookup bound to it.
 */
package com.privera.offbeat.extend.transfer.lookup;

import com.privera.offbeat.core.TransferBaseMeta;
import com.privera.offbeat.core.TransferMeta;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class DictLookupsMeta extends TransferBaseMeta implements TransferMeta {
    /**
     * The list is final and starts empty, so entries are added through add rather than replaced.
     */
    private final List<DictLookupMeta> dictLookupMetas = new ArrayList<>();

    public void add(DictLookupMeta meta) {
        dictLookupMetas.add(meta);
    }

    @Override
    public Object create() {
        DictLookup lookup = new DictLookup();
        lookup.setMeta(this);
        return lookup;
    }
}
