/*
 * Keeps one lazily created instance holding the first AttributesDB record read from the default
 * Realm, plus an in-memory save-search update flag. The record is read once, when getInstance
 * first runs. UploadCarController reads its attribute lists to translate between selection indexes
 * and attribute values.
 */
package masd.mobi.excar.controller;

import android.content.Context;

import io.realm.Realm;

import masd.mobi.excar.databases.AttributesDB;

/**
 * Holds the attribute data loaded from the local Realm database.
 */
public class StoreBaseData {
    /**
     * Created on the first getInstance call; later calls return it and ignore the Context they
     * pass.
     */
    private static StoreBaseData instance = null;

    /**
     * Kept in memory only; it is never written to storage, so it resets when the process restarts.
     */
    private boolean hasUpdateSaveSearch;

    private AttributesDB attributesDB;
    private Context context;

    public static StoreBaseData getInstance(Context context) {
        if (instance == null) {
            instance = new StoreBaseData(context);
        }
        return instance;
    }

    private StoreBaseData(Context context) {
        this.context = context;
        Realm realm = Realm.getDefaultInstance();
        // findFirst yields null when Realm has no AttributesDB row, so getAttributesDB can return
        // null.
        attributesDB = realm.where(AttributesDB.class).findFirst();
    }

    public boolean isHasUpdateSaveSearch() {
        return hasUpdateSaveSearch;
    }

    public void setHasUpdateSaveSearch(boolean hasUpdateSaveSearch) {
        this.hasUpdateSaveSearch = hasUpdateSaveSearch;
    }

    public AttributesDB getAttributesDB() {
        return attributesDB;
    }

}
