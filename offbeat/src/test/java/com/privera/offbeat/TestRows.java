/*
 * Holds the shared fixtures and the way a test runs a transfer: params builds the argument map
 * with people and orders plus any key/value pairs, and run hands that map to
 * TransferUtils.execute. Tests then read results with column and check failures with
 * assertFailsWith.
 */
package com.privera.offbeat;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.exception.TransferException;
import com.privera.offbeat.extend.transfer.TransferUtils;
import com.privera.offbeat.utils.RowSetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.function.Executable;

/**
 * Rows shared by the tests, and the way a user runs a transfer.
 */
public final class TestRows {

    private TestRows() {
    }

    /**
     * Seven people; dan and fay lack both age and sex, and gus lacks sex. Joins, grouping and
     * lookups rely on these gaps.
     */
    public static RowSet people() {
        return rows(new String[]{"id", "name", "age", "sex", "level"},
                new Object[]{1, "ann", 30, "2", "A"},
                new Object[]{2, "bob", 20, "1", "B"},
                new Object[]{3, "cy", 12, "1", "C"},
                new Object[]{4, "dan", null, null, "A"},
                new Object[]{5, "ed", 60, "2", "B"},
                new Object[]{6, "fay", null, null, "A"},
                new Object[]{7, "gus", 40, null, "B"});
    }

    /**
     * Orders 10 and 11 belong to person 1 and 12 to person 3; pid 9 matches no person.
     */
    public static RowSet orders() {
        return rows(new String[]{"oid", "pid", "amount"},
                new Object[]{10, 1, 100},
                new Object[]{11, 1, 110},
                new Object[]{12, 3, 120},
                new Object[]{13, 9, 130});
    }

    public static RowSet rows(String[] fields, Object[]... rows) {
        RowSet rowSet = RowSetUtils.createRowSet(fields);
        for (Object[] row : rows) {
            // Each row is copied into an ArrayList, with values given in field order.
            rowSet.addRow(new ArrayList<>(Arrays.asList(row)));
        }
        return rowSet;
    }

    public static Map<Object, Object> params(Object... keyValues) {
        Map<Object, Object> params = new HashMap<>();
        // Fixtures go in first, so a caller that passes "people" or "orders" replaces them.
        params.put("people", people());
        params.put("orders", orders());
        // Arguments are read in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    public static RowSet run(String transfer, Object... keyValues) {
        return TransferUtils.execute(transfer, params(keyValues));
    }

    /**
     * The run fails with a TransferException whose message holds the given text.
     */
    public static void assertFailsWith(String message, Executable run) {
        TransferException error = assertThrows(TransferException.class, run);
        assertTrue(error.getMessage().contains(message), error.getMessage());
    }

    /**
     * Reads the field from every row by index, giving an empty list for an empty RowSet.
     */
    public static List<Object> column(RowSet rowSet, String field) {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < rowSet.size(); i++) {
            values.add(rowSet.getValue(i, field));
        }
        return values;
    }
}
