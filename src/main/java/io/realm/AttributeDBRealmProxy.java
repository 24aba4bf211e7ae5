/*
 * Maps the AttributeDB model onto a Realm table named class_AttributeDB, with a string primary key
 * version, a single link to AttributesDB and link lists to BrandDB and RegionsDB. initTable builds
 * the schema and creates missing linked tables first. validateTable checks an existing schema and
 * fills the static column indices that the accessors read, so it must run before any getter or
 * setter is used. Objects enter the table from a JSONObject, from a streaming JsonReader, or by
 * copying another object, with the version key deciding between reusing a row and creating one. A
 * shared cache maps each source object to its stored copy, so repeated references resolve to one
 * row.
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

import masd.mobi.excar.databases.AttributeDB;
import masd.mobi.excar.databases.AttributesDB;
import masd.mobi.excar.databases.BrandDB;
import masd.mobi.excar.databases.RegionsDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proxy subclass whose accessors read and write the bound table row instead of inherited fields;
 * realm and row must be set before any accessor runs, and the factory methods below set them
 * directly when they wrap an existing row.
 */
public class AttributeDBRealmProxy extends AttributeDB implements RealmObjectProxy 
{

    /**
     * Column positions of each field, zero until validateTable assigns them from the actual table.
     */
    private static long INDEX_VERSION;
    private static long INDEX_ATTRIBUTES;
    private static long INDEX_BRANDS;
    private static long INDEX_REGIONS;
    /**
     * Field names in declaration order, looked up one by one by validateTable; the list is
     * unmodifiable, so callers of getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;

    static 
    {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("version");
        fieldNames.add("attributes");
        fieldNames.add("brands");
        fieldNames.add("regions");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Name-to-column map, null until validateTable runs; it is filled once all four names are
     * found, even if a later type check in that method throws.
     */
    private static Map<String, Long> columnIndices;

    @Override
    public String getVersion() 
    {
        // The Realm is checked before the row is touched; the string comes straight from the
        // version column.
        this.realm.checkIfValid();
        return this.row.getString(INDEX_VERSION);
    }

    @Override
    public void setVersion(String value) 
    {
        this.realm.checkIfValid();
        this.row.setString(INDEX_VERSION, value);
    }

    @Override
    public AttributesDB getAttributes() 
    {
        // A null link yields null; otherwise the target's row index is turned into an AttributesDB
        // object through the Realm.
        return this.row.isNullLink(INDEX_ATTRIBUTES) ? null : this.realm.get(AttributesDB.class, this.row.getLink(INDEX_ATTRIBUTES));
    }

    @Override
    public void setAttributes(AttributesDB value) 
    {
        // Null clears the link instead of storing a reference; a non-null value is linked by its
        // row index, so it must already have a row.
        if (value == null) 
        {
            this.row.nullifyLink(INDEX_ATTRIBUTES);
            return;
        }
        this.row.setLink(INDEX_ATTRIBUTES, value.row.getIndex());
    }

    @Override
    public RealmList<BrandDB> getBrands() 
    {
        // A new RealmList is built around the row's brand link list on each call.
        return new RealmList<BrandDB>(BrandDB.class, this.row.getLinkList(INDEX_BRANDS), this.realm);
    }

    @Override
    public void setBrands(RealmList<BrandDB> value) 
    {
        LinkView links = this.row.getLinkList(INDEX_BRANDS);
        // A null argument returns early and leaves the existing brand links as they are rather
        // than clearing them.
        if (value == null)
        {
            return;
        }
        // Otherwise the stored links are replaced: cleared, then each element's row index appended
        // in list order, duplicates included.
        links.clear();
        for (RealmObject linkedObject : value) 
        {
            links.add(linkedObject.row.getIndex());
        }
    }

    @Override
    public RealmList<RegionsDB> getRegions() 
    {
        return new RealmList<RegionsDB>(RegionsDB.class, this.row.getLinkList(INDEX_REGIONS), this.realm);
    }

