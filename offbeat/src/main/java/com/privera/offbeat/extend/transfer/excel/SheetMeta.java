/*
 * Holds the settings for one sheet as a mutable bean: a name, three nullable Integer indexes,
 * comma-separated lists that are split into String arrays, a set of protection Boolean flags with
 * fixed defaults, and child metadata (segments keyed by name, data validations, columns, rows and
 * names). Callers fill it through setters and the add methods. Some add methods create their list
 * on the first call, so those lists read as null until then. getSegmentMeta looks up a segment by
 * the name it was added under. equals, hashCode and toString all cover the same full field set, so
 * two instances with equal settings compare and hash alike.
 */
package com.privera.offbeat.extend.transfer.excel;

import com.privera.offbeat.extend.transfer.excel.output.CellRangeAddressMeta;
import com.privera.offbeat.extend.transfer.excel.output.ColumnMeta;
import com.privera.offbeat.extend.transfer.excel.output.DataValidationMeta;
import com.privera.offbeat.extend.transfer.excel.output.FreezeMeta;
import com.privera.offbeat.extend.transfer.excel.output.NamesMeta;
import com.privera.offbeat.extend.transfer.excel.output.RowHeightMeta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields name, index, startIndex, groupBy and segments are protected, so subclasses can read
 * or replace them directly without the setters. equals and hashCode still reach every field
 * through the getters, so a subclass that overrides a getter changes what is compared.
 */
public class SheetMeta {

    protected String name;

    /**
     * The index fields are Integer rather than int, so an unset value stays null. equals treats
     * null as equal only to null, and hashCode gives null a fixed contribution of 43.
     */
    protected Integer index;

    protected Integer startIndex;

    private Integer endIndex;

    /**
     * Filled either by setMatchStr, which splits a comma-separated string, or directly by
     * setMatch. equals and hashCode compare it by element contents, not by array identity.
     */
    private String[] match;

    private String matchStr;

    /**
     * Starts as null and is created only by addName or setNames, so getNames returns null for a
     * sheet that never had a name added.
     */
    private List<NamesMeta> names;

    /**
     * Among the protection flags, lock, lockDeleteColumns, lockInsertColumns and lockInsertRows
     * start TRUE and the others start FALSE. They are Boolean wrappers, so a setter can also store
     * null. equals treats that null as a value distinct from both TRUE and FALSE.
     */
    private Boolean lock = Boolean.TRUE;

    private Boolean lockAutoFilter = Boolean.FALSE;

    private Boolean lockDeleteColumns = Boolean.TRUE;

    private Boolean lockDeleteRows = Boolean.FALSE;

    private Boolean lockFormatCells = Boolean.FALSE;

    private Boolean lockFormatColumns = Boolean.FALSE;

    private Boolean lockFormatRows = Boolean.FALSE;

    private Boolean lockInsertColumns = Boolean.TRUE;

    private Boolean lockInsertHyperlinks = Boolean.FALSE;

    private Boolean lockInsertRows = Boolean.TRUE;

    private Boolean lockPivotTables = Boolean.FALSE;

    private Boolean lockSort = Boolean.FALSE;

    private Boolean lockObjects = Boolean.FALSE;

    private Boolean lockScenarios = Boolean.FALSE;

    private Boolean lockSelectLockedCells = Boolean.FALSE;

    private Boolean lockSelectUnlockedCells = Boolean.FALSE;

    protected String groupBy;

    private String rowSetStr;

    /**
     * Holds the comma-split pieces from setRowSetStr, or the array passed to setRow Set, stored as
     * the same reference without copying. Like match, it is compared and hashed by contents.
     */
    private String[] rowSet;

    /**
     * A LinkedHashMap keyed by segment name, so iteration follows the order in which names were
     * first added. Putting an existing name again replaces its value but keeps its original
     * position.
     */
    protected Map<String, SegmentMeta> segments = new LinkedHashMap<>();

    /**
     * Created at construction, unlike names, columns and rows, so getDataValidations returns an
     * empty list rather than null until setDataValidations replaces it.
     */
    private List<DataValidationMeta> dataValidations = new ArrayList<>();

