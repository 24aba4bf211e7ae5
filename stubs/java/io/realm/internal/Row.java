// Stand-in for Realm's runtime (in-memory, for the JVM): one row of a table, read and written by column.
package io.realm.internal;

import java.util.List;

public class Row {
    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    public boolean isAttached() {
        // This checks only the index against the table's size, so after a clear and new rows the
        // row reads as attached again, unlike Realm, where a detached row stays detached.
        return index < table.size();
    }

    public String getString(long column) {
        return (String) table.get(column, index);
    }

    public void setString(long column, String value) {
        table.set(column, index, value);
    }

    public long getLong(long column) {
        return (Long) table.get(column, index);
    }

    public void setLong(long column, long value) {
        table.set(column, index, value);
    }

    public boolean getBoolean(long column) {
        return (Boolean) table.get(column, index);
    }

    public void setBoolean(long column, boolean value) {
        table.set(column, index, value);
    }

    public double getDouble(long column) {
        return (Double) table.get(column, index);
    }

    public void setDouble(long column, double value) {
        table.set(column, index, value);
    }

    public boolean isNullLink(long column) {
        return getLink(column) == -1L;
    }

    public long getLink(long column) {
        return (Long) table.get(column, index);
    }

    public void setLink(long column, long targetRow) {
        table.set(column, index, targetRow);
    }

    public void nullifyLink(long column) {
        setLink(column, -1L);
    }

    @SuppressWarnings("unchecked")
    public LinkView getLinkList(long column) {
        return new LinkView((List<Long>) table.get(column, index));
    }
}
