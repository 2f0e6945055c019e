/*
 * Registers Digester rules for a sorter element and its sort children. The sorter becomes a
 * SorterMeta passed to addTransfer, with "output" and "input" aliased to outputStr and inputStr.
 * Each sort child becomes a SortMeta whose "field" attribute lands in fieldName and which is added
 * to the SorterMeta through add.
 */
package com.privera.offbeat.digester.module.transfer.sort;

import com.privera.offbeat.digester.module.common.DefaultAbstractRulesModule;
import com.privera.offbeat.extend.transfer.sort.SortMeta;
import com.privera.offbeat.extend.transfer.sort.SorterMeta;

public class SorterRulesModule extends DefaultAbstractRulesModule {

  public static final String SORTER_PATTERN = "offbeat-etl/transfer/sorter";


  @Override
  protected void configure() {
    // 注册转换器
    forPattern(SORTER_PATTERN).createObject().ofType(SorterMeta.class).then().setProperties()
        .addAlias("output").forProperty("outputStr")
        .addAlias("input").forProperty("inputStr")
        .then().setNext("addTransfer").withParameterType(SorterMeta.class);
    // 注册排序
    forPattern(SORTER_PATTERN + "/sort").createObject().ofType(SortMeta.class).then().setProperties()
        .addAlias("field").forProperty("fieldName")
        .then().setNext("add").withParameterType(SortMeta.class);
  }

}
