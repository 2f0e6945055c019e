/*
 * Runs transfers built from non-SQL steps: filter, method exec, joins, sort, validation and
 * dictionary lookup. Each run gets the people and orders fixtures from TestRows.params, and the
 * expected values are traced from those seven people and four orders.
 */
package com.privera.offbeat;

import static com.privera.offbeat.TestRows.assertFailsWith;
import static com.privera.offbeat.TestRows.column;
import static com.privera.offbeat.TestRows.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.privera.offbeat.core.RowSet;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class StepsTest {

    @Test
    void filtersKeepRowsPassingEveryFilter() {
        RowSet result = run("steps.filter");
        // The filter keeps the people columns unchanged and drops rows only.
        assertEquals(List.of("id", "name", "age", "sex", "level"), result.getRowMeta().getMetaNameList());
        assertEquals(List.of("ann", "ed", "gus"), column(result, "name"));
    }

    @Test
    void methodExecOverwritesAndAppendsByRowThenStoresRowSetUnderMethodName() {
        RowSet result = run("steps.methods");
        assertEquals("copy", result.getName());
        // Known ages grow by one (30 to 31, 20 to 21, 12 to 13, 60 to 61, 40 to 41) and missing
        // ones become 0. adult is true only for the raised ages 31, 21, 61 and 41.
        assertEquals(Arrays.asList(31, 21, 13, 0, 61, 0, 41), column(result, "age"));
        assertEquals(List.of(true, true, false, false, true, false, true), column(result, "adult"));
    }

    @Test
    void leftJoinKeepsEveryLeftRow() {
        RowSet result = run("steps.leftJoin");
        assertEquals(List.of("id", "name", "age", "sex", "level", "oid", "pid", "amount"), result.getRowMeta().getMetaNameList());
        // One row per person: ann has orders 10 and 11 but carries 11, cy carries 12, and everyone
        // else gets null.
        assertEquals(Arrays.asList(11, null, 12, null, null, null, null), column(result, "oid"));
    }

    @Test
    void rightJoinKeepsEveryRightRowMatchedByField() {
        RowSet result = run("steps.rightJoin");
        assertEquals(List.of(10, 11, 12, 13), column(result, "oid"));
        // Order 13's pid 9 matches no person, so its name is null.
        assertEquals(Arrays.asList("ann", "ann", "cy", null), column(result, "name"));
    }

    @Test
    void innerJoinEmitsOneRowPerMatch() {
        RowSet result = run("steps.innerJoin");
        // ann matches orders 10 and 11 and cy matches 12, giving three rows.
        assertEquals(List.of("ann", "ann", "cy"), column(result, "name"));
        assertEquals(List.of(10, 11, 12), column(result, "oid"));
    }

    @Test
    void joinByCondition() {
        RowSet result = run("steps.conditionJoin");
        // ann pairs only with orders 10 and 11, while ed and gus pair with all four orders.
        assertEquals(List.of("ann", "ann", "ed", "ed", "ed", "ed", "gus", "gus", "gus", "gus"), column(result, "name"));
        assertEquals(List.of(10, 11, 10, 11, 12, 13, 10, 11, 12, 13), column(result, "oid"));
    }

    @Test
    void outerJoinTakesKeysFromBothSides() {
        RowSet result = run("steps.outerJoin");
        // All seven people come first; order 13, with no matching person, adds a last row whose id
        // is null.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, null), column(result, "id"));
        assertEquals(Arrays.asList(10, null, 12, null, null, null, null, 13), column(result, "oid"));
    }

    @ParameterizedTest
    @CsvSource({
            "steps.oneInputJoin, Join的数据集长度必须为2",
            "steps.outerJoinWithoutFields, 左关联字段与右关联字段不能为空",
            "steps.sortUnknownField, 未找到字段为[height]的字段",
            "steps.sortWithoutRules, 请设置名称为:[s]的排序规则",
            "steps.lookupMissingDict, 未找到名称为[nowhere]的字典"})
    void misconfiguredStepsAreErrors(String transfer, String message) {
        assertFailsWith(message, () -> run(transfer));
    }

    @Test
    void sorterAppliesRulesInOrder() {
        RowSet result = run("steps.sort");
        // Expected order after applying the configured rules one after another.
        assertEquals(List.of("ann", "ed", "cy", "bob", "dan", "fay", "gus"), column(result, "name"));
    }

    @Test
    void failedValidationsBecomeTheResult() {
        RowSet result = run("steps.validate");
        assertEquals("v", result.getName());
        // Errors are listed in the order they occur; cy is 12.
        assertEquals(List.of("sex is missing", "cy is under age"), result.errors());
        // The same message for two different rows is kept twice here.
        assertEquals(List.of("sex is missing", "sex is missing"), run("steps.validateKeepDuplicates").errors());
    }

    @Test
    void passingValidationsHandRowsOn() {
        // Two rows that pass every check, passed in place of the people fixture.
        RowSet valid = TestRows.rows(new String[]{"name", "age", "sex", "level"}, new Object[]{"ann", 30, "2", "A"}, new Object[]{"gus", 40, null, "B"});
        RowSet result = run("steps.validate", "people", valid);
        assertEquals("after", result.getName());
        assertEquals(List.of("ann", "gus"), column(result, "name"));
    }

    @Test
    void dictLookupForwardReversedAndFromExpression() {
        RowSet result = run("steps.lookup", "codes", Map.of("ann", "X1", "bob", "X2"));
        // Sex codes 2 and 1 map to female and male, and a missing sex gives null.
        assertEquals(Arrays.asList("female", "male", "male", null, "female", null, null), column(result, "sexName"));
        assertEquals(Arrays.asList("2", "1", "1", null, "2", null, null), column(result, "sexCode"));
        // A maps to gold and B to silver; cy's C has no entry and gives null.
        assertEquals(Arrays.asList("gold", "silver", null, "gold", "silver", "gold", "silver"), column(result, "level"));
        // The codes map passed in covers only ann and bob, so the other people get null.
        assertEquals(Arrays.asList("X1", "X2", null, null, null, null, null), column(result, "code"));
    }
}
