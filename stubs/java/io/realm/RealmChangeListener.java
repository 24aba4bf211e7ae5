// Stand-in for Realm's runtime (in-memory, for the JVM): told after each committed write.
package io.realm;

public interface RealmChangeListener {
    void onChange();
}
