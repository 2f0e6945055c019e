/*
 * Reuses DictRulesModule for dict elements under offbeat-etl/transfer by handing its constructor
 * that element path and the method name addDictionary.
 */
package com.privera.offbeat.digester.module.transfer.dict;

import com.privera.offbeat.digester.module.common.DictRulesModule;

public class TransferDictRulesModule extends DictRulesModule {

	/**
	 * 字典规则模块的匹配路径
	 */
	public static final String TRANSFER_DICT_PATTERN = "offbeat-etl/transfer/dict";

	public TransferDictRulesModule() {
		super(TRANSFER_DICT_PATTERN, "addDictionary");
	}
}