    @Override
    public void setRegions(RealmList<RegionsDB> value) 
    {
        LinkView links = this.row.getLinkList(INDEX_REGIONS);
        // A null argument leaves the existing region links untouched, as in setBrands.
        if (value == null)
        {
            return;
        }
        // The region links are cleared and rebuilt from the row indices of the given elements, in
        // order.
        links.clear();
        for (RealmObject linkedObject : value) 
        {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Builds the table only when it is absent; getTable here yields the new, empty table. Each
     * linked table is created first if missing, because a link column needs its target table to
     * exist.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_AttributeDB")) 
        {
            Table table = transaction.getTable("class_AttributeDB");
            table.addColumn(ColumnType.STRING, "version");
            if (!transaction.hasTable("class_AttributesDB")) 
            {
                AttributesDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK, "attributes", transaction.getTable("class_AttributesDB"));
            if (!transaction.hasTable("class_BrandDB")) 
            {
                BrandDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "brands", transaction.getTable("class_BrandDB"));
            if (!transaction.hasTable("class_RegionsDB")) 
            {
                RegionsDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "regions", transaction.getTable("class_RegionsDB"));
            // version gets a search index and becomes the primary key; validateTable later
            // requires both, and the findFirstString lookups below depend on them.
            table.addSearchIndex(table.getColumnIndex("version"));
            table.setPrimaryKey("version");
            return table;
        }
        // An existing table is returned unchanged, without any check of its columns.
        return transaction.getTable("class_AttributeDB");
    }

    /**
     * Throws RealmMigrationNeededException at the first mismatch it meets. On success the static
     * INDEX_ fields and columnIndices hold the column positions found in the stored table.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_AttributeDB")) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "The AttributeDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_AttributeDB");
        // Exactly four columns are required, so an extra column fails just as a missing one does.
        if (table.getColumnCount() != 4) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Records name-to-type pairs for positions 0 to 3; this relies on the count check above
        // having passed.
        for (long i = 0; i < 4; i++) 
        {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex returns -1 for an unknown name, which is reported as a missing field.
            if (index == -1) 
            {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type AttributeDB");
            }
            columnIndices.put(fieldName, index);
        }

        // The indices are set before the type checks run, so a later failure still leaves them
        // pointing at this table's columns.
        INDEX_VERSION = table.getColumnIndex("version");
        INDEX_ATTRIBUTES = table.getColumnIndex("attributes");
        INDEX_BRANDS = table.getColumnIndex("brands");
        INDEX_REGIONS = table.getColumnIndex("regions");

        if (!columnTypes.containsKey("version")) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'version'");
        }
        if (columnTypes.get("version") != ColumnType.STRING) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'version'");
        }
        // The primary key must be the version column and must carry a search index, which is what
        // initTable sets up.
        if (table.getPrimaryKey() != table.getColumnIndex("version")) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'version'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("version"))) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'version'");
        }
        if (!columnTypes.containsKey("attributes")) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'attributes'");
        }
        if (columnTypes.get("attributes") != ColumnType.LINK) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'AttributesDB' for field 'attributes'");
        }
        if (!transaction.hasTable("class_AttributesDB")) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_AttributesDB' for field 'attributes'");
        }
        Table table_1 = transaction.getTable("class_AttributesDB");
        // The link column's target must have the same schema as class_AttributesDB; brands and
        // regions below repeat this check for their link lists.
        if (!table.getLinkTarget(INDEX_ATTRIBUTES).hasSameSchema(table_1)) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'attributes': '" + table.getLinkTarget(INDEX_ATTRIBUTES).getName() + "' expected - was '" + table_1.getName() + "'");
        }
        if (!columnTypes.containsKey("brands")) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'brands'");
        }
        if (columnTypes.get("brands") != ColumnType.LINK_LIST) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'BrandDB' for field 'brands'");
        }
        if (!transaction.hasTable("class_BrandDB")) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_BrandDB' for field 'brands'");
        }
        Table table_2 = transaction.getTable("class_BrandDB");
        // Same schema check for the brands link list against class_BrandDB.
        if (!table.getLinkTarget(INDEX_BRANDS).hasSameSchema(table_2)) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'brands': '" + table.getLinkTarget(INDEX_BRANDS).getName() + "' expected - was '" + table_2.getName() + "'");
        }
        if (!columnTypes.containsKey("regions")) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'regions'");
        }
        if (columnTypes.get("regions") != ColumnType.LINK_LIST) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RegionsDB' for field 'regions'");
        }
        if (!transaction.hasTable("class_RegionsDB")) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RegionsDB' for field 'regions'");
        }
        Table table_3 = transaction.getTable("class_RegionsDB");
        // Same schema check for the regions link list against class_RegionsDB.
        if (!table.getLinkTarget(INDEX_REGIONS).hasSameSchema(table_3)) 
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'regions': '" + table.getLinkTarget(INDEX_REGIONS).getName() + "' expected - was '" + table_3.getName() + "'");
        }
    }

    public static String getTableName() 
    {
        return "class_AttributeDB";
    }

    public static List<String> getFieldNames() 
    {
        return FIELD_NAMES;
    }

    /**
     * Returns null until validateTable has run.
     */
    public static Map<String,Long> getColumnIndices() 
    {
        return columnIndices;
    }

    /**
     * With update true and a non-null version, the row holding that key is reused; otherwise a new
     * object is created. Only keys that are present and non-null in json are written, so other
     * fields keep their values. For example, {"version":"2","brands":[]} on an existing row clears
     * its brand links and leaves attributes and regions as they were.
     */
    public static AttributeDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        AttributeDB obj = null;
        if (update) 
        {
            Table table = realm.getTable(AttributeDB.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("version")) 
            {
                // findFirstString returns -1 when no row has this version; obj then stays null and
                // a new object is created below.
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("version"));
                if (rowIndex != -1L) 
                {
                    obj = new AttributeDBRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) 
        {
            // Created without a key value; the version setter below fills it in when json has one.
            obj = realm.createObject(AttributeDB.class);
        }
        if (!json.isNull("version")) 
        {
            obj.setVersion(json.getString("version"));
        }
        if (!json.isNull("attributes")) 
        {
            // The nested object is created or updated by the linked class's proxy with the same
            // update flag, then linked.
            AttributesDB attributesObj = AttributesDBRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("attributes"), update);
            obj.setAttributes(attributesObj);
        }
        if (!json.isNull("brands")) 
        {
            // A present brands array replaces the list: links are cleared first, then each element
            // is created or updated and appended, so an empty array leaves no links.
            obj.getBrands().clear();
            JSONArray array = json.getJSONArray("brands");
            for (int i = 0; i < array.length(); i++) 
            {
                BrandDB item = BrandDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getBrands().add(item);
            }
        }
        if (!json.isNull("regions")) 
        {
            // Regions follow the same clear-then-append replacement as brands.
            obj.getRegions().clear();
            JSONArray array = json.getJSONArray("regions");
            for (int i = 0; i < array.length(); i++) 
            {
                RegionsDB item = RegionsDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getRegions().add(item);
            }
        }
        return obj;
    }

