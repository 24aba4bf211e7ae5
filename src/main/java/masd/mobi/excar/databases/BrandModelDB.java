/*
 * Realm entity without a primary key, so it has no identity of its own and is reached through a
 * brand's models list; idBrand is a plain string field, not a Realm link.
 */
package masd.mobi.excar.databases;

import io.realm.RealmObject;

/**
 * A model of a brand, held in BrandDB's models list.
 */
public class BrandModelDB extends RealmObject {
	private String id;
	private String name;
	private String idBrand;
	private boolean hot;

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

	public String getIdBrand() {
		return idBrand;
	}

	public void setIdBrand(String idBrand) {
		this.idBrand = idBrand;
	}

	public boolean isHot() {
		return hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}
}
