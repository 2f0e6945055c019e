/*
 * Translates column values through named dictionaries held by the root context and writes the
 * results into the same row set it received. execute requires exactly one input, renames that row
 * set to the step name and publishes it as the output. It then applies each configured lookup in
 * list order, so a later lookup can read a column written by an earlier one.
 */
package com.privera.offbeat.extend.transfer.lookup;

import com.privera.offbeat.core.Context;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.core.Transfer;
import com.privera.offbeat.core.TransferBase;
import com.privera.offbeat.exception.TransferException;
import com.privera.offbeat.extend.dict.Dictionary;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.springframework.util.StringUtils;

@Data
public class DictLookup extends TransferBase implements Transfer {
    private DictLookupsMeta meta;
    private RowSet          outputRowSet;

    @Override
    public Map<String, RowSet> execute() throws TransferException {
        super.validate();
        if (inputData.values().size() != 1) {
            throw new TransferException("名称为:[" + meta.getName() + "]的input数据集长度必须为1");
        }
        // The input row set itself becomes the output, so the lookups modify the input in place.
        outputRowSet = inputData.values().iterator().next();
        outputRowSet.setName(meta.getName());
        outputData.put(meta.getName(), outputRowSet);
        List<DictLookupMeta> elementMetas = meta.getDictLookupMetas();
        for (DictLookupMeta elementMeta : elementMetas) {
            // Without a rename, the result goes into the source column and replaces the original
            // values.
            String name = StringUtils.hasText(elementMeta.getRename()) ? elementMeta.getRename() : elementMeta.getField();
            //如果不存在
            if (!outputRowSet.exists(name)) {
                outputRowSet.addRowMeta(name);
            }
            outputRowSet.forEach((index, row) -> {
                // A missing source column is not an error: every row gets null in the target
                // column.
                int    colIndex = outputRowSet.getColIndexByName(elementMeta.getField());
                Object value    = null;
                if (colIndex != -1) {
                    value = row.get(colIndex);
                }
                outputRowSet.setValue(index, name, lookup(context, elementMeta, value));
            });
        }
        return this.executeNextTrans(outputData);
    }

    private Object lookup(Context context, DictLookupMeta elementMeta, Object value) {
        // A null value returns null without resolving the dictionary, so an unknown dictionary
        // name only fails once a non-null value is met.
        if (value == null) {
            return null;
        }
        Dictionary dictionary = getRoot().getByKey(elementMeta.getDict());
        if (dictionary == null) {
            throw new TransferException("未找到名称为[" + elementMeta.getDict() + "]的字典");
        }
        // Keys are passed as strings, so a numeric 1 and the string "1" look up the same entry.
        if (!elementMeta.getReversed()) {
            return dictionary.get(context, value.toString());
        }
        return dictionary.getReversed(context, value.toString());
    }

    @Override
    public void init(Context root) throws TransferException {
        super.init(root, meta);
        outputRowSet = new RowSet();
    }
}
