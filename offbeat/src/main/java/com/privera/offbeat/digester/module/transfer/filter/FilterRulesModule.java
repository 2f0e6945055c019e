/*
 * Registers Digester rules for a filters element. It becomes a FilterMeta whose attributes fill
 * its properties, with "output" and "input" stored as outputStr and inputStr, and it is passed to
 * the enclosing object's addTransfer. Each nested filter element becomes a ValueMeta added to it.
 */
package com.privera.offbeat.digester.module.transfer.filter;

import com.privera.offbeat.core.ValueMeta;
import com.privera.offbeat.digester.module.common.DefaultAbstractRulesModule;
import com.privera.offbeat.extend.transfer.filter.FilterMeta;

public class FilterRulesModule extends DefaultAbstractRulesModule {

  /**
   * Element path from the document root; the child rule appends "/filter".
   */
  public static final String FILTERS_PATTERN = "offbeat-etl/transfer/filters";

  @Override
  protected void configure() {
    // 注册transfer
    forPattern(FILTERS_PATTERN).createObject().ofType(FilterMeta.class)
        .then()
        .setProperties()
        .addAlias("output").forProperty("outputStr")
        .addAlias("input").forProperty("inputStr")
        .then().setNext("addTransfer").withParameterType(FilterMeta.class);
    // 注册表达式
    forPattern(FILTERS_PATTERN + "/filter")
        .createObject().ofType(ValueMeta.class)
        .then().setProperties()
        .then().setNext("add").withParameterType(ValueMeta.class);
  }

}
