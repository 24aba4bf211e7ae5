/*
 * Top of a region, province, district tree: each region holds its ProvincesDB rows in provinces,
 * and each province holds its districts. id is the primary key, so Realm keeps one region per id.
 */
package masd.mobi.excar.databases;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity keyed by id. A region holds its provinces.
 */
public class RegionsDB extends RealmObject {
	@PrimaryKey
	private String id;
	private String name;
	private RealmList<ProvincesDB> provinces;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RealmList<ProvincesDB> getProvinces() {
		return provinces;
	}

	public void setProvinces(RealmList<ProvincesDB> provinces) {
		this.provinces = provinces;
	}
}
