// Stand-in for Realm's runtime (in-memory, for the JVM): filters and sorts the rows of one table.
package io.realm;

import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<Long> rows = new ArrayList<Long>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.getTable(clazz);
        // The rows are taken once, when the query is made, so rows added before a find call are
        // missed, unlike Realm, which runs the query at find time.
        for (long i = 0; i < table.size(); i++) {
            rows.add(i);
        }
    }

    private long column(String fieldName) {
        long column = table.getColumnIndex(fieldName);
        if (column < 0) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + table.getName());
        }
        return column;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        final long column = column(fieldName);
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object cell = table.get(column, rows.get(i));
            if (value == null ? cell != null : !value.equals(cell)) {
                rows.remove(i);
            }
        }
        return this;
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, double value) {
        final long column = column(fieldName);
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (((Number) table.get(column, rows.get(i))).doubleValue() < value) {
                rows.remove(i);
            }
        }
        return this;
    }

    public long count() {
        return rows.size();
    }

    public E findFirst() {
        return rows.isEmpty() ? null : realm.get(clazz, rows.get(0));
    }

    public RealmResults<E> findAll() {
        // These results are a fixed copy and do not follow later writes, unlike Realm's live
        // RealmResults.
        return new RealmResults<E>(realm, clazz, new ArrayList<Long>(rows));
    }

    public RealmResults<E> findAllSorted(String fieldName, boolean ascending) {
        return sorted(new String[]{fieldName}, new boolean[]{ascending});
    }

    public RealmResults<E> findAllSorted(String fieldName1, boolean ascending1, String fieldName2, boolean ascending2,
                                         String fieldName3, boolean ascending3) {
        return sorted(new String[]{fieldName1, fieldName2, fieldName3}, new boolean[]{ascending1, ascending2, ascending3});
    }

    /** Stable sort by each field in turn; false means descending. */
    @SuppressWarnings("unchecked")
    private RealmResults<E> sorted(String[] fieldNames, final boolean[] ascending) {
        final long[] columns = new long[fieldNames.length];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = column(fieldNames[i]);
        }
        List<Long> result = new ArrayList<Long>(rows);
        Collections.sort(result, (a, b) -> {
            for (int i = 0; i < columns.length; i++) {
                Comparable<Object> x = (Comparable<Object>) table.get(columns[i], a);
                Object y = table.get(columns[i], b);
                int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                if (order != 0) {
                    return ascending[i] ? order : -order;
                }
            }
            return 0;
        });
        return new RealmResults<E>(realm, clazz, result);
    }
}