    private FreezeMeta freeze;

    private CellRangeAddressMeta cellRangeAddress;

    private String password;

    /**
     * Both columns and rows stay null until their first add or set call, so callers reading them
     * must handle null as "none added".
     */
    private List<ColumnMeta> columns;

    private List<RowHeightMeta> rows;

    /**
     * autoSizeColumn and hidden both default to FALSE and, as wrappers, may be set to null.
     */
    private Boolean autoSizeColumn = Boolean.FALSE;

    private Boolean hidden = Boolean.FALSE;

    /**
     * Creates the list on the first call, then appends. Duplicates and a null meta are both kept,
     * because ArrayList accepts them and nothing here checks for them.
     */
    public void addName(NamesMeta meta) {
        if (names == null) {
            names = new ArrayList<>();
        }
        names.add(meta);
    }

    /**
     * Splits on every comma with String.split, so "a,b" becomes ["a", "b"] and "a, b" becomes
     * ["a", " b"] with the space kept. Trailing empty pieces are dropped: "a,,b," becomes ["a",
     * "", "b"]. A null argument throws NullPointerException from the split call.
     */
    public void setMatchStr(String matchStr) {
        match = matchStr.split(",");
    }

    /**
     * Uses the same comma split as setMatchStr, so the same rules for spaces, empty pieces and
     * null apply, here writing rowSet.
     */
    public void setRowSetStr(String rowSetStr) {
        rowSet = rowSetStr.split(",");
    }

    /**
     * Keys the segment by its own getName(), so a null meta throws NullPointerException before
     * anything is stored. A second segment with the same name replaces the first. A null name is a
     * valid LinkedHashMap key. If setSegments(null) was called earlier, this call also throws.
     */
    public void addSegment(SegmentMeta meta) {
        segments.put(meta.getName(), meta);
    }

    /**
     * Appends without a null check on the list. After setDataValidations(null), this call throws
     * NullPointerException, because this method, unlike addName, does not recreate the list.
     */
    public void addDataValidations(DataValidationMeta validationMeta) {
        dataValidations.add(validationMeta);
    }

    /**
     * Creates the list with initial capacity 0 on first use; ArrayList grows it on the add that
     * follows. Order of calls is kept, so columns come back in the order they were added.
     */
    public void addColumn(ColumnMeta meta) {
        if (columns == null) {
            columns = new ArrayList<>(0);
        }
        columns.add(meta);
    }

    /**
     * Follows the same lazy pattern as addColumn: the list is created on the first call and rows
     * keep their insertion order.
     */
    public void addRow(RowHeightMeta meta) {
        if (rows == null) {
            rows = new ArrayList<>(0);
        }
        rows.add(meta);
    }

    /**
     * Returns null in three cases: the target is null, the map was set to null, or no segment was
     * added under that name. Callers cannot tell these apart from the return value.
     */
    public SegmentMeta getSegmentMeta(String jsonTarget) {
        if (jsonTarget != null && segments != null) {
            return segments.get(jsonTarget);
        }
        return null;
    }

    public String getName() {
        return this.name;
    }

    public Integer getIndex() {
        return this.index;
    }

    public Integer getStartIndex() {
        return this.startIndex;
    }

    public Integer getEndIndex() {
        return this.endIndex;
    }

    /**
     * Returns the stored array itself, so writing into it changes this object's match and
     * therefore its equals and hashCode results.
     */
    public String[] getMatch() {
        return this.match;
    }

    public String getMatchStr() {
        return this.matchStr;
    }

    /**
     * This and the other collection getters return the live list or map, not a copy. Changes made
     * through them change this sheet's state directly.
     */
    public List<NamesMeta> getNames() {
        return this.names;
    }

    public Boolean getLock() {
        return this.lock;
    }

    public Boolean getLockAutoFilter() {
        return this.lockAutoFilter;
    }

    public Boolean getLockDeleteColumns() {
        return this.lockDeleteColumns;
    }

