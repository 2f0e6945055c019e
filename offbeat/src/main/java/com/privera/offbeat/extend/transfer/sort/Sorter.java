/*
 * Sorts the single input row set by one or more fields and passes it on under this step's name.
 * execute checks that there is exactly one input and at least one sort rule. It then chains one
 * comparator per rule in the meta's order, so the first rule ranks highest, sorts the row list and
 * hands the output to the next steps.
 */
package com.privera.offbeat.extend.transfer.sort;

import com.privera.offbeat.core.Context;
import com.privera.offbeat.core.Meta;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.core.Transfer;
import com.privera.offbeat.core.TransferBase;
import com.privera.offbeat.exception.TransferException;
import com.privera.offbeat.extend.transfer.sort.enums.SortType;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 排序器
 *
 */
@Data
public class Sorter extends TransferBase implements Transfer {

  private static final Logger log      = LoggerFactory.getLogger(Sorter.class);

  private SorterMeta          meta;

  private RowSet              outputRowSet;

  @Override
  public Map<String, RowSet> execute() throws TransferException {
    super.validate();
    // Both zero inputs and two or more inputs fail here, so a sort never spans several row sets.
    if (inputData.values().size() != 1) {
      throw new TransferException("每次只能对一个结果集进行排序,请调整名称为:[" + meta.getName() + "]的输入");
    }
    if (CollectionUtils.isEmpty(meta.getSortMetas())) {
      throw new TransferException("请设置名称为:[" + meta.getName() + "]的排序规则");
    }
    // The input row set object is reused as the output instead of building a new one.
    outputRowSet = inputData.values().iterator().next();
    if (outputRowSet.size() > 0) {
      outputRowSet.getRowData().forEach((index, data) -> {

      });
      outputRowSet.getRowData().getRows().sort(generateComparator(outputRowSet));
    }
    outputData.put(meta.getName(), outputRowSet);
    return executeNextTrans(outputData);
  }

  @Override
  public void init(Context root) throws TransferException {
    super.init(root, meta);
    // This empty set only stands until execute replaces it with the input set.
    outputRowSet = new RowSet();
  }

  @Override
  public Meta getMeta() {
    return meta;
  }

  private Comparator<List<Object>> generateComparator(RowSet rowSet) {
    SortMeta firstSortMeta = meta.getFirstSortMeta();
    Comparator<List<Object>> comparator = generateSingleComparator(rowSet, firstSortMeta);
    List<SortMeta> metas = meta.getSortMetas();
    // The loop starts at 1 because rule 0 already built the base comparator. With rules [age desc,
    // name], rows are ordered by age descending and ties are broken by name.
    for (int index = 1; index < metas.size(); index++) {
      comparator = comparator.thenComparing(generateSingleComparator(rowSet, metas.get(index)));
    }
    return comparator;
  }

  private Comparator<List<Object>> generateSingleComparator(RowSet rowSet, SortMeta sortMeta) {
    // The column index is looked up once per rule before sorting starts, so a missing field fails
    // before any row moves.
    int colIndex = rowSet.getColIndexByName(sortMeta.getFieldName());
    if (colIndex < 0) {
      throw new TransferException("排序器:[" + meta.getName() + "]未找到字段为[" + sortMeta.getFieldName() + "]的字段,无法完成排序");
    }
    Comparator<List<Object>> comparator = (o1, o2) -> {
      Object value1 = o1.get(colIndex);
      Object value2 = o2.get(colIndex);
      // In ascending order a null ranks before any value: comparing null with 5 gives -1, and two
      // nulls are equal.
      if (value1 == null && value2 == null) {
        return 0;
      }
      if (value1 == null) {
        return -1;
      } else if (value2 == null) {
        return 1;
      } else {
        // Only the first value's type is checked, and values that aren't Comparable count as
        // equal.
        if (value1 instanceof Comparable) {
          return ((Comparable) value1).compareTo(value2);
        } else {
          return 0;
        }
      }
    };
    // Reversing the whole comparator also flips the null rule, so with desc the nulls come last.
    if (SortType.desc.equals(sortMeta.getSortType())) {
      comparator = comparator.reversed();
    }
    return comparator;
  }

}
