/*
 * Maps FairDateSessionDB objects onto a table with two boolean columns, morning and afternoon, and
 * no id or links. initTable creates the table when it is absent. validateTable checks that exactly
 * these two columns exist with boolean type and records their positions for the accessors, so it
 * must run before any of them is used. JSON import always adds a new row.
 */
package io.realm;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import masd.mobi.excar.databases.FairDateSessionDB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of FairDateSessionDB whose fields live in a row of the class_FairDateSessionDB table. Every accessor
 * reads or writes that row, at the column positions set by validateTable.
 */
public class FairDateSessionDBRealmProxy extends FairDateSessionDB implements RealmObjectProxy {

    /**
     * Position of the morning column; it stays zero until validateTable assigns it.
     */
    private static long INDEX_MORNING;
    private static long INDEX_AFTERNOON;
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("morning");
        fieldNames.add("afternoon");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    @Override
    public boolean isMorning() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_MORNING);
    }

    @Override
    public void setMorning(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_MORNING, value);
    }

    @Override
    public boolean isAfternoon() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_AFTERNOON);
    }

    @Override
    public void setAfternoon(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_AFTERNOON, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_FairDateSessionDB")) {
            Table table = transaction.getTable("class_FairDateSessionDB");
            // A new table gets morning then afternoon, but the accessors use the positions
            // validateTable finds, not this order.
            table.addColumn(ColumnType.BOOLEAN, "morning");
            table.addColumn(ColumnType.BOOLEAN, "afternoon");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_FairDateSessionDB");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_FairDateSessionDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The FairDateSessionDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_FairDateSessionDB");
        // Exactly two columns must exist, so an extra column fails here even when both booleans
        // are present.
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Builds a name-to-type map from both columns so the checks below can look them up by
        // name.
        for (long i = 0; i < 2; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        for (String fieldName : getFieldNames()) {
            if (table.getColumnIndex(fieldName) == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type FairDateSessionDB");
            }
        }

        // The accessors read these indexes, so this must run before any of them is used.
        INDEX_MORNING = table.getColumnIndex("morning");
        INDEX_AFTERNOON = table.getColumnIndex("afternoon");

        // Both columns must be boolean; any other type throws a migration exception.
        if (columnTypes.get("morning") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'morning'");
        }
        if (columnTypes.get("afternoon") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'afternoon'");
        }
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always creates a new row, because there is no key to match; update is not used. A key that
     * is absent or JSON null leaves its field as createObject set it. getBoolean also accepts the
     * strings "true" and "false", and any other value makes it throw JSONException.
     */
    public static FairDateSessionDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        FairDateSessionDB obj = realm.createObject(FairDateSessionDB.class);
        if (!json.isNull("morning")) {
            obj.setMorning(json.getBoolean("morning"));
        }
        if (!json.isNull("afternoon")) {
            obj.setAfternoon(json.getBoolean("afternoon"));
        }
        return obj;
    }
}