    public Boolean getLockDeleteRows() {
        return this.lockDeleteRows;
    }

    public Boolean getLockFormatCells() {
        return this.lockFormatCells;
    }

    public Boolean getLockFormatColumns() {
        return this.lockFormatColumns;
    }

    public Boolean getLockFormatRows() {
        return this.lockFormatRows;
    }

    public Boolean getLockInsertColumns() {
        return this.lockInsertColumns;
    }

    public Boolean getLockInsertHyperlinks() {
        return this.lockInsertHyperlinks;
    }

    public Boolean getLockInsertRows() {
        return this.lockInsertRows;
    }

    public Boolean getLockPivotTables() {
        return this.lockPivotTables;
    }

    public Boolean getLockSort() {
        return this.lockSort;
    }

    public Boolean getLockObjects() {
        return this.lockObjects;
    }

    public Boolean getLockScenarios() {
        return this.lockScenarios;
    }

    public Boolean getLockSelectLockedCells() {
        return this.lockSelectLockedCells;
    }

    public Boolean getLockSelectUnlockedCells() {
        return this.lockSelectUnlockedCells;
    }

    public String getGroupBy() {
        return this.groupBy;
    }

    public String getRowSetStr() {
        return this.rowSetStr;
    }

    public String[] getRowSet() {
        return this.rowSet;
    }

    /**
     * The returned map is the same one addSegment writes into, so entries added through it are
     * visible to getSegmentMeta.
     */
    public Map<String, SegmentMeta> getSegments() {
        return this.segments;
    }

    public List<DataValidationMeta> getDataValidations() {
        return this.dataValidations;
    }

    public FreezeMeta getFreeze() {
        return this.freeze;
    }

    public CellRangeAddressMeta getCellRangeAddress() {
        return this.cellRangeAddress;
    }

    public String getPassword() {
        return this.password;
    }

    public List<ColumnMeta> getColumns() {
        return this.columns;
    }

    public List<RowHeightMeta> getRows() {
        return this.rows;
    }

    public Boolean getAutoSizeColumn() {
        return this.autoSizeColumn;
    }

