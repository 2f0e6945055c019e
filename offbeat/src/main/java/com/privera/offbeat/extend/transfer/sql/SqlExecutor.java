/*
 * Runs the configured SQL statements in order on one connection from ConnectionManager, then
 * commits and passes the results to the next steps. The first input row set, if there is one,
 * feeds the row-by-row statements: each row is put into the context before its condition and
 * parameters are evaluated. Select-once queries add a new named row set to the output.
 * Select-by-row results and select-key values are written back as new columns of the input set.
 * Statements are prepared per SqlMeta and closed after it, and once the connection has been
 * obtained it is closed whether or not execution fails.
 */
package com.privera.offbeat.extend.transfer.sql;

import com.privera.offbeat.config.ConnectionManager;
import com.privera.offbeat.core.Context;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.core.Transfer;
import com.privera.offbeat.core.TransferBase;
import com.privera.offbeat.exception.TransferException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * SQL执行器,支持传入多个sql顺序执行
 *
 */
@Data
public class SqlExecutor extends TransferBase implements Transfer {

  private static final Logger log = LoggerFactory.getLogger(SqlExecutor.class);

  private final SqlExecutorMeta meta;
  /**
   * The first input row set, or an empty one when there is no input; byRow statements read from it
   * and may add columns to it.
   */
  private RowSet inputRowSet;


  public SqlExecutor(SqlExecutorMeta meta) {
    this.meta = meta;
  }

  @Override
  public void init(Context root) throws TransferException {
    super.init(root, meta);
  }


  @Override
  public Map<String, RowSet> execute() throws TransferException {
    super.validate();
    Collection<RowSet> values = inputData.values();
    if (!values.isEmpty()) {
      inputRowSet = values.iterator().next();
      // The input rows, with any byRow select or select-key column filled in, go on under this
      // step's name.
      outputData.put(meta.getName(), inputRowSet);
    } else {
      inputRowSet = new RowSet();
    }

    Connection connection = null;
    try {
      //只运行在非只读的情况下才打开事务
      connection = ConnectionManager.getInstance().getConnection(context.getRoot(), meta.getDatasource(), meta.getRequireTransaction() && !meta.getReadOnly());
      connection.setReadOnly(meta.getReadOnly());
      try {
        for (SqlMeta sqlMeta : meta.getSqls()) {
          // The SQL text is resolved against the context, so it can depend on values set earlier
          // in the run.
          String sql = sqlMeta.getSql(context);
          PreparedStatement stmt = connection.prepareStatement(sql);
          PreparedStatement selectKeyStmt = null;
          if (sqlMeta.getSelectKey() != null) {
            // The select-key query is prepared once per SqlMeta and reused for every row.
            selectKeyStmt = connection.prepareStatement(sqlMeta.getSelectKey().getSql());
          }
          try {
            executeSql(connection, sqlMeta, stmt, selectKeyStmt);
          } catch (Exception e) {
            // Any failure, including the RuntimeException that wraps a row's error, becomes a
            // TransferException, and the finally still closes both statements.
            throw new TransferException(e);
          } finally {
            stmt.close();
            if (selectKeyStmt != null) {
              selectKeyStmt.close();
            }
          }
        }
        // The commit happens only after every SqlMeta has run; a failure skips it and goes
        // straight to closing the connection.
        connection.commit();
      } catch (SQLException e) {
        throw new TransferException(e);
      } finally {
        if (!connection.isClosed()) {
          connection.close();
        }
      }
    } catch (SQLException e) {
      throw new TransferException(e);
    }
    return executeNextTrans(outputData);
  }

  protected void executeSql(Connection connection, SqlMeta sqlMeta, PreparedStatement stmt,
      PreparedStatement selectKeyStmt) throws SQLException, IOException {
    // A sql type other than select or execute runs nothing.
    switch (sqlMeta.getSqlType()) {
      case select:
        select(sqlMeta, stmt);
        break;
      case execute:
        execute(connection, sqlMeta, stmt, selectKeyStmt);
        break;
      default:
        break;
    }
  }

