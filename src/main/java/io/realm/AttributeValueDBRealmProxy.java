/*
 * Maps AttributeValueDB objects onto rows of the class_AttributeValueDB table, whose six columns
 * are all strings. initTable creates the table on first use. validateTable checks the shape of an
 * existing table and records each column's position in static fields, which the getters and
 * setters then use to read and write the proxy's row. Objects enter the table from a JSONObject,
 * from a streamed JsonReader, or by copying an object from outside this Realm, and each of these
 * paths adds a new row through realm.createObject. copyOrUpdate skips the copy for an object
 * already stored in a Realm with the same path.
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

import masd.mobi.excar.databases.AttributeValueDB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of AttributeValueDB whose fields live in a row of the class_AttributeValueDB table. Every accessor
 * reads or writes that row, at the column positions set by validateTable.
 */
public class AttributeValueDBRealmProxy extends AttributeValueDB implements RealmObjectProxy {

    /**
     * Column positions are static, so one validateTable call serves every proxy of this class;
     * until that call each field holds 0.
     */
    private static long INDEX_ID;
    private static long INDEX_DATECREATE;
    private static long INDEX_NAME;
    private static long INDEX_FIELDNAME;
    private static long INDEX_IDATTRIBUTE;
    private static long INDEX_COLORHEX;
    /**
     * Field names in the same order that initTable adds the columns. validateTable checks that
     * each one exists, and the list is unmodifiable because getFieldNames hands out this one
     * shared instance.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("datecreate");
        fieldNames.add("name");
        fieldNames.add("fieldName");
        fieldNames.add("idAttribute");
        fieldNames.add("colorHex");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    @Override
    public String getId() {
        // Each accessor calls realm.checkIfValid before touching the row; every getter and setter
        // below follows the same two-step pattern for its own column.
        realm.checkIfValid();
        return row.getString(INDEX_ID);
    }

    @Override
    public void setId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ID, value);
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
    public String getFieldName() {
        realm.checkIfValid();
        return row.getString(INDEX_FIELDNAME);
    }

    @Override
    public void setFieldName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_FIELDNAME, value);
    }

    @Override
    public String getIdAttribute() {
        realm.checkIfValid();
        return row.getString(INDEX_IDATTRIBUTE);
    }

    @Override
    public void setIdAttribute(String value) {
        realm.checkIfValid();
        row.setString(INDEX_IDATTRIBUTE, value);
    }

    @Override
    public String getColorHex() {
        realm.checkIfValid();
        return row.getString(INDEX_COLORHEX);
    }

    @Override
    public void setColorHex(String value) {
        realm.checkIfValid();
        row.setString(INDEX_COLORHEX, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Builds the table only when it is absent, adding six string columns in FIELD_NAMES order.
        // An existing table is returned unchanged, so a table with a different shape is caught
        // only later, by validateTable.
        if (!transaction.hasTable("class_AttributeValueDB")) {
            Table table = transaction.getTable("class_AttributeValueDB");
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.STRING, "datecreate");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.STRING, "fieldName");
            table.addColumn(ColumnType.STRING, "idAttribute");
            table.addColumn(ColumnType.STRING, "colorHex");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_AttributeValueDB");
    }

    /**
     * Throws RealmMigrationNeededException, carrying the Realm's path, at the first mismatch it
     * finds: a missing table, a column count other than 6, a missing field name, or a column that
     * is not STRING.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_AttributeValueDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The AttributeValueDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_AttributeValueDB");
        // The count must be exactly 6, so an extra column fails as well: a table with seven
        // columns throws with "expected 6 but was 7".
        if (table.getColumnCount() != 6) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 6 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Types are read by position for columns 0 to 5 and keyed by name, so the type checks
        // below find each field by name wherever it sits in the table.
        for (long i = 0; i < 6; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        for (String fieldName : getFieldNames()) {
            // getColumnIndex gives -1 for an absent name. Because all six names are checked here
            // first, the index assignments below never store -1.
            if (table.getColumnIndex(fieldName) == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type AttributeValueDB");
            }
        }

        // The accessors read these indexes, so this must run before any of them is used.
        INDEX_ID = table.getColumnIndex("id");
        INDEX_DATECREATE = table.getColumnIndex("datecreate");
        INDEX_NAME = table.getColumnIndex("name");
        INDEX_FIELDNAME = table.getColumnIndex("fieldName");
        INDEX_IDATTRIBUTE = table.getColumnIndex("idAttribute");
        INDEX_COLORHEX = table.getColumnIndex("colorHex");

        // These type checks run after the indexes are stored, so a type mismatch throws with the
        // static indexes already pointing at this table's columns.
        if (columnTypes.get("id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id'");
        }
        if (columnTypes.get("datecreate") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'datecreate'");
        }
        if (columnTypes.get("name") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name'");
        }
        if (columnTypes.get("fieldName") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'fieldName'");
        }
        if (columnTypes.get("idAttribute") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'idAttribute'");
        }
        if (columnTypes.get("colorHex") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'colorHex'");
        }
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates a new row, then copies in each of the six keys whose value is present and not JSON
     * null. isNull is also true for a missing key, so {"id":"a1","name":null} sets only id, and
     * the other columns keep the values of a freshly created row. Any other keys are ignored.
     */
    public static AttributeValueDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        AttributeValueDB obj = realm.createObject(AttributeValueDB.class);
        if (!json.isNull("id")) {
            obj.setId(json.getString("id"));
        }
        if (!json.isNull("datecreate")) {
            obj.setDatecreate(json.getString("datecreate"));
        }
        if (!json.isNull("name")) {
            obj.setName(json.getString("name"));
        }
        if (!json.isNull("fieldName")) {
            obj.setFieldName(json.getString("fieldName"));
        }
        if (!json.isNull("idAttribute")) {
            obj.setIdAttribute(json.getString("idAttribute"));
        }
        if (!json.isNull("colorHex")) {
            obj.setColorHex(json.getString("colorHex"));
        }
        return obj;
    }

    /**
     * Reads one JSON object, starting at its opening brace and ending after its closing brace.
     * Fields are applied in the order they appear. A JSON null or an unknown key is passed over
     * with skipValue, which also skips a whole nested object or array, so the reader stays in
     * step.
     */
    public static AttributeValueDB createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        AttributeValueDB obj = realm.createObject(AttributeValueDB.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setId(reader.nextString());
                }
            } else if (name.equals("datecreate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setDatecreate(reader.nextString());
                }
            } else if (name.equals("name")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setName(reader.nextString());
                }
            } else if (name.equals("fieldName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setFieldName(reader.nextString());
                }
            } else if (name.equals("idAttribute")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setIdAttribute(reader.nextString());
                }
            } else if (name.equals("colorHex")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setColorHex(reader.nextString());
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already attached to a Realm at the same path is returned as it is. Any other
     * object, including one with no Realm, is copied into a new row.
     */
    public static AttributeValueDB copyOrUpdate(Realm realm, AttributeValueDB object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static AttributeValueDB copy(Realm realm, AttributeValueDB newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        AttributeValueDB realmObject = realm.createObject(AttributeValueDB.class);
        // The source is put in the cache before its fields are copied. Callers that share the
        // cache, such as a parent copying a list, then find this row instead of creating another.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // Null source strings are written as empty strings here and on the next lines, so a source
        // whose name is null gives a row whose name is "".
        realmObject.setId((newObject.getId() != null) ? newObject.getId() : "");
        realmObject.setDatecreate((newObject.getDatecreate() != null) ? newObject.getDatecreate() : "");
        realmObject.setName((newObject.getName() != null) ? newObject.getName() : "");
        realmObject.setFieldName((newObject.getFieldName() != null) ? newObject.getFieldName() : "");
        realmObject.setIdAttribute((newObject.getIdAttribute() != null) ? newObject.getIdAttribute() : "");
        realmObject.setColorHex((newObject.getColorHex() != null) ? newObject.getColorHex() : "");
        return realmObject;
    }
}
