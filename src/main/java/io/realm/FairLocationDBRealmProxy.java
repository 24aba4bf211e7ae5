/*
 * Maps FairLocationDB objects onto a table with string columns id, name, address and datecreate
 * and double columns longitude and latitude, with no links. initTable creates the six columns when
 * the table is absent. validateTable checks the count, names and types and stores the positions
 * the accessors read, so it must run first. No search index is added and no primary-key check is
 * made, and JSON import always adds a new row, even when a row with the same id is already stored.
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

import masd.mobi.excar.databases.FairLocationDB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of FairLocationDB whose fields live in a row of the class_FairLocationDB table. Every accessor
 * reads or writes that row, at the column positions set by validateTable.
 */
public class FairLocationDBRealmProxy extends FairLocationDB implements RealmObjectProxy {

    private static long INDEX_ID;
    private static long INDEX_NAME;
    private static long INDEX_ADDRESS;
    /**
     * Position of the longitude column, stored and read as a double.
     */
    private static long INDEX_LONGITUDE;
    private static long INDEX_LATITUDE;
    /**
     * Position of datecreate, which is a string column here, unlike the double column of the same
     * name in FairDB.
     */
    private static long INDEX_DATECREATE;
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("name");
        fieldNames.add("address");
        fieldNames.add("longitude");
        fieldNames.add("latitude");
        fieldNames.add("datecreate");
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
    public String getName() {
        realm.checkIfValid();
        return row.getString(INDEX_NAME);
    }

    @Override
    public void setName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_NAME, value);
    }

    @Override
    public String getAddress() {
        realm.checkIfValid();
        return row.getString(INDEX_ADDRESS);
    }

    @Override
    public void setAddress(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ADDRESS, value);
    }

    @Override
    public double getLongitude() {
        realm.checkIfValid();
        // Reads the double stored at the longitude position found by validateTable.
        return row.getDouble(INDEX_LONGITUDE);
    }

    @Override
    public void setLongitude(double value) {
        realm.checkIfValid();
        row.setDouble(INDEX_LONGITUDE, value);
    }

    @Override
    public double getLatitude() {
        realm.checkIfValid();
        return row.getDouble(INDEX_LATITUDE);
    }

    @Override
    public void setLatitude(double value) {
        realm.checkIfValid();
        row.setDouble(INDEX_LATITUDE, value);
    }

    @Override
    public String getDatecreate() {
        realm.checkIfValid();
        return row.getString(INDEX_DATECREATE);
    }

    @Override
    public void setDatecreate(String value) {
        realm.checkIfValid();
        row.setString(INDEX_DATECREATE, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // The table is built only when it is absent; an existing one is returned without changes.
        if (!transaction.hasTable("class_FairLocationDB")) {
            Table table = transaction.getTable("class_FairLocationDB");
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.STRING, "address");
            table.addColumn(ColumnType.DOUBLE, "longitude");
            table.addColumn(ColumnType.DOUBLE, "latitude");
            table.addColumn(ColumnType.STRING, "datecreate");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_FairLocationDB");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_FairLocationDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The FairLocationDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_FairLocationDB");
        // Exactly six columns must exist, so a schema with an added or dropped field fails before
        // names or types are checked.
        if (table.getColumnCount() != 6) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 6 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Builds a name-to-type map from all six columns so the type checks below can look them up
        // by name.
        for (long i = 0; i < 6; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        // Each of the six declared names must exist as a column; getColumnIndex returns -1 for a
        // missing name.
        for (String fieldName : getFieldNames()) {
            if (table.getColumnIndex(fieldName) == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type FairLocationDB");
            }
        }

        // The accessors read these indexes, so this must run before any of them is used.
        INDEX_ID = table.getColumnIndex("id");
        INDEX_NAME = table.getColumnIndex("name");
        INDEX_ADDRESS = table.getColumnIndex("address");
        INDEX_LONGITUDE = table.getColumnIndex("longitude");
        INDEX_LATITUDE = table.getColumnIndex("latitude");
        INDEX_DATECREATE = table.getColumnIndex("datecreate");

        if (columnTypes.get("id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id'");
        }
        if (columnTypes.get("name") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name'");
        }
        if (columnTypes.get("address") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'address'");
        }
        // longitude and latitude must both be double columns, matching the getDouble and setDouble
        // calls in the accessors.
        if (columnTypes.get("longitude") != ColumnType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'longitude'");
        }
        if (columnTypes.get("latitude") != ColumnType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'latitude'");
        }
        if (columnTypes.get("datecreate") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'datecreate'");
        }
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always creates a new row; update is not used, so importing the same location twice gives two
     * rows. Keys that are absent or JSON null leave their fields as created. getDouble accepts a
     * number or a numeric string, so a longitude given as "12.5" is stored as 12.5.
     */
    public static FairLocationDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        FairLocationDB obj = realm.createObject(FairLocationDB.class);
        if (!json.isNull("id")) {
            obj.setId(json.getString("id"));
        }
        if (!json.isNull("name")) {
            obj.setName(json.getString("name"));
        }
        if (!json.isNull("address")) {
            obj.setAddress(json.getString("address"));
        }
        if (!json.isNull("longitude")) {
            obj.setLongitude(json.getDouble("longitude"));
        }
        if (!json.isNull("latitude")) {
            obj.setLatitude(json.getDouble("latitude"));
        }
        if (!json.isNull("datecreate")) {
            obj.setDatecreate(json.getString("datecreate"));
        }
        return obj;
    }
}
