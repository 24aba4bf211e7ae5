/*
 * Realm entity without a primary key, so locations are not kept unique by id.
 */
package masd.mobi.excar.databases;

import io.realm.RealmObject;

/**
 * Where a fair is held. datecreate is kept as text.
 */
public class FairLocationDB extends RealmObject {
	private String id;
	private String name;
	private String address;
	/**
	 * Coordinates are plain doubles with no range check here; an unset location reads as 0.0, 0.0
	 * rather than as missing.
	 */
	private double longitude;
	private double latitude;
	private String datecreate;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getDatecreate() {
		return datecreate;
	}

	public void setDatecreate(String datecreate) {
		this.datecreate = datecreate;
	}
}
