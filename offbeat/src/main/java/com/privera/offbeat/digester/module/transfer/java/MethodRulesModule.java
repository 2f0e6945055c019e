/*
 * Registers Digester rules for a method-exec element. It becomes a MethodExecuteMeta whose
 * attributes fill its properties, with "output" and "input" mapped onto outputStr and inputStr,
 * and it is passed to the enclosing object's addTransfer. Every nested method element becomes a
 * ValueMeta given to that MethodExecuteMeta through add.
 */
package com.privera.offbeat.digester.module.transfer.java;

import com.privera.offbeat.core.ValueMeta;
import com.privera.offbeat.digester.module.common.DefaultAbstractRulesModule;
import com.privera.offbeat.extend.transfer.java.MethodExecuteMeta;

public class MethodRulesModule extends DefaultAbstractRulesModule {

  public static final String METHOD_EXEC_PATTERN = "offbeat-etl/transfer/method-exec";

  @Override
  protected void configure() {
    // 注册transfer
    forPattern(METHOD_EXEC_PATTERN).createObject().ofType(MethodExecuteMeta.class)
        .then()
        .setProperties()
        .addAlias("output").forProperty("outputStr")
        .addAlias("input").forProperty("inputStr")
        .then().setNext("addTransfer").withParameterType(MethodExecuteMeta.class);
    // 注册表达式
    forPattern(METHOD_EXEC_PATTERN + "/method")
        .createObject().ofType(ValueMeta.class)
        .then().setProperties()
        .then().setNext("add").withParameterType(ValueMeta.class);
  }

}
