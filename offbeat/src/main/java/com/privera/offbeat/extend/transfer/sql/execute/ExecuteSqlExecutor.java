/*
 * Runs an insert, update or delete statement against the first input row set. In row mode it binds
 * each row's values through the context and sends every row in a single batch. Otherwise it binds
 * once from the current context and runs the statement one time.
 */
package com.privera.offbeat.extend.transfer.sql.execute;

import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.extend.transfer.sql.SqlExecutor;
import com.privera.offbeat.extend.transfer.sql.SqlExecutorMeta;
import com.privera.offbeat.extend.transfer.sql.SqlMeta;
import com.privera.offbeat.extend.transfer.sql.enums.SqlExecuteType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

/**
 * 执行插入节点
 */
public class ExecuteSqlExecutor extends SqlExecutor {

    /**
     * Holds the row set being written so the per-row lambda can read it; it is an empty RowSet
     * when there is no input.
     */
    private RowSet inputRowSet;

    public ExecuteSqlExecutor(SqlExecutorMeta meta) {
        super(meta);
    }

    /**
     * 执行insert/update/delete
     */
    @Override
    protected void executeSql(Connection connection,
        SqlMeta sqlMeta,
        PreparedStatement stmt,
        PreparedStatement selectKeyStmt) throws SQLException {
        Collection<RowSet> values = this.inputData.values();
        // Only the first input is used; with no input an empty set stands in, so row mode adds
        // nothing to the batch.
        this.inputRowSet = values.isEmpty() ? new RowSet() : values.iterator().next();
        if (SqlExecuteType.byRow.equals(sqlMeta.type())) {
            inputRowSet.forEach((index, row) -> {
                try {
                    // Parameters are cleared before each row so that no value from the previous
                    // row leaks into this one.
                    stmt.clearParameters();
                    // The row's values go into the context first, because setParams resolves the
                    // parameters from that context.
                    this.putRowDataToContext(this.inputRowSet, row);
                    this.setParams(sqlMeta, stmt);
                    stmt.addBatch();
                } catch (Exception ex) {
                    // The lambda cannot throw checked exceptions, so SQL and other failures are
                    // wrapped and abort the whole loop before any batch runs.
                    throw new RuntimeException(ex);
                }
            });
            // All rows go to the database in one batch call after the loop has finished.
            stmt.executeBatch();
        } else {
            // In this mode the parameters come from whatever the context already holds, and the
            // statement runs once as a one-entry batch.
            stmt.clearParameters();
            this.setParams(sqlMeta, stmt);
            stmt.addBatch();
            stmt.executeBatch();
        }
    }

}
