/*
 * Registers one Digester rule chain. It turns a join element into a JoinMeta, copies attributes
 * into properties with "output" and "input" aliased to outputStr and inputStr, and passes it to
 * the enclosing object's addTransfer.
 */
package com.privera.offbeat.digester.module.transfer.join;

import com.privera.offbeat.digester.module.common.DefaultAbstractRulesModule;
import com.privera.offbeat.extend.transfer.join.JoinMeta;

public class JoinRulesModule extends DefaultAbstractRulesModule {

  /**
   * Join has no child pattern, so nested elements get no rules here.
   */
  public static final String JOIN_PATTERN = "offbeat-etl/transfer/join";

  @Override
  protected void configure() {
    // 注册transfer
    forPattern(JOIN_PATTERN).createObject().ofType(JoinMeta.class)
        .then()
        .setProperties()
        .addAlias("output").forProperty("outputStr")
        .addAlias("input").forProperty("inputStr")
        .then().setNext("addTransfer").withParameterType(JoinMeta.class);
  }

}
