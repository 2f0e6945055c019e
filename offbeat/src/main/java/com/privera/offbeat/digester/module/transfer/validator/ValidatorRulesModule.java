/*
 * Registers Digester rules for a validators element and its validator children. The container
 * becomes a ValidatorsMeta passed to addTransfer, with "output" and "input" aliased to outputStr
 * and inputStr. Each validator child becomes a ValidatorMeta whose "assert" attribute fills
 * expression and "if" fills condition. It is then added to the container through add.
 */
package com.privera.offbeat.digester.module.transfer.validator;

import com.privera.offbeat.digester.module.common.DefaultAbstractRulesModule;
import com.privera.offbeat.extend.transfer.validator.ValidatorMeta;
import com.privera.offbeat.extend.transfer.validator.ValidatorsMeta;

public class ValidatorRulesModule extends DefaultAbstractRulesModule {

  public static final String VALIDATOR_PATTERN = "offbeat-etl/transfer/validators";

  @Override
  protected void configure() {
    // 注册转换器
    forPattern(VALIDATOR_PATTERN).createObject().ofType(ValidatorsMeta.class).then()
        .setProperties()
        .addAlias("output").forProperty("outputStr")
        .addAlias("input").forProperty("inputStr")
        .then().setNext("addTransfer").withParameterType(ValidatorsMeta.class);
    // 注册校验规则
    forPattern(VALIDATOR_PATTERN + "/validator").createObject().ofType(ValidatorMeta.class).then()
        .setProperties()
        .addAlias("assert").forProperty("expression")
        .addAlias("if").forProperty("condition")
        .then().setNext("add").withParameterType(ValidatorMeta.class);
  }

}
