/*
 * A dynamic-proxy handler that forwards every call to the wrapped connection, except commit, close
 * and setAutoCommit, which it swallows under the conditions below.
 */
package com.privera.offbeat.extend.transaction;

import com.privera.offbeat.core.Context;
import com.privera.offbeat.core.Transfer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Set;

/**
 * 一次运行中各步骤共享的事务连接。
 * 步骤执行期间(上下文中有 current_execute_transfer)的 commit/close 被忽略，
 * 由 TransferTransactionHandler 在结束节点销毁后统一提交并关闭；连接关闭后再次提交不做处理。
 */
public class ConnectionHandler implements InvocationHandler {

    /**
     * setAutoCommit is swallowed as well, so a step cannot switch the shared connection out of its
     * transaction mode.
     */
    private static final Set<String> TRANSACTION_METHODS = Set.of("commit", "close", "setAutoCommit");

    private final Connection connection;
    private final Context context;

    public ConnectionHandler(Connection connection, Context context) {
        this.connection = connection;
        this.context = context;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Both checks run on each call. While a step is marked current in the context, or once the
        // real connection is closed, these void methods return null without reaching the
        // connection.
        if (TRANSACTION_METHODS.contains(method.getName())
                && (context.get(Transfer.CURRENT_EXECUTE_TRANSFER) != null || connection.isClosed())) {
            return null;
        }
        try {
            // Reflection wraps the target's exceptions, so unwrapping rethrows the original
            // exception, such as an SQLException, to the caller of the proxy.
            return method.invoke(connection, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
