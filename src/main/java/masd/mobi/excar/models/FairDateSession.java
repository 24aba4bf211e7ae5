/*
 * Pair of morning and afternoon flags, set from JSON or copied from a stored FairDateSessionDB
 * record.
 */
package masd.mobi.excar.models;

import masd.mobi.excar.databases.FairDateSessionDB;

public class FairDateSession {
    public boolean morning;
    public boolean afternoon;

    public FairDateSession() {
    }

    /**
     * A null session throws NullPointerException.
     */
    public FairDateSession(FairDateSessionDB session) {
        this.morning = session.isMorning();
        this.afternoon = session.isAfternoon();
    }
}
