// Stand-in for Realm's runtime (in-memory, for the JVM): a managed list over a row's link-list cell.
package io.realm;

import io.realm.internal.LinkView;

import java.util.AbstractList;

public class RealmList<E extends RealmObject> extends AbstractList<E> {
    private final Class<E> clazz;
    private final LinkView view;
    private final Realm realm;

    public RealmList(Class<E> clazz, LinkView view, Realm realm) {
        this.clazz = clazz;
        this.view = view;
        this.realm = realm;
    }

    @Override
    public E get(int location) {
        return realm.get(clazz, view.getTargetRowIndex(location));
    }

    @Override
    public int size() {
        return (int) view.size();
    }

    /** The object must be managed: only its row index is stored. */
    @Override
    public boolean add(E object) {
        view.add(object.row.getIndex());
        return true;
    }

    @Override
    public void clear() {
        view.clear();
    }
}
