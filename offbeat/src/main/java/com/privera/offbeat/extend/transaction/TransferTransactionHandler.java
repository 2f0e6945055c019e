/*
 * Proxy handler that forwards every call to the wrapped transfer and, after the transfer marked as
 * the transaction's end node has been disposed, commits and closes each connection the context
 * holds. The end node is read from the context when the handler is built, so it must be stored
 * there first.
 */
package com.privera.offbeat.extend.transaction;

import com.privera.offbeat.config.ConnectionManager;
import com.privera.offbeat.core.Context;
import com.privera.offbeat.core.Transfer;
import com.privera.offbeat.core.TransferMeta;
import com.privera.offbeat.exception.TransferException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class TransferTransactionHandler implements InvocationHandler {

    private final Context context;
    private final TransferMeta endPointMeta;
    private final Transfer trans;


    /**
     * The end node is captured once here, so a later change to that context entry does not affect
     * this handler; a missing entry fails at construction rather than at dispose.
     */
    public TransferTransactionHandler(Transfer trans, Context context) throws TransferException {
        this.context = context;
        this.trans = trans;
        this.endPointMeta = (TransferMeta) context.getByKey("TRANSACTION_END_META");
        if (this.endPointMeta == null) {
            throw new TransferException("无结束节点");
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        try {
            result = method.invoke(this.trans, args);
        } catch (InvocationTargetException e) {
            // Rethrows the transfer's own exception instead of the reflection wrapper, so callers
            // see the same exception as from an unproxied call.
            throw e.getTargetException();
        }
        if (method.getName().equals("dispose")) {
            // Reference comparison: only the exact meta object stored as end node triggers the
            // commit, and it runs after dispose returns, so a dispose that throws commits nothing.
            if (this.trans.getMeta() == this.endPointMeta) {
                //提交事务
                Map<String, Connection> connectionMap = ConnectionManager.getInstance().getConnectionMap(this.context);
                for (Connection conn : connectionMap.values()) {
                    commit(conn);
                }
            }
        }
        return result;
    }


    /**
     * On a failed commit the connection is rolled back and a TransferException is thrown; the
     * finally block closes the connection in either case.
     */
    private void commit(Connection conn) throws TransferException, SQLException {
        try {
            conn.commit();
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            rollback(conn);
            throw new TransferException("提交失败");
        } finally {
            conn.close();
        }
    }

    private void rollback(Connection conn) throws TransferException {
        try {
            if (conn != null && !conn.isClosed()) {
                conn.rollback();
            }
        } catch (SQLException e) {

        }
    }

}
