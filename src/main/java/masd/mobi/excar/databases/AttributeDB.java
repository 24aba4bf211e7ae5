/*
 * Realm-stored record that groups one AttributesDB block of value lists with lists of BrandDB and
 * RegionsDB entries, all under one version string. Getters return the held references and setters
 * replace them whole.
 */
package masd.mobi.excar.databases;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AttributeDB extends RealmObject {
    /**
     * The version string is the Realm primary key, so the database holds at most one record for
     * each version value.
     */
    @PrimaryKey
    private String version;
    private AttributesDB attributes;
    private RealmList<BrandDB> brands;
    private RealmList<RegionsDB> regions;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public AttributesDB getAttributes() {
        return attributes;
    }

    public void setAttributes(AttributesDB attributes) {
        this.attributes = attributes;
    }

    public RealmList<BrandDB> getBrands() {
        return brands;
    }

    public void setBrands(RealmList<BrandDB> brands) {
        this.brands = brands;
    }

    public RealmList<RegionsDB> getRegions() {
        return regions;
    }

    public void setRegions(RealmList<RegionsDB> regions) {
        this.regions = regions;
    }
}
