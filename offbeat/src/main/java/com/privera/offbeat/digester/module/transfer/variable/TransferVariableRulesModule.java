/*
 * Reuses the shared variable rules for var elements under a transfer.
 */
package com.privera.offbeat.digester.module.transfer.variable;

import com.privera.offbeat.digester.module.common.VariableRulesModule;

public class  TransferVariableRulesModule extends VariableRulesModule {

  public static final String TRANSFER_VARIABLE_PATTERN = "offbeat-etl/transfer/var";

  public TransferVariableRulesModule() {
    // The matched element is handed over through a method named addContextVar.
    super(TRANSFER_VARIABLE_PATTERN, "addContextVar");
  }
}
