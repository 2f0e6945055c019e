/*
 * Holds the settings of a module step (context variables, dictionaries and the steps of the same
 * level, keyed by name) and builds a TransferModule bound to itself. Entries are added one at a
 * time, and each list is created on its first add.
 */
package com.privera.offbeat.extend.transfer.module;

import com.privera.offbeat.core.TransferBaseMeta;
import com.privera.offbeat.core.TransferMeta;
import com.privera.offbeat.core.ValueMeta;
import com.privera.offbeat.extend.dict.DictionaryMeta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 子任务
 *
 */
@Data
public class TransferModuleMeta extends TransferBaseMeta implements TransferMeta {

  private List<ValueMeta> contextVar;
  private List<DictionaryMeta> dict;

  /**
   * 同层级的trans
   */
  private Map<String, TransferMeta> subTransferMeta = new LinkedHashMap<>();


  public void addTransfer(TransferMeta meta) {
    // A later transfer with the same name replaces the earlier one but keeps the position of the
    // first insertion, because the map is a LinkedHashMap.
    subTransferMeta.put(meta.getName(), meta);
  }

  public void addContextVar(ValueMeta var) {
    if (contextVar == null) {
      contextVar = new ArrayList<>(0);
    }
    contextVar.add(var);
  }

  public void addDictionary(DictionaryMeta meta) {
    if (dict == null) {
      dict = new ArrayList<>(0);
    }
    dict.add(meta);
  }

  @Override
  public void setStartPointStr(String startPointStr) {
    // A comma-separated string such as "a,b" becomes the array {"a", "b"}, stored in the inherited
    // startPoint field.
    this.startPoint = startPointStr.split(",");
  }

  @Override
  public Object create() {
    TransferModule t = new TransferModule();
    t.setMeta(this);
    return t;
  }
}
