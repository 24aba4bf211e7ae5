// Stand-in for Realm's runtime (in-memory, for the JVM): a table of typed columns, rows by index.
package io.realm.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Table {
    private static final long NO_PRIMARY_KEY = -2;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<ColumnType> types = new ArrayList<ColumnType>();
    private final List<Table> targets = new ArrayList<Table>();
    /** Cells by column, then by row. Links hold a row index (-1 for none), link lists a List of them. */
    private final List<List<Object>> cells = new ArrayList<List<Object>>();
    private final Set<Long> searchIndexes = new HashSet<Long>();
    private long primaryKey = NO_PRIMARY_KEY;
    private long size;

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(ColumnType type, String columnName) {
        return addColumnLink(type, columnName, null);
    }

    public long addColumnLink(ColumnType type, String columnName, Table target) {
        names.add(columnName);
        types.add(type);
        targets.add(target);
        List<Object> column = new ArrayList<Object>();
        cells.add(column);
        for (long i = 0; i < size; i++) {
            column.add(initial(type));
        }
        return names.size() - 1;
    }

    private static Object initial(ColumnType type) {
        switch (type) {
            case STRING: return "";
            case INTEGER: return 0L;
            case BOOLEAN: return false;
            case DOUBLE: return 0.0;
            case LINK: return -1L;
            default: return new ArrayList<Long>();
        }
    }

    public void addSearchIndex(long column) {
        // This only records the column: no index is built, so findFirstString still scans it.
        searchIndexes.add(column);
    }

    public boolean hasSearchIndex(long column) {
        return searchIndexes.contains(column);
    }

    /** An empty name means the table has no primary key. */
    public void setPrimaryKey(String columnName) {
        // Nothing checks that the column's values are unique, unlike Realm, which throws on
        // duplicates.
        primaryKey = columnName.isEmpty() ? NO_PRIMARY_KEY : getColumnIndex(columnName);
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public long getColumnCount() {
        return names.size();
    }

    public String getColumnName(long column) {
        return names.get((int) column);
    }

    public ColumnType getColumnType(long column) {
        return types.get((int) column);
    }

    public long getColumnIndex(String columnName) {
        return names.indexOf(columnName);
    }

    public Table getLinkTarget(long column) {
        return targets.get((int) column);
    }

    public boolean hasSameSchema(Table other) {
        return other == this || (names.equals(other.names) && types.equals(other.types));
    }

    public long findFirstString(long column, String value) {
        return cells.get((int) column).indexOf(value);
    }

    public Row getUncheckedRow(long index) {
        return new Row(this, index);
    }

    public long size() {
        return size;
    }

    public long addEmptyRow() {
        for (int c = 0; c < cells.size(); c++) {
            cells.get(c).add(initial(types.get(c)));
        }
        return size++;
    }

    /**
     * Link cells in other tables keep their old row indices here, whereas Realm removes or
     * nullifies links to deleted rows.
     */
    public void clear() {
        for (List<Object> column : cells) {
            column.clear();
        }
        size = 0;
    }

    public Object get(long column, long row) {
        return cells.get((int) column).get((int) row);
    }

    public void set(long column, long row, Object value) {
        cells.get((int) column).set((int) row, value);
    }
}
