/*
 * Maps DistrictsDB objects onto a table with two string columns, id and name, where id is the
 * primary key and has a search index. initTable creates that table when it is absent.
 * validateTable checks an existing table and records the column positions that every accessor
 * reads, so it must run before any getter or setter is used. Objects reach the table from a parsed
 * JSON object, from a JSON stream, or by copying a plain DistrictsDB. The JSON-object path and
 * copyOrUpdate can find an existing row by id and overwrite it instead of adding a new one.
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

import masd.mobi.excar.databases.DistrictsDB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of DistrictsDB whose fields live in a row of the class_DistrictsDB table. Every accessor
 * reads or writes that row, at the column positions set by validateTable.
 */
public class DistrictsDBRealmProxy extends DistrictsDB implements RealmObjectProxy {

    /**
     * Column position of id, used by getId and setId. As a static long it stays zero until
     * validateTable assigns it.
     */
    private static long INDEX_ID;
    private static long INDEX_NAME;
    /**
     * Declared field names in schema order. validateTable requires each one to exist as a column,
     * and the list is wrapped as unmodifiable so callers of getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("name");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    @Override
    public String getId() {
        // The owning Realm is checked before the row is read, so a failure is reported through the
        // Realm rather than the row.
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

    public static Table initTable(ImplicitTransaction transaction) {
        // The table is built only when it is absent. An existing table is returned as it is, even
        // if its columns differ; checking them is left to validateTable.
        if (!transaction.hasTable("class_DistrictsDB")) {
            Table table = transaction.getTable("class_DistrictsDB");
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.STRING, "name");
            // The search index on id is added here together with the primary key, because
            // validateTable later requires both.
            table.addSearchIndex(table.getColumnIndex("id"));
            table.setPrimaryKey("id");
            return table;
        }
        return transaction.getTable("class_DistrictsDB");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_DistrictsDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The DistrictsDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_DistrictsDB");
        // Exactly two columns must exist, so an extra or a missing column fails here before any
        // name is checked.
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Builds a name-to-type map from every column so the type checks below can look columns up
        // by name. The bound of 2 matches the count already checked.
        for (long i = 0; i < 2; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        // Each declared field must exist as a column; getColumnIndex returns -1 for a name it does
        // not find.
        for (String fieldName : getFieldNames()) {
            if (table.getColumnIndex(fieldName) == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type DistrictsDB");
            }
        }

        // The accessors read these indexes, so this must run before any of them is used.
        INDEX_ID = table.getColumnIndex("id");
        INDEX_NAME = table.getColumnIndex("name");

        if (columnTypes.get("id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id'");
        }
        // id must be the primary-key column and must also be indexed. If the primary key sat at
        // position 1 while id sat at 0, this check would throw.
        if (table.getPrimaryKey() != INDEX_ID || !table.hasSearchIndex(INDEX_ID)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key or index not defined for field 'id'");
        }
        if (columnTypes.get("name") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name'");
        }
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns a managed DistrictsDB filled from json. When update is true and a string id matches
     * a row, that row is wrapped in a new proxy and written in place; otherwise createObject adds
     * a row. Keys that are missing or JSON null are skipped, so on an update they keep their
     * stored values. For example, {"id":"7"} with update true and a stored row whose id is 7
     * leaves that row's name unchanged.
     */
    public static DistrictsDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        DistrictsDB obj = null;
        if (update) {
            Table table = realm.getTable(DistrictsDB.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Without an id no lookup is tried and a new object is created.
            if (!json.isNull("id")) {
                // findFirstString returns -1 when no row has this id. In that case obj stays null
                // and the code falls through to createObject.
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("id"));
                if (rowIndex != -1L) {
                    obj = new DistrictsDBRealmProxy();
                    obj.realm = realm;
                    // The proxy now reads and writes the found row in place.
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            obj = realm.createObject(DistrictsDB.class);
        }
        // The id is written again even on an update, where it equals the stored value.
        if (!json.isNull("id")) {
            obj.setId(json.getString("id"));
        }
        if (!json.isNull("name")) {
            obj.setName(json.getString("name"));
        }
        return obj;
    }

    /**
     * Streaming variant that always creates a new row, because it does no lookup, and then sets
     * fields in the order their names appear. A JSON null is skipped, so that field keeps whatever
     * createObject gave it. Unknown names are also skipped, so extra keys in the input are
     * tolerated.
     */
    public static DistrictsDB createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        DistrictsDB obj = realm.createObject(DistrictsDB.class);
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
            } else {
                reader.skipValue();
            }
        }
        // Consumes the closing brace so the reader is left just after this object for the caller.
        reader.endObject();
        return obj;
    }

    /**
     * Returns a managed object for object. An object already bound to a Realm with the same path
     * is returned as it is. With update true, the id is looked up: a match is updated in place and
     * recorded in cache, and a miss falls back to copy. With update false, copy always adds a row.
     */
    public static DistrictsDB copyOrUpdate(Realm realm, DistrictsDB object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        DistrictsDB realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(DistrictsDB.class);
            long pkColumnIndex = table.getPrimaryKey();
            // A null id cannot be looked up, so it is rejected here before any row is created.
            if (object.getId() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getId());
            if (rowIndex != -1L) {
                realmObject = new DistrictsDBRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row has this id, so the object is copied in as a new row instead.
                canUpdate = false;
            }
        }
        return canUpdate ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
    }

    public static DistrictsDB copy(Realm realm, DistrictsDB newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // The id is passed to createObject so the new row is keyed when it is created; setId then
        // writes the same value again.
        DistrictsDB realmObject = realm.createObject(DistrictsDB.class, newObject.getId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // A null id or name is replaced by an empty string rather than stored as null.
        realmObject.setId((newObject.getId() != null) ? newObject.getId() : "");
        realmObject.setName((newObject.getName() != null) ? newObject.getName() : "");
        return realmObject;
    }

    /**
     * Copies only name. id is not written, because the row was found by that id and already
     * matches it. cache is not used here.
     */
    static DistrictsDB update(Realm realm, DistrictsDB realmObject, DistrictsDB newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setName((newObject.getName() != null) ? newObject.getName() : "");
        return realmObject;
    }
}
