/*
 * Registers Digester rules for a sql-exec element and its statement children. The element becomes
 * a SqlExecutorMeta passed to addTransfer. Each select, insert, update or delete child becomes a
 * SqlMeta with its "if" attribute as condition. It gets a markup rule bound to addSimple and is
 * then handed on through setNext.
 */
package com.privera.offbeat.digester.module.transfer.sql;

import com.privera.offbeat.digester.markup.SetMarkupSegmentRule;
import com.privera.offbeat.digester.module.common.DefaultAbstractRulesModule;
import com.privera.offbeat.extend.transfer.sql.SqlExecutorMeta;
import com.privera.offbeat.extend.transfer.sql.SqlMeta;

public class SqlExecRulesModule extends DefaultAbstractRulesModule {

  /**
   * Instance fields, not static, so they are only reachable inside this module.
   */
  final String SQL_EXEC_PATTERN = "offbeat-etl/transfer/sql-exec";
  final String SELECT = "select";
  final String INSERT = "insert";
  final String UPDATE = "update";
  final String DELETE = "delete";

  /**
   * A select statement is handed to addSelect; the three writing statements all go to addExecute.
   */
  final String ADD_SELECT = "addSelect";
  final String ADD_EXECUTE = "addExecute";

  @Override
  protected void configure() {
    // 注册转换器
    forPattern(SQL_EXEC_PATTERN).createObject().ofType(SqlExecutorMeta.class)
        .then().setProperties()
        .addAlias("output").forProperty("outputStr")
        .addAlias("input").forProperty("inputStr")
        .then().setNext("addTransfer").withParameterType(SqlExecutorMeta.class);
    segment(SELECT, ADD_SELECT);
    segment(INSERT, ADD_EXECUTE);
    segment(UPDATE, ADD_EXECUTE);
    segment(DELETE, ADD_EXECUTE);

  }

  /**
   * Builds the rules for one statement kind; for example, segment("update", "addExecute") covers
   * "offbeat-etl/transfer/sql-exec/update" and its nested "if".
   */
  private void segment(String pattern , String method){
    // Each call makes new rule objects, so no rule instance is shared between patterns.
    SetMarkupSegmentRule simple = new SetMarkupSegmentRule("addSimple");
    SetMarkupSegmentRule condition = new SetMarkupSegmentRule("addCondition");
    forPattern(SQL_EXEC_PATTERN +"/"+ pattern).createObject().ofType(SqlMeta.class)
        .then().setProperties().addAlias("if").forProperty("condition")
        .then().addRule(simple)
        .then().setNext(method).withParameterType(SqlMeta.class);
    // An if element inside a statement gets its own markup rule, bound to addCondition.
    forPattern(SQL_EXEC_PATTERN +"/"+ pattern+"/if").addRule(condition);
    // 注册 insert generate key
    if(INSERT.equals(pattern)) {
      // Only insert statements accept a select-key child; for the other kinds that element has no
      // rule.
      SetMarkupSegmentRule addSelectKey = new SetMarkupSegmentRule("addSelectKey");
      forPattern(SQL_EXEC_PATTERN +"/"+ pattern+"/select-key").addRule(addSelectKey);
    }
  }


}
