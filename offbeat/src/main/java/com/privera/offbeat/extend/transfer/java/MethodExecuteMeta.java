/*
 * Configures a step that evaluates a list of named expressions, with the run mode taken from type,
 * once by default. create builds a MethodExecute bound to this metadata.
 */
package com.privera.offbeat.extend.transfer.java;

import com.privera.offbeat.core.TransferBaseMeta;
import com.privera.offbeat.core.TransferMeta;
import com.privera.offbeat.core.ValueMeta;
import com.privera.offbeat.extend.transfer.java.enums.MethodExecuteType;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 方法执行配置 &lt;method-exec type="once|byRow"&gt;&lt;method name="" expression=""/&gt;&lt;/method-exec&gt;
 */
@Data
public class MethodExecuteMeta extends TransferBaseMeta implements TransferMeta {

    private String type = MethodExecuteType.once.name();

    private List<ValueMeta> methods = new ArrayList<>();

    public MethodExecuteType getMethodExecuteType() {
        // valueOf is case-sensitive and throws IllegalArgumentException when type names no
        // MethodExecuteType constant.
        return MethodExecuteType.valueOf(type);
    }

    public void add(ValueMeta meta) {
        // Methods keep their configured order, and repeated names are kept as separate entries.
        this.methods.add(meta);
    }

    @Override
    public Object create() {
        MethodExecute execute = new MethodExecute();
        execute.setMeta(this);
        return execute;
    }
}
