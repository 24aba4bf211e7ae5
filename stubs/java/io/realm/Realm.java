// Stand-in for Realm's runtime (in-memory, for the JVM): the store's entry point; works through the entity proxies.
package io.realm;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity X is handled by io.realm.XRealmProxy over table "class_X": its static initTable and
 * validateTable make and check the schema on first use, its createOrUpdateUsingJsonObject imports
 * JSON, and its accessors read and write the rows. Writes apply at once; commitTransaction tells
 * the listeners.
 */
public class Realm {
    private static RealmConfiguration defaultConfiguration;
    private final RealmConfiguration configuration;
    private final ImplicitTransaction transaction;
    private final Set<String> validated = new HashSet<String>();
    private final List<RealmChangeListener> listeners = new ArrayList<RealmChangeListener>();
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.transaction = new ImplicitTransaction(configuration.path);
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was set");
        }
        if (defaultConfiguration.realm == null) {
            defaultConfiguration.realm = new Realm(defaultConfiguration);
        }
        return defaultConfiguration.realm;
    }

    public String getPath() {
        return configuration.path;
    }

    /** Objects stay readable after close, as the store lives as long as its configuration. */
    public void close() {
    }

    void checkIfValid() {
    }

    /** As in Realm, a write transaction must end (commit or cancel) before the next one begins. */
    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("Nested transactions are not allowed. Use commitTransaction() after each beginTransaction().");
        }
        inTransaction = true;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Ends the write transaction; writes apply at once here, so nothing is rolled back. */
    public void cancelTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Can't cancel a non-existing write transaction");
        }
        inTransaction = false;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Can't commit a non-existing write transaction");
        }
        inTransaction = false;
        for (RealmChangeListener listener : new ArrayList<RealmChangeListener>(listeners)) {
            listener.onChange();
        }
    }

    public void addChangeListener(RealmChangeListener listener) {
        listeners.add(listener);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    public void clear(Class<? extends RealmObject> clazz) {
        getTable(clazz).clear();
    }

    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        return clazz.cast(callProxy(clazz.getSimpleName(), "createOrUpdateUsingJsonObject",
                new Class<?>[]{Realm.class, JSONObject.class, boolean.class}, this, json, true));
    }

    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> clazz, JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            try {
                createOrUpdateObjectFromJson(clazz, json.getJSONObject(i));
            } catch (JSONException e) {
                throw new IllegalArgumentException("Could not map JSON", e);
            }
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return get(clazz, getTable(clazz).addEmptyRow());
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Table table = getTable(clazz);
        long row = table.addEmptyRow();
        table.set(table.getPrimaryKey(), row, primaryKeyValue);
        return get(clazz, row);
    }

    <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        Table table = getTable(clazz);
        try {
            E object = clazz.cast(proxyClass(clazz.getSimpleName()).getDeclaredConstructor().newInstance());
            object.realm = this;
            object.row = table.getUncheckedRow(rowIndex);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** On first use of a class its proxy makes the table (and those it links to); each new table is then validated. */
    Table getTable(Class<? extends RealmObject> clazz) {
        String name = "class_" + clazz.getSimpleName();
        if (!validated.contains(name)) {
            Class<?>[] types = {ImplicitTransaction.class};
            callProxy(clazz.getSimpleName(), "initTable", types, transaction);
            for (String table : transaction.getTableNames()) {
                if (validated.add(table)) {
                    callProxy(table.substring("class_".length()), "validateTable", types, transaction);
                }
            }
        }
        return transaction.getTable(name);
    }

    private static Class<?> proxyClass(String entityName) throws ClassNotFoundException {
        return Class.forName("io.realm." + entityName + "RealmProxy");
    }

    private static Object callProxy(String entityName, String method, Class<?>[] types, Object... args) {
        try {
            return proxyClass(entityName).getMethod(method, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalArgumentException("Could not map JSON", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
