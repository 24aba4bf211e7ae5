// Stand-in for Realm's runtime (in-memory, for the JVM): the column types of a table.
package io.realm.internal;

public enum ColumnType {
    STRING, INTEGER, BOOLEAN, DOUBLE, LINK, LINK_LIST
}
