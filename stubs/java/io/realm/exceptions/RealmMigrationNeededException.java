// Stand-in for Realm's runtime (in-memory, for the JVM): thrown when a table does not match its entity.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String path, String message) {
        super(message + " (" + path + ")");
    }
}
