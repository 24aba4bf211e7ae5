/*
 * Stores one brand and, through models, the BrandModelDB rows that belong to it. Because id is the
 * primary key, Realm allows one row per id, and an insert-or-update with the same id replaces the
 * stored brand. hot and number read as false and 0 when unset.
 */
package masd.mobi.excar.databases;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity keyed by id. Brands are listed sorted by hot, then number, then name.
 */
public class BrandDB extends RealmObject {
	@PrimaryKey
	private String id;
	private String name;
	private String logo;
	private boolean hot;
	private int number;
	private RealmList<BrandModelDB> models;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public boolean isHot() {
		return hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public RealmList<BrandModelDB> getModels() {
		return models;
	}

	public void setModels(RealmList<BrandModelDB> models) {
		this.models = models;
	}
}
