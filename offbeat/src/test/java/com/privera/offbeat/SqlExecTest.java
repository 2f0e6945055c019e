/*
 * Runs SQL transfers against the "ds" data source and checks both the returned RowSets and the
 * table contents read back with table. Before each test the person table is rebuilt with ann (30),
 * bob (20) and cy (12), given ids 1 to 3. One test swaps "ds" for proxies that record when
 * statements and connections close, and it restores the real source in finally.
 */
package com.privera.offbeat;

import static com.privera.offbeat.TestRows.assertFailsWith;
import static com.privera.offbeat.TestRows.column;
import static com.privera.offbeat.TestRows.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.privera.offbeat.config.ConfigManager;
import com.privera.offbeat.config.ConnectionManager;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.exception.TransferException;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SqlExecTest {

    @BeforeEach
    void table() throws SQLException {
        // The configuration must be read before ConnectionManager can hand out the "ds" data
        // source.
        ConfigManager.getInstance().readConfig();
        try (Connection connection = ConnectionManager.getInstance().getDataSource("ds").getConnection();
             Statement statement = connection.createStatement()) {
            // The table is dropped and recreated rather than emptied, so auto-increment ids start
            // at 1 again in every test.
            statement.execute("drop table if exists person");
            statement.execute("create table person (id int auto_increment primary key, name varchar(20), age int)");
            statement.execute("insert into person (name, age) values ('ann', 30), ('bob', 20), ('cy', 12)");
        }
    }

    /**
     * Returns column 1 of each row as a string, in the order the query gives.
     */
    private static List<String> table(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection connection = ConnectionManager.getInstance().getDataSource("ds").getConnection();
             ResultSet resultSet = connection.createStatement().executeQuery(sql)) {
            while (resultSet.next()) {
                rows.add(resultSet.getString(1));
            }
        }
        return rows;
    }

    @Test
    void selectBindsParametersAndKeepsIfFragments() {
        // The database reports column names in upper case, hence "NAME". With only minAge, ann and
        // bob pass; adding name narrows the result.
        assertEquals(List.of("ann", "bob"), column(run("sql.export", "minAge", 18), "NAME"));
        assertEquals(List.of("bob"), column(run("sql.export", "minAge", 18, "name", "bob"), "NAME"));
        // A quote-laden name still matches nothing, so the value is bound as a parameter and not
        // spliced into the SQL.
        assertEquals(List.of(), column(run("sql.export", "minAge", 18, "name", "x' or '1'='1"), "NAME"));
    }

    @Test
    void byRowSelectFillsAColumn() {
        RowSet result = run("sql.fill", "asks", Offbeat.getInstance().enums("ann", "bob", "zed"));
        // One lookup per input row; "zed" has no table row, so its age is null.
        assertEquals(Arrays.asList(30, 20, null), column(result, "age"));
    }

    @Test
    void importInsertsUpdatesAndDeletesRowByRow() throws SQLException {
        // Each row carries its own condition text in rule, and the transfer uses it with step and
        // drop.
        RowSet rows = TestRows.rows(new String[]{"name", "age", "rule"}, new Object[]{"dan", 40, "1 = 0"}, new Object[]{"eve", 150, "age > 100"});
        RowSet result = run("sql.import", "rows", rows, "step", 1, "drop", "cy");
        // The generated ids follow the three seeded rows.
        assertEquals(List.of(4, 5), column(result, "id"));
        // cy is deleted, dan is inserted at 40 + 1, and eve is inserted at 151 with her name
        // upper-cased. ann and bob are unchanged.
        assertEquals(List.of("ann:30", "bob:20", "dan:41", "EVE:151"), table("select name || ':' || age from person order by id"));
    }

    @Test
    void rowByRowStatementsAreClosedBeforeTheirConnection() throws SQLException {
        DataSource h2 = ConnectionManager.getInstance().getDataSource("ds");
        List<Statement> statements = new ArrayList<>();
        List<Integer> openAtClose = new ArrayList<>();
        // Each getConnection wraps a real connection. Every Statement it returns is recorded, and
        // each close call first counts how many of those statements are still open.
        ConnectionManager.getInstance().add("ds", Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{DataSource.class}, (ds, getConnection, none) -> {
            Connection connection = h2.getConnection();
            return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Connection.class}, (proxy, method, args) -> {
                if (method.getName().equals("close")) {
                    int open = 0;
                    for (Statement statement : statements) {
                        open += statement.isClosed() ? 0 : 1;
                    }
                    openAtClose.add(open);
                }
                Object result = method.invoke(connection, args);
                if (result instanceof Statement) {
                    statements.add((Statement) result);
                }
                return result;
            });
        }));
        try {
            RowSet rows = TestRows.rows(new String[]{"name", "age", "rule"}, new Object[]{"dan", 40, "1 = 0"}, new Object[]{"eve", 150, "age > 100"});
            run("sql.import", "rows", rows, "step", 1, "drop", "cy");
        } finally {
            // The real data source is put back even if the run fails, so later tests see it.
            ConnectionManager.getInstance().add("ds", h2);
        }
        // A single entry shows the run opened and closed one connection; 0 shows every statement
        // was closed before it.
        assertEquals(List.of(0), openAtClose);
    }

    @Test
    void oneTransactionPerRunCommittedAfterTheLastStep() throws SQLException {
        RowSet seen = run("sql.visibility", "name", "ghost", "fail", false);
        // The run itself reports SEEN as 0, and the inserted row is committed once the run ends.
        assertEquals(List.of(0L), column(seen, "SEEN"));
        assertEquals(List.of("ghost"), table("select name from person where name = 'ghost'"));

        // When a later step fails, the whole run's work is rolled back, so ghost2 is never stored.
        assertThrows(TransferException.class, () -> run("sql.visibility", "name", "ghost2", "fail", true));
        assertEquals(List.of(), table("select name from person where name = 'ghost2'"));
    }

    @Test
    void singleStepTransferCommits() throws SQLException {
        run("sql.single", "name", "bob");
        // Only bob is gone, so the one-step transfer's delete was committed.
        assertEquals(List.of("ann", "cy"), table("select name from person order by id"));
    }

    @Test
    void datasourceFromAGlobalVar() {
        assertEquals(List.of(42), column(run("sql.pool"), "ANSWER"));
    }

    @ParameterizedTest
    @CsvSource({
            "sql.unknownDatasource, 根据[nowhere]获取连接失败",
            "sql.selectWithoutName, name不能为空",
            "sql.byRowWithoutField, field不能为空"})
    void misconfiguredStatementsAreErrors(String transfer, String message) {
        assertFailsWith(message, () -> run(transfer));
    }
}