  private void select(SqlMeta sqlMeta, PreparedStatement statement) throws SQLException {
    switch (sqlMeta.type()) {
      case byRow:
        selectByRow(sqlMeta, statement);
        break;
      case once:
        selectByOnce(sqlMeta, statement);
        break;
      default:
        break;
    }
  }

  private void selectByOnce(SqlMeta sqlMeta, PreparedStatement statement) throws SQLException {
    if (StringUtils.hasText(sqlMeta.getCondition())) {
      // The condition is evaluated through the context and must yield a Boolean; false skips this
      // query.
      if (!(Boolean) getContext().getValue(sqlMeta.getCondition())) {
        return;
      }
    }
    // The name is required because the result row set is stored in the output under it.
    if (!StringUtils.hasText(sqlMeta.getName())) {
      throw new TransferException("单次执行的查询,name不能为空");
    }
    log.info("sql:" + sqlMeta.getSql(context));
    setParams(sqlMeta, statement);
    ResultSet resultSet = statement.executeQuery();
    try {
      processResultSet(sqlMeta, resultSet);
    } catch (Exception e) {
      throw new TransferException(e);
    } finally {
      statement.close();
    }
  }

  private void selectByRow(SqlMeta sqlMeta, PreparedStatement statement) throws SQLException {
    if (!StringUtils.hasText(sqlMeta.getField())) {
      throw new TransferException("按行执行的查询,field不能为空");
    }
    // The target column is added before the loop so that setValue can address it for any row.
    inputRowSet.addRowMeta(sqlMeta.getField());
    inputRowSet.forEach((index, row) -> {
      try {
        // Bindings from the previous row are cleared before this row's values are bound.
        statement.clearParameters();
        putRowDataToContext(inputRowSet, row);
        if (!StringUtils.hasText(sqlMeta.getCondition()) || (Boolean) getContext()
            .getValue(sqlMeta.getCondition())) {
          setParams(sqlMeta, statement);
          // Only the first column of the first result row is kept: a query returning (42, 'x')
          // stores 42.
          inputRowSet.setValue(index, sqlMeta.getField(), findUnique(statement));
        }
      } catch (Exception e) {
        // The lambda can't throw checked exceptions, so errors are wrapped here and turned into a
        // TransferException by the caller in execute.
        throw new RuntimeException(e);
      }
    });
  }

  /**
   * Returns the first column of the first row, or null when the query returns no rows; any further
   * rows are ignored.
   */
  public Object findUnique(final PreparedStatement statement) throws SQLException {
    Object result = null;
    ResultSet rset = statement.executeQuery();
    try {
      if (rset.next()) {
        result = rset.getObject(1);
      }
    } finally {
      rset.close();
    }
    return result;
  }


  private void execute(Connection connection, SqlMeta sqlMeta, PreparedStatement statement,
      PreparedStatement selectKeyStmt)
      throws SQLException {
    switch (sqlMeta.type()) {
      case byRow:
        executeByRow(connection, sqlMeta, statement, selectKeyStmt);
        break;
      case once:
        executeByOnce(sqlMeta, statement);
        break;
      default:
        break;
    }
  }

  private void executeByOnce(SqlMeta sqlMeta, PreparedStatement statement) throws SQLException {
    if (StringUtils.hasText(sqlMeta.getCondition())) {
      if (!(Boolean) getContext().getValue(sqlMeta.getCondition())) {
        return;
      }
    }
    log.info("sql:" + sqlMeta.getSql(context));
    // Earlier bindings are cleared, then the statement runs as a one-element batch.
    statement.clearParameters();
    setParams(sqlMeta, statement);
    statement.addBatch();
    statement.executeBatch();
  }

