/*
 * Names a field to sort on and a direction, ascending unless configured. getSortType throws for a
 * type that matches no SortType constant.
 */
package com.privera.offbeat.extend.transfer.sort;

import com.privera.offbeat.extend.transfer.sort.enums.SortType;

import lombok.Data;

/**
 * 排序规则 &lt;sort field="" type="asc|desc"/&gt;
 */
@Data
public class SortMeta {
  private String fieldName;
  private String type = SortType.asc.name();

  public SortType getSortType() {
    return SortType.valueOf(type);
  }
}
