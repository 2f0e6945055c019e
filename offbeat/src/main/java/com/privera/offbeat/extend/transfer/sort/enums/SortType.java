/*
 * Direction of one sort rule; only desc changes the comparator, by reversing it.
 */
package com.privera.offbeat.extend.transfer.sort.enums;

public enum SortType {
  asc,
  desc
}
