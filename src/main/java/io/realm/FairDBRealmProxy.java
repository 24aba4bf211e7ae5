/*
 * Maps FairDB objects onto a table with columns id, datecreate and sessionName, a link list named
 * date that points to FairDateDB rows, and a single link named location that points to a
 * FairLocationDB row. initTable creates the target tables first when they are absent, because a
 * link column is added against its target table. validateTable checks the column count, names,
 * types and primary key, and checks that each link target has the schema of the expected table. It
 * then records the positions the accessors use. createOrUpdateUsingJsonObject builds or updates a
 * row from JSON and recurses into the FairDateDB and FairLocationDB proxies for linked objects.
 */
package io.realm;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import masd.mobi.excar.databases.FairDB;
import masd.mobi.excar.databases.FairDateDB;
import masd.mobi.excar.databases.FairLocationDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of FairDB whose fields live in a row of the class_FairDB table. Every accessor
 * reads or writes that row, at the column positions set by validateTable.
 */
public class FairDBRealmProxy extends FairDB implements RealmObjectProxy {

    private static long INDEX_ID;
    private static long INDEX_DATECREATE;
    private static long INDEX_SESSIONNAME;
    /**
     * Position of the link-list column that holds the FairDateDB rows.
     */
    private static long INDEX_DATE;
    /**
     * Position of the single link to a FairLocationDB row.
     */
    private static long INDEX_LOCATION;
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("datecreate");
        fieldNames.add("sessionName");
        fieldNames.add("date");
        fieldNames.add("location");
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
    public double getDatecreate() {
        realm.checkIfValid();
        return row.getDouble(INDEX_DATECREATE);
    }

    @Override
    public void setDatecreate(double value) {
        realm.checkIfValid();
        row.setDouble(INDEX_DATECREATE, value);
    }

    @Override
    public String getSessionName() {
        realm.checkIfValid();
        return row.getString(INDEX_SESSIONNAME);
    }

