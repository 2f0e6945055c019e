/*
 * Acts as the transfer's own node. It yields no rows and ignores its input. Its work is done in
 * init, which stores each evaluated context variable and then a dictionary for each dict meta in
 * the run context.
 */
package com.privera.offbeat.extend.transfer.module;

import com.privera.offbeat.core.Context;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.core.Transfer;
import com.privera.offbeat.core.enums.Status;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * &lt;transfer&gt; 本身：初始化时把变量和字典放入运行上下文，开始节点由 TransferManager 执行
 */
@Data
public class TransferModule implements Transfer {

  private TransferModuleMeta meta;

  private Status status;

  @Override
  public String getName() {
    return meta.getName();
  }

  @Override
  public Map<String, RowSet> execute() {
    // Returns a new empty map, so nothing flows out of this node.
    return new HashMap<>();
  }

  @Override
  public void init(Context context) {
    if (meta.getContextVar() != null) {
      // Each value is put before the next expression is evaluated, so later expressions see a
      // context that already holds the earlier ones.
      meta.getContextVar().forEach(var -> context.put(var.getName(), context.getValue(var.getExpression(), context)));
    }
    if (meta.getDict() != null) {
      // Each dict meta builds a fresh Dictionary on every init, so dictionaries are not carried
      // over between runs.
      meta.getDict().forEach(dict -> context.put(dict.getName(), dict.create()));
    }
    this.status = Status.INIT;
  }

  @Override
  public void dispose() {
    this.status = Status.FINISHED;
  }

  @Override
  public void inputData(Map<String, RowSet> rowSets) {
  }
}
