/*
 * Keeps RegionsDB objects in rows of the class_RegionsDB table. Its columns are a string primary
 * key id with a search index, a string name, and a link list into class_ProvincesDB. initTable and
 * validateTable create or check that layout, and validateTable records the column positions that
 * the getters and setters rely on. Regions can be filled from a JSONObject, a JsonReader stream,
 * or a detached RegionsDB through copyOrUpdate. Their provinces go through ProvincesDBRealmProxy,
 * so one region call cascades down to provinces and then districts. A cache map shared along that
 * path links repeated source objects to a single stored row.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import masd.mobi.excar.databases.ProvincesDB;
import masd.mobi.excar.databases.RegionsDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of RegionsDB whose fields live in a row of the class_RegionsDB table. Every accessor
 * reads or writes that row, at the column positions set by validateTable.
 */
public class RegionsDBRealmProxy extends RegionsDB implements RealmObjectProxy {

    /**
     * Shared by every proxy instance, and 0 until validateTable sets them from the open table.
     */
    private static long INDEX_ID;
    private static long INDEX_NAME;
    private static long INDEX_PROVINCES;
    /**
     * Validated against the table's columns by name. Their order matches the order initTable adds
     * the columns.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("name");
        fieldNames.add("provinces");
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
    public RealmList<ProvincesDB> getProvinces() {
        // Returns a fresh wrapper on every call. Adding to or clearing it writes to the row's
        // province links directly.
        return new RealmList<ProvincesDB>(ProvincesDB.class, row.getLinkList(INDEX_PROVINCES), realm);
    }

    @Override
    public void setProvinces(RealmList<ProvincesDB> value) {
        // A null argument keeps the current links. Any other list replaces them with its objects'
        // row indexes, so each object needs a row in class_ProvincesDB.
        LinkView links = row.getLinkList(INDEX_PROVINCES);
        if (value == null) {
            return;
        }
        links.clear();
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * An existing table is returned as found. A new one gets id and name first; then the provinces
     * table is created when missing, since the link column needs an existing target.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RegionsDB")) {
            Table table = transaction.getTable("class_RegionsDB");
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.STRING, "name");
            if (!transaction.hasTable("class_ProvincesDB")) {
                ProvincesDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "provinces", transaction.getTable("class_ProvincesDB"));
            // The index is added first, then id becomes the primary key. validateTable rejects a
            // table that lacks either.
            table.addSearchIndex(table.getColumnIndex("id"));
            table.setPrimaryKey("id");
            return table;
        }
        return transaction.getTable("class_RegionsDB");
    }

    /**
     * Stops with RealmMigrationNeededException at the first failed check. The checks cover table
     * presence, exactly 3 columns, every field name, column types, the key and index on id, and
     * the provinces link target. For example, a 2-column table fails with "expected 3 but was 2".
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RegionsDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RegionsDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RegionsDB");
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Only positions 0 to 2 are read, which the count check above makes the whole table.
        for (long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        for (String fieldName : getFieldNames()) {
            if (table.getColumnIndex(fieldName) == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type RegionsDB");
            }
        }

        // The accessors read these indexes, so this must run before any of them is used.
        INDEX_ID = table.getColumnIndex("id");
        INDEX_NAME = table.getColumnIndex("name");
        INDEX_PROVINCES = table.getColumnIndex("provinces");

        if (columnTypes.get("id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id'");
        }
        if (table.getPrimaryKey() != INDEX_ID || !table.hasSearchIndex(INDEX_ID)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key or index not defined for field 'id'");
        }
        if (columnTypes.get("name") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name'");
        }
        if (columnTypes.get("provinces") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'ProvincesDB' for field 'provinces'");
        }
        // Fails when class_ProvincesDB is gone or its schema differs from the link column's
        // target.
        if (!transaction.hasTable("class_ProvincesDB") || !table.getLinkTarget(INDEX_PROVINCES).hasSameSchema(transaction.getTable("class_ProvincesDB"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing or invalid class 'class_ProvincesDB' for field 'provinces'");
        }
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Updates in place only when update is true and the id matches a row; otherwise it creates a
     * row. Keys that are missing or null are left as stored. For example, {"id":"3","name":null}
     * with update and an existing row "3" keeps that row's name.
     */
    public static RegionsDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        RegionsDB obj = null;
        if (update) {
            Table table = realm.getTable(RegionsDB.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Without an id no lookup is tried and a new object is created.
            if (!json.isNull("id")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("id"));
                if (rowIndex != -1L) {
                    obj = new RegionsDBRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            obj = realm.createObject(RegionsDB.class);
        }
        if (!json.isNull("id")) {
            obj.setId(json.getString("id"));
        }
        if (!json.isNull("name")) {
            obj.setName(json.getString("name"));
        }
        if (!json.isNull("provinces")) {
            // Clearing first makes the JSON array the full new list of provinces. Each element
            // recurses into ProvincesDBRealmProxy with the same update flag, in array order.
            obj.getProvinces().clear();
            JSONArray array = json.getJSONArray("provinces");
            for (int i = 0; i < array.length(); i++) {
                ProvincesDB item = ProvincesDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getProvinces().add(item);
            }
        }
        return obj;
    }

    /**
     * Always creates a row, even when the stream holds an id that is already stored. Null values
     * and unrecognised keys are skipped. Nested provinces are parsed one whole object at a time by
     * ProvincesDBRealmProxy.
     */
    public static RegionsDB createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        RegionsDB obj = realm.createObject(RegionsDB.class);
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
            } else if (name.equals("provinces")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        ProvincesDB item = ProvincesDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getProvinces().add(item);
                    }
                    reader.endArray();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object from a Realm at the same path comes back unchanged. With update, a null id throws
     * IllegalArgumentException. A matching id leads to update, and a missing one leads to copy.
     */
    public static RegionsDB copyOrUpdate(Realm realm, RegionsDB object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        RegionsDB realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(RegionsDB.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (object.getId() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getId());
            if (rowIndex != -1L) {
                realmObject = new RegionsDBRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // Caching before update means a repeated reference to this source object gets the
                // same row.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }
        return canUpdate ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
    }

    public static RegionsDB copy(Realm realm, RegionsDB newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // The id becomes the new row's key. Caching right after creation lets nested references
        // back to newObject find this row.
        RegionsDB realmObject = realm.createObject(RegionsDB.class, newObject.getId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // Null id or name is stored as "".
        realmObject.setId((newObject.getId() != null) ? newObject.getId() : "");
        realmObject.setName((newObject.getName() != null) ? newObject.getName() : "");
        RealmList<ProvincesDB> provincesList = newObject.getProvinces();
        if (provincesList != null) {
            RealmList<ProvincesDB> provincesRealmList = realmObject.getProvinces();
            for (int i = 0; i < provincesList.size(); i++) {
                ProvincesDB provincesItem = provincesList.get(i);
                // A province seen earlier in this copy is linked again. Otherwise it goes through
                // copyOrUpdate with the same update flag.
                ProvincesDB cacheprovinces = (ProvincesDB) cache.get(provincesItem);
                if (cacheprovinces != null) {
                    provincesRealmList.add(cacheprovinces);
                } else {
                    provincesRealmList.add(ProvincesDBRealmProxy.copyOrUpdate(realm, provincesItem, update, cache));
                }
            }
        }
        return realmObject;
    }

    /**
     * The row's id is left as found. A null name turns into "". Provinces are cleared before
     * rebuilding, so a null source list leaves none.
     */
    static RegionsDB update(Realm realm, RegionsDB realmObject, RegionsDB newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setName((newObject.getName() != null) ? newObject.getName() : "");
        RealmList<ProvincesDB> provincesList = newObject.getProvinces();
        RealmList<ProvincesDB> provincesRealmList = realmObject.getProvinces();
        provincesRealmList.clear();
        if (provincesList != null) {
            for (int i = 0; i < provincesList.size(); i++) {
                ProvincesDB provincesItem = provincesList.get(i);
                ProvincesDB cacheprovinces = (ProvincesDB) cache.get(provincesItem);
                if (cacheprovinces != null) {
                    provincesRealmList.add(cacheprovinces);
                } else {
                    // update is forced to true, so provinces with an existing key are overwritten
                    // in place.
                    provincesRealmList.add(ProvincesDBRealmProxy.copyOrUpdate(realm, provincesItem, true, cache));
                }
            }
        }
        return realmObject;
    }
}
