/*
 * Configures a validation step: an ordered list of rules, which Validator applies in list order,
 * and a flag, on by default, that drops a failure message equal to the one just recorded.
 */
package com.privera.offbeat.extend.transfer.validator;

import com.privera.offbeat.core.TransferBaseMeta;
import com.privera.offbeat.core.TransferMeta;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 校验器元数据
 */
@Data
public class ValidatorsMeta extends TransferBaseMeta implements TransferMeta {

    /**
     * 是否移除重复提示信息
     */
    private Boolean removeDuplicateMessage = Boolean.TRUE;
    /**
     * 数据校验器
     */
    private List<ValidatorMeta> validatorMetas = new ArrayList<>();

    /**
     * 添加验证器
     *
     * @param validatorMeta 校验器
     */
    public void add(ValidatorMeta validatorMeta) {
        // Rules run in the order they are added.
        this.validatorMetas.add(validatorMeta);
    }

    @Override
    public Object create() {
        // The new validator is bound to this meta instance, so it reads this same rule list and
        // flag.
        Validator validator = new Validator();
        validator.setMeta(this);
        return validator;
    }

}
