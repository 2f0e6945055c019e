/*
 * Contract for a runnable transformation. It is set up with init(Context), can take named input
 * row sets through inputData, returns named RowSets from execute, reports its Status, exposes its
 * Meta and releases resources in dispose. CONTEXT_NAME and CURRENT_EXECUTE_TRANSFER name entries
 * in a context.
 */
package com.privera.offbeat.core;

import com.privera.offbeat.core.enums.Status;
import com.privera.offbeat.exception.TransferException;

import java.util.Map;

public interface Transfer {
    /**
     * 当前上下文放在上下文中的名称
     */
    String CONTEXT_NAME = "transfer";
    /**
     * 当前正在执行的转换
     */
    String CURRENT_EXECUTE_TRANSFER = "current_execute_transfer";
    /**
     * 获取当前转换名称
     * @return 当前转换名称
     */
    String getName();

    /**
     * 运行转换
     */
    Map<String, RowSet> execute() throws TransferException;

    /**
     * 初始化方法
     * @param context 上下文
     */
    void init(Context context) throws TransferException;

    /**
     * 资源销毁方法
     */
    void dispose();

    /**
     * 初始化数据输入
     */
    void inputData(Map<String, RowSet> rowSets) throws TransferException;

    /**
     * 获取当前运行状态
     * @return 当前运行状态
     */
    Status getStatus();

    Meta getMeta();

}
