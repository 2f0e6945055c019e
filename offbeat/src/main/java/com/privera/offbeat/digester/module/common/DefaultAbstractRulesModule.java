/*
 * Shared base for the project's rule modules. It holds the element path patterns and the method
 * and property names they use. TRANSFER_PATTERN sits under OFFBEAT_ETL_PATTERN, so a transfer
 * element is only matched as a direct child of the root.
 */
package com.privera.offbeat.digester.module.common;

import org.apache.commons.digester3.binder.AbstractRulesModule;

public abstract class DefaultAbstractRulesModule extends AbstractRulesModule {

    public static final String OFFBEAT_ETL_PATTERN = "offbeat-etl";
    public static final String TRANSFER_PATTERN = "offbeat-etl/transfer";
    public static final String OUTPUT = "output";
    public static final String OUTPUT_STR = "outputStr";
    public static final String INPUT = "input";
    public static final String INPUT_STR = "inputStr";
    public static final String ADD_TRANSFER = "addTransfer";
    public static final String IF = "if";
    public static final String CONDITION = "condition";
}