    public Boolean getHidden() {
        return this.hidden;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setIndex(final Integer index) {
        this.index = index;
    }

    public void setStartIndex(final Integer startIndex) {
        this.startIndex = startIndex;
    }

    public void setEndIndex(final Integer endIndex) {
        this.endIndex = endIndex;
    }

    /**
     * Stores the caller's array reference as is, without copying. Later changes the caller makes
     * to that array show up here.
     */
    public void setMatch(final String[] match) {
        this.match = match;
    }

    public void setNames(final List<NamesMeta> names) {
        this.names = names;
    }

    public void setLock(final Boolean lock) {
        this.lock = lock;
    }

    public void setLockAutoFilter(final Boolean lockAutoFilter) {
        this.lockAutoFilter = lockAutoFilter;
    }

    public void setLockDeleteColumns(final Boolean lockDeleteColumns) {
        this.lockDeleteColumns = lockDeleteColumns;
    }

    public void setLockDeleteRows(final Boolean lockDeleteRows) {
        this.lockDeleteRows = lockDeleteRows;
    }

    public void setLockFormatCells(final Boolean lockFormatCells) {
        this.lockFormatCells = lockFormatCells;
    }

    public void setLockFormatColumns(final Boolean lockFormatColumns) {
        this.lockFormatColumns = lockFormatColumns;
    }

    public void setLockFormatRows(final Boolean lockFormatRows) {
        this.lockFormatRows = lockFormatRows;
    }

    public void setLockInsertColumns(final Boolean lockInsertColumns) {
        this.lockInsertColumns = lockInsertColumns;
    }

    public void setLockInsertHyperlinks(final Boolean lockInsertHyperlinks) {
        this.lockInsertHyperlinks = lockInsertHyperlinks;
    }

    public void setLockInsertRows(final Boolean lockInsertRows) {
        this.lockInsertRows = lockInsertRows;
    }

    public void setLockPivotTables(final Boolean lockPivotTables) {
        this.lockPivotTables = lockPivotTables;
    }

    public void setLockSort(final Boolean lockSort) {
        this.lockSort = lockSort;
    }

    public void setLockObjects(final Boolean lockObjects) {
        this.lockObjects = lockObjects;
    }

    public void setLockScenarios(final Boolean lockScenarios) {
        this.lockScenarios = lockScenarios;
    }

    public void setLockSelectLockedCells(final Boolean lockSelectLockedCells) {
        this.lockSelectLockedCells = lockSelectLockedCells;
    }

    public void setLockSelectUnlockedCells(final Boolean lockSelectUnlockedCells) {
        this.lockSelectUnlockedCells = lockSelectUnlockedCells;
    }

    public void setGroupBy(final String groupBy) {
        this.groupBy = groupBy;
    }

    public void setRowSet(final String[] rowSet) {
        this.rowSet = rowSet;
    }

    /**
     * Replaces the map wholesale. Passing null makes getSegmentMeta return null for every name and
     * makes addSegment throw. Passing a map without insertion order changes the iteration order
     * callers see.
     */
    public void setSegments(final Map<String, SegmentMeta> segments) {
        this.segments = segments;
    }

    /**
     * Replaces the eagerly created list. A null here breaks later addDataValidations calls, since
     * only names, columns and rows are recreated when they are null.
     */
    public void setDataValidations(final List<DataValidationMeta> dataValidations) {
        this.dataValidations = dataValidations;
    }

    public void setFreeze(final FreezeMeta freeze) {
        this.freeze = freeze;
    }

    public void setCellRangeAddress(final CellRangeAddressMeta cellRangeAddress) {
        this.cellRangeAddress = cellRangeAddress;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setColumns(final List<ColumnMeta> columns) {
        this.columns = columns;
    }

    public void setRows(final List<RowHeightMeta> rows) {
        this.rows = rows;
    }

    public void setAutoSizeColumn(final Boolean autoSizeColumn) {
        this.autoSizeColumn = autoSizeColumn;
    }

    public void setHidden(final Boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Compares every field in a fixed order and returns false at the first difference, so later
     * fields are not read once one differs. Both sides are read through getters, so subclass
     * overrides take part.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SheetMeta)) {
            return false;
        }
        final SheetMeta other = (SheetMeta) o;
        // Asking the other object's canEqual, not this one's, keeps equality symmetric. A subclass
        // that overrides canEqual to require its own type refuses to equal a plain SheetMeta from
        // either side.
        if (!other.canEqual(this)) {
            return false;
        }
        // Each block below follows the same null-safe pattern: two nulls count as equal, a single
        // null counts as different, and two non-null values compare with equals.
        final Object this$index = this.getIndex();
        final Object other$index = other.getIndex();
        if (this$index == null) {
            if (other$index == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$index.equals(other$index)) {
            return false;
        }
        final Object this$startIndex = this.getStartIndex();
        final Object other$startIndex = other.getStartIndex();
        if (this$startIndex == null) {
            if (other$startIndex == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$startIndex.equals(other$startIndex)) {
            return false;
        }
        final Object this$endIndex = this.getEndIndex();
        final Object other$endIndex = other.getEndIndex();
        if (this$endIndex == null) {
            if (other$endIndex == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$endIndex.equals(other$endIndex)) {
            return false;
        }
        final Object this$lock = this.getLock();
        final Object other$lock = other.getLock();
        if (this$lock == null) {
            if (other$lock == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$lock.equals(other$lock)) {
            return false;
        }
        final Object this$lockAutoFilter = this.getLockAutoFilter();
        final Object other$lockAutoFilter = other.getLockAutoFilter();
        if (this$lockAutoFilter == null) {
            if (other$lockAutoFilter == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$lockAutoFilter.equals(other$lockAutoFilter)) {
            return false;
        }
        final Object this$lockDeleteColumns = this.getLockDeleteColumns();
        final Object other$lockDeleteColumns = other.getLockDeleteColumns();
        if (this$lockDeleteColumns == null) {
            if (other$lockDeleteColumns == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$lockDeleteColumns.equals(other$lockDeleteColumns)) {
            return false;
        }
        final Object this$lockDeleteRows = this.getLockDeleteRows();
        final Object other$lockDeleteRows = other.getLockDeleteRows();
        if (this$lockDeleteRows == null) {
            if (other$lockDeleteRows == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$lockDeleteRows.equals(other$lockDeleteRows)) {
            return false;
        }
        final Object this$lockFormatCells = this.getLockFormatCells();
        final Object other$lockFormatCells = other.getLockFormatCells();
        if (this$lockFormatCells == null) {
            if (other$lockFormatCells == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$lockFormatCells.equals(other$lockFormatCells)) {
            return false;
        }
        final Object this$lockFormatColumns = this.getLockFormatColumns();
        final Object other$lockFormatColumns = other.getLockFormatColumns();
        if (this$lockFormatColumns == null) {
            if (other$lockFormatColumns == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$lockFormatColumns.equals(other$lockFormatColumns)) {
            return false;
        }
        final Object this$lockFormatRows = this.getLockFormatRows();
        final Object other$lockFormatRows = other.getLockFormatRows();
        if (this$lockFormatRows == null) {
            if (other$lockFormatRows == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$lockFormatRows.equals(other$lockFormatRows)) {
            return false;
        }
        final Object this$lockInsertColumns = this.getLockInsertColumns();
        final Object other$lockInsertColumns = other.getLockInsertColumns();
        if (this$lockInsertColumns == null) {
            if (other$lockInsertColumns == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$lockInsertColumns.equals(other$lockInsertColumns)) {
            return false;
        }
        final Object this$lockInsertHyperlinks = this.getLockInsertHyperlinks();
        final Object other$lockInsertHyperlinks = other.getLockInsertHyperlinks();
        if (this$lockInsertHyperlinks == null) {
            if (other$lockInsertHyperlinks == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$lockInsertHyperlinks.equals(other$lockInsertHyperlinks)) {
            return false;
        }
        final Object this$lockInsertRows = this.getLockInsertRows();
        final Object other$lockInsertRows = other.getLockInsertRows();
        if (this$lockInsertRows == null) {
            if (other$lockInsertRows == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$lockInsertRows.equals(other$lockInsertRows)) {
            return false;
        }
        final Object this$lockPivotTables = this.getLockPivotTables();
        final Object other$lockPivotTables = other.getLockPivotTables();
        if (this$lockPivotTables == null) {
            if (other$lockPivotTables == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$lockPivotTables.equals(other$lockPivotTables)) {
            return false;
        }
        final Object this$lockSort = this.getLockSort();
        final Object other$lockSort = other.getLockSort();
        if (this$lockSort == null) {
            if (other$lockSort == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$lockSort.equals(other$lockSort)) {
            return false;
        }
        final Object this$lockObjects = this.getLockObjects();
        final Object other$lockObjects = other.getLockObjects();
        if (this$lockObjects == null) {
            if (other$lockObjects == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$lockObjects.equals(other$lockObjects)) {
            return false;
        }
        final Object this$lockScenarios = this.getLockScenarios();
        final Object other$lockScenarios = other.getLockScenarios();
        if (this$lockScenarios == null) {
            if (other$lockScenarios == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$lockScenarios.equals(other$lockScenarios)) {
            return false;
        }
        final Object this$lockSelectLockedCells = this.getLockSelectLockedCells();
        final Object other$lockSelectLockedCells = other.getLockSelectLockedCells();
        if (this$lockSelectLockedCells == null) {
            if (other$lockSelectLockedCells == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$lockSelectLockedCells.equals(other$lockSelectLockedCells)) {
            return false;
        }
        final Object this$lockSelectUnlockedCells = this.getLockSelectUnlockedCells();
        final Object other$lockSelectUnlockedCells = other.getLockSelectUnlockedCells();
        if (this$lockSelectUnlockedCells == null) {
            if (other$lockSelectUnlockedCells == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$lockSelectUnlockedCells.equals(other$lockSelectUnlockedCells)) {
            return false;
        }
        final Object this$autoSizeColumn = this.getAutoSizeColumn();
        final Object other$autoSizeColumn = other.getAutoSizeColumn();
        if (this$autoSizeColumn == null) {
            if (other$autoSizeColumn == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$autoSizeColumn.equals(other$autoSizeColumn)) {
            return false;
        }
        final Object this$hidden = this.getHidden();
        final Object other$hidden = other.getHidden();
        if (this$hidden == null) {
            if (other$hidden == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$hidden.equals(other$hidden)) {
            return false;
        }
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null) {
            if (other$name == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$name.equals(other$name)) {
            return false;
        }
        // Arrays.deepEquals compares element by element and treats two null arrays as equal. For
        // example, two separate arrays each holding ["a", "b"] match even though they are
        // different objects.
        if (!Arrays.deepEquals(this.getMatch(), other.getMatch())) {
            return false;
        }
        final Object this$matchStr = this.getMatchStr();
        final Object other$matchStr = other.getMatchStr();
        if (this$matchStr == null) {
            if (other$matchStr == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$matchStr.equals(other$matchStr)) {
            return false;
        }
        final Object this$names = this.getNames();
        final Object other$names = other.getNames();
        if (this$names == null) {
            if (other$names == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$names.equals(other$names)) {
            return false;
        }
        final Object this$groupBy = this.getGroupBy();
        final Object other$groupBy = other.getGroupBy();
        if (this$groupBy == null) {
            if (other$groupBy == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$groupBy.equals(other$groupBy)) {
            return false;
        }
        final Object this$rowSetStr = this.getRowSetStr();
        final Object other$rowSetStr = other.getRowSetStr();
        if (this$rowSetStr == null) {
            if (other$rowSetStr == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$rowSetStr.equals(other$rowSetStr)) {
            return false;
        }
        if (!Arrays.deepEquals(this.getRowSet(), other.getRowSet())) {
            return false;
        }
        // Map equality ignores iteration order. Two sheets whose segments were added in different
        // orders but hold the same name-to-segment pairs are therefore equal here.
        final Object this$segments = this.getSegments();
        final Object other$segments = other.getSegments();
        if (this$segments == null) {
            if (other$segments == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$segments.equals(other$segments)) {
            return false;
        }
        // List equality is order-sensitive. The same validations added in a different order make
        // the sheets unequal, and the same holds for names, columns and rows.
        final Object this$dataValidations = this.getDataValidations();
        final Object other$dataValidations = other.getDataValidations();
        if (this$dataValidations == null) {
            if (other$dataValidations == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$dataValidations.equals(other$dataValidations)) {
            return false;
        }
        final Object this$freeze = this.getFreeze();
        final Object other$freeze = other.getFreeze();
        if (this$freeze == null) {
            if (other$freeze == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$freeze.equals(other$freeze)) {
            return false;
        }
        final Object this$cellRangeAddress = this.getCellRangeAddress();
        final Object other$cellRangeAddress = other.getCellRangeAddress();
        if (this$cellRangeAddress == null) {
            if (other$cellRangeAddress == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$cellRangeAddress.equals(other$cellRangeAddress)) {
            return false;
        }
        final Object this$password = this.getPassword();
        final Object other$password = other.getPassword();
        if (this$password == null) {
            if (other$password == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$password.equals(other$password)) {
            return false;
        }
        final Object this$columns = this.getColumns();
        final Object other$columns = other.getColumns();
        if (this$columns == null) {
            if (other$columns == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$columns.equals(other$columns)) {
            return false;
        }
        final Object this$rows = this.getRows();
        final Object other$rows = other.getRows();
        if (this$rows == null) {
            if (other$rows == null) {
                //CHECKSTYLE IGNORE EmptyBlock FOR NEXT 1 LINE
            } else {
                return false;
            }
        } else if (!this$rows.equals(other$rows)) {
            return false;
        }
        return true;
    }

    /**
     * Subclasses can override this to narrow which objects count as comparable. equals consults
     * the other object's version so that the check runs in both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SheetMeta;
    }

    /**
     * Hashes the same fields that equals compares, so equal sheets always produce equal hash
     * codes. Changing any field, or any element inside a returned collection, changes the hash. A
     * sheet kept in a HashSet or used as a HashMap key must not be modified while it is stored.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $index = this.getIndex();
        // Each step multiplies the running value by 59 and adds the field's hash, or 43 for null.
        // For example, index 2 gives 1*59+2 = 61, and a null startIndex then gives 61*59+43 =
        // 3642. The int arithmetic wraps silently on overflow.
        result = result * PRIME + ($index == null ? 43 : $index.hashCode());
        final Object $startIndex = this.getStartIndex();
        result = result * PRIME + ($startIndex == null ? 43 : $startIndex.hashCode());
        final Object $endIndex = this.getEndIndex();
        result = result * PRIME + ($endIndex == null ? 43 : $endIndex.hashCode());
        final Object $lock = this.getLock();
        result = result * PRIME + ($lock == null ? 43 : $lock.hashCode());
        final Object $lockAutoFilter = this.getLockAutoFilter();
        result = result * PRIME + ($lockAutoFilter == null ? 43 : $lockAutoFilter.hashCode());
        final Object $lockDeleteColumns = this.getLockDeleteColumns();
        result = result * PRIME + ($lockDeleteColumns == null ? 43 : $lockDeleteColumns.hashCode());
        final Object $lockDeleteRows = this.getLockDeleteRows();
        result = result * PRIME + ($lockDeleteRows == null ? 43 : $lockDeleteRows.hashCode());
        final Object $lockFormatCells = this.getLockFormatCells();
        result = result * PRIME + ($lockFormatCells == null ? 43 : $lockFormatCells.hashCode());
        final Object $lockFormatColumns = this.getLockFormatColumns();
        result = result * PRIME + ($lockFormatColumns == null ? 43 : $lockFormatColumns.hashCode());
        final Object $lockFormatRows = this.getLockFormatRows();
        result = result * PRIME + ($lockFormatRows == null ? 43 : $lockFormatRows.hashCode());
        final Object $lockInsertColumns = this.getLockInsertColumns();
        result = result * PRIME + ($lockInsertColumns == null ? 43 : $lockInsertColumns.hashCode());
        final Object $lockInsertHyperlinks = this.getLockInsertHyperlinks();
        result = result * PRIME + ($lockInsertHyperlinks == null ? 43 : $lockInsertHyperlinks.hashCode());
        final Object $lockInsertRows = this.getLockInsertRows();
        result = result * PRIME + ($lockInsertRows == null ? 43 : $lockInsertRows.hashCode());
        final Object $lockPivotTables = this.getLockPivotTables();
        result = result * PRIME + ($lockPivotTables == null ? 43 : $lockPivotTables.hashCode());
        final Object $lockSort = this.getLockSort();
        result = result * PRIME + ($lockSort == null ? 43 : $lockSort.hashCode());
        final Object $lockObjects = this.getLockObjects();
        result = result * PRIME + ($lockObjects == null ? 43 : $lockObjects.hashCode());
        final Object $lockScenarios = this.getLockScenarios();
        result = result * PRIME + ($lockScenarios == null ? 43 : $lockScenarios.hashCode());
        final Object $lockSelectLockedCells = this.getLockSelectLockedCells();
        result = result * PRIME + ($lockSelectLockedCells == null ? 43 : $lockSelectLockedCells.hashCode());
        final Object $lockSelectUnlockedCells = this.getLockSelectUnlockedCells();
        result = result * PRIME + ($lockSelectUnlockedCells == null ? 43 : $lockSelectUnlockedCells.hashCode());
        final Object $autoSizeColumn = this.getAutoSizeColumn();
        result = result * PRIME + ($autoSizeColumn == null ? 43 : $autoSizeColumn.hashCode());
        final Object $hidden = this.getHidden();
        result = result * PRIME + ($hidden == null ? 43 : $hidden.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        // Arrays.deepHashCode returns 0 for a null array, so a null match adds 0 here, not the 43
        // used for other null fields. The same applies to rowSet further down.
        result = result * PRIME + Arrays.deepHashCode(this.getMatch());
        final Object $matchStr = this.getMatchStr();
        result = result * PRIME + ($matchStr == null ? 43 : $matchStr.hashCode());
        final Object $names = this.getNames();
        result = result * PRIME + ($names == null ? 43 : $names.hashCode());
        final Object $groupBy = this.getGroupBy();
        result = result * PRIME + ($groupBy == null ? 43 : $groupBy.hashCode());
        final Object $rowSetStr = this.getRowSetStr();
        result = result * PRIME + ($rowSetStr == null ? 43 : $rowSetStr.hashCode());
        result = result * PRIME + Arrays.deepHashCode(this.getRowSet());
        final Object $segments = this.getSegments();
        result = result * PRIME + ($segments == null ? 43 : $segments.hashCode());
        final Object $dataValidations = this.getDataValidations();
        result = result * PRIME + ($dataValidations == null ? 43 : $dataValidations.hashCode());
        final Object $freeze = this.getFreeze();
        result = result * PRIME + ($freeze == null ? 43 : $freeze.hashCode());
        final Object $cellRangeAddress = this.getCellRangeAddress();
        result = result * PRIME + ($cellRangeAddress == null ? 43 : $cellRangeAddress.hashCode());
        final Object $password = this.getPassword();
        result = result * PRIME + ($password == null ? 43 : $password.hashCode());
        final Object $columns = this.getColumns();
        result = result * PRIME + ($columns == null ? 43 : $columns.hashCode());
        final Object $rows = this.getRows();
        result = result * PRIME + ($rows == null ? 43 : $rows.hashCode());
        return result;
    }

    /**
     * Arrays are rendered with Arrays.deepToString so their elements appear, rather than an
     * identity string. Lists, maps and child metadata use their own toString. Every field appears
     * in the output, including password.
     */
    @Override
    public String toString() {
        return "SheetMeta(name=" + this.getName() + ", index=" + this.getIndex() + ", startIndex=" + this.getStartIndex() + ", endIndex=" + this.getEndIndex() + ", match=" + Arrays.deepToString(this.getMatch()) + ", matchStr=" + this.getMatchStr() + ", names=" + this.getNames() + ", lock=" + this.getLock() + ", lockAutoFilter=" + this.getLockAutoFilter() + ", lockDeleteColumns=" + this.getLockDeleteColumns() + ", lockDeleteRows=" + this.getLockDeleteRows() + ", lockFormatCells=" + this.getLockFormatCells() + ", lockFormatColumns=" + this.getLockFormatColumns() + ", lockFormatRows=" + this.getLockFormatRows() + ", lockInsertColumns=" + this.getLockInsertColumns() + ", lockInsertHyperlinks=" + this.getLockInsertHyperlinks() + ", lockInsertRows=" + this.getLockInsertRows() + ", lockPivotTables=" + this.getLockPivotTables() + ", lockSort=" + this.getLockSort() + ", lockObjects=" + this.getLockObjects() + ", lockScenarios=" + this.getLockScenarios() + ", lockSelectLockedCells=" + this.getLockSelectLockedCells() + ", lockSelectUnlockedCells=" + this.getLockSelectUnlockedCells() + ", groupBy=" + this.getGroupBy() + ", rowSetStr=" + this.getRowSetStr() + ", rowSet=" + Arrays.deepToString(this.getRowSet()) + ", segments=" + this.getSegments() + ", dataValidations=" + this.getDataValidations() + ", freeze=" + this.getFreeze() + ", cellRangeAddress=" + this.getCellRangeAddress() + ", password=" + this.getPassword() + ", columns=" + this.getColumns() + ", rows=" + this.getRows() + ", autoSizeColumn=" + this.getAutoSizeColumn() + ", hidden=" + this.getHidden() + ")";
    }
}