    @Override
    public void setSessionName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_SESSIONNAME, value);
    }

    @Override
    public RealmList<FairDateDB> getDate() {
        // Each call wraps the row's stored link list in a new RealmList. Changes made through any
        // of these wrappers go to the same stored list.
        return new RealmList<FairDateDB>(FairDateDB.class, row.getLinkList(INDEX_DATE), realm);
    }

    @Override
    public void setDate(RealmList<FairDateDB> value) {
        // A null value returns without touching the stored links. To empty the list, pass an empty
        // RealmList instead.
        LinkView links = row.getLinkList(INDEX_DATE);
        if (value == null) {
            return;
        }
        // The existing links are cleared first, so the list is replaced rather than appended to.
        // Each element is linked by its row index, so every element must already be a row of the
        // FairDateDB table; order and duplicates are kept.
        links.clear();
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    @Override
    public FairLocationDB getLocation() {
        // A null link returns null. Otherwise realm.get wraps the target row index as a
        // FairLocationDB.
        return row.isNullLink(INDEX_LOCATION) ? null : realm.get(FairLocationDB.class, row.getLink(INDEX_LOCATION));
    }

    @Override
    public void setLocation(FairLocationDB value) {
        // A null value clears the link; the FairLocationDB row it pointed to stays in its table.
        if (value == null) {
            row.nullifyLink(INDEX_LOCATION);
            return;
        }
        // Only the row index of value is stored, so value must already be a row of the
        // FairLocationDB table.
        row.setLink(INDEX_LOCATION, value.row.getIndex());
    }

    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_FairDB")) {
            Table table = transaction.getTable("class_FairDB");
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.DOUBLE, "datecreate");
            table.addColumn(ColumnType.STRING, "sessionName");
            // A link column needs its target table to exist, so a missing FairDateDB table is
            // created before the column is added. An existing target table is reused.
            if (!transaction.hasTable("class_FairDateDB")) {
                FairDateDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "date", transaction.getTable("class_FairDateDB"));
            if (!transaction.hasTable("class_FairLocationDB")) {
                FairLocationDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK, "location", transaction.getTable("class_FairLocationDB"));
            table.addSearchIndex(table.getColumnIndex("id"));
            table.setPrimaryKey("id");
            return table;
        }
        return transaction.getTable("class_FairDB");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_FairDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The FairDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_FairDB");
        // Exactly five columns must exist: three plain columns and two link columns.
        if (table.getColumnCount() != 5) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 5 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 5; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        for (String fieldName : getFieldNames()) {
            if (table.getColumnIndex(fieldName) == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type FairDB");
            }
        }

        // The accessors read these indexes, so this must run before any of them is used.
        INDEX_ID = table.getColumnIndex("id");
        INDEX_DATECREATE = table.getColumnIndex("datecreate");
        INDEX_SESSIONNAME = table.getColumnIndex("sessionName");
        INDEX_DATE = table.getColumnIndex("date");
        INDEX_LOCATION = table.getColumnIndex("location");

        if (columnTypes.get("id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id'");
        }
        if (table.getPrimaryKey() != INDEX_ID || !table.hasSearchIndex(INDEX_ID)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key or index not defined for field 'id'");
        }
        if (columnTypes.get("datecreate") != ColumnType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'datecreate'");
        }
        if (columnTypes.get("sessionName") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'sessionName'");
        }
        // For a link list, the column type only shows that it is a list of links. The target table
        // is checked on the next line.
        if (columnTypes.get("date") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'FairDateDB' for field 'date'");
        }
        // Beyond the column type, the link's target must have the same schema as the FairDateDB
        // table. A link to a table with different columns fails here.
        if (!transaction.hasTable("class_FairDateDB") || !table.getLinkTarget(INDEX_DATE).hasSameSchema(transaction.getTable("class_FairDateDB"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing or invalid class 'class_FairDateDB' for field 'date'");
        }
        if (columnTypes.get("location") != ColumnType.LINK) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'FairLocationDB' for field 'location'");
        }
        // The same target check applies to the single link, against the FairLocationDB table.
        if (!transaction.hasTable("class_FairLocationDB") || !table.getLinkTarget(INDEX_LOCATION).hasSameSchema(transaction.getTable("class_FairLocationDB"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing or invalid class 'class_FairLocationDB' for field 'location'");
        }
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * As in DistrictsDB, update with a matching id reuses that row, and keys that are absent or
     * JSON null keep their current values. A date array replaces the whole list: the list is
     * cleared, then each element is turned into a FairDateDB by that proxy and appended in array
     * order. A location object is created through its proxy and linked.
     */
    public static FairDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        FairDB obj = null;
        if (update) {
            Table table = realm.getTable(FairDB.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Without an id no lookup is tried and a new object is created.
            if (!json.isNull("id")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("id"));
                if (rowIndex != -1L) {
                    obj = new FairDBRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            obj = realm.createObject(FairDB.class);
        }
        if (!json.isNull("id")) {
            obj.setId(json.getString("id"));
        }
        if (!json.isNull("datecreate")) {
            obj.setDatecreate(json.getDouble("datecreate"));
        }
        if (!json.isNull("sessionName")) {
            obj.setSessionName(json.getString("sessionName"));
        }
        if (!json.isNull("date")) {
            // Clearing before the loop makes the JSON array the entire list. For example, three
            // stored dates and an array of two leave two dates.
            obj.getDate().clear();
            JSONArray array = json.getJSONArray("date");
            for (int i = 0; i < array.length(); i++) {
                FairDateDB item = FairDateDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                // getDate builds a fresh RealmList on each call, but every one wraps the same
                // stored list, so add writes to this row.
                obj.getDate().add(item);
            }
        }
        if (!json.isNull("location")) {
            // update is passed on so the nested proxy can decide whether to reuse rows.
            // FairLocationDBRealmProxy creates a new row whatever its value.
            FairLocationDB locationObj = FairLocationDBRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("location"), update);
            obj.setLocation(locationObj);
        }
        return obj;
    }
}
