/*
 * Maps BrandDB objects onto rows of the class_BrandDB table. The columns are string id, name and
 * logo, a boolean hot, an integer number, and a models link list that points at rows of the
 * class_BrandModelDB table. The id column is the primary key and has a search index. When asked to
 * update, the JSON and copy paths use id to find an existing row, and they create a new row when
 * none matches. Nested models are handed to BrandModelDBRealmProxy, so building one brand can also
 * create model rows.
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

import masd.mobi.excar.databases.BrandDB;
import masd.mobi.excar.databases.BrandModelDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of BrandDB whose fields live in a row of the class_BrandDB table. Every accessor
 * reads or writes that row, at the column positions set by validateTable.
 */
public class BrandDBRealmProxy extends BrandDB implements RealmObjectProxy {

    /**
     * Static column positions shared by all instances and filled in by validateTable. INDEX_MODELS
     * is the position of the link-list column.
     */
    private static long INDEX_ID;
    private static long INDEX_NAME;
    private static long INDEX_LOGO;
    private static long INDEX_HOT;
    private static long INDEX_NUMBER;
    private static long INDEX_MODELS;
    /**
     * Names in column order. validateTable requires each name to exist in the table.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("name");
        fieldNames.add("logo");
        fieldNames.add("hot");
        fieldNames.add("number");
        fieldNames.add("models");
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
    public String getLogo() {
        realm.checkIfValid();
        return row.getString(INDEX_LOGO);
    }

    @Override
    public void setLogo(String value) {
        realm.checkIfValid();
        row.setString(INDEX_LOGO, value);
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

    @Override
    public int getNumber() {
        realm.checkIfValid();
        // The column holds a long. setNumber widens the int and this getter narrows it back, so a
        // value written by setNumber reads back unchanged.
        return (int) row.getLong(INDEX_NUMBER);
    }

    @Override
    public void setNumber(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_NUMBER, value);
    }

    @Override
    public RealmList<BrandModelDB> getModels() {
        // Unlike the other accessors, this one does not call realm.checkIfValid. It returns a new
        // RealmList wrapper on each call over the row's live link list, so anything added through
        // any returned wrapper changes the stored links.
        return new RealmList<BrandModelDB>(BrandModelDB.class, row.getLinkList(INDEX_MODELS), realm);
    }

    @Override
    public void setModels(RealmList<BrandModelDB> value) {
        LinkView links = row.getLinkList(INDEX_MODELS);
        // A null list returns early and keeps the existing links. update below clears the list
        // first, so a null list there empties it.
        if (value == null) {
            return;
        }
        // Otherwise the links are replaced as a whole: the list is cleared, then each item's row
        // index is appended in list order. Every item must therefore already have a row in the
        // linked table.
        links.clear();
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Creates the table on first use. The model table must exist before the link column can
        // point at it, so it is created here if it is absent.
        if (!transaction.hasTable("class_BrandDB")) {
            Table table = transaction.getTable("class_BrandDB");
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.STRING, "logo");
            table.addColumn(ColumnType.BOOLEAN, "hot");
            table.addColumn(ColumnType.INTEGER, "number");
            if (!transaction.hasTable("class_BrandModelDB")) {
                BrandModelDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "models", transaction.getTable("class_BrandModelDB"));
            // id gets a search index and becomes the primary key. validateTable checks both, and
            // the update lookups find this column through table.getPrimaryKey.
            table.addSearchIndex(table.getColumnIndex("id"));
            table.setPrimaryKey("id");
            return table;
        }
        return transaction.getTable("class_BrandDB");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_BrandDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The BrandDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_BrandDB");
        // Exactly six columns are required, so both extra and missing columns fail.
        if (table.getColumnCount() != 6) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 6 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 6; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        for (String fieldName : getFieldNames()) {
            if (table.getColumnIndex(fieldName) == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type BrandDB");
            }
        }

        // The accessors read these indexes, so this must run before any of them is used.
        INDEX_ID = table.getColumnIndex("id");
        INDEX_NAME = table.getColumnIndex("name");
        INDEX_LOGO = table.getColumnIndex("logo");
        INDEX_HOT = table.getColumnIndex("hot");
        INDEX_NUMBER = table.getColumnIndex("number");
        INDEX_MODELS = table.getColumnIndex("models");

        if (columnTypes.get("id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id'");
        }
        // Besides having the right type, id must be the table's primary key and must carry a
        // search index, matching what initTable sets up.
        if (table.getPrimaryKey() != INDEX_ID || !table.hasSearchIndex(INDEX_ID)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key or index not defined for field 'id'");
        }
        if (columnTypes.get("name") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name'");
        }
        if (columnTypes.get("logo") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'logo'");
        }
        if (columnTypes.get("hot") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'hot'");
        }
        if (columnTypes.get("number") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'number'");
        }
        if (columnTypes.get("models") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'BrandModelDB' for field 'models'");
        }
        // The class_BrandModelDB table must exist, and the link column's target must have the same
        // schema as that table.
        if (!transaction.hasTable("class_BrandModelDB") || !table.getLinkTarget(INDEX_MODELS).hasSameSchema(transaction.getTable("class_BrandModelDB"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing or invalid class 'class_BrandModelDB' for field 'models'");
        }
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * When update is set and id is present and not null, finds the first row whose primary key
     * equals that id and wraps it in a new proxy. Otherwise, or when no row matches, a new row is
     * created. Example: with update true and {"id":"7"}, a stored row with id 7 is rewritten; with
     * no such row, a new row is created and given id 7.
     */
    public static BrandDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        BrandDB obj = null;
        if (update) {
            Table table = realm.getTable(BrandDB.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Without an id no lookup is tried and a new object is created.
            if (!json.isNull("id")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("id"));
                if (rowIndex != -1L) {
                    obj = new BrandDBRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            obj = realm.createObject(BrandDB.class);
        }
        // Fields are applied only where they are present and not JSON null, so on a matched row a
        // missing key keeps its stored value. On a matched row, id is rewritten with the same
        // value that was used for the lookup.
        if (!json.isNull("id")) {
            obj.setId(json.getString("id"));
        }
        if (!json.isNull("name")) {
            obj.setName(json.getString("name"));
        }
        if (!json.isNull("logo")) {
            obj.setLogo(json.getString("logo"));
        }
        if (!json.isNull("hot")) {
            obj.setHot(json.getBoolean("hot"));
        }
        if (!json.isNull("number")) {
            obj.setNumber(json.getInt("number"));
        }
        // A present models array replaces the links. The list is cleared, and each element is
        // built by BrandModelDBRealmProxy.createOrUpdateUsingJsonObject, which adds a new model
        // row for each element, and then appended. An absent or null models key leaves the links
        // alone, and an element that is not an object makes getJSONObject throw.
        if (!json.isNull("models")) {
            obj.getModels().clear();
            JSONArray array = json.getJSONArray("models");
            for (int i = 0; i < array.length(); i++) {
                BrandModelDB item = BrandModelDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getModels().add(item);
            }
        }
        return obj;
    }

    /**
     * Always creates a new row with no lookup by id, then fills it as keys arrive, skipping nulls
     * and unknown keys. The reader must be at the object's opening brace.
     */
    public static BrandDB createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        BrandDB obj = realm.createObject(BrandDB.class);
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
            } else if (name.equals("logo")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setLogo(reader.nextString());
                }
            } else if (name.equals("hot")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setHot(reader.nextBoolean());
                }
            } else if (name.equals("number")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setNumber(reader.nextInt());
                }
            } else if (name.equals("models")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    // Each array element is a model object parsed by
                    // BrandModelDBRealmProxy.createUsingJsonStream, which consumes the whole
                    // element. Each result is appended to the existing links, which are not
                    // cleared first.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        BrandModelDB item = BrandModelDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getModels().add(item);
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
     * Returns an object already attached to a Realm at the same path unchanged. With update set, a
     * null id throws IllegalArgumentException before any lookup. A row with a matching id is
     * cached and overwritten by update, and when nothing matches the call falls through to copy.
     */
    public static BrandDB copyOrUpdate(Realm realm, BrandDB object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        BrandDB realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(BrandDB.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (object.getId() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getId());
            if (rowIndex != -1L) {
                realmObject = new BrandDBRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The matched row is cached before update copies the models, so later lookups that
                // use the same cache map this source to the matched row.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }
        return canUpdate ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
    }

    public static BrandDB copy(Realm realm, BrandDB newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // createObject receives the id as well as the class. setId below writes it again, and a
        // null id is written as an empty string.
        BrandDB realmObject = realm.createObject(BrandDB.class, newObject.getId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setId((newObject.getId() != null) ? newObject.getId() : "");
        realmObject.setName((newObject.getName() != null) ? newObject.getName() : "");
        realmObject.setLogo((newObject.getLogo() != null) ? newObject.getLogo() : "");
        realmObject.setHot(newObject.isHot());
        realmObject.setNumber(newObject.getNumber());
        // Each model is reused from the cache if this copy pass has already stored it, and is
        // copied otherwise. For a source list [m, m], the first entry creates one model row and
        // caches m, and the second entry adds a second link to that same row.
        RealmList<BrandModelDB> modelsList = newObject.getModels();
        if (modelsList != null) {
            RealmList<BrandModelDB> modelsRealmList = realmObject.getModels();
            for (int i = 0; i < modelsList.size(); i++) {
                BrandModelDB modelsItem = modelsList.get(i);
                BrandModelDB cachemodels = (BrandModelDB) cache.get(modelsItem);
                if (cachemodels != null) {
                    modelsRealmList.add(cachemodels);
                } else {
                    modelsRealmList.add(BrandModelDBRealmProxy.copyOrUpdate(realm, modelsItem, update, cache));
                }
            }
        }
        return realmObject;
    }

    /**
     * Overwrites every column of the matched row except id, which already equals the source's id;
     * null strings become empty strings. The models list is cleared before it is refilled, so a
     * null source list leaves the row with no models. Models not found in the cache go through
     * copyOrUpdate with update set to true.
     */
    static BrandDB update(Realm realm, BrandDB realmObject, BrandDB newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setName((newObject.getName() != null) ? newObject.getName() : "");
        realmObject.setLogo((newObject.getLogo() != null) ? newObject.getLogo() : "");
        realmObject.setHot(newObject.isHot());
        realmObject.setNumber(newObject.getNumber());
        RealmList<BrandModelDB> modelsList = newObject.getModels();
        RealmList<BrandModelDB> modelsRealmList = realmObject.getModels();
        modelsRealmList.clear();
        if (modelsList != null) {
            for (int i = 0; i < modelsList.size(); i++) {
                BrandModelDB modelsItem = modelsList.get(i);
                BrandModelDB cachemodels = (BrandModelDB) cache.get(modelsItem);
                if (cachemodels != null) {
                    modelsRealmList.add(cachemodels);
                } else {
                    modelsRealmList.add(BrandModelDBRealmProxy.copyOrUpdate(realm, modelsItem, true, cache));
                }
            }
        }
        return realmObject;
    }
}
