/*
 * Entry point that loads configuration, looks up a transfer meta by name, fills a fresh root
 * context with the configuration's context and the caller's parameters, and runs it through
 * TransferManager. Whatever the outcome, the finally block closes every connection held in that
 * context and clears it.
 */
package com.privera.offbeat.extend.transfer;

import com.privera.offbeat.config.ConfigManager;
import com.privera.offbeat.config.ConnectionManager;
import com.privera.offbeat.core.Context;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.core.Transfer;
import com.privera.offbeat.core.TransferMeta;
import com.privera.offbeat.exception.TransferException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferUtils {


    private static final Logger log = LoggerFactory.getLogger(TransferUtils.class);


    public static RowSet execute(String name, Map params) throws TransferException {
        return execute(null,name,params);
    }

    public static RowSet execute(ConfigManager configManager,String name, Map params) throws TransferException {
        long start = System.currentTimeMillis();
        if (params != null) {
            // The copy is taken before the key is added, so it holds only the caller's own
            // entries; params itself is changed in place and so must accept puts.
            Map<Object, Object> defaultParams = new HashMap<>();
            defaultParams.putAll(params);
            params.put("offbeatParams", defaultParams);
        }
        log.info("开始执行:{},params:{}", name, params);

        // A null manager falls back to the shared instance; readConfig is called on every run.
        if(configManager==null){
            configManager = ConfigManager.getInstance();
        }
        Context context = Context.root();
        try {
            configManager.readConfig();
            TransferMeta transMeta = (TransferMeta) configManager.getConfig(name);
            TransferManager transferManager = TransferManager.getInstance();
            context.putAll(configManager.getContext());
            // Caller parameters go in after the configuration context, so a parameter replaces a
            // configuration entry with the same key.
            context.putAll(params);
            return transferManager.doTransfer(transMeta, context);
        } catch (Exception e) {
            log.error("执行失败:", e);
            // Any failure, including a TransferException from the run, is wrapped in a new
            // TransferException that keeps the original as its cause.
            throw new TransferException(e.getMessage(), e);
        } finally {
            log.info("执行完成:{},耗时:{}ms", name, (System.currentTimeMillis() - start));
            // A run that failed mid-way still holds its transactional connections: closing them
            // returns them to the pool with their work rolled back.
            context.remove(Transfer.CURRENT_EXECUTE_TRANSFER);
            for (Connection connection : ConnectionManager.getInstance().getConnectionMap(context).values()) {
                closeQuietly(connection);
            }
            context.clear();
        }
    }

    private static void closeQuietly(Connection connection) {
        try {
            connection.close();
        } catch (SQLException e) {
            log.warn("关闭连接失败", e);
        }
    }
}