  private void executeByRow(Connection connection, SqlMeta sqlMeta, PreparedStatement statement,
      PreparedStatement selectKeyStmt)
      throws SQLException {
    inputRowSet.forEach((index, row) -> {
      try {
        putRowDataToContext(inputRowSet, row);
        // In batch mode the shared statement is reused. Otherwise the SQL is resolved again with
        // this row in the context and a fresh statement is prepared, because the text may depend
        // on row values.
        PreparedStatement finalStatement = statement;
        if (!sqlMeta.getBatch()) {
          String sql = sqlMeta.getSql(context);
          finalStatement = connection.prepareStatement(sql);
        }

        if (!StringUtils.hasText(sqlMeta.getCondition()) || (Boolean) getContext()
            .getValue(sqlMeta.getCondition())) {
          List<Object> params = sqlMeta.getParams(context);
          System.out.println("params:" + params);
          setParams(sqlMeta, finalStatement);
          SelectKeyMeta selectKey = sqlMeta.getSelectKey();
          // With a select key each row runs immediately, then the key query runs and its first
          // value goes into a new column named by the select key's field.
          if (selectKey != null && selectKeyStmt != null) {
            //这里,不支持批量运行
            finalStatement.execute();
            Object unique = findUnique(selectKeyStmt);
            inputRowSet.addRowMeta(selectKey.getField());
            inputRowSet.setValue(index, selectKey.getField(), unique);
          } else if (sqlMeta.getBatch()) {
            finalStatement.addBatch();
          } else {
            finalStatement.execute();
          }
        }
        // A statement prepared for this row alone is closed with it.
        if (finalStatement != statement) {
          finalStatement.close();
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    // Sends the rows queued with addBatch; rows run one by one have already executed.
    statement.executeBatch();
  }


  private void processResultSet(SqlMeta sqlMeta, ResultSet resultSet)
      throws SQLException, IOException {
    // Each select-once query yields its own RowSet named after the SqlMeta, and a later query with
    // the same name replaces the earlier entry in the output.
    RowSet rowSet = new RowSet();
    fillRowSetFromRs(rowSet, resultSet);
    rowSet.setName(sqlMeta.getName());
    outputData.put(sqlMeta.getName(), rowSet);
  }


  /**
   * Binds parameters by position from 1 in list order: params [7, "a"] set index 1 to 7 and index
   * 2 to "a". A null or empty list binds nothing.
   */
  protected void setParams(SqlMeta sqlMeta, PreparedStatement statement) throws SQLException {
    List<Object> params = sqlMeta.getParams(context);
    if (!CollectionUtils.isEmpty(params)) {
      AtomicInteger index = new AtomicInteger(1);
      for (Object param : params) {
        int index1 = index.getAndIncrement();
        statement.setObject(index1, param);
      }
    }
  }

  protected void fillRowSetFromRs(RowSet rowSet, ResultSet resultSet)
      throws SQLException, IOException {
    // Column names come from the result metadata in order, so each row's values line up with the
    // RowSet columns by position.
    int colNum = resultSet.getMetaData().getColumnCount();
    for (int i = 1; i <= colNum; i++) {
      rowSet.addRowMeta(resultSet.getMetaData().getColumnName(i));
    }
    while (resultSet.next()) {
      List<Object> row = new ArrayList<>();
      for (int i = 1; i <= colNum; i++) {
        int type = resultSet.getMetaData().getColumnType(i);
        switch (type) {
          // CLOB columns are read fully into a String through their character stream; all other
          // types are stored as getObject returns them.
          case Types.CLOB:
            row.add(getClobString(resultSet.getCharacterStream(i)));
            break;
          default:
            row.add(resultSet.getObject(i));
            break;
        }
      }
      rowSet.addRow(row);
    }
  }

  /**
   * A null stream gives an empty string. Lines are joined without their line breaks, so "a\nb"
   * becomes "ab".
   */
  protected String getClobString(Reader reader) throws IOException {
    if (reader == null) {
      return "";
    }
    BufferedReader br = new BufferedReader(reader);
    StringBuffer sb = new StringBuffer();
    String temp;
    while ((temp = br.readLine()) != null) {
      sb.append(temp);
    }
    br.close();
    reader.close();
    return sb.toString();
  }

  @Override
  public SqlExecutorMeta getMeta() {
    return meta;
  }

}
