package com.privera.offbeat.extend.transfer.validator;

import lombok.Data;

/**
 * 校验规则 &lt;validator assert="" if="" message="" stopIfFailed=""/&gt;
 */
@Data
public class ValidatorMeta {
    /**
     * 校验表达式，结果为false时校验失败
     */
    private String expression;
    /**
     * 执行条件
     */
    private String condition;
    /**
     * 失败提示信息表达式
     */
    private String message;
    /**
     * 失败后是否不再执行后续规则
     */
    private Boolean stopIfFailed = Boolean.FALSE;
}
