/*
 * Keeps ProvincesDB objects in rows of the class_ProvincesDB table, whose columns are id (a string
 * primary key with a search index), name, orders and a link list into class_DistrictsDB. initTable
 * creates the table when it is absent, and validateTable checks an existing one and stores the
 * column positions that the accessors use. Data comes in from a JSONObject, from a streaming
 * JsonReader, or from another object through copyOrUpdate. copyOrUpdate rewrites the row with a
 * matching id through update, or adds a new row through copy. Nested districts go through the
 * matching DistrictsDBRealmProxy methods, and the shared cache map makes each source object
 * resolve to one stored row.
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

import masd.mobi.excar.databases.DistrictsDB;
import masd.mobi.excar.databases.ProvincesDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of ProvincesDB whose fields live in a row of the class_ProvincesDB table. Every accessor
 * reads or writes that row, at the column positions set by validateTable.
 */
public class ProvincesDBRealmProxy extends ProvincesDB implements RealmObjectProxy {

    /**
     * Column positions are static, so all proxies share them. Each holds 0 until validateTable
     * assigns it.
     */
    private static long INDEX_ID;
    private static long INDEX_NAME;
    private static long INDEX_ORDERS;
    private static long INDEX_DISTRICTS;
    /**
     * Schema field names in column order. validateTable requires each of them to be a column of
     * the table.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("name");
        fieldNames.add("orders");
        fieldNames.add("districts");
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
    public int getOrders() {
        realm.checkIfValid();
        // orders is kept in an INTEGER column that reads back as a long. It is narrowed to int
        // here and widened again on write.
        return (int) row.getLong(INDEX_ORDERS);
    }

    @Override
    public void setOrders(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_ORDERS, value);
    }

    @Override
    public RealmList<DistrictsDB> getDistricts() {
        // Each call wraps the row's link list in a new RealmList. Adds and clears on that list
        // change the stored links themselves.
        return new RealmList<DistrictsDB>(DistrictsDB.class, row.getLinkList(INDEX_DISTRICTS), realm);
    }

    @Override
    public void setDistricts(RealmList<DistrictsDB> value) {
        // A null list returns before the clear, so the existing links stay as they are. Otherwise
        // the links are replaced, in order, by the row index of each given object. Each object
        // must therefore already have a row.
        LinkView links = row.getLinkList(INDEX_DISTRICTS);
        if (value == null) {
            return;
        }
        links.clear();
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * When the table already exists, it is returned untouched and its columns are not checked.
     * When it is new, the columns are added in FIELD_NAMES order. The districts table is created
     * first because the link column needs its target table.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ProvincesDB")) {
            Table table = transaction.getTable("class_ProvincesDB");
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.INTEGER, "orders");
            if (!transaction.hasTable("class_DistrictsDB")) {
                DistrictsDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "districts", transaction.getTable("class_DistrictsDB"));
            // The search index is added before setPrimaryKey, and validateTable later requires
            // both on id.
            table.addSearchIndex(table.getColumnIndex("id"));
            table.setPrimaryKey("id");
            return table;
        }
        return transaction.getTable("class_ProvincesDB");
    }

    /**
     * Throws RealmMigrationNeededException at the first mismatch. The checks run in this order:
     * table present, column count, each field name, then types, primary key and index, and the
     * link target. For example, a table with a fifth column fails with "expected 4 but was 5".
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ProvincesDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The ProvincesDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_ProvincesDB");
        if (table.getColumnCount() != 4) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // The count check above guarantees that positions 0 to 3 cover every column. So this map
        // holds the full name-to-type picture.
        for (long i = 0; i < 4; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        for (String fieldName : getFieldNames()) {
            if (table.getColumnIndex(fieldName) == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type ProvincesDB");
            }
        }

        // The accessors read these indexes, so this must run before any of them is used.
        INDEX_ID = table.getColumnIndex("id");
        INDEX_NAME = table.getColumnIndex("name");
        INDEX_ORDERS = table.getColumnIndex("orders");
        INDEX_DISTRICTS = table.getColumnIndex("districts");

        if (columnTypes.get("id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id'");
        }
        // A table where id is the primary key but has no search index still fails here.
        if (table.getPrimaryKey() != INDEX_ID || !table.hasSearchIndex(INDEX_ID)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key or index not defined for field 'id'");
        }
        if (columnTypes.get("name") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name'");
        }
        if (columnTypes.get("orders") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'orders'");
        }
        if (columnTypes.get("districts") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'DistrictsDB' for field 'districts'");
        }
        // The link column must point at a table whose schema matches the current
        // class_DistrictsDB. A missing class_DistrictsDB table also fails here.
        if (!transaction.hasTable("class_DistrictsDB") || !table.getLinkTarget(INDEX_DISTRICTS).hasSameSchema(transaction.getTable("class_DistrictsDB"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing or invalid class 'class_DistrictsDB' for field 'districts'");
        }
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update true and an id that matches a row, that row is written in place. Any other case
     * adds a new row. Only keys that are present and non-null are written, so other fields keep
     * their stored or default values. For example, {"id":"7","orders":3} with update and an
     * existing row "7" changes orders to 3 and leaves name alone.
     */
    public static ProvincesDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        ProvincesDB obj = null;
        if (update) {
            Table table = realm.getTable(ProvincesDB.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Without an id no lookup is tried and a new object is created.
            if (!json.isNull("id")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("id"));
                if (rowIndex != -1L) {
                    obj = new ProvincesDBRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            obj = realm.createObject(ProvincesDB.class);
        }
        if (!json.isNull("id")) {
            obj.setId(json.getString("id"));
        }
        if (!json.isNull("name")) {
            obj.setName(json.getString("name"));
        }
        if (!json.isNull("orders")) {
            obj.setOrders(json.getInt("orders"));
        }
        // The existing district links are cleared first, so the JSON array replaces them rather
        // than adding to them. Each element is created or updated with the same update flag, and
        // array order is kept.
        if (!json.isNull("districts")) {
            obj.getDistricts().clear();
            JSONArray array = json.getJSONArray("districts");
            for (int i = 0; i < array.length(); i++) {
                DistrictsDB item = DistrictsDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getDistricts().add(item);
            }
        }
        return obj;
    }

    /**
     * Always adds a new row; no primary key lookup is made. Null values and unknown keys are
     * skipped. Each district element is read by the DistrictsDB stream parser, which consumes one
     * whole object per loop pass.
     */
    public static ProvincesDB createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        ProvincesDB obj = realm.createObject(ProvincesDB.class);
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
            } else if (name.equals("orders")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setOrders(reader.nextInt());
                }
            } else if (name.equals("districts")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        DistrictsDB item = DistrictsDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getDistricts().add(item);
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
     * An object that already belongs to a Realm at the same path is returned as is, without
     * copying. When update is true, an id match sends the object to update; no match falls back to
     * copy. A null id throws IllegalArgumentException before any lookup is made.
     */
    public static ProvincesDB copyOrUpdate(Realm realm, ProvincesDB object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        ProvincesDB realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(ProvincesDB.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (object.getId() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getId());
            if (rowIndex != -1L) {
                realmObject = new ProvincesDBRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The source-to-row mapping is cached before update runs. This lets any later
                // reference to the same source object reuse this row.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }
        return canUpdate ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
    }

    public static ProvincesDB copy(Realm realm, ProvincesDB newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // The row is created with the id as its key value. The cache entry is added before the
        // districts are walked, so a reference back to newObject resolves to this row.
        ProvincesDB realmObject = realm.createObject(ProvincesDB.class, newObject.getId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // Null strings are stored as "" rather than written as null.
        realmObject.setId((newObject.getId() != null) ? newObject.getId() : "");
        realmObject.setName((newObject.getName() != null) ? newObject.getName() : "");
        realmObject.setOrders(newObject.getOrders());
        RealmList<DistrictsDB> districtsList = newObject.getDistricts();
        if (districtsList != null) {
            RealmList<DistrictsDB> districtsRealmList = realmObject.getDistricts();
            for (int i = 0; i < districtsList.size(); i++) {
                DistrictsDB districtsItem = districtsList.get(i);
                // Districts already in the cache are linked again rather than copied a second
                // time. The others pass through copyOrUpdate with the caller's update flag.
                DistrictsDB cachedistricts = (DistrictsDB) cache.get(districtsItem);
                if (cachedistricts != null) {
                    districtsRealmList.add(cachedistricts);
                } else {
                    districtsRealmList.add(DistrictsDBRealmProxy.copyOrUpdate(realm, districtsItem, update, cache));
                }
            }
        }
        return realmObject;
    }

    /**
     * id is not rewritten, since the row was found by it. A null name becomes "". The districts
     * are cleared first and rebuilt, so a null source list leaves the row with no districts.
     */
    static ProvincesDB update(Realm realm, ProvincesDB realmObject, ProvincesDB newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setName((newObject.getName() != null) ? newObject.getName() : "");
        realmObject.setOrders(newObject.getOrders());
        RealmList<DistrictsDB> districtsList = newObject.getDistricts();
        RealmList<DistrictsDB> districtsRealmList = realmObject.getDistricts();
        districtsRealmList.clear();
        if (districtsList != null) {
            for (int i = 0; i < districtsList.size(); i++) {
                DistrictsDB districtsItem = districtsList.get(i);
                DistrictsDB cachedistricts = (DistrictsDB) cache.get(districtsItem);
                if (cachedistricts != null) {
                    districtsRealmList.add(cachedistricts);
                } else {
                    // Uncached districts are always sent with update true here. A district whose
                    // key already exists is therefore overwritten rather than added again.
                    districtsRealmList.add(DistrictsDBRealmProxy.copyOrUpdate(realm, districtsItem, true, cache));
                }
            }
        }
        return realmObject;
    }
}
