/*
 * Maps BrandModelDB objects onto rows of the class_BrandModelDB table, which has string id, name
 * and idBrand columns and a boolean hot column. initTable creates the table. validateTable checks
 * its four columns and records their positions, which the accessors then use to read and write the
 * proxy's row. BrandDBRealmProxy calls the JSON and copy methods here to build the rows its models
 * list links to. Each JSON parse or copy adds a new row, because no lookup by id is done here.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import masd.mobi.excar.databases.BrandModelDB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of BrandModelDB whose fields live in a row of the class_BrandModelDB table. Every accessor
 * reads or writes that row, at the column positions set by validateTable.
 */
public class BrandModelDBRealmProxy extends BrandModelDB implements RealmObjectProxy {

    /**
     * Positions are shared by all instances and set by validateTable; each holds 0 until then.
     */
    private static long INDEX_ID;
    private static long INDEX_NAME;
    private static long INDEX_IDBRAND;
    private static long INDEX_HOT;
    /**
     * Names in the order initTable adds the columns; validateTable checks that each one exists.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("name");
        fieldNames.add("idBrand");
        fieldNames.add("hot");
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
    public String getIdBrand() {
        realm.checkIfValid();
        return row.getString(INDEX_IDBRAND);
    }

    @Override
    public void setIdBrand(String value) {
        realm.checkIfValid();
        row.setString(INDEX_IDBRAND, value);
    }

    @Override
    public boolean isHot() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_HOT);
    }

    @Override
    public void setHot(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_HOT, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Builds the four columns only when the table is absent. BrandDBRealmProxy.initTable also
        // calls this so that its link column has a target.
        if (!transaction.hasTable("class_BrandModelDB")) {
            Table table = transaction.getTable("class_BrandModelDB");
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.STRING, "idBrand");
            table.addColumn(ColumnType.BOOLEAN, "hot");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_BrandModelDB");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_BrandModelDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The BrandModelDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_BrandModelDB");
        // Exactly four columns must exist; a table with three or five columns throws with the
        // actual count in its message.
        if (table.getColumnCount() != 4) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Types are read for positions 0 to 3 and keyed by column name, so the checks below work
        // whatever order the columns are in.
        for (long i = 0; i < 4; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        for (String fieldName : getFieldNames()) {
            if (table.getColumnIndex(fieldName) == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type BrandModelDB");
            }
        }

        // The accessors read these indexes, so this must run before any of them is used.
        INDEX_ID = table.getColumnIndex("id");
        INDEX_NAME = table.getColumnIndex("name");
        INDEX_IDBRAND = table.getColumnIndex("idBrand");
        INDEX_HOT = table.getColumnIndex("hot");

        // These type checks run after the indexes are stored, so a mismatch throws with the static
        // indexes already set to this table's positions.
        if (columnTypes.get("id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id'");
        }
        if (columnTypes.get("name") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name'");
        }
        if (columnTypes.get("idBrand") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'idBrand'");
        }
        if (columnTypes.get("hot") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'hot'");
        }
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always creates a new row, then copies each of the four keys whose value is present and not
     * JSON null. For {"id":"m1","hot":true}, only id and hot are set. getBoolean throws
     * JSONException when hot holds a value it cannot read as a boolean.
     */
    public static BrandModelDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        BrandModelDB obj = realm.createObject(BrandModelDB.class);
        if (!json.isNull("id")) {
            obj.setId(json.getString("id"));
        }
        if (!json.isNull("name")) {
            obj.setName(json.getString("name"));
        }
        if (!json.isNull("idBrand")) {
            obj.setIdBrand(json.getString("idBrand"));
        }
        if (!json.isNull("hot")) {
            obj.setHot(json.getBoolean("hot"));
        }
        return obj;
    }

    /**
     * Reads one object from its opening brace through its closing brace into a new row. Nulls and
     * unknown keys are skipped, so a reader inside a models array moves on to the next element.
     */
    public static BrandModelDB createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        BrandModelDB obj = realm.createObject(BrandModelDB.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setId(reader.nextString());
                }
            } else if (name.equals("name")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setName(reader.nextString());
                }
            } else if (name.equals("idBrand")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setIdBrand(reader.nextString());
                }
            } else if (name.equals("hot")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setHot(reader.nextBoolean());
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Returns an object already attached to a Realm at the same path as it is, and otherwise
     * copies it into a new row.
     */
    public static BrandModelDB copyOrUpdate(Realm realm, BrandModelDB object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static BrandModelDB copy(Realm realm, BrandModelDB newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        BrandModelDB realmObject = realm.createObject(BrandModelDB.class);
        // Caching before the fields are copied lets BrandDBRealmProxy reuse this row when the same
        // model appears again in one copy pass.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // Null strings become empty strings here and on the next line, so a source with idBrand
        // null gives a row whose idBrand is "".
        realmObject.setId((newObject.getId() != null) ? newObject.getId() : "");
        realmObject.setName((newObject.getName() != null) ? newObject.getName() : "");
        realmObject.setIdBrand((newObject.getIdBrand() != null) ? newObject.getIdBrand() : "");
        realmObject.setHot(newObject.isHot());
        return realmObject;
    }
}
