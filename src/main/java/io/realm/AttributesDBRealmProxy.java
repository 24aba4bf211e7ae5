/*
 * Maps AttributesDB objects onto rows of the "class_AttributesDB" table, where each of the 13
 * fields is a link list column pointing at rows of "class_AttributeValueDB". initTable creates
 * that schema when it is absent, and validateTable checks an existing one. validateTable is also
 * the only code here that fills the static INDEX_ column positions and the columnIndices map;
 * until it runs, every INDEX_ field holds 0, so it must run before any getter, setter, toString or
 * import touches a row. Getters wrap a row's link list in a RealmList, and setters rewrite that
 * link list from row indices. The static factories build rows from a JSONObject, a streaming
 * JsonReader or another AttributesDB, and hand each list element to AttributeValueDBRealmProxy.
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

import masd.mobi.excar.databases.AttributeValueDB;
import masd.mobi.excar.databases.AttributesDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proxy subclass whose accessors read and write the inherited row and realm instead of Java
 * fields; all 13 fields are lists of AttributeValueDB. equals and hashCode identify an object by
 * its row, not by its contents.
 */
public class AttributesDBRealmProxy extends AttributesDB
        implements RealmObjectProxy {

    /**
     * Column position of the statuses link list in the AttributesDB table, assigned by
     * validateTable from a lookup by name. The value is shared by every instance of this proxy.
     */
    private static long INDEX_STATUSES;
    /**
     * Like INDEX_STATUSES, this position is static and is overwritten on each validateTable call.
     * All instances therefore read the layout of the table that was validated most recently.
     */
    private static long INDEX_COLORS;
    private static long INDEX_SELLINGMODES;
    private static long INDEX_DOORS;
    private static long INDEX_GEARS;
    private static long INDEX_FUELS;
    private static long INDEX_KILOMETERS;
    private static long INDEX_YEARS;
    private static long INDEX_PRICES;
    private static long INDEX_INTERIORS;
    private static long INDEX_EXTERIORS;
    private static long INDEX_EQUIPMENTS;
    /**
     * Last of the 13 positions, read by getSellingType and setSellingType and checked last in
     * validateTable.
     */
    private static long INDEX_SELLINGTYPE;
    /**
     * Maps each field name to its column position. It is null until validateTable runs, and each
     * call replaces it with a new HashMap rather than adding to the old one.
     */
    private static Map<String, Long> columnIndices;
    /**
     * Field names in declaration order. validateTable resolves columns by walking this list, and
     * its 13 entries match the exact column count that method requires.
     */
    private static final List<String> FIELD_NAMES;
    static {
        // Built in a local list and then wrapped unmodifiable, so the list that getFieldNames
        // hands out cannot be changed under validateTable.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("statuses");
        fieldNames.add("colors");
        fieldNames.add("sellingModes");
        fieldNames.add("doors");
        fieldNames.add("gears");
        fieldNames.add("fuels");
        fieldNames.add("kilometers");
        fieldNames.add("years");
        fieldNames.add("prices");
        fieldNames.add("interiors");
        fieldNames.add("exteriors");
        fieldNames.add("equipments");
        fieldNames.add("sellingType");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Each call returns a new RealmList over the row's live statuses link list, so adds and
     * removes through the wrapper write straight to this row. The column comes from
     * INDEX_STATUSES, so the result is correct only after validateTable.
     */
    @Override
    public RealmList<AttributeValueDB> getStatuses() {
        return new RealmList<AttributeValueDB>(AttributeValueDB.class, row.getLinkList(INDEX_STATUSES), realm);
    }

    /**
     * Replace-style setter. A null argument keeps the current links, and a non-null list, even an
     * empty one, becomes the full new content of the column.
     */
    @Override
    public void setStatuses(RealmList<AttributeValueDB> value) {
        // The link list is fetched before the null check, so even a null argument reads the row.
        // Nothing is changed in that case.
        LinkView links = row.getLinkList(INDEX_STATUSES);
        if (value == null) {
            return;
        }

        // Clearing first gives replace semantics: a row that linked 5 statuses and is given a
        // 3-element list ends with exactly those 3, in list order.
        links.clear();
        for (RealmObject linkedObject : value) {
            // Only the element's row index is stored, so each element must already have a row in
            // the AttributeValueDB table.
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Same live-view getter as getStatuses, bound to the colors column through INDEX_COLORS.
     */
    @Override
    public RealmList<AttributeValueDB> getColors() {
        return new RealmList<AttributeValueDB>(AttributeValueDB.class, row.getLinkList(INDEX_COLORS), realm);
    }

    /**
     * Same contract as setStatuses: null keeps the colors links, and any other list replaces them
     * in iteration order.
     */
    @Override
    public void setColors(RealmList<AttributeValueDB> value) {
        LinkView links = row.getLinkList(INDEX_COLORS);
        if (value == null) {
            return;
        }

        // Existing colors links are dropped before the new indices are appended. An empty list
        // therefore removes every link.
        links.clear();
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Wrapper over the sellingModes link list. Writes through it reach the row immediately.
     */
    @Override
    public RealmList<AttributeValueDB> getSellingModes() {
        return new RealmList<AttributeValueDB>(AttributeValueDB.class, row.getLinkList(INDEX_SELLINGMODES), realm);
    }

    /**
     * Rewrites the sellingModes link list from the row indices of the given elements, or leaves it
     * as is on null.
     */
    @Override
    public void setSellingModes(RealmList<AttributeValueDB> value) {
        LinkView links = row.getLinkList(INDEX_SELLINGMODES);
        if (value == null) {
            return;
        }

        links.clear();
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Live wrapper for the doors column, located by INDEX_DOORS.
     */
    @Override
    public RealmList<AttributeValueDB> getDoors() {
        return new RealmList<AttributeValueDB>(AttributeValueDB.class, row.getLinkList(INDEX_DOORS), realm);
    }

    /**
     * Replaces the doors links. Elements are linked by row index, so an AttributeValueDB without a
     * row in the target table cannot be stored this way.
     */
    @Override
    public void setDoors(RealmList<AttributeValueDB> value) {
        LinkView links = row.getLinkList(INDEX_DOORS);
        if (value == null) {
            return;
        }

        links.clear();
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Live wrapper for the gears column. Each call builds a new RealmList over the same link list.
     */
    @Override
    public RealmList<AttributeValueDB> getGears() {
        return new RealmList<AttributeValueDB>(AttributeValueDB.class, row.getLinkList(INDEX_GEARS), realm);
    }

    /**
     * Null keeps the gears links; otherwise they are cleared and refilled in the order the given
     * list iterates.
     */
    @Override
    public void setGears(RealmList<AttributeValueDB> value) {
        LinkView links = row.getLinkList(INDEX_GEARS);
        if (value == null) {
            return;
        }

        links.clear();
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Live wrapper over the fuels link list of this row.
     */
    @Override
    public RealmList<AttributeValueDB> getFuels() {
        return new RealmList<AttributeValueDB>(AttributeValueDB.class, row.getLinkList(INDEX_FUELS), realm);
    }

    /**
     * Replaces the fuels links with the row indices of the given elements; null is a no-op.
     */
    @Override
    public void setFuels(RealmList<AttributeValueDB> value) {
        LinkView links = row.getLinkList(INDEX_FUELS);
        if (value == null) {
            return;
        }

        links.clear();
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Live wrapper for the kilometers column. It holds links to AttributeValueDB rows, not
     * numbers.
     */
    @Override
    public RealmList<AttributeValueDB> getKilometers() {
        return new RealmList<AttributeValueDB>(AttributeValueDB.class, row.getLinkList(INDEX_KILOMETERS), realm);
    }

    /**
     * Same replace contract for kilometers: clear, then add each element's row index, unless the
     * argument is null.
     */
    @Override
    public void setKilometers(RealmList<AttributeValueDB> value) {
        LinkView links = row.getLinkList(INDEX_KILOMETERS);
        if (value == null) {
            return;
        }

        links.clear();
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Live wrapper for the years column, also a link list of AttributeValueDB rows.
     */
    @Override
    public RealmList<AttributeValueDB> getYears() {
        return new RealmList<AttributeValueDB>(AttributeValueDB.class, row.getLinkList(INDEX_YEARS), realm);
    }

    /**
     * Null leaves the years links unchanged; a given list replaces them in full.
     */
    @Override
    public void setYears(RealmList<AttributeValueDB> value) {
        LinkView links = row.getLinkList(INDEX_YEARS);
        if (value == null) {
            return;
        }

        links.clear();
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Live wrapper over the prices link list of this row.
     */
    @Override
    public RealmList<AttributeValueDB> getPrices() {
        return new RealmList<AttributeValueDB>(AttributeValueDB.class, row.getLinkList(INDEX_PRICES), realm);
    }

    /**
     * Replaces the prices links with the given elements in iteration order, or does nothing on
     * null.
     */
    @Override
    public void setPrices(RealmList<AttributeValueDB> value) {
        LinkView links = row.getLinkList(INDEX_PRICES);
        if (value == null) {
            return;
        }

        links.clear();
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Live wrapper for the interiors column, found through INDEX_INTERIORS.
     */
    @Override
    public RealmList<AttributeValueDB> getInteriors() {
        return new RealmList<AttributeValueDB>(AttributeValueDB.class, row.getLinkList(INDEX_INTERIORS), realm);
    }

    /**
     * Clears and refills the interiors links from the given list; a null argument keeps them.
     */
    @Override
    public void setInteriors(RealmList<AttributeValueDB> value) {
        LinkView links = row.getLinkList(INDEX_INTERIORS);
        if (value == null) {
            return;
        }

        links.clear();
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Live wrapper for the exteriors column.
     */
    @Override
    public RealmList<AttributeValueDB> getExteriors() {
        return new RealmList<AttributeValueDB>(AttributeValueDB.class, row.getLinkList(INDEX_EXTERIORS), realm);
    }

    /**
     * Replace-style setter for exteriors, with the same null rule as the other setters.
     */
    @Override
    public void setExteriors(RealmList<AttributeValueDB> value) {
        LinkView links = row.getLinkList(INDEX_EXTERIORS);
        if (value == null) {
            return;
        }

        links.clear();
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Live wrapper over the equipments link list.
     */
    @Override
    public RealmList<AttributeValueDB> getEquipments() {
        return new RealmList<AttributeValueDB>(AttributeValueDB.class, row.getLinkList(INDEX_EQUIPMENTS), realm);
    }

    /**
     * Rewrites the equipments links from element row indices; null leaves the column untouched.
     */
    @Override
    public void setEquipments(RealmList<AttributeValueDB> value) {
        LinkView links = row.getLinkList(INDEX_EQUIPMENTS);
        if (value == null) {
            return;
        }

        links.clear();
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Live wrapper for sellingType. Despite the singular name, this column is a list like the
     * other 12.
     */
    @Override
    public RealmList<AttributeValueDB> getSellingType() {
        return new RealmList<AttributeValueDB>(AttributeValueDB.class, row.getLinkList(INDEX_SELLINGTYPE), realm);
    }

    /**
     * Replaces the sellingType links, or keeps them when given null.
     */
    @Override
    public void setSellingType(RealmList<AttributeValueDB> value) {
        LinkView links = row.getLinkList(INDEX_SELLINGTYPE);
        if (value == null) {
            return;
        }

        links.clear();
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Builds the AttributesDB table with its 13 link list columns only when the transaction lacks
     * it. Otherwise it returns the existing table without adding or repairing any column, leaving
     * checks to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_AttributesDB")) {
            // getTable is called here for a name that hasTable has just reported missing, and
            // columns are then added to the result, so in this branch the table starts out with no
            // columns.
            Table table = transaction.getTable("class_AttributesDB");
            // The link target must exist before addColumnLink can point at it, so
            // AttributeValueDBRealmProxy.initTable is called when it is absent. After the first
            // call creates it, the same check before each later column finds it present and skips
            // the call.
            if (!transaction.hasTable("class_AttributeValueDB")) {
                AttributeValueDBRealmProxy.initTable(transaction);
            }
            // Each addColumnLink appends a LINK_LIST column targeting the AttributeValueDB table.
            // The 13 calls follow FIELD_NAMES order, which sets the layout validateTable later
            // looks up by name.
            table.addColumnLink(ColumnType.LINK_LIST, "statuses", transaction.getTable("class_AttributeValueDB"));
            if (!transaction.hasTable("class_AttributeValueDB")) {
                AttributeValueDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "colors", transaction.getTable("class_AttributeValueDB"));
            if (!transaction.hasTable("class_AttributeValueDB")) {
                AttributeValueDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "sellingModes", transaction.getTable("class_AttributeValueDB"));
            if (!transaction.hasTable("class_AttributeValueDB")) {
                AttributeValueDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "doors", transaction.getTable("class_AttributeValueDB"));
            if (!transaction.hasTable("class_AttributeValueDB")) {
                AttributeValueDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "gears", transaction.getTable("class_AttributeValueDB"));
            if (!transaction.hasTable("class_AttributeValueDB")) {
                AttributeValueDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "fuels", transaction.getTable("class_AttributeValueDB"));
            if (!transaction.hasTable("class_AttributeValueDB")) {
                AttributeValueDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "kilometers", transaction.getTable("class_AttributeValueDB"));
            if (!transaction.hasTable("class_AttributeValueDB")) {
                AttributeValueDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "years", transaction.getTable("class_AttributeValueDB"));
            if (!transaction.hasTable("class_AttributeValueDB")) {
                AttributeValueDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "prices", transaction.getTable("class_AttributeValueDB"));
            if (!transaction.hasTable("class_AttributeValueDB")) {
                AttributeValueDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "interiors", transaction.getTable("class_AttributeValueDB"));
            if (!transaction.hasTable("class_AttributeValueDB")) {
                AttributeValueDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "exteriors", transaction.getTable("class_AttributeValueDB"));
            if (!transaction.hasTable("class_AttributeValueDB")) {
                AttributeValueDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "equipments", transaction.getTable("class_AttributeValueDB"));
            if (!transaction.hasTable("class_AttributeValueDB")) {
                AttributeValueDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "sellingType", transaction.getTable("class_AttributeValueDB"));
            table.setPrimaryKey("");
            return table;
        }
        // An existing table comes back as is; its column count and types are not examined here.
        return transaction.getTable("class_AttributesDB");
    }

    /**
     * Checks an existing AttributesDB table against the 13-field link list schema and throws
     * RealmMigrationNeededException, carrying the realm path, at the first mismatch. A table that
     * passes leaves columnIndices and every INDEX_ field set, which the accessors depend on.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        // A missing table fails at once, before any static state is touched, so the previous
        // INDEX_ values stay as they were.
        if (!transaction.hasTable("class_AttributesDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The AttributesDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_AttributesDB");
        // The count must be exactly 13. A table with one extra column fails with "expected 13 but
        // was 14" before any name is looked up.
        final long columnCount = table.getColumnCount();
        if (columnCount != 13) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 13 but was " + columnCount);
        }
        // Snapshot of column name to column type, used below for the per-field presence and type
        // checks.
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // A new map replaces any earlier one. If a later name is missing, the map is left holding
        // only the names resolved before the throw.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            // getColumnIndex yields -1 for an unknown name, and that case becomes a migration
            // error naming the field.
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type AttributesDB");
            }
            columnIndices.put(fieldName, index);
        }

        // The static positions come from the same name lookups. Every name has already passed the
        // -1 check above, so each field gets a real column position.
        INDEX_STATUSES = table.getColumnIndex("statuses");
        INDEX_COLORS = table.getColumnIndex("colors");
        INDEX_SELLINGMODES = table.getColumnIndex("sellingModes");
        INDEX_DOORS = table.getColumnIndex("doors");
        INDEX_GEARS = table.getColumnIndex("gears");
        INDEX_FUELS = table.getColumnIndex("fuels");
        INDEX_KILOMETERS = table.getColumnIndex("kilometers");
        INDEX_YEARS = table.getColumnIndex("years");
        INDEX_PRICES = table.getColumnIndex("prices");
        INDEX_INTERIORS = table.getColumnIndex("interiors");
        INDEX_EXTERIORS = table.getColumnIndex("exteriors");
        INDEX_EQUIPMENTS = table.getColumnIndex("equipments");
        INDEX_SELLINGTYPE = table.getColumnIndex("sellingType");

        // For each field, three checks follow in order: the column exists, its type is LINK_LIST,
        // and the AttributeValueDB table exists with a schema matching the column's link target.
        if (!columnTypes.containsKey("statuses")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'statuses'");
        }
        // A column with the right name but a different type, such as a plain string column, fails
        // here. The message names the expected element class.
        if (columnTypes.get("statuses") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'AttributeValueDB' for field 'statuses'");
        }
        // A schema without class_AttributeValueDB fails at this first field, statuses, so the same
        // check for the later fields is reached only when the table exists.
        if (!transaction.hasTable("class_AttributeValueDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_AttributeValueDB' for field 'statuses'");
        }
        Table table_1 = transaction.getTable("class_AttributeValueDB");
        // hasSameSchema compares the column's actual link target with the AttributeValueDB table.
        // A list pointing at another class with a different layout is reported here with both
        // table names.
        if (!table.getLinkTarget(INDEX_STATUSES).hasSameSchema(table_1)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'statuses': '" + table.getLinkTarget(INDEX_STATUSES).getName() + "' expected - was '" + table_1.getName() + "'");
        }
        // colors goes through the same three checks as statuses, using INDEX_COLORS assigned
        // above.
        if (!columnTypes.containsKey("colors")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'colors'");
        }
        if (columnTypes.get("colors") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'AttributeValueDB' for field 'colors'");
        }
        if (!transaction.hasTable("class_AttributeValueDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_AttributeValueDB' for field 'colors'");
        }
        Table table_2 = transaction.getTable("class_AttributeValueDB");
        // The link target is read through INDEX_COLORS. The position assignments therefore have to
        // come before these checks, or the target of column 0 would be inspected.
        if (!table.getLinkTarget(INDEX_COLORS).hasSameSchema(table_2)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'colors': '" + table.getLinkTarget(INDEX_COLORS).getName() + "' expected - was '" + table_2.getName() + "'");
        }
        // sellingModes is checked the same way: presence, LINK_LIST type, then target schema.
        if (!columnTypes.containsKey("sellingModes")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sellingModes'");
        }
        if (columnTypes.get("sellingModes") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'AttributeValueDB' for field 'sellingModes'");
        }
        if (!transaction.hasTable("class_AttributeValueDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_AttributeValueDB' for field 'sellingModes'");
        }
        Table table_3 = transaction.getTable("class_AttributeValueDB");
        if (!table.getLinkTarget(INDEX_SELLINGMODES).hasSameSchema(table_3)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'sellingModes': '" + table.getLinkTarget(INDEX_SELLINGMODES).getName() + "' expected - was '" + table_3.getName() + "'");
        }
        // doors follows the same sequence; any failure stops validation, and later fields are not
        // checked.
        if (!columnTypes.containsKey("doors")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'doors'");
        }
        if (columnTypes.get("doors") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'AttributeValueDB' for field 'doors'");
        }
        if (!transaction.hasTable("class_AttributeValueDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_AttributeValueDB' for field 'doors'");
        }
        Table table_4 = transaction.getTable("class_AttributeValueDB");
        if (!table.getLinkTarget(INDEX_DOORS).hasSameSchema(table_4)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'doors': '" + table.getLinkTarget(INDEX_DOORS).getName() + "' expected - was '" + table_4.getName() + "'");
        }
        // gears is checked for presence, link list type and link target.
        if (!columnTypes.containsKey("gears")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'gears'");
        }
        if (columnTypes.get("gears") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'AttributeValueDB' for field 'gears'");
        }
        if (!transaction.hasTable("class_AttributeValueDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_AttributeValueDB' for field 'gears'");
        }
        Table table_5 = transaction.getTable("class_AttributeValueDB");
        if (!table.getLinkTarget(INDEX_GEARS).hasSameSchema(table_5)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'gears': '" + table.getLinkTarget(INDEX_GEARS).getName() + "' expected - was '" + table_5.getName() + "'");
        }
        // fuels is checked for presence, link list type and link target.
        if (!columnTypes.containsKey("fuels")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'fuels'");
        }
        if (columnTypes.get("fuels") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'AttributeValueDB' for field 'fuels'");
        }
        if (!transaction.hasTable("class_AttributeValueDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_AttributeValueDB' for field 'fuels'");
        }
        Table table_6 = transaction.getTable("class_AttributeValueDB");
        if (!table.getLinkTarget(INDEX_FUELS).hasSameSchema(table_6)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'fuels': '" + table.getLinkTarget(INDEX_FUELS).getName() + "' expected - was '" + table_6.getName() + "'");
        }
        // kilometers must also be a LINK_LIST to AttributeValueDB; a numeric column of that name
        // is rejected by the type check.
        if (!columnTypes.containsKey("kilometers")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'kilometers'");
        }
        if (columnTypes.get("kilometers") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'AttributeValueDB' for field 'kilometers'");
        }
        if (!transaction.hasTable("class_AttributeValueDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_AttributeValueDB' for field 'kilometers'");
        }
        Table table_7 = transaction.getTable("class_AttributeValueDB");
        if (!table.getLinkTarget(INDEX_KILOMETERS).hasSameSchema(table_7)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'kilometers': '" + table.getLinkTarget(INDEX_KILOMETERS).getName() + "' expected - was '" + table_7.getName() + "'");
        }
        // years is checked the same way as kilometers.
        if (!columnTypes.containsKey("years")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'years'");
        }
        if (columnTypes.get("years") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'AttributeValueDB' for field 'years'");
        }
        if (!transaction.hasTable("class_AttributeValueDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_AttributeValueDB' for field 'years'");
        }
        Table table_8 = transaction.getTable("class_AttributeValueDB");
        if (!table.getLinkTarget(INDEX_YEARS).hasSameSchema(table_8)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'years': '" + table.getLinkTarget(INDEX_YEARS).getName() + "' expected - was '" + table_8.getName() + "'");
        }
        // prices gets the same three checks.
        if (!columnTypes.containsKey("prices")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'prices'");
        }
        if (columnTypes.get("prices") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'AttributeValueDB' for field 'prices'");
        }
        if (!transaction.hasTable("class_AttributeValueDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_AttributeValueDB' for field 'prices'");
        }
        Table table_9 = transaction.getTable("class_AttributeValueDB");
        if (!table.getLinkTarget(INDEX_PRICES).hasSameSchema(table_9)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'prices': '" + table.getLinkTarget(INDEX_PRICES).getName() + "' expected - was '" + table_9.getName() + "'");
        }
        // interiors gets the same three checks.
        if (!columnTypes.containsKey("interiors")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'interiors'");
        }
        if (columnTypes.get("interiors") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'AttributeValueDB' for field 'interiors'");
        }
        if (!transaction.hasTable("class_AttributeValueDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_AttributeValueDB' for field 'interiors'");
        }
        Table table_10 = transaction.getTable("class_AttributeValueDB");
        if (!table.getLinkTarget(INDEX_INTERIORS).hasSameSchema(table_10)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'interiors': '" + table.getLinkTarget(INDEX_INTERIORS).getName() + "' expected - was '" + table_10.getName() + "'");
        }
        // exteriors gets the same three checks.
        if (!columnTypes.containsKey("exteriors")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'exteriors'");
        }
        if (columnTypes.get("exteriors") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'AttributeValueDB' for field 'exteriors'");
        }
        if (!transaction.hasTable("class_AttributeValueDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_AttributeValueDB' for field 'exteriors'");
        }
        Table table_11 = transaction.getTable("class_AttributeValueDB");
        if (!table.getLinkTarget(INDEX_EXTERIORS).hasSameSchema(table_11)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'exteriors': '" + table.getLinkTarget(INDEX_EXTERIORS).getName() + "' expected - was '" + table_11.getName() + "'");
        }
        // equipments gets the same three checks.
        if (!columnTypes.containsKey("equipments")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'equipments'");
        }
        if (columnTypes.get("equipments") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'AttributeValueDB' for field 'equipments'");
        }
        if (!transaction.hasTable("class_AttributeValueDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_AttributeValueDB' for field 'equipments'");
        }
        Table table_12 = transaction.getTable("class_AttributeValueDB");
        if (!table.getLinkTarget(INDEX_EQUIPMENTS).hasSameSchema(table_12)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'equipments': '" + table.getLinkTarget(INDEX_EQUIPMENTS).getName() + "' expected - was '" + table_12.getName() + "'");
        }
        // sellingType is the last field checked. Once its link target matches, the method returns
        // normally and the proxy is ready for row access.
        if (!columnTypes.containsKey("sellingType")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sellingType'");
        }
        if (columnTypes.get("sellingType") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'AttributeValueDB' for field 'sellingType'");
        }
        if (!transaction.hasTable("class_AttributeValueDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_AttributeValueDB' for field 'sellingType'");
        }
        Table table_13 = transaction.getTable("class_AttributeValueDB");
        if (!table.getLinkTarget(INDEX_SELLINGTYPE).hasSameSchema(table_13)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'sellingType': '" + table.getLinkTarget(INDEX_SELLINGTYPE).getName() + "' expected - was '" + table_13.getName() + "'");
        }
    }

    /**
     * Table names carry the class_ prefix; initTable and validateTable use the same literal.
     */
    public static String getTableName() {
        return "class_AttributesDB";
    }

    /**
     * Returns the shared unmodifiable list itself, not a copy.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the map instance built by the last validateTable call, or null if it has not run.
     */
    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Always creates a new AttributesDB row, whatever update says; update is only passed on to the
     * nested AttributeValueDB calls. Keys are handled independently, so input holding only
     * "colors" fills colors and leaves the other 12 lists empty.
     */
    public static AttributesDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException{
        // createObject adds a row to the realm, so this has to run inside a write transaction on
        // that realm.
        AttributesDB obj = realm.createObject(AttributesDB.class);
        // org.json's isNull is true both for an absent key and for an explicit JSON null, so
        // either case leaves this list empty.
        if (!json.isNull("statuses")) {
            // The row was just created, so this clear finds an empty list. A value that is not an
            // array makes getJSONArray throw JSONException, and so does a non-object element in
            // getJSONObject.
            obj.getStatuses().clear();
            JSONArray array = json.getJSONArray("statuses");
            for (int i = 0; i < array.length(); i++) {
                // Each array element is turned into an AttributeValueDB by its own proxy and
                // appended in array order. An empty array leaves the list empty.
                AttributeValueDB item = AttributeValueDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getStatuses().add(item);
            }
        }
        // colors follows the same rule: skipped when absent or null, otherwise filled element by
        // element.
        if (!json.isNull("colors")) {
            obj.getColors().clear();
            JSONArray array = json.getJSONArray("colors");
            for (int i = 0; i < array.length(); i++) {
                AttributeValueDB item = AttributeValueDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getColors().add(item);
            }
        }
        // sellingModes is filled the same way. An exception here leaves the lists filled so far on
        // the new row.
        if (!json.isNull("sellingModes")) {
            obj.getSellingModes().clear();
            JSONArray array = json.getJSONArray("sellingModes");
            for (int i = 0; i < array.length(); i++) {
                AttributeValueDB item = AttributeValueDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getSellingModes().add(item);
            }
        }
        // doors, gears and the rest repeat the pattern, each reading its own key and list
        // accessor.
        if (!json.isNull("doors")) {
            obj.getDoors().clear();
            JSONArray array = json.getJSONArray("doors");
            for (int i = 0; i < array.length(); i++) {
                AttributeValueDB item = AttributeValueDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getDoors().add(item);
            }
        }
        if (!json.isNull("gears")) {
            obj.getGears().clear();
            JSONArray array = json.getJSONArray("gears");
            for (int i = 0; i < array.length(); i++) {
                AttributeValueDB item = AttributeValueDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getGears().add(item);
            }
        }
        if (!json.isNull("fuels")) {
            obj.getFuels().clear();
            JSONArray array = json.getJSONArray("fuels");
            for (int i = 0; i < array.length(); i++) {
                AttributeValueDB item = AttributeValueDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getFuels().add(item);
            }
        }
        if (!json.isNull("kilometers")) {
            obj.getKilometers().clear();
            JSONArray array = json.getJSONArray("kilometers");
            for (int i = 0; i < array.length(); i++) {
                AttributeValueDB item = AttributeValueDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getKilometers().add(item);
            }
        }
        if (!json.isNull("years")) {
            obj.getYears().clear();
            JSONArray array = json.getJSONArray("years");
            for (int i = 0; i < array.length(); i++) {
                AttributeValueDB item = AttributeValueDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getYears().add(item);
            }
        }
        if (!json.isNull("prices")) {
            obj.getPrices().clear();
            JSONArray array = json.getJSONArray("prices");
            for (int i = 0; i < array.length(); i++) {
                AttributeValueDB item = AttributeValueDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getPrices().add(item);
            }
        }
        if (!json.isNull("interiors")) {
            obj.getInteriors().clear();
            JSONArray array = json.getJSONArray("interiors");
            for (int i = 0; i < array.length(); i++) {
                AttributeValueDB item = AttributeValueDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getInteriors().add(item);
            }
        }
        if (!json.isNull("exteriors")) {
            obj.getExteriors().clear();
            JSONArray array = json.getJSONArray("exteriors");
            for (int i = 0; i < array.length(); i++) {
                AttributeValueDB item = AttributeValueDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getExteriors().add(item);
            }
        }
        if (!json.isNull("equipments")) {
            obj.getEquipments().clear();
            JSONArray array = json.getJSONArray("equipments");
            for (int i = 0; i < array.length(); i++) {
                AttributeValueDB item = AttributeValueDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getEquipments().add(item);
            }
        }
        // sellingType is the last key read; keys in the JSON that match no field are never looked
        // at.
        if (!json.isNull("sellingType")) {
            obj.getSellingType().clear();
            JSONArray array = json.getJSONArray("sellingType");
            for (int i = 0; i < array.length(); i++) {
                AttributeValueDB item = AttributeValueDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getSellingType().add(item);
            }
        }
        // The returned object is the managed row, not the input JSON.
        return obj;
    }

    /**
     * Reads one JSON object from the stream and fills a new row, consuming tokens in document
     * order. Unlike the JSONObject variant, it has no update flag and never clears a list.
     */
    public static AttributesDB createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        AttributesDB obj = realm.createObject(AttributesDB.class);
        // The next token must start an object; the reader throws otherwise, after the row above
        // has already been created.
        reader.beginObject();
        while (reader.hasNext()) {
            // Keys may come in any order. A key repeated in the input appends its second array to
            // the same list, because nothing is cleared between them.
            String name = reader.nextName();
            if (name.equals("statuses")) {
                // A JSON null is consumed with skipValue so the reader stays aligned with the
                // input and the list stays empty.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each loop turn hands the reader to the nested proxy for the next array
                        // element. hasNext then depends on that call having read through the whole
                        // element.
                        AttributeValueDB item = AttributeValueDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getStatuses().add(item);
                    }
                    // endArray consumes the closing bracket so the outer loop can read the next
                    // key.
                    reader.endArray();
                }
            } else if (name.equals("colors")) {
                // colors handles null and array values exactly as statuses does.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        AttributeValueDB item = AttributeValueDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getColors().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("sellingModes")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        AttributeValueDB item = AttributeValueDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getSellingModes().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("doors")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        AttributeValueDB item = AttributeValueDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getDoors().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("gears")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        AttributeValueDB item = AttributeValueDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getGears().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("fuels")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        AttributeValueDB item = AttributeValueDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getFuels().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("kilometers")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        AttributeValueDB item = AttributeValueDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getKilometers().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("years")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        AttributeValueDB item = AttributeValueDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getYears().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("prices")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        AttributeValueDB item = AttributeValueDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getPrices().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("interiors")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        AttributeValueDB item = AttributeValueDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getInteriors().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("exteriors")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        AttributeValueDB item = AttributeValueDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getExteriors().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("equipments")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        AttributeValueDB item = AttributeValueDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getEquipments().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("sellingType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        AttributeValueDB item = AttributeValueDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getSellingType().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // Unknown keys are skipped along with their whole value, including nested objects
                // or arrays, so extra fields in the input are ignored.
                reader.skipValue();
            }
        }
        // Closes the object opened above, leaving the reader positioned after it for whatever
        // follows in the stream.
        reader.endObject();
        return obj;
    }

    /**
     * Returns the argument itself when it already belongs to a realm at the same path, so no
     * second row is made. Any other object, including one whose realm is null, is copied.
     */
    public static AttributesDB copyOrUpdate(Realm realm, AttributesDB object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        // The update flag only reaches the nested element calls, because copy always creates a new
        // AttributesDB row.
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new row and fills each of the 13 lists from newObject, passing update through to
     * the nested copyOrUpdate calls. The cache maps source objects to their managed counterparts
     * for the whole copy operation.
     */
    public static AttributesDB copy(Realm realm, AttributesDB newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        AttributesDB realmObject = realm.createObject(AttributesDB.class);
        // The new row is registered before any list is walked, so any later lookup of this source
        // object in the cache during the same copy resolves to this row.
        cache.put(newObject, (RealmObjectProxy) realmObject);

        RealmList<AttributeValueDB> statusesList = newObject.getStatuses();
        // A null list on the source leaves the new row's list empty. A non-null list is walked by
        // index, keeping its order.
        if (statusesList != null) {
            RealmList<AttributeValueDB> statusesRealmList = realmObject.getStatuses();
            for (int i = 0; i < statusesList.size(); i++) {
                AttributeValueDB statusesItem = statusesList.get(i);
                // An element that the cache already maps is linked to its existing counterpart
                // instead of being passed to copyOrUpdate again.
                AttributeValueDB cachestatuses = (AttributeValueDB) cache.get(statusesItem);
                if (cachestatuses != null) {
                    statusesRealmList.add(cachestatuses);
                } else {
                    // Otherwise the element goes through AttributeValueDBRealmProxy.copyOrUpdate,
                    // and the returned object is appended.
                    statusesRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, statusesList.get(i), update, cache));
                }
            }
        }
        // colors is copied the same way, sharing the one cache with all other lists.
        RealmList<AttributeValueDB> colorsList = newObject.getColors();
        if (colorsList != null) {
            RealmList<AttributeValueDB> colorsRealmList = realmObject.getColors();
            for (int i = 0; i < colorsList.size(); i++) {
                AttributeValueDB colorsItem = colorsList.get(i);
                AttributeValueDB cachecolors = (AttributeValueDB) cache.get(colorsItem);
                if (cachecolors != null) {
                    colorsRealmList.add(cachecolors);
                } else {
                    colorsRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, colorsList.get(i), update, cache));
                }
            }
        }
        RealmList<AttributeValueDB> sellingModesList = newObject.getSellingModes();
        if (sellingModesList != null) {
            RealmList<AttributeValueDB> sellingModesRealmList = realmObject.getSellingModes();
            for (int i = 0; i < sellingModesList.size(); i++) {
                AttributeValueDB sellingModesItem = sellingModesList.get(i);
                AttributeValueDB cachesellingModes = (AttributeValueDB) cache.get(sellingModesItem);
                if (cachesellingModes != null) {
                    sellingModesRealmList.add(cachesellingModes);
                } else {
                    sellingModesRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, sellingModesList.get(i), update, cache));
                }
            }
        }
        RealmList<AttributeValueDB> doorsList = newObject.getDoors();
        if (doorsList != null) {
            RealmList<AttributeValueDB> doorsRealmList = realmObject.getDoors();
            for (int i = 0; i < doorsList.size(); i++) {
                AttributeValueDB doorsItem = doorsList.get(i);
                AttributeValueDB cachedoors = (AttributeValueDB) cache.get(doorsItem);
                if (cachedoors != null) {
                    doorsRealmList.add(cachedoors);
                } else {
                    doorsRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, doorsList.get(i), update, cache));
                }
            }
        }
        RealmList<AttributeValueDB> gearsList = newObject.getGears();
        if (gearsList != null) {
            RealmList<AttributeValueDB> gearsRealmList = realmObject.getGears();
            for (int i = 0; i < gearsList.size(); i++) {
                AttributeValueDB gearsItem = gearsList.get(i);
                AttributeValueDB cachegears = (AttributeValueDB) cache.get(gearsItem);
                if (cachegears != null) {
                    gearsRealmList.add(cachegears);
                } else {
                    gearsRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, gearsList.get(i), update, cache));
                }
            }
        }
        RealmList<AttributeValueDB> fuelsList = newObject.getFuels();
        if (fuelsList != null) {
            RealmList<AttributeValueDB> fuelsRealmList = realmObject.getFuels();
            for (int i = 0; i < fuelsList.size(); i++) {
                AttributeValueDB fuelsItem = fuelsList.get(i);
                AttributeValueDB cachefuels = (AttributeValueDB) cache.get(fuelsItem);
                if (cachefuels != null) {
                    fuelsRealmList.add(cachefuels);
                } else {
                    fuelsRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, fuelsList.get(i), update, cache));
                }
            }
        }
        RealmList<AttributeValueDB> kilometersList = newObject.getKilometers();
        if (kilometersList != null) {
            RealmList<AttributeValueDB> kilometersRealmList = realmObject.getKilometers();
            for (int i = 0; i < kilometersList.size(); i++) {
                AttributeValueDB kilometersItem = kilometersList.get(i);
                AttributeValueDB cachekilometers = (AttributeValueDB) cache.get(kilometersItem);
                if (cachekilometers != null) {
                    kilometersRealmList.add(cachekilometers);
                } else {
                    kilometersRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, kilometersList.get(i), update, cache));
                }
            }
        }
        RealmList<AttributeValueDB> yearsList = newObject.getYears();
        if (yearsList != null) {
            RealmList<AttributeValueDB> yearsRealmList = realmObject.getYears();
            for (int i = 0; i < yearsList.size(); i++) {
                AttributeValueDB yearsItem = yearsList.get(i);
                AttributeValueDB cacheyears = (AttributeValueDB) cache.get(yearsItem);
                if (cacheyears != null) {
                    yearsRealmList.add(cacheyears);
                } else {
                    yearsRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, yearsList.get(i), update, cache));
                }
            }
        }
        RealmList<AttributeValueDB> pricesList = newObject.getPrices();
        if (pricesList != null) {
            RealmList<AttributeValueDB> pricesRealmList = realmObject.getPrices();
            for (int i = 0; i < pricesList.size(); i++) {
                AttributeValueDB pricesItem = pricesList.get(i);
                AttributeValueDB cacheprices = (AttributeValueDB) cache.get(pricesItem);
                if (cacheprices != null) {
                    pricesRealmList.add(cacheprices);
                } else {
                    pricesRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, pricesList.get(i), update, cache));
                }
            }
        }
        RealmList<AttributeValueDB> interiorsList = newObject.getInteriors();
        if (interiorsList != null) {
            RealmList<AttributeValueDB> interiorsRealmList = realmObject.getInteriors();
            for (int i = 0; i < interiorsList.size(); i++) {
                AttributeValueDB interiorsItem = interiorsList.get(i);
                AttributeValueDB cacheinteriors = (AttributeValueDB) cache.get(interiorsItem);
                if (cacheinteriors != null) {
                    interiorsRealmList.add(cacheinteriors);
                } else {
                    interiorsRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, interiorsList.get(i), update, cache));
                }
            }
        }
        RealmList<AttributeValueDB> exteriorsList = newObject.getExteriors();
        if (exteriorsList != null) {
            RealmList<AttributeValueDB> exteriorsRealmList = realmObject.getExteriors();
            for (int i = 0; i < exteriorsList.size(); i++) {
                AttributeValueDB exteriorsItem = exteriorsList.get(i);
                AttributeValueDB cacheexteriors = (AttributeValueDB) cache.get(exteriorsItem);
                if (cacheexteriors != null) {
                    exteriorsRealmList.add(cacheexteriors);
                } else {
                    exteriorsRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, exteriorsList.get(i), update, cache));
                }
            }
        }
        RealmList<AttributeValueDB> equipmentsList = newObject.getEquipments();
        if (equipmentsList != null) {
            RealmList<AttributeValueDB> equipmentsRealmList = realmObject.getEquipments();
            for (int i = 0; i < equipmentsList.size(); i++) {
                AttributeValueDB equipmentsItem = equipmentsList.get(i);
                AttributeValueDB cacheequipments = (AttributeValueDB) cache.get(equipmentsItem);
                if (cacheequipments != null) {
                    equipmentsRealmList.add(cacheequipments);
                } else {
                    equipmentsRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, equipmentsList.get(i), update, cache));
                }
            }
        }
        // sellingType is the last list copied; the row is complete once its loop ends.
        RealmList<AttributeValueDB> sellingTypeList = newObject.getSellingType();
        if (sellingTypeList != null) {
            RealmList<AttributeValueDB> sellingTypeRealmList = realmObject.getSellingType();
            for (int i = 0; i < sellingTypeList.size(); i++) {
                AttributeValueDB sellingTypeItem = sellingTypeList.get(i);
                AttributeValueDB cachesellingType = (AttributeValueDB) cache.get(sellingTypeItem);
                if (cachesellingType != null) {
                    sellingTypeRealmList.add(cachesellingType);
                } else {
                    sellingTypeRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, sellingTypeList.get(i), update, cache));
                }
            }
        }
        return realmObject;
    }

    /**
     * Overwrites every list of an existing row with the contents of newObject, always passing true
     * to the nested copyOrUpdate calls. Each list is cleared before its null check, so a null list
     * on newObject empties that column, whereas the setters leave a column untouched on null.
     */
    static AttributesDB update(Realm realm, AttributesDB realmObject, AttributesDB newObject, Map<RealmObject, RealmObjectProxy> cache) {
        RealmList<AttributeValueDB> statusesList = newObject.getStatuses();
        RealmList<AttributeValueDB> statusesRealmList = realmObject.getStatuses();
        // Clearing unconditionally gives replace semantics: a row linking 4 statuses, updated from
        // a 2-element list, ends with those 2.
        statusesRealmList.clear();
        if (statusesList != null) {
            for (int i = 0; i < statusesList.size(); i++) {
                AttributeValueDB statusesItem = statusesList.get(i);
                // Cached elements are linked directly, as in copy, so an element met earlier in
                // the same operation is not passed to copyOrUpdate again.
                AttributeValueDB cachestatuses = (AttributeValueDB) cache.get(statusesItem);
                if (cachestatuses != null) {
                    statusesRealmList.add(cachestatuses);
                } else {
                    statusesRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, statusesList.get(i), true, cache));
                }
            }
        }
        // colors and each later list repeat the clear-then-refill sequence independently. An
        // exception partway leaves earlier lists already replaced.
        RealmList<AttributeValueDB> colorsList = newObject.getColors();
        RealmList<AttributeValueDB> colorsRealmList = realmObject.getColors();
        colorsRealmList.clear();
        if (colorsList != null) {
            for (int i = 0; i < colorsList.size(); i++) {
                AttributeValueDB colorsItem = colorsList.get(i);
                AttributeValueDB cachecolors = (AttributeValueDB) cache.get(colorsItem);
                if (cachecolors != null) {
                    colorsRealmList.add(cachecolors);
                } else {
                    colorsRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, colorsList.get(i), true, cache));
                }
            }
        }
        RealmList<AttributeValueDB> sellingModesList = newObject.getSellingModes();
        RealmList<AttributeValueDB> sellingModesRealmList = realmObject.getSellingModes();
        sellingModesRealmList.clear();
        if (sellingModesList != null) {
            for (int i = 0; i < sellingModesList.size(); i++) {
                AttributeValueDB sellingModesItem = sellingModesList.get(i);
                AttributeValueDB cachesellingModes = (AttributeValueDB) cache.get(sellingModesItem);
                if (cachesellingModes != null) {
                    sellingModesRealmList.add(cachesellingModes);
                } else {
                    sellingModesRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, sellingModesList.get(i), true, cache));
                }
            }
        }
        RealmList<AttributeValueDB> doorsList = newObject.getDoors();
        RealmList<AttributeValueDB> doorsRealmList = realmObject.getDoors();
        doorsRealmList.clear();
        if (doorsList != null) {
            for (int i = 0; i < doorsList.size(); i++) {
                AttributeValueDB doorsItem = doorsList.get(i);
                AttributeValueDB cachedoors = (AttributeValueDB) cache.get(doorsItem);
                if (cachedoors != null) {
                    doorsRealmList.add(cachedoors);
                } else {
                    doorsRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, doorsList.get(i), true, cache));
                }
            }
        }
        RealmList<AttributeValueDB> gearsList = newObject.getGears();
        RealmList<AttributeValueDB> gearsRealmList = realmObject.getGears();
        gearsRealmList.clear();
        if (gearsList != null) {
            for (int i = 0; i < gearsList.size(); i++) {
                AttributeValueDB gearsItem = gearsList.get(i);
                AttributeValueDB cachegears = (AttributeValueDB) cache.get(gearsItem);
                if (cachegears != null) {
                    gearsRealmList.add(cachegears);
                } else {
                    gearsRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, gearsList.get(i), true, cache));
                }
            }
        }
        RealmList<AttributeValueDB> fuelsList = newObject.getFuels();
        RealmList<AttributeValueDB> fuelsRealmList = realmObject.getFuels();
        fuelsRealmList.clear();
        if (fuelsList != null) {
            for (int i = 0; i < fuelsList.size(); i++) {
                AttributeValueDB fuelsItem = fuelsList.get(i);
                AttributeValueDB cachefuels = (AttributeValueDB) cache.get(fuelsItem);
                if (cachefuels != null) {
                    fuelsRealmList.add(cachefuels);
                } else {
                    fuelsRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, fuelsList.get(i), true, cache));
                }
            }
        }
        RealmList<AttributeValueDB> kilometersList = newObject.getKilometers();
        RealmList<AttributeValueDB> kilometersRealmList = realmObject.getKilometers();
        kilometersRealmList.clear();
        if (kilometersList != null) {
            for (int i = 0; i < kilometersList.size(); i++) {
                AttributeValueDB kilometersItem = kilometersList.get(i);
                AttributeValueDB cachekilometers = (AttributeValueDB) cache.get(kilometersItem);
                if (cachekilometers != null) {
                    kilometersRealmList.add(cachekilometers);
                } else {
                    kilometersRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, kilometersList.get(i), true, cache));
                }
            }
        }
        RealmList<AttributeValueDB> yearsList = newObject.getYears();
        RealmList<AttributeValueDB> yearsRealmList = realmObject.getYears();
        yearsRealmList.clear();
        if (yearsList != null) {
            for (int i = 0; i < yearsList.size(); i++) {
                AttributeValueDB yearsItem = yearsList.get(i);
                AttributeValueDB cacheyears = (AttributeValueDB) cache.get(yearsItem);
                if (cacheyears != null) {
                    yearsRealmList.add(cacheyears);
                } else {
                    yearsRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, yearsList.get(i), true, cache));
                }
            }
        }
        RealmList<AttributeValueDB> pricesList = newObject.getPrices();
        RealmList<AttributeValueDB> pricesRealmList = realmObject.getPrices();
        pricesRealmList.clear();
        if (pricesList != null) {
            for (int i = 0; i < pricesList.size(); i++) {
                AttributeValueDB pricesItem = pricesList.get(i);
                AttributeValueDB cacheprices = (AttributeValueDB) cache.get(pricesItem);
                if (cacheprices != null) {
                    pricesRealmList.add(cacheprices);
                } else {
                    pricesRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, pricesList.get(i), true, cache));
                }
            }
        }
        RealmList<AttributeValueDB> interiorsList = newObject.getInteriors();
        RealmList<AttributeValueDB> interiorsRealmList = realmObject.getInteriors();
        interiorsRealmList.clear();
        if (interiorsList != null) {
            for (int i = 0; i < interiorsList.size(); i++) {
                AttributeValueDB interiorsItem = interiorsList.get(i);
                AttributeValueDB cacheinteriors = (AttributeValueDB) cache.get(interiorsItem);
                if (cacheinteriors != null) {
                    interiorsRealmList.add(cacheinteriors);
                } else {
                    interiorsRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, interiorsList.get(i), true, cache));
                }
            }
        }
        RealmList<AttributeValueDB> exteriorsList = newObject.getExteriors();
        RealmList<AttributeValueDB> exteriorsRealmList = realmObject.getExteriors();
        exteriorsRealmList.clear();
        if (exteriorsList != null) {
            for (int i = 0; i < exteriorsList.size(); i++) {
                AttributeValueDB exteriorsItem = exteriorsList.get(i);
                AttributeValueDB cacheexteriors = (AttributeValueDB) cache.get(exteriorsItem);
                if (cacheexteriors != null) {
                    exteriorsRealmList.add(cacheexteriors);
                } else {
                    exteriorsRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, exteriorsList.get(i), true, cache));
                }
            }
        }
        RealmList<AttributeValueDB> equipmentsList = newObject.getEquipments();
        RealmList<AttributeValueDB> equipmentsRealmList = realmObject.getEquipments();
        equipmentsRealmList.clear();
        if (equipmentsList != null) {
            for (int i = 0; i < equipmentsList.size(); i++) {
                AttributeValueDB equipmentsItem = equipmentsList.get(i);
                AttributeValueDB cacheequipments = (AttributeValueDB) cache.get(equipmentsItem);
                if (cacheequipments != null) {
                    equipmentsRealmList.add(cacheequipments);
                } else {
                    equipmentsRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, equipmentsList.get(i), true, cache));
                }
            }
        }
        RealmList<AttributeValueDB> sellingTypeList = newObject.getSellingType();
        RealmList<AttributeValueDB> sellingTypeRealmList = realmObject.getSellingType();
        sellingTypeRealmList.clear();
        if (sellingTypeList != null) {
            for (int i = 0; i < sellingTypeList.size(); i++) {
                AttributeValueDB sellingTypeItem = sellingTypeList.get(i);
                AttributeValueDB cachesellingType = (AttributeValueDB) cache.get(sellingTypeItem);
                if (cachesellingType != null) {
                    sellingTypeRealmList.add(cachesellingType);
                } else {
                    sellingTypeRealmList.add(AttributeValueDBRealmProxy.copyOrUpdate(realm, sellingTypeList.get(i), true, cache));
                }
            }
        }
        // Returns the same managed object that was passed in, now holding newObject's lists.
        return realmObject;
    }

    /**
     * Shows each field with its element count only, not the linked values. A valid row with 2
     * colors and otherwise empty lists reads "AttributesDB =
     * [{statuses:RealmList<AttributeValueDB>[0]},{colors:RealmList<AttributeValueDB>[2]},...]".
     */
    @Override
    public String toString() {
        // The validity check comes first because every size call below reads the row.
        if (!isValid()) {
            return "Invalid object";
        }
        // Entries are separated by commas, and the last entry, sellingType, has none after it.
        StringBuilder stringBuilder = new StringBuilder("AttributesDB = [");
            stringBuilder.append("{statuses:");
            stringBuilder.append("RealmList<AttributeValueDB>[").append(getStatuses().size()).append("]");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{colors:");
            stringBuilder.append("RealmList<AttributeValueDB>[").append(getColors().size()).append("]");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{sellingModes:");
            stringBuilder.append("RealmList<AttributeValueDB>[").append(getSellingModes().size()).append("]");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{doors:");
            stringBuilder.append("RealmList<AttributeValueDB>[").append(getDoors().size()).append("]");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{gears:");
            stringBuilder.append("RealmList<AttributeValueDB>[").append(getGears().size()).append("]");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{fuels:");
            stringBuilder.append("RealmList<AttributeValueDB>[").append(getFuels().size()).append("]");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{kilometers:");
            stringBuilder.append("RealmList<AttributeValueDB>[").append(getKilometers().size()).append("]");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{years:");
            stringBuilder.append("RealmList<AttributeValueDB>[").append(getYears().size()).append("]");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{prices:");
            stringBuilder.append("RealmList<AttributeValueDB>[").append(getPrices().size()).append("]");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{interiors:");
            stringBuilder.append("RealmList<AttributeValueDB>[").append(getInteriors().size()).append("]");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{exteriors:");
            stringBuilder.append("RealmList<AttributeValueDB>[").append(getExteriors().size()).append("]");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{equipments:");
            stringBuilder.append("RealmList<AttributeValueDB>[").append(getEquipments().size()).append("]");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{sellingType:");
            stringBuilder.append("RealmList<AttributeValueDB>[").append(getSellingType().size()).append("]");
            stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Builds the hash from the realm path, the table name and the row index, the same three values
     * equals compares, so proxies that are equal also hash alike.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Standard 17/31 combination; a null path or table name contributes 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits: index 5 gives 5, while 4294967297 (2^32 + 1) XORs
        // its low word 1 with its high word 1 and contributes 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row index of a table with the same name in
     * a realm with the same path; field values are never compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass means a plain AttributesDB, or a subclass of this proxy, is
        // never equal to it, even for the same row.
        if (o == null || getClass() != o.getClass()) return false;

        AttributesDBRealmProxy aAttributesDB = (AttributesDBRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aAttributesDB.realm.getPath();
        // Null-tolerant comparison: two null paths count as equal, but a null path against a
        // non-null one does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aAttributesDB.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row index is compared last, after the cheaper identity of realm and table has matched.
        if (row.getIndex() != aAttributesDB.row.getIndex()) return false;

        return true;
    }

}
