/*
 * Configuration for one SQL step: datasource, read-only and transaction flags, and an ordered list
 * of statements. create() builds a SqlExecutor from this object, and addSelect and addExecute tag
 * each statement with its kind before appending it.
 */
package com.privera.offbeat.extend.transfer.sql;

import com.privera.offbeat.core.TransferBaseMeta;
import com.privera.offbeat.core.TransferMeta;
import com.privera.offbeat.extend.transfer.sql.enums.SqlType;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class SqlExecutorMeta extends TransferBaseMeta implements TransferMeta {
    private String         name;
    private String         datasource;
    private Boolean        readOnly           = false;
    protected Boolean      requireTransaction = true;
    private List<SqlMeta> sqls               = new ArrayList<>();

    /**
     * Overwrites any SqlType already on meta; statements keep the order they were added in.
     */
    public void addSelect(SqlMeta meta) {
        meta.setSqlType(SqlType.select);
        this.sqls.add(meta);
    }

    public void addExecute(SqlMeta meta) {
        meta.setSqlType(SqlType.execute);
        this.sqls.add(meta);
    }

    @Override
    public SqlExecutor create() {
        return new SqlExecutor(this);
    }
}
