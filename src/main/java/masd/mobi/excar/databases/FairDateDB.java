package masd.mobi.excar.databases;

import io.realm.RealmObject;

/**
 * One day of a fair: date in seconds and the sessions held that day.
 */
public class FairDateDB extends RealmObject {
	private String id;
	private long date;
	private FairDateSessionDB session;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public FairDateSessionDB getSession() {
		return session;
	}

	public void setSession(FairDateSessionDB session) {
		this.session = session;
	}
}
