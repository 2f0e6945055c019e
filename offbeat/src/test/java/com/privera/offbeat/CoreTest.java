/*
 * Tests the engine by running configured transfers by name and reading their output rows, and
 * checks configuration loading, cache merging and row-set merging directly. run and column from
 * TestRows run a transfer and pick one column's values from its result.
 */
package com.privera.offbeat;

import static com.privera.offbeat.TestRows.column;
import static com.privera.offbeat.TestRows.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.privera.offbeat.config.ConfigCache;
import com.privera.offbeat.config.ConfigManager;
import com.privera.offbeat.config.ConnectionManager;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.exception.TransferException;
import com.privera.offbeat.extend.datasource.Datasource;
import com.privera.offbeat.extend.transfer.TransferUtils;
import com.privera.offbeat.utils.RowSetUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.h2.jdbcx.JdbcConnectionPool;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

class CoreTest {

    @Test
    void transferWithVarTwoStartPointsAndOutput() {
        RowSet result = run("core.hello");
        // The output keeps the source column and adds shout; each expected value is a name
        // upper-cased and followed by "!offbeat".
        assertEquals(List.of("name", "shout"), result.getRowMeta().getMetaNameList());
        assertEquals(List.of("ANN!offbeat", "BOB!offbeat"), column(result, "shout"));
    }

    @Test
    void resourceXmlRegistersVarsDictsAndDatasources() {
        RowSet result = run("core.resources");
        assertEquals(List.of("male", "female"), column(result, "gender"));
        assertEquals(List.of("offbeat", "offbeat"), column(result, "app"));
        // Datasources register with the ConnectionManager singleton: ds is expected as the
        // HikariCP-based Datasource, while poolDs is expected as an H2 JdbcConnectionPool.
        assertInstanceOf(Datasource.class, ConnectionManager.getInstance().getDataSource("ds"));
        assertInstanceOf(JdbcConnectionPool.class, ConnectionManager.getInstance().getDataSource("poolDs"));
    }

    @Test
    void offbeatHelpersFromExpressions() {
        assertEquals(List.of(true), column(run("core.helpers"), "result"));
    }

    @Test
    void unknownTransferIsAnError() {
        // An unconfigured name fails with TransferException rather than yielding an empty result.
        assertThrows(TransferException.class, () -> TransferUtils.execute("core.nowhere", new HashMap<>()));
    }

    @Test
    void documentWithoutNamespaceIsRefused(@TempDir Path dir) throws Exception {
        Path xml = dir.resolve("plain.xml");
        // The root element carries no namespace attribute, so adding this resource must be
        // refused.
        Files.writeString(xml, "<offbeat-etl><var name=\"x\" value=\"1\"/></offbeat-etl>");
        ConfigManager configManager = new ConfigManager() {
        };
        // Any RuntimeException satisfies the check, so the exact exception type is not pinned.
        assertThrows(RuntimeException.class, () -> configManager.addResource(new FileSystemResource(xml)));
    }

    @Test
    void mergingACacheKeepsTheConfigsOfItsNamespaces() {
        ConfigCache cache = new ConfigCache();
        cache.getConfigs().put("a", new HashMap<>(Map.of("x", 1)));
        ConfigCache other = new ConfigCache();
        other.getConfigs().put("a", new HashMap<>(Map.of("y", 2)));
        other.getConfigs().put("b", new HashMap<>(Map.of("z", 3)));
        // Merging works per namespace: the two maps for a are combined key by key, and b, absent
        // before, is taken over.
        cache.addAllConfig(other);
        assertEquals(Map.of("x", 1, "y", 2), cache.getConfigs("a"));
        assertEquals(Map.of("z", 3), cache.getConfigs("b"));
    }

    @Test
    void rowSetsWithOtherColumnsDoNotMerge() {
        RowSet rowSet = RowSetUtils.createRowSet("id", "name");
        // Column names must match, so id and name against id and age throws instead of merging.
        assertThrows(TransferException.class, () -> rowSet.putAll(RowSetUtils.createRowSet("id", "age")));
    }
}
