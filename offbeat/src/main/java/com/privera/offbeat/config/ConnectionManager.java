/*
 * Keeps a registry of named javax.sql.DataSource instances and hands out connections from them.
 * Without a transaction, each call opens a new connection. With a transaction, one connection per
 * name is cached in a map stored in the given Context under TRANSACTION_KEY. That connection has
 * auto-commit switched off and is wrapped in a Connection proxy whose calls go through
 * ConnectionHandler, so repeated calls with the same context share it until it is closed.
 */
package com.privera.offbeat.config;

import com.privera.offbeat.core.Context;
import com.privera.offbeat.exception.TransferException;
import com.privera.offbeat.extend.transaction.ConnectionHandler;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

public class ConnectionManager {
    /**
     * 事务上下文
     */
    public static final String TRANSACTION_KEY = "offbeat_transaction_key";

    private static final ConnectionManager INSTANCE = new ConnectionManager();

    /**
     * A concurrent map, because data sources may be added while other threads look them up; adding
     * the same name again replaces the earlier entry.
     */
    private final Map<String, DataSource> dataSources = new ConcurrentHashMap<>();

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public DataSource getDataSource(String name) {
        return this.dataSources.get(name);
    }

    public void add(String name, Object dataSource) {
        if (dataSource instanceof DataSource) {
            this.dataSources.put(name, (DataSource) dataSource);
        }
    }

    public Connection getConnection(Context context, String name, Boolean requireTransaction) throws SQLException {
        // requireTransaction is unboxed, so null throws. Without a transaction a new connection is
        // returned each call, even while the run holds a transactional one, and is not cached, so
        // only the caller holds it.
        if (!requireTransaction) {
            return getConnection(name);
        }
        Connection connection = null;
        Map<String, Connection> connections = getConnectionMap(context);
        connection = connections.get(name);

        // A closed cached connection is replaced, so after a close the next call in the same
        // context opens a fresh transactional connection.
        if (connection == null || connection.isClosed()) {
            connection = getProxyConnection(name, context);
            connections.put(name, connection);
        }

        return connection;

    }

    /**
     * 获取代理的 数据源连接
     *
     * @param name
     * @param context
     * @return
     * @throws SQLException
     */
    private Connection getProxyConnection(String name, Context context) throws SQLException {

        Connection conn = getConnection(name);
        // 免自动提交
        conn.setAutoCommit(false);
        ConnectionHandler handler = new ConnectionHandler(conn, context);
        // The proxy implements only the Connection interface, so callers cannot cast it to the
        // driver's own connection class.
        conn = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Connection.class}, handler);
        return conn;
    }

    private Connection getConnection(String name) throws SQLException {
        DataSource dataSource = this.getDataSource(name);
        if (dataSource == null) {
            // An unregistered name fails here before any connection is attempted.
            throw new TransferException("根据[" + name + "]获取连接失败");
        }
        return dataSource.getConnection();

    }

    public Map<String, Connection> getConnectionMap(Context context) {
        Map<String, Connection> connections = (Map<String, Connection>) context.getByKey(TRANSACTION_KEY);
        // The map is created lazily on first use and stored in the context, so later calls with
        // the same context find the same cached connections.
        if (connections == null) {
            connections = new HashMap<>();
            context.put(TRANSACTION_KEY, connections);
        }
        return connections;
    }
}
