/*
 * Realm record keyed by a string id that stores a creation value, a session name, a list of
 * FairDateDB entries and one FairLocationDB. Plain getters and setters expose each field.
 */
package masd.mobi.excar.databases;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class FairDB extends RealmObject {
	/**
	 * The primary key, so each fair id appears at most once in the database.
	 */
	@PrimaryKey
	private String id;
	/**
	 * Stored as a double; its unit or epoch is not set here.
	 */
	private double datecreate;
	private String sessionName;
	/**
	 * One fair can carry several FairDateDB entries.
	 */
	private RealmList<FairDateDB> date;
	private FairLocationDB location;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getDatecreate() {
		return datecreate;
	}

	public void setDatecreate(double datecreate) {
		this.datecreate = datecreate;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public RealmList<FairDateDB> getDate() {
		return date;
	}

	public void setDate(RealmList<FairDateDB> date) {
		this.date = date;
	}

	public FairLocationDB getLocation() {
		return location;
	}

	public void setLocation(FairLocationDB location) {
		this.location = location;
	}
}
