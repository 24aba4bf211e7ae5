// Stand-in for Realm's runtime (in-memory, for the JVM): base of the entities; a managed one is bound to a row.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {
    protected Realm realm;
    protected Row row;

    public boolean isValid() {
        return row != null && row.isAttached();
    }
}
