/*
 * Runs a select statement and publishes its rows as one output row set. The parameters are bound
 * from the context, the result set is copied into a RowSet, and that set is stored in outputData
 * under the step's name for the next step.
 */
package com.privera.offbeat.extend.transfer.sql.select;

import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.exception.TransferException;
import com.privera.offbeat.extend.transfer.sql.SqlExecutor;
import com.privera.offbeat.extend.transfer.sql.SqlExecutorMeta;
import com.privera.offbeat.extend.transfer.sql.SqlMeta;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 执行select sql语句
 */
public class SelectSqlExecutor extends SqlExecutor {

    public SelectSqlExecutor(SqlExecutorMeta meta) {
        super(meta);
    }

    @Override
    protected void executeSql(Connection connection, SqlMeta sqlMeta, PreparedStatement statement, PreparedStatement selectKeyStmt) throws SQLException {
        RowSet result = new RowSet();
        this.setParams(sqlMeta, statement);
        // Runs the query with the parameters bound by setParams from the context.
        ResultSet resultSet = statement.executeQuery();
        try {
            processResultSet(result, resultSet);
        } catch (Exception e) {
            // Failures while copying the rows are wrapped as TransferException.
            throw new TransferException(e);
        } finally {
            // The statement is closed whether or not the copy succeeds.
            statement.close();
        }
    }

    private void processResultSet(RowSet rowSet, ResultSet resultSet) throws SQLException, IOException {
        fillRowSetFromRs(rowSet, resultSet);
        // The set is given the step's name, and that same name is used as its key in outputData.
        rowSet.setName(this.getMeta().getName());
        this.outputData.put(this.getMeta().getName(), rowSet);
    }

}