    /**
     * Always creates a new object and never looks up an existing row by version. Fields are taken
     * in whatever order the stream gives them. Null values and unknown names are passed over with
     * skipValue, so the reader stays positioned at the next name.
     */
    public static AttributeDB createUsingJsonStream(Realm realm, JsonReader reader) throws IOException 
    {
        AttributeDB obj = realm.createObject(AttributeDB.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("version")) 
            {
                if (reader.peek() != JsonToken.NULL) 
                {
                    obj.setVersion(reader.nextString());
                } else 
                {
                    reader.skipValue();
                }
            } else if (name.equals("attributes")) 
            {
                if (reader.peek() != JsonToken.NULL) 
                {
                    // The nested proxy reads the whole nested object from the same reader before
                    // control returns here.
                    AttributesDB attributesObj = AttributesDBRealmProxy.createUsingJsonStream(realm, reader);
                    obj.setAttributes(attributesObj);
                } else 
                {
                    reader.skipValue();
                }
            } else if (name.equals("brands")) 
            {
                if (reader.peek() != JsonToken.NULL) 
                {
                    // Elements are appended to the new object's links; this path does no clearing,
                    // unlike the JSONObject path.
                    reader.beginArray();
                    while (reader.hasNext()) 
                    {
                        BrandDB item = BrandDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getBrands().add(item);
                    }
                    reader.endArray();
                } else 
                {
                    reader.skipValue();
                }
            } else if (name.equals("regions")) 
            {
                if (reader.peek() != JsonToken.NULL) 
                {
                    reader.beginArray();
                    while (reader.hasNext()) 
                    {
                        RegionsDB item = RegionsDBRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getRegions().add(item);
                    }
                    reader.endArray();
                } else 
                {
                    reader.skipValue();
                }
            } else 
            {
                reader.skipValue();
            }
        }
        // Closing the object leaves the caller's reader positioned just after it.
        reader.endObject();
        return obj;
    }

    /**
     * An object already in a Realm with the same path is returned as is, with no copy and no cache
     * entry. Otherwise, with update true, the row is looked up by version: a match is updated in
     * place, and a miss falls back to copying.
     */
    public static AttributeDB copyOrUpdate(Realm realm, AttributeDB object, boolean update, Map<RealmObject,RealmObjectProxy> cache) 
    {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) 
        {
            return object;
        }
        AttributeDB realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) 
        {
            Table table = realm.getTable(AttributeDB.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (object.getVersion() == null) 
            {
                // A null version cannot be looked up as a primary key, so update mode rejects it.
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getVersion());
            if (rowIndex != -1L) 
            {
                realmObject = new AttributeDBRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The cache entry is recorded before update recurses, so references that lead back
                // to this object resolve to the same row.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else 
            {
                // No matching row means nothing to update, so the copy path creates one.
                canUpdate = false;
            }
        }
        if (canUpdate) 
        {
            return update(realm, realmObject, object, cache);
        } else 
        {
            return copy(realm, object, update, cache);
        }
    }

    public static AttributeDB copy(Realm realm, AttributeDB newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) 
    {
        // The row is created with its primary key value up front and cached at once, so nested
        // references back to newObject reuse this row instead of recursing again.
        AttributeDB realmObject = realm.createObject(AttributeDB.class, newObject.getVersion());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // Add all non-"object reference" fields
        realmObject.setVersion((newObject.getVersion() != null) ? newObject.getVersion() : "");

        // Add object references, either by updating or copying
        AttributesDB attributesObj = newObject.getAttributes();
        // A linked object already handled in this pass is taken from the cache; otherwise it is
        // copied or updated under the same update flag. A null link is left unset.
        if (attributesObj != null) 
        {
            AttributesDB cacheattributes = (AttributesDB) cache.get(attributesObj);
            if (cacheattributes != null) 
            {
                realmObject.setAttributes(cacheattributes);
            } else 
            {
                realmObject.setAttributes(AttributesDBRealmProxy.copyOrUpdate(realm, attributesObj, update, cache));
            }
        }

        // Brand links are appended in source order, each resolved through the cache first, falling
        // back to copyOrUpdate.
        RealmList<BrandDB> brandsList = newObject.getBrands();
        if (brandsList != null) 
        {
            RealmList<BrandDB> brandsRealmList = realmObject.getBrands();
            for (int i = 0; i < brandsList.size(); i++) 
            {
                BrandDB brandsItem = brandsList.get(i);
                BrandDB cachebrands = (BrandDB) cache.get(brandsItem);
                if (cachebrands != null) 
                {
                    brandsRealmList.add(cachebrands);
                } else 
                {
                    brandsRealmList.add(BrandDBRealmProxy.copyOrUpdate(realm, brandsList.get(i), update, cache));
                }
            }
        }

        // Regions are copied the same way as brands, in source order through the cache.
        RealmList<RegionsDB> regionsList = newObject.getRegions();
        if (regionsList != null) 
        {
            RealmList<RegionsDB> regionsRealmList = realmObject.getRegions();
            for (int i = 0; i < regionsList.size(); i++) 
            {
                RegionsDB regionsItem = regionsList.get(i);
                RegionsDB cacheregions = (RegionsDB) cache.get(regionsItem);
                if (cacheregions != null) 
                {
                    regionsRealmList.add(cacheregions);
                } else 
                {
                    regionsRealmList.add(RegionsDBRealmProxy.copyOrUpdate(realm, regionsList.get(i), update, cache));
                }
            }
        }

        return realmObject;
    }

    /**
     * Overwrites the links of an existing row from newObject; version is not rewritten because it
     * is the key that found the row. Nested objects always go through copyOrUpdate with update
     * true, whatever flag the caller started with.
     */
    static AttributeDB update(Realm realm, AttributeDB realmObject, AttributeDB newObject, Map<RealmObject, RealmObjectProxy> cache) 
    {

        AttributesDB attributesObj = newObject.getAttributes();
        if (attributesObj != null) 
        {
            AttributesDB cacheattributes = (AttributesDB) cache.get(attributesObj);
            if (cacheattributes != null) 
            {
                realmObject.setAttributes(cacheattributes);
            } else 
            {
                realmObject.setAttributes(AttributesDBRealmProxy.copyOrUpdate(realm, attributesObj, true, cache));
            }
        } else 
        {
            // A null source link clears the stored link, whereas copy leaves it unset.
            realmObject.setAttributes(null);
        }
        RealmList<BrandDB> brandsList = newObject.getBrands();
        RealmList<BrandDB> brandsRealmList = realmObject.getBrands();
        // The list is cleared before the null check, so a null source list leaves the row with no
        // brand links.
        brandsRealmList.clear();
        if (brandsList != null) 
        {
            for (int i = 0; i < brandsList.size(); i++) 
            {
                BrandDB brandsItem = brandsList.get(i);
                BrandDB cachebrands = (BrandDB) cache.get(brandsItem);
                if (cachebrands != null) 
                {
                    brandsRealmList.add(cachebrands);
                } else 
                {
                    brandsRealmList.add(BrandDBRealmProxy.copyOrUpdate(realm, brandsList.get(i), true, cache));
                }
            }
        }

        RealmList<RegionsDB> regionsList = newObject.getRegions();
        RealmList<RegionsDB> regionsRealmList = realmObject.getRegions();
        // Regions are cleared the same way, so a null source list empties the stored list.
        regionsRealmList.clear();
        if (regionsList != null) 
        {
            for (int i = 0; i < regionsList.size(); i++) 
            {
                RegionsDB regionsItem = regionsList.get(i);
                RegionsDB cacheregions = (RegionsDB) cache.get(regionsItem);
                if (cacheregions != null) 
                {
                    regionsRealmList.add(cacheregions);
                } else 
                {
                    regionsRealmList.add(RegionsDBRealmProxy.copyOrUpdate(realm, regionsList.get(i), true, cache));
                }
            }
        }
        return realmObject;
    }

    @Override
    public String toString() 
    {
        // An invalid object is reported without reading its row. Links are shown only by type name
        // or element count and are not expanded.
        if (!isValid()) 
        {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("AttributeDB = [");
        stringBuilder.append("{version:");
        stringBuilder.append(getVersion());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attributes:");
        stringBuilder.append(getAttributes() != null ? "AttributesDB" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{brands:");
        stringBuilder.append("RealmList<BrandDB>[").append(getBrands().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{regions:");
        stringBuilder.append("RealmList<RegionsDB>[").append(getRegions().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() 
    {
        // The hash combines realm path, table name and row index, the same three values equals
        // compares, so equal proxies get equal hashes.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The long row index is folded into an int by xoring its high and low halves; for index 5
        // the high half is 0, giving 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) 
    {
        if (this == o) return true;
        // Only another AttributeDBRealmProxy can be equal; a plain AttributeDB instance never is,
        // even with the same data.
        if (o == null || getClass() != o.getClass()) return false;

        AttributeDBRealmProxy aAttributeDB = (AttributeDBRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aAttributeDB.realm.getPath();
        // The comparison tolerates null: two null paths count as equal, and a null path never
        // equals a non-null one.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aAttributeDB.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same path and table but a different row index means a different stored object.
        if (row.getIndex() != aAttributeDB.row.getIndex()) return false;

        return true;
    }

}
