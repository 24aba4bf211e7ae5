/*
 * Two independent flags; both start false, so an unset session reads as neither morning nor
 * afternoon being held.
 */
package masd.mobi.excar.databases;

import io.realm.RealmObject;

/**
 * Which sessions of a fair day are held.
 */
public class FairDateSessionDB extends RealmObject {
	private boolean morning;
	private boolean afternoon;

	public boolean isMorning() {
		return morning;
	}

	public void setMorning(boolean morning) {
		this.morning = morning;
	}

	public boolean isAfternoon() {
		return afternoon;
	}

	public void setAfternoon(boolean afternoon) {
		this.afternoon = afternoon;
	}
}
