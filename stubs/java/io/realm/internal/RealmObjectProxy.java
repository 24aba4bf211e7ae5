// Stand-in for Realm's runtime (in-memory, for the JVM): marker of the generated entity proxies.
package io.realm.internal;

public interface RealmObjectProxy {
}
