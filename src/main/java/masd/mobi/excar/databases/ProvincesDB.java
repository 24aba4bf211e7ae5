package masd.mobi.excar.databases;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity keyed by id (kept as a string). Provinces are listed by orders, and each holds its districts.
 */
public class ProvincesDB extends RealmObject {
	@PrimaryKey
	private String id;
	private String name;
	private int orders;
	private RealmList<DistrictsDB> districts;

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

	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}

	public RealmList<DistrictsDB> getDistricts() {
		return districts;
	}

	public void setDistricts(RealmList<DistrictsDB> districts) {
		this.districts = districts;
	}
}
