/*
 * Holds the ordered sort rules of a sort step and builds a Sorter bound to itself. Rules are
 * appended with add, and the list is created on first use. getFirstSortMeta returns rule 0, or
 * null when there are no rules.
 */
package com.privera.offbeat.extend.transfer.sort;

import com.privera.offbeat.core.TransferBaseMeta;
import com.privera.offbeat.core.TransferMeta;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.springframework.util.CollectionUtils;

@Data
public class SorterMeta extends TransferBaseMeta implements TransferMeta {

  private List<SortMeta> sortMetas;

  public void add(SortMeta meta) {
    if (sortMetas == null) {
      sortMetas = new ArrayList<>(0);
    }
    sortMetas.add(meta);
  }

  public SortMeta getFirstSortMeta() {
    if (!CollectionUtils.isEmpty(sortMetas)) {
      return sortMetas.get(0);
    }
    return null;
  }

  @Override
  public Object create() {
    Sorter sorter = new Sorter();
    sorter.setMeta(this);
    return sorter;
  }
}
