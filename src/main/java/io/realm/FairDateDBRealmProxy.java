/*
 * Maps FairDateDB objects onto a table with a string id, an integer date and a single link named
 * session that points to a FairDateSessionDB row. initTable creates the FairDateSessionDB table
 * first when it is absent, so the link column has a target. validateTable checks column count,
 * names and types and checks that the link target matches the FairDateSessionDB table. It adds no
 * search index and makes no primary-key check. JSON import always adds a new row, and nested
 * session objects become new linked rows.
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

import masd.mobi.excar.databases.FairDateDB;
import masd.mobi.excar.databases.FairDateSessionDB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of FairDateDB whose fields live in a row of the class_FairDateDB table. Every accessor
 * reads or writes that row, at the column positions set by validateTable.
 */
public class FairDateDBRealmProxy extends FairDateDB implements RealmObjectProxy {

    private static long INDEX_ID;
    /**
     * Position of the date column, which is stored as an integer and read and written as a long.
     */
    private static long INDEX_DATE;
    private static long INDEX_SESSION;
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("date");
        fieldNames.add("session");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    @Override
    public String getId() {
        realm.checkIfValid();
        return row.getString(INDEX_ID);
    }

    @Override
    public void setId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ID, value);
    }

    @Override
    public long getDate() {
        realm.checkIfValid();
        return row.getLong(INDEX_DATE);
    }

    @Override
    public void setDate(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_DATE, value);
    }

    @Override
    public FairDateSessionDB getSession() {
        // A null link returns null. Otherwise realm.get wraps the linked session row.
        return row.isNullLink(INDEX_SESSION) ? null : realm.get(FairDateSessionDB.class, row.getLink(INDEX_SESSION));
    }

    @Override
    public void setSession(FairDateSessionDB value) {
        // A null value clears the link; the session row itself stays in its table.
        if (value == null) {
            row.nullifyLink(INDEX_SESSION);
            return;
        }
        // Only the row index is stored, so value must already be a row of the FairDateSessionDB
        // table.
        row.setLink(INDEX_SESSION, value.row.getIndex());
    }

    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_FairDateDB")) {
            Table table = transaction.getTable("class_FairDateDB");
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.INTEGER, "date");
            // The target table must exist before addColumnLink can refer to it.
            if (!transaction.hasTable("class_FairDateSessionDB")) {
                FairDateSessionDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK, "session", transaction.getTable("class_FairDateSessionDB"));
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_FairDateDB");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_FairDateDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The FairDateDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_FairDateDB");
        // Exactly three columns must exist: id, date and the session link.
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Builds a name-to-type map from all three columns so the type checks below can look them
        // up by name.
        for (long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        for (String fieldName : getFieldNames()) {
            if (table.getColumnIndex(fieldName) == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type FairDateDB");
            }
        }

        // The accessors read these indexes, so this must run before any of them is used.
        INDEX_ID = table.getColumnIndex("id");
        INDEX_DATE = table.getColumnIndex("date");
        INDEX_SESSION = table.getColumnIndex("session");

        if (columnTypes.get("id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id'");
        }
        if (columnTypes.get("date") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'date'");
        }
        if (columnTypes.get("session") != ColumnType.LINK) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'FairDateSessionDB' for field 'session'");
        }
        // The session link must point to a table with the same schema as FairDateSessionDB, not
        // merely be a link column.
        if (!transaction.hasTable("class_FairDateSessionDB") || !table.getLinkTarget(INDEX_SESSION).hasSameSchema(transaction.getTable("class_FairDateSessionDB"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing or invalid class 'class_FairDateSessionDB' for field 'session'");
        }
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always adds a new row through createObject, even when update is true. update is only handed
     * on to the session proxy. Keys that are absent or JSON null leave their fields as
     * createObject set them. A session object is built by its own proxy and linked to this row.
     */
    public static FairDateDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        FairDateDB obj = realm.createObject(FairDateDB.class);
        if (!json.isNull("id")) {
            obj.setId(json.getString("id"));
        }
        if (!json.isNull("date")) {
            obj.setDate(json.getLong("date"));
        }
        if (!json.isNull("session")) {
            FairDateSessionDB sessionObj = FairDateSessionDBRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("session"), update);
            obj.setSession(sessionObj);
        }
        return obj;
    }
}
